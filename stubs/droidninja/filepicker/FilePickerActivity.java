// Replacement for the droidninja FilePicker (not served): lists the images on external storage,
// each under its folder, lets the user check them, take a new photo with the system camera, and
// returns the checked paths in the order they were chosen.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import droidninja.filepicker.utils.Orientation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FilePickerActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "webp", "bmp"};

    /** Folders (shown as headings) and the images inside them, in list order. */
    private final ArrayList<File> rows = new ArrayList<>();
    private ArrayList<String> selected;
    private ArrayAdapter<File> adapter;
    private ListView list;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent in = getIntent();
        if (in.getIntExtra(FilePickerBuilder.THEME, 0) != 0) {
            setTheme(in.getIntExtra(FilePickerBuilder.THEME, 0));
        }
        super.onCreate(savedInstanceState);
        Orientation orientation = (Orientation) in.getSerializableExtra(FilePickerBuilder.ORIENTATION);
        if (orientation != null) {
            setRequestedOrientation(orientation.screenOrientation);
        }
        ArrayList<String> preselected = in.getStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_PHOTOS);
        selected = preselected == null ? new ArrayList<String>() : new ArrayList<>(preselected);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        root.addView(bar);
        if (in.getBooleanExtra(FilePickerBuilder.SELECT_ALL, false)) {
            Button all = new Button(this);
            all.setText("Select all");
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (File f : rows) {
                        if (f.isFile() && !selected.contains(f.getAbsolutePath())) {
                            selected.add(f.getAbsolutePath());
                        }
                    }
                    showChecks();
                }
            });
            bar.addView(all);
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_PHOTOS, selected));
                finish();
            }
        });
        bar.addView(done);
        if (in.getBooleanExtra(FilePickerBuilder.CAMERA, false)) {
            TextView camera = new TextView(this);
            camera.setText("Camera");
            camera.setCompoundDrawablesWithIntrinsicBounds(in.getIntExtra(FilePickerBuilder.CAMERA_PLACEHOLDER, 0), 0, 0, 0);
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
                    dir.mkdirs();
                    cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                    // The camera writes through the host app's FileProvider, whose authority is its package name.
                    Uri output = FileProvider.getUriForFile(FilePickerActivity.this, getPackageName(), cameraFile);
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, output)
                            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
                }
            });
            root.addView(camera);
        }

        adapter = new ArrayAdapter<File>(this, 0, rows) {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return getItem(position).isFile() ? 0 : 1;
            }

            @Override
            public boolean isEnabled(int position) {
                return getItem(position).isFile();
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                File f = getItem(position);
                if (view == null) {
                    view = getLayoutInflater().inflate(f.isFile() ? android.R.layout.simple_list_item_multiple_choice
                            : android.R.layout.simple_list_item_1, parent, false);
                }
                ((TextView) view).setText(f.isFile() ? f.getName() : f.getPath());
                return view;
            }
        };
        list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = rows.get(position).getAbsolutePath();
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                showChecks();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        loadImages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile.exists()) {
            selected.add(cameraFile.getAbsolutePath());
            loadImages();
        }
    }

    private void loadImages() {
        rows.clear();
        scan(Environment.getExternalStorageDirectory());
        adapter.notifyDataSetChanged();
        showChecks();
    }

    /**
     * Images are found by walking the folders of external storage, skipping hidden ones and
     * sorting by name, whereas the library queries the MediaStore. A file the media scanner has
     * not indexed therefore shows here but would not show in the library.
     */
    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        ArrayList<File> images = new ArrayList<>();
        ArrayList<File> folders = new ArrayList<>();
        for (File f : files) {
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) {
                    folders.add(f);
                }
            } else if (isImage(f.getName().toLowerCase())) {
                images.add(f);
            }
        }
        if (!images.isEmpty() && getIntent().getBooleanExtra(FilePickerBuilder.FOLDERS, false)) {
            rows.add(dir);
        }
        rows.addAll(images);
        for (File folder : folders) {
            scan(folder);
        }
    }

    private boolean isImage(String name) {
        if (name.endsWith(".gif")) {
            return getIntent().getBooleanExtra(FilePickerBuilder.GIFS, true);
        }
        for (String ext : IMAGE_EXTENSIONS) {
            if (name.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    private void showChecks() {
        for (int i = 0; i < rows.size(); i++) {
            list.setItemChecked(i, selected.contains(rows.get(i).getAbsolutePath()));
        }
    }
}
