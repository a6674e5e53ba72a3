/*
 * Checks the storage permission request behind the pick button and the results menu item, and what
 * happens after each answer. A grant opens the file picker or the results list; a denial offers
 * the app's system settings. Once granted, the picker's selection, including a camera capture, is
 * merged into the grid.
 */
package com.drarivio.img2pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import droidninja.filepicker.FilePickerActivity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickPhotosTest extends ScreenTest {
    /**
     * The only permission that is expected to be requested.
     */
    private static final String[] PERMS = {WRITE_EXTERNAL_STORAGE};

    /** Taps the item, checks that the storage permission is asked for, and answers the request. */
    private MainActivity tapAndAnswer(int item, int grant) {
        MainActivity main = startMain();
        // menu_pick is a view that is clicked, while the other items are options-menu entries.
        if (item == R.id.menu_pick) {
            main.findViewById(item).performClick();
        } else {
            shadowOf(main).clickMenuItem(item);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(request.requestedPermissions));
        // The request shows up as a started ACTION_REQUEST_PERMISSIONS activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        if (grant == PackageManager.PERMISSION_GRANTED) {
            // The shadow grant comes before the callback, so a permission check in the callback
            // sees the answer.
            shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        main.onRequestPermissionsResult(request.requestCode, PERMS, new int[]{grant});
        return main;
    }

    @Test
    public void grantedPermissionOpensThePickerWhoseChoiceFillsTheGrid() throws Exception {
        String kept = file("DCIM/kept.jpg", new byte[1], 0).getPath();
        String added = file("Pictures/added.png", new byte[1], 0).getPath();
        String other = file("Pictures/other.webp", new byte[1], 0).getPath();
        // The GIF is never listed in the picker, which shows only the other formats.
        file("Pictures/anim.gif", new byte[1], 0);
        app().getPhotoPaths().add(kept);
        MainActivity main = tapAndAnswer(R.id.menu_pick, PackageManager.PERMISSION_GRANTED);

        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // Row 3 is added.png; kept.jpg is already ticked because it is in the photo list.
        list.performItemClick(null, 3, 0);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((File) list.getItemAtPosition(i)).getName() + (list.isItemChecked(i) ? "+" : ""));
        }
        assertEquals(Arrays.asList("DCIM", "kept.jpg+", "Pictures", "added.png+", "other.webp"), rows);

        TextView cameraEntry = (TextView) clickText(picker, "Camera");
        assertNotNull(cameraEntry.getCompoundDrawables()[0]);
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a content URI with the app's authority.
        assertEquals("com.drarivio.img2pdf", output.getAuthority());
        // Creates the file named by the URI's last segment in DCIM, so the captured photo exists
        // when the result comes back.
        String photo = file("DCIM/" + output.getLastPathSegment(), new byte[1], 0).getPath();
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        clickText(picker, "Select all");
        clickText(picker, picker.getString(android.R.string.ok));

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Photos already in the list come first; the new choices follow, with the captured photo
        // placed between added.png and other.webp.
        assertEquals(Arrays.asList(kept, added, photo, other), app().getPhotoPaths());
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // The toast shows numfiles followed by the total count, 4.
        assertEquals(main.getString(R.string.numfiles) + 4, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionDeniedForGoodOffersTheAppSettings() {
        MainActivity main = tapAndAnswer(R.id.menu_pick, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the denial dialog opens this package's details page in the system
        // settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.drarivio.img2pdf", settings.getDataString());
    }

    @Test
    public void grantedPermissionOpensTheListOfResults() {
        MainActivity main = tapAndAnswer(R.id.list_result, PackageManager.PERMISSION_GRANTED);
        // next() returns the ListResultActivity started after the grant.
        next(main, ListResultActivity.class);
    }
}
