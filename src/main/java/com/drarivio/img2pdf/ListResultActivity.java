/*
 * Lists the files saved in App.SaveDir and lets the user open, share or delete each one through a
 * dialog. onCreate fills the list once if the directory exists. fill rebuilds the Model list and a
 * fresh adapter from a directory listing, and the delete action calls it again so the removed file
 * drops out. Files go to other apps as content URIs under the package's FileProvider authority,
 * except when opening on releases older than KitKat.
 */
package com.drarivio.img2pdf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*Экран с результатами PDF*/

public class ListResultActivity extends AppCompatActivity{

    /**
     * Backing list for the adapter; click positions index into it, so it must stay in the same
     * order as the adapter's rows.
     */
    List<Model> list = new ArrayList<Model>();
    private ArrayAdapter<Model> adapter;
    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_result);

        Toolbar toolbar = findViewById(R.id.pdftoolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The Up arrow starts MainActivity with a new intent rather than finishing this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send the user back to the main activity.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });

        ListView l = findViewById(R.id.listPDF);
        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDialog(list.get(position));
            }
        });

        // Set before any dialog can appear, because the Open action uses it to report a viewed
        // file.
        app = (App) getApplicationContext();

        // If the directory has not been created yet, no adapter is set and the list stays empty.
        if (App.SaveDir.exists()) {
            fill(App.SaveDir.listFiles());
        }
    }

    public void showDialog(final Model m) {

        // Skips the dialog while the activity is finishing, when showing a window on it would
        // fail.
        if (!isFinishing()) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            String s = getString(R.string.file_);
            s += m.getFilename();
            alert.setMessage(s);

            String share = getString(R.string.share);
            String open = getString(R.string.open);
            String delete = getString(R.string.delete);
            alert.setPositiveButton(open, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    final File file = new File(m.getFull_filename());
                    if (file.exists()) {
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        String filetype = "pdf";
                        String mimeType = myMime.getMimeTypeFromExtension(filetype);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri fURI;
                        // Before KitKat a plain file URI is used. From KitKat on, the file goes
                        // through FileProvider, and the authority string must match the provider
                        // declared for this package.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                            fURI = Uri.fromFile(file);
                        } else {
                            fURI = FileProvider.getUriForFile(ListResultActivity.this.getBaseContext(),
                                    "com.drarivio.img2pdf", file);
                        }
                        intent.setDataAndType(fURI, mimeType);
                        // NO_HISTORY keeps the viewer out of the back stack, and the grant flags
                        // let the viewer read the content URI.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // resolveActivity returns null when no installed app handles PDF, so a
                        // toast is shown instead of calling startActivity.
                        if (intent.resolveActivity(getBaseContext().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getBaseContext(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }

                        app.getFb().setView_file();
                    } else {
                        Toast.makeText(getBaseContext(), "File not found.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            alert.setNegativeButton(share, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    final File file = new File(m.getFull_filename());
                    if (file.exists()) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        Uri uri = FileProvider.getUriForFile(getBaseContext(), "com.drarivio.img2pdf", file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The wildcard type lets any target that accepts a stream appear in the
                        // chooser; exceptions from starting it are caught and ignored.
                        shareIntent.setType("*/*");
                        try {
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.send_to)));
                        } catch (Exception e){}
                    } else {
                        Toast.makeText(getBaseContext(), R.string.file_not_found, Toast.LENGTH_LONG).show();
                    }

                }
            });
            alert.setNeutralButton(delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    final File file = new File(m.getFull_filename());
                    // The list is re-read from the directory afterwards, so it matches what is on
                    // disk whether or not the delete succeeded.
                    if (file.exists()) {
                        file.delete();
                    }
                    /*REFILL LIST*/
                    fill(App.SaveDir.listFiles());
                }
            });
            alert.show();
        }
    }

    /**
     * Rebuilds the rows from a directory listing. Directories are dropped and every other entry
     * becomes a Model, in the order listFiles returned them. A new adapter then replaces the old
     * one. Example: a listing of a.pdf, .cache/ and b.pdf gives two rows, a.pdf and b.pdf.
     */
    private void fill(File[] files) {
        list.clear();
        for (File file : files) {
            Model m = new Model(file.getAbsolutePath());
            if (m.getFilename().startsWith(".") && file.isDirectory()) {
                continue;
            }
            if (!file.isDirectory()) {
                list.add(m);
            }
        }

        adapter = new ListResultAdapter(ListResultActivity.this, list);

        ListView l = findViewById(R.id.listPDF);
        l.setAdapter(adapter);
    }

}
