/*
 * Runs the app under Robolectric from its launcher intent. One test checks that the main screen
 * has its toolbar, drawer, navigation views and ad banner, and a grid with one cell per photo path
 * the App holds. The other follows the toolbar up arrow from each secondary screen and checks
 * which activity it starts.
 */
package com.drarivio.img2pdf;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreenTest {

    @Test
    public void appStartsMainActivityWithTheGridOfItsPhotos() throws Exception {
        // The assertion runs before any activity starts, so it expects creating the App alone to
        // have stored "1" under "Start".
        assertEquals("1", app().getSharedPreferences("settings", 0).getString("Start", null));
        // Both paths are added before startMain, so the grid built during setup sees them. The
        // expected item count of 2 comes from these two adds.
        app().getPhotoPaths().add(file("DCIM/a.jpg", new byte[1], 1000).getPath());
        app().getPhotoPaths().add(file("DCIM/b.jpg", new byte[1], 2000).getPath());

        MainActivity main = startMain();

        assertTrue(main.getSupportActionBar() != null);
        assertNotNull((Toolbar) main.findViewById(R.id.maintoolbar));
        assertNotNull((DrawerLayout) main.findViewById(R.id.drawer_layout));
        assertNotNull((NavigationView) main.findViewById(R.id.nav_view));
        assertNotNull((BottomNavigationView) main.findViewById(R.id.navigation));
        assertNotNull((AdView) main.findViewById(R.id.adView));
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void toolbarArrowsLeadBackToMainAndSettings() {
        // Write access is granted before the main screen starts, since next below expects the
        // generate click to have started PDFSettingsActivity.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();

        main.findViewById(R.id.menu_generate).performClick();
        PDFSettingsActivity settings = next(main, PDFSettingsActivity.class);
        clickUp((Toolbar) settings.findViewById(R.id.toolbar));
        // Each next call builds a fresh activity from the intent that was started, so later steps
        // still click on main, not on the MainActivity built here.
        next(settings, MainActivity.class);

        shadowOf(main).clickMenuItem(R.id.list_result);
        ListResultActivity list = next(main, ListResultActivity.class);
        clickUp((Toolbar) list.findViewById(R.id.pdftoolbar));
        next(list, MainActivity.class);

        // ResultViewActivity is built with no starting intent, so its up arrow is expected to lead
        // to PDFSettingsActivity regardless of what opened it.
        ResultViewActivity result = Robolectric.buildActivity(ResultViewActivity.class).setup().get();
        clickUp((Toolbar) result.findViewById(R.id.toolbarV));
        next(result, PDFSettingsActivity.class);
    }
}
