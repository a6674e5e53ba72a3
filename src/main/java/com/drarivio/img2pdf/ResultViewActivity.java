/*
 * Shows the outcome of a PDF conversion and offers follow-up actions on the resulting file.
 * onCreate reads the file path and page count from the launching intent, caches the App, and fills
 * the success, size and name labels. The view handlers Rename, Open, Share and Rate each act on
 * last_filename. RenameFile writes a new path back into that field, the label and the app's PDF
 * item, so the later actions use the new path.
 */
package com.drarivio.img2pdf;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Objects;

public class ResultViewActivity  extends AppCompatActivity {
    /**
     * Full path of the generated PDF; every action builds a File from it, so it must always hold
     * the current path.
     */
    private String last_filename = "";
    /**
     * Set in onCreate; RenameFile and Open dereference it, so they rely on onCreate having run
     * first.
     */
    private App app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result_view);

        Toolbar toolbar = findViewById(R.id.toolbarV);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        if (toolbar != null) {
            // The up arrow starts PDFSettingsActivity as a new activity instead of finishing this
            // one.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   startActivity(new Intent(getApplicationContext(), PDFSettingsActivity.class));
                }
            });
        }

        // "filename" carries the path and "page" the page count; pagesaved stays 0 when there are
        // no extras.
        Bundle extras = getIntent().getExtras();
        int pagesaved = 0;
        if (extras != null) {
            last_filename = extras.getString("filename");
            pagesaved = extras.getInt("page");
        }

        app = (App) getApplication();

        // Labels are filled only when a file name was supplied; otherwise they keep their layout
        // defaults.
        if (!Objects.equals(last_filename, "") && last_filename.length() > 0) {
            File f = new File(last_filename);
            long fs = 0;
            // If the file is missing, the size stays 0 and is shown as such rather than failing.
            if (f.exists()) fs = f.length();

            TextView textViewSaveOK = findViewById(R.id.textViewSaveOK);
            TextView textViewFileInfo = findViewById(R.id.textViewFileInfo);
            TextView textViewFN = findViewById(R.id.textViewFN);

                textViewSaveOK.setText(R.string.image_succes);
                textViewSaveOK.setTextColor(Color.rgb(76, 175, 80));
                // With a page count, e.g. page 3, the line reads the pages label, "3 , ", then the
                // size label and formatted size; with 0, the page part is left out.
                if (pagesaved > 0)
                    textViewFileInfo.setText(getString(R.string.pages) + pagesaved + " , " + getString(R.string.filesize) + ListResultAdapter.formatFileSize(fs));
                else
                    textViewFileInfo.setText(" , " + getString(R.string.filesize) + ListResultAdapter.formatFileSize(fs));

                textViewFN.setText(getString(R.string.filename) + last_filename);
        }
    }

    public void RenameFile(String name) {
        last_filename = name;
        TextView textViewFN = findViewById(R.id.textViewFN);
        textViewFN.setText(getString(R.string.filename) + last_filename);

        // Only the label and the stored path change here; the file on disk is not touched by this
        // method.
        app.getPdfItem().setLast_file_generate(last_filename);
    }

    public void Rename(View view) {
        File file = new File(last_filename);
        // The dialog receives a File for the current path; the new name comes back through
        // RenameFile.
        DialogFragment renameDialog = RenameFileDialog.newInstance(file);
        renameDialog.show(getFragmentManager(), "rename_dialog");
    }

    public void Open(View view) {
        File file = new File(last_filename);
        if (file.exists()) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String filetype = "pdf";
            String mimeType = myMime.getMimeTypeFromExtension(filetype);
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            // Newer platforms get a content URI through the FileProvider
            Uri fURI;
            // Below KitKat a plain file URI is used; otherwise the FileProvider authority must
            // match the one declared for the app, or getUriForFile fails.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                fURI = Uri.fromFile(file);
            } else {
                fURI = FileProvider.getUriForFile(getBaseContext(), "com.drarivio.img2pdf", file);
            }
            newIntent.setDataAndType(fURI, mimeType);
            // NO_HISTORY keeps the viewer from staying in the back stack after the user leaves it.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Checking for a handler first avoids ActivityNotFoundException and shows a message
            // instead.
            if (newIntent.resolveActivity(getBaseContext().getPackageManager()) != null) {
                startActivity(newIntent);
            } else {
                Toast.makeText(getBaseContext(), R.string.no_handler, Toast.LENGTH_LONG).show();
            }
            // Runs whenever the file exists, even when no viewer was found, so the file counts as
            // viewed for the feedback prompt.
            app.getFb().setView_file();
        } else
            Toast.makeText(getBaseContext(), R.string.file_not_found, Toast.LENGTH_LONG).show();

    }

    public void Share(View view) {
        File file = new File(last_filename);
        if (file.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Unlike Open, sharing uses the FileProvider URI on every platform version.
            Uri uri = FileProvider.getUriForFile(getBaseContext(), "com.drarivio.img2pdf", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A wildcard type lets the chooser offer any app that accepts a stream.
            shareIntent.setType("*/*");
            try {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.send_to)));
            }catch (Exception ex) {}
        } else
            Toast.makeText(getBaseContext(), R.string.file_not_found, Toast.LENGTH_LONG).show();
    }

    public void Rate(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData( Uri.parse("market://details?id=com.drarivio.img2pdf"));
        // NEW_TASK opens the store listing in its own task; a missing store app is caught below.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getBaseContext(), R.string.no_handler, Toast.LENGTH_LONG).show();
        }
    }
}
