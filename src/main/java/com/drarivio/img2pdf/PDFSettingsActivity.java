/*
 * Lets the user set PDF options (password protection, a maximum image size and a colour mode) and
 * turns the App object's list of photo paths into a PDF. The options live on a PDFItem held by the
 * App object, so they outlast this screen: the switches and spinner write to it as they change,
 * and makePDF copies the text fields in. makePDF snapshots the paths and calls generatePDF, which
 * prepares a new file and runs GeneratePDFTask. Its background step passes each path to
 * newAddImage, which decodes, scales, recolours and re-encodes the image and adds it as a page.
 * When the task ends the document is closed and the result screen opens, after an interstitial ad
 * if one is loaded.
 */
package com.drarivio.img2pdf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class PDFSettingsActivity extends AppCompatActivity {

    public static final String TAG = PDFSettingsActivity.class.getSimpleName();
    private App app;
    /**
     * Set on the background thread by newAddImage when a page is added, then read and cleared in
     * onPostExecute on the main thread, so it reflects one run of GeneratePDFTask.
     */
    private boolean success_save = false;
    private EditText width, height;
    private Spinner color;
    private ProgressDialog progress;
    private TextInputLayout pass;
    private TextInputEditText text_pass;
    private Switch sw_pass, sw_resize;
    private AdView mAdView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfsettings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The toolbar's back arrow is routed through this listener, which starts MainActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        app = (App) getApplication();

        // The PDF item lives on the App object; a fresh one is made only when none exists, so
        // settings chosen earlier show again here.
        if (app.getPdfItem() == null) {
            app.setPdfItem(new PDFItem(getBaseContext()));
        }

        PDFItem pdf = app.getPdfItem();

        pass = findViewById(R.id.TextInputPassword);
        text_pass = findViewById(R.id.password);
        width = findViewById(R.id.editTextWidth);
        height = findViewById(R.id.editTextHeigth);

        sw_pass = findViewById(R.id.switchPassword);
        // Listeners are attached before the switches are set from the saved item below, so
        // restoring a checked state fires them, enabling the matching fields and writing the same
        // value back.
        sw_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pass.setEnabled(b);
                app.getPdfItem().setProtected(b);
            }
        });

        sw_resize = findViewById(R.id.switchResize);
        sw_resize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                width.setEnabled(b);
                height.setEnabled(b);
                app.getPdfItem().setImage_resize(b);
            }
        });

        color = findViewById(R.id.spinnerColor);

        sw_pass.setChecked(pdf.isProtected());
        text_pass.setText(pdf.getPassword());

        // When protection is on, the whole password layout is enabled; when it is off, only the
        // inner text field is disabled.
        if (pdf.isProtected()) {
            pass.setEnabled(true);
        } else {
            text_pass.setEnabled(false);
        }

        sw_resize.setChecked(pdf.isImage_resize());
        width.setText(Integer.toString(pdf.getMax_width()));
        height.setText(Integer.toString(pdf.getMax_height()));

        width.setEnabled(pdf.isImage_resize());
        height.setEnabled(pdf.isImage_resize());

        mAdView = findViewById(R.id.adViewS);
        mAdView.loadAd(app.getAdRequest());

        // Spinner positions 0, 1 and 2 are as-is, greyscale and black-and-white; the item stores
        // the position, and newAddImage reads the mode back through getColor.
        String[] array_spinner = new String[3];
        array_spinner[0] = getString(R.string.color_as_is);
        array_spinner[1] = getString(R.string.color_greyscale);
        array_spinner[2] = getString(R.string.color_bw);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, array_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        color.setAdapter(adapter);

        color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                app.getPdfItem().setPosColor(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Set after the listener is attached, so the saved position also passes back through
        // setPosColor.
        color.setSelection(pdf.getPosColor());

        // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.add_images));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);


    }

    /**
     * Copies the form into the PDF item, then starts conversion only when the App holds a
     * non-empty list of photo paths; a null list shows a toast and an empty one does nothing.
     */
    public void makePDF(View view) {

        // A size field that is empty or holds no number keeps the size saved before.
        try {
            app.getPdfItem().setMax_height(Integer.valueOf(height.getText().toString()));
        } catch (NumberFormatException e) {
        }
        try {
            app.getPdfItem().setMax_width(Integer.valueOf(width.getText().toString()));
        } catch (NumberFormatException e) {
        }
        app.getPdfItem().setPassword(text_pass.getText().toString());

        if (app.getPhotoPaths() == null) {
            Toast.makeText(this, R.string.no_images, Toast.LENGTH_SHORT).show();
        } else {

            // The task gets its own copy of the paths, so the background loop walks a list that
            // later changes on the App cannot touch.
            ArrayList<String> gvImages = new ArrayList<>();
            gvImages.addAll(app.getPhotoPaths());

            if ((gvImages != null) && (gvImages.size() > 0)) {
                // The save folder is created if missing before any document is written into it.
                File folder = App.SaveDir;
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                generatePDF(gvImages);

            }
        }
    }

    public void generatePDF(ArrayList<String> gvImages) {

        // Prepares a new output file in the PDF item; doInBackground then fills its document and
        // onPostExecute closes it, so this step must come before each task.
        app.getPdfItem().GenerateNewFile();

        progress.setMessage(getString(R.string.add_images));
        if (!progress.isShowing()) {
            progress.show();
        }

        new GeneratePDFTask().execute(gvImages);

    }

    /**
     * Adds one page per path in the background; onPostExecute then closes the document and leads
     * to the result screen.
     */
    class GeneratePDFTask extends AsyncTask<ArrayList<String>, Integer, String> {

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(ArrayList<String>... arg0) {


            // Stays null, and no pages are added, when there is no PDF item or it has no document.
            String resp = null;

            if (app.getPdfItem() != null) {
                if (app.getPdfItem().getDocument() != null) {

                    ArrayList<String> gvImages = arg0[0];

                    Log.d("LOGTAG", "LENGTH IS : " + gvImages.size());
                    // The page count recorded is the number of paths, set before any page is
                    // added, so an image that fails to load still counts.
                    app.getPdfItem().setLast_page_saved(gvImages.size());

                    for (int i = 0; i < gvImages.size(); i++) {

                        String img = gvImages.get(i);

                        publishProgress(i);

                        // newAddImage blocks on the image loader, which is why it runs here and
                        // not on the main thread; a new page follows each image whether or not it
                        // was added.
                        newAddImage(app.getPdfItem().getDocument(), img);
                        app.getPdfItem().getDocument().newPage();

                        // Pauses briefly and asks for garbage collection after each image, since
                        // every pass decodes and re-encodes a full bitmap.
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        System.gc();
                    }
                    resp = "Task Completed.";
                }
            }
            return resp;
        }

        @Override
        protected void onPostExecute(final String result) {

            // Closing the document finishes the file before the result screen is opened on it.
            if (app.getPdfItem().getDocument() != null) {
                app.getPdfItem().getDocument().close();
            }

            if (progress.isShowing()) {
                progress.dismiss();
            }

            // A conversion that saved pages counts towards the rating prompt.
            if (success_save) {
                app.getFb().IncGoodConverter();
                success_save = false;
            }

            // The listener is installed before show, so closing the ad opens the result screen and
            // starts loading the next ad unless one is already loading or loaded.
            app.getInterstitial().setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {


                    Intent intent = new Intent(getBaseContext(), ResultViewActivity.class);
                    intent.putExtra("filename", app.getPdfItem().getLast_file_generate());
                    intent.putExtra("page", app.getPdfItem().getLast_page_saved());
                    startActivity(intent);


                    if (!app.getInterstitial().isLoading() && !app.getInterstitial().isLoaded()) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        app.getInterstitial().loadAd(adRequest);
                    }

                }

            });

            // With no ad ready, the result screen opens at once with the same file name and page
            // count extras.
            if (app.getInterstitial().isLoaded()) {
                app.getInterstitial().show();
            } else {

                Intent intent = new Intent(getBaseContext(), ResultViewActivity.class);
                intent.putExtra("filename", app.getPdfItem().getLast_file_generate());
                intent.putExtra("page", app.getPdfItem().getLast_page_saved());
                startActivity(intent);
            }


        }

        @Override
        protected void onPreExecute() {
            // generatePDF has usually shown the dialog already; the check avoids showing it twice.
            if (!progress.isShowing()) {
                progress.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Draws the bitmap onto a new one of the same size and config through a zero-saturation colour
     * matrix; the input is recycled, so callers must use only the returned bitmap.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight(), width = bmpOriginal.getWidth();
        Log.d(TAG, "===== width : " + width);
        Log.d(TAG, "===== height : " + height);
        Log.d(TAG, "height is " + height + " width is " + width);

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, bmpOriginal.getConfig());
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        bmpOriginal.recycle();
        return bmpGrayscale;
    }

    /**
     * Multiplies each colour channel by 100 and adds a large negative offset, leaving alpha
     * unchanged; like toGrayscale, it recycles its input.
     */
    public Bitmap toBlackWhite(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight(), width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, bmpOriginal.getConfig());
        Canvas c = new Canvas(bmpGrayscale);
        ColorMatrix cm = new ColorMatrix();

        // Very high contrast around mid-grey pushes every channel to black or white
        float offset = (float) (-0.5 * 100 + 0.5) * 255;

        // Worked: offset is (-50 + 0.5) * 255 = -12622.5. A channel of 126 gives 12600 - 12622.5,
        // below zero, so it clamps to 0, and 129 gives 277.5, which clamps to 255. Values 127 and
        // 128 land at 77.5 and 177.5.
        float[] fcm = new float[]{
                100, 0, 0, 0, offset,
                0, 100, 0, 0, offset,
                0, 0, 100, 0, offset,
                0, 0, 0, 1, 0
        };

        cm.set(fcm);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        Paint pp = new Paint();
        pp.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, pp);
        bmpOriginal.recycle();
        return bmpGrayscale;
    }


    /**
     * Reads the image's size from its header, shrinks it to fit the maximum box when resizing is
     * on, loads it at that size and applies the colour mode. It then re-encodes the image and adds
     * it to the PDF item as a page sized to match; failures are logged and that image is skipped.
     */
    public void newAddImage(Document document, String img) {
        try {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decodes only the bounds, filling outWidth and outHeight without allocating pixels.
            opt.inJustDecodeBounds = true;
            Log.e("IMG2PDF", "file path is: " + img);
            BitmapFactory.decodeFile(img, opt);

            float heightF = opt.outHeight;
            float widthF = opt.outWidth;
            float ratio = heightF / widthF;

            Log.e("IMG2PDF", "start getPdfItem");
            PDFItem pdf = app.getPdfItem();
            Log.e("IMG2PDF", "end getPdfItem");

            if (pdf.isImage_resize()) {

                float hd = heightF / pdf.getMax_height();
                float wh = widthF / pdf.getMax_width();
                float ftransform = wh;

                // Scales down only: both sides are divided by the larger of the two overflow
                // ratios, keeping the aspect ratio. For a 4000 by 3000 image in a 1000 by 1000
                // box, wh is 4 and hd is 3, giving 1000 by 750; an image already inside the box
                // keeps its size.
                if ((hd > 1) || (wh > 1)) {

                    if (hd > wh) {
                        ftransform = hd;
                    } else {
                        ftransform = wh;
                    }

                    heightF = heightF / ftransform;
                    widthF = widthF / ftransform;

                }
            }

            Bitmap bitmap = null;

            try {
                // Blocks until the loader returns a bitmap at the computed size, truncated to
                // whole pixels; on interruption or load failure bitmap stays null and no page is
                // added.
                bitmap = Glide.
                        with(this).
                        asBitmap().
                        load(Uri.fromFile(new File(img)))
                        .into((int) widthF, (int) heightF).get();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {

                // Black-and-white runs greyscale first so all three channels match before the
                // threshold; each step recycles the bitmap it was given.
                switch (app.getPdfItem().getColor()) {
                    case GREYSCALE:
                        bitmap = toGrayscale(bitmap);
                        break;
                    case BLACKWHITE:
                        bitmap = toGrayscale(bitmap);
                        bitmap = toBlackWhite(bitmap);
                        break;
                    default:
                        break;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // A path with no dot gives lastIndexOf -1, so the whole path is taken as the
                // extension and the PNG fallback applies.
                String fileExt = img.substring(img.lastIndexOf('.') + 1, img.length());
                // Compression format follows the file extension
                if (fileExt.equalsIgnoreCase("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                } else if (fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                } else if (fileExt.equalsIgnoreCase("webp")) {
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, stream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }

                Image image = Image.getInstance(stream.toByteArray());
                stream.flush();
                stream.close();

                // Page size is the scaled image size; an EXIF rotation of 90 or 270 swaps the
                // sides, while 180 keeps them.
                Rectangle pageSize = new Rectangle(widthF, heightF);
                int currentOrientation = getExifRotation(img);
                if (currentOrientation != 0) {
                    if (currentOrientation % 180 != 0) {
                        pageSize = new Rectangle(heightF, widthF);
                    }
                }

                // success_save is only ever set to true here, so a single added page in a run is
                // enough.
                boolean added = app.getPdfItem().AddPage(pageSize, image);

                if (bitmap != null) {
                    bitmap.recycle();
                }

                if (added) {
                    success_save = true;
                }

            }

        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the EXIF orientation tag to degrees; a file whose EXIF cannot be read, or one with a
     * mirrored or transposed orientation, gives 0.
     */
    public static int getExifRotation(String img) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(img);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d(TAG, "Image Orientation is " + orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            default:
                return 0;
        }

    }

    /**
     * The banner ad is resumed, paused and destroyed along with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * The home item navigates up to the parent activity declared for this one; other items get the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res;

        switch (item.getItemId()) {

            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    /**
     * Offers Open and Share for the last generated file; nothing is shown while the activity is
     * finishing, so no dialog attaches to a closing window.
     */
    public void showDialog() {

        if (!isFinishing()) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            String mess = "Result: " + app.getPdfItem().getLast_file_generate();

            alert.setMessage(mess);

            String mOpen = "Open";
            String mShare = "Share";

            alert.setPositiveButton(mOpen, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int whichButton) {


                    File mFile = new File(app.getPdfItem().getLast_file_generate());

                    if (mFile.exists()) {

                        String filetype = "pdf";
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        String type = myMime.getMimeTypeFromExtension(filetype);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri outPutfile;
                        // Before KitKat a plain file URI is used; later versions get a content URI
                        // from the FileProvider with this authority, which the receiving app can
                        // read through the grant flags.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            outPutfile = Uri.fromFile(mFile);
                        } else {
                            outPutfile = FileProvider.getUriForFile(getBaseContext(), "com.drarivio.img2pdf", mFile);

                        }
                        intent.setDataAndType(outPutfile, type);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        PackageManager pm = getBaseContext().getPackageManager();

                        // Starts the viewer only when some installed app can handle the PDF type;
                        // otherwise a toast says so.
                        if (intent.resolveActivity(pm) != null) {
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
            alert.setNegativeButton(mShare, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int whichButton) {

                    File mFile = new File(app.getPdfItem().getLast_file_generate());

                    if (mFile.exists()) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // Shares the file as a content URI with read access; a failure to start
                        // the chooser is ignored.
                        Uri uri = FileProvider.getUriForFile(getBaseContext(), "com.drarivio.img2pdf", mFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("*/*");
                        try {
                            startActivity(Intent.createChooser(shareIntent, "Send to"));
                        } catch (Exception ex) {
                        }

                    } else {
                        Toast.makeText(getBaseContext(), "File not found.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            alert.show();
        }

    }

}
