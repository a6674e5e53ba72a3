/*
 * Covers the list of saved PDFs, the drawer's external links, and when the rating prompt is shown.
 * The helpers read the "settings" preferences and tap a list row and then one of the buttons of
 * the dialog it opens. The rating checks seed Start, Good and feedback in those preferences and
 * build feedback objects, each of which stands for one app start.
 */
package com.drarivio.img2pdf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListDrawerFeedbackTest extends ScreenTest {

    private static SharedPreferences settings() {
        return app().getSharedPreferences("settings", 0);
    }

    private static void tap(ListView list, int position, int button) {
        // A row click opens an AlertDialog, and the button is pressed on the most recent dialog.
        shadowOf(list).performItemClick(position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultsListShowsThePdfsAndOpensSharesAndDeletesThem() throws Exception {
        // 2048 bytes inside SaveDir should show as "2.0 KB", or "2,0 KB" where the decimal
        // separator is a comma.
        File pdf = file(App.SaveDir.getName() + "/one.pdf", new byte[2048], System.currentTimeMillis());
        installApp(Intent.ACTION_VIEW, null, "application/pdf");
        // The storage permission is granted beforehand, so the results screen opens at once
        // instead of asking.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.list_result);
        ListResultActivity results = next(main, ListResultActivity.class);

        ListView list = results.findViewById(R.id.listPDF);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("one.pdf", ((TextView) row.findViewById(R.id.filename)).getText().toString());
        assertEquals(pdf.getPath(), ((TextView) row.findViewById(R.id.item_file_subtitle)).getText().toString());
        String sizeAndTime = ((TextView) row.findViewById(R.id.item_file_time_and_filesize)).getText().toString();
        assertTrue(sizeAndTime, sizeAndTime.matches("Size: 2[.,]0 KB, time: \\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // On the row dialog, positive opens the PDF, negative shares it through a chooser, and
        // neutral deletes it and empties the list.
        tap(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("application/pdf", shadowOf(results).getNextStartedActivity().getType());
        tap(list, 0, DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.drarivio.img2pdf", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        tap(list, 0, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(pdf.exists());
        assertEquals(0, list.getCount());
    }

    @Test
    public void drawerItemsRateWriteAndLinkToTheOtherApps() throws Exception {
        // A mailto handler is installed so the write-us intent resolves.
        installApp(Intent.ACTION_SENDTO, "mailto", null);
        MainActivity main = startMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

        menu.performIdentifierAction(R.id.action_rating_app, 0);
        assertEquals("market://details?id=com.drarivio.img2pdf", shadowOf(main).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.action_write_us, 0);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        assertEquals(main.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each link to another app starts an ACTION_VIEW intent.
        for (int id : new int[]{R.id.all_app, R.id.doc_to_pdf, R.id.image_converter, R.id.ppt_to_pdf,
                R.id.pub_to_pdf, R.id.xls_to_pdf, R.id.ebook_converter}) {
            menu.performIdentifierAction(id, 0);
            assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void ratingPromptShowsOnAnArmedStartAndOkRates() {
        settings().edit().putString("Start", "2").putString("Good", "11").commit();
        // onCreate is called again so the app rereads the seeded Start and Good values.
        app().onCreate();
        app().getFb().IncGoodConverter();
        app().getFb().IncGoodConverter();
        // Two conversions plus an opened file make the prompt show on the next main screen.
        app().getFb().setView_file();

        MainActivity main = startMain();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.drarivio.img2pdf", shadowOf(main).getNextStartedActivity().getDataString());
        // Pressing OK stores feedback as "1".
        assertEquals("1", settings().getString("feedback", null));
    }

    /** A start with two conversions and an opened file in its run; true when the prompt is armed. */
    private static boolean armedStart() {
        // Each new feedback object counts as a fresh start, so two calls in a row are two starts.
        feedback fb = new feedback("com.drarivio.img2pdf", app());
        fb.IncGoodConverter();
        fb.IncGoodConverter();
        fb.setView_file();
        return fb.isShow();
    }

    @Test
    public void promptArmsOnEveryThirdStartAfterMoreThanTenConversionsUntilDeclined() {
        settings().edit().putString("Good", "11").commit();
        // With Good at 11 and no Start saved, the first start is not armed and the second is.
        assertFalse(armedStart());
        assertTrue(armedStart());

        settings().edit().putString("Start", "5").putString("Good", "10").commit();
        // Start seeded at 5: a seeded Good of 10 does not arm the prompt, but 11 does.
        assertFalse(armedStart());
        settings().edit().putString("Start", "5").putString("Good", "11").commit();
        assertTrue(armedStart());

        // Once feedback is "1", the prompt is never armed again, even with the same Start.
        settings().edit().putString("Start", "5").putString("feedback", "1").commit();
        assertFalse(armedStart());
    }
}
