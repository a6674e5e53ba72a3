/*
 * Drives the settings screen through real PDF conversions under Robolectric and reads the output
 * back with iText. The helpers write solid-colour photos, open the settings screen from the main
 * screen, and wait for the result screen. The checks then cover page sizes, password protection,
 * pixel colours, saved preferences, renaming, and the intents that the result screen starts.
 */
package com.drarivio.img2pdf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics, so that images are really decoded, scaled and colour filtered. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ConvertTest extends ScreenTest {

    /**
     * Writes a solid red image of the given size and format under DCIM, with modification time 0,
     * and returns its path.
     */
    private static String photo(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return file("DCIM/" + name, out.toByteArray(), 0).getPath();
    }

    private static PDFSettingsActivity openSettings() {
        MainActivity main = startMain();
        main.findViewById(R.id.menu_generate).performClick();
        // Clicking generate should start PDFSettingsActivity, which next() returns.
        return next(main, PDFSettingsActivity.class);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as listener callbacks and posted UI work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(PDFSettingsActivity settings, int field, String text) {
        ((TextView) settings.findViewById(field)).setText(text);
    }

    private static void selectColour(PDFSettingsActivity settings, int position) {
        ((Spinner) settings.findViewById(R.id.spinnerColor)).setSelection(position);
        // Idling lets the spinner's selection callback run before the next step.
        idle();
    }

    /** Taps the make button and waits, idling the main looper for Glide, until the result opens. */
    private static ResultViewActivity makePdf(PDFSettingsActivity settings) throws Exception {
        clickText(settings, settings.getString(R.string.make_pdf));
        // Waits up to 30 seconds of wall time; the short sleep gives the conversion thread time
        // between idles of the main looper.
        long end = System.currentTimeMillis() + 30_000;
        while (shadowOf(settings).peekNextStartedActivity() == null) {
            idle();
            assertTrue("conversion timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        return next(settings, ResultViewActivity.class);
    }

    private static String pdfOf(ResultViewActivity result) {
        return result.getIntent().getStringExtra("filename");
    }

    /** The top left pixel of the page's colour image (its alpha channel is a second, grey image). */
    private static int firstPixel(PdfReader reader, int page) throws Exception {
        // Each page's images sit in the XObject dictionary of its resources.
        PdfDictionary images = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        for (PdfName name : images.getKeys()) {
            PRStream image = (PRStream) images.getAsStream(name);
            if (!PdfName.DEVICEGRAY.equals(image.getAsName(PdfName.COLORSPACE))) {
                // The raw image bytes are decoded into an Android bitmap so the pixel can be
                // compared as an ARGB int.
                byte[] bytes = new PdfImageObject(image).getImageAsBytes();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0);
            }
        }
        throw new AssertionError("no colour image on page " + page);
    }

    @Test
    public void settingsAreSavedAndComeBackOnTheNextStart() {
        PDFSettingsActivity settings = openSettings();
        settings.findViewById(R.id.switchPassword).performClick();
        settings.findViewById(R.id.switchResize).performClick();
        type(settings, R.id.password, "pw");
        type(settings, R.id.editTextWidth, "300");
        type(settings, R.id.editTextHeigth, "400");
        selectColour(settings, 2);
        // The PDF is made without waiting for the result, because only the saved settings are
        // checked.
        clickText(settings, settings.getString(R.string.make_pdf));

        // Clearing the app's PDF item means the next settings screen must fill its fields from
        // what was saved.
        app().setPdfItem(null);
        PDFSettingsActivity again = openSettings();
        assertTrue(((Switch) again.findViewById(R.id.switchPassword)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switchResize)).isChecked());
        assertEquals("pw", ((TextView) again.findViewById(R.id.password)).getText().toString());
        assertEquals("300", ((TextView) again.findViewById(R.id.editTextWidth)).getText().toString());
        assertEquals("400", ((TextView) again.findViewById(R.id.editTextHeigth)).getText().toString());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerColor)).getSelectedItemPosition());

        // An empty width field still yields a maximum width of 300, the value saved before.
        type(again, R.id.editTextWidth, "");
        clickText(again, again.getString(R.string.make_pdf));
        assertEquals(300, app().getPdfItem().getMax_width());
    }

    @Test
    public void protectedResizedGreyscalePdfHasAPagePerPhotoAndCounts() throws Exception {
        // A 400×200 PNG and a 100×300 JPEG give one landscape page and one portrait page.
        app().getPhotoPaths().addAll(Arrays.asList(
                photo("wide.png", 400, 200, Bitmap.CompressFormat.PNG),
                photo("tall.jpg", 100, 300, Bitmap.CompressFormat.JPEG)));
        PDFSettingsActivity settings = openSettings();
        settings.findViewById(R.id.switchPassword).performClick();
        type(settings, R.id.password, "secret");
        settings.findViewById(R.id.switchResize).performClick();
        type(settings, R.id.editTextWidth, "200");
        type(settings, R.id.editTextHeigth, "200");
        selectColour(settings, 1);

        ResultViewActivity result = makePdf(settings);

        File pdf = new File(pdfOf(result));
        assertEquals(App.SaveDir, pdf.getParentFile());
        // The output name must be exactly 15 digits followed by .pdf.
        assertTrue(pdf.getName().matches("\\d{15}\\.pdf"));
        try {
            new PdfReader(pdf.getPath());
            fail("opened without the password");
        } catch (BadPasswordException expected) {
        }
        PdfReader reader = new PdfReader(pdf.getPath(), "secret".getBytes());
        assertEquals(2, reader.getNumberOfPages());
        // The pages fit inside 200×200 and keep their aspect ratio: 400×200 is scaled by 0.5 to
        // 200×100, and 100×300 by 200/300 to 66.67×200.
        assertEquals(200, reader.getPageSize(1).getWidth(), 0.01);
        assertEquals(100, reader.getPageSize(1).getHeight(), 0.01);
        assertEquals(66.67, reader.getPageSize(2).getWidth(), 0.01);
        assertEquals(200, reader.getPageSize(2).getHeight(), 0.01);
        int grey = firstPixel(reader, 1);
        // Greyscale mode turns red into equal R, G and B values, darker than 100.
        assertTrue(Color.red(grey) < 100 && Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));

        // One finished conversion records Good as "1" in the "settings" preferences.
        assertEquals("1", app().getSharedPreferences("settings", 0).getString("Good", null));
        assertTrue(((TextView) result.findViewById(R.id.textViewFileInfo)).getText().toString().startsWith("Pages: 2 , Size: "));
        assertEquals("File: " + pdf.getPath(), ((TextView) result.findViewById(R.id.textViewFN)).getText().toString());
    }

    @Test
    public void colourModesChangeThePixels() throws Exception {
        app().getPhotoPaths().add(photo("red.png", 20, 20, Bitmap.CompressFormat.PNG));
        PDFSettingsActivity settings = openSettings();
        // The default colour mode keeps red; mode 2 turns it black. The same settings screen makes
        // both PDFs.
        assertEquals(Color.RED, firstPixel(new PdfReader(pdfOf(makePdf(settings))), 1));
        selectColour(settings, 2);
        assertEquals(Color.BLACK, firstPixel(new PdfReader(pdfOf(makePdf(settings))), 1));
    }

    @Test
    public void renameChangesTheFileAndItsShownNameButAnEmptyNameNothing() throws Exception {
        app().getPhotoPaths().add(photo("red.png", 20, 20, Bitmap.CompressFormat.PNG));
        ResultViewActivity result = makePdf(openSettings());
        File pdf = new File(pdfOf(result));

        // An empty name must leave the file where it was.
        rename(result, pdf.getName(), "");
        assertTrue(pdf.exists());

        rename(result, pdf.getName(), "mine.pdf");
        File renamed = new File(App.SaveDir, "mine.pdf");
        assertFalse(pdf.exists());
        assertTrue(renamed.exists());
        assertEquals("File: " + renamed.getPath(), ((TextView) result.findViewById(R.id.textViewFN)).getText().toString());
    }

    private static void rename(ResultViewActivity result, String shown, String name) {
        clickText(result, result.getString(R.string.rename));
        idle();
        // The dialog is looked up by its fragment tag, "rename_dialog".
        Dialog dialog = ((DialogFragment) result.getFragmentManager().findFragmentByTag("rename_dialog")).getDialog();
        ArrayList<View> field = new ArrayList<>();
        // The name field is found by the text it starts with, the current file name.
        dialog.getWindow().getDecorView().findViewsWithText(field, shown, View.FIND_VIEWS_WITH_TEXT);
        ((EditText) field.get(0)).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void openShareAndRateStartTheirIntentsAndAMissingFileGivesAToast() throws Exception {
        // Registers an app that views PDFs, so the open intent has something to resolve to.
        installApp(Intent.ACTION_VIEW, null, "application/pdf");
        app().getPhotoPaths().add(photo("red.png", 20, 20, Bitmap.CompressFormat.PNG));
        ResultViewActivity result = makePdf(openSettings());
        File pdf = new File(pdfOf(result));

        clickText(result, result.getString(R.string.open));
        Intent open = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file goes out as a content URI whose authority is the app's package, with read
        // permission granted.
        assertEquals("com.drarivio.img2pdf", open.getData().getAuthority());
        assertEquals("application/pdf", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        clickText(result, result.getString(R.string.share));
        // Share wraps an ACTION_SEND intent in a chooser; the inner intent sits in EXTRA_INTENT.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.drarivio.img2pdf", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        clickText(result, result.getString(R.string.rate));
        assertEquals("market://details?id=com.drarivio.img2pdf", shadowOf(result).getNextStartedActivity().getDataString());

        // Once the file is deleted, open must show the file_not_found toast instead of starting
        // anything.
        assertTrue(pdf.delete());
        clickText(result, result.getString(R.string.open));
        assertEquals(result.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
    }
}
