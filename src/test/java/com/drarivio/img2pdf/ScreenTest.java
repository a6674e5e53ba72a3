package com.drarivio.img2pdf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reaches the app's screens the way the system and a user do. */
abstract class ScreenTest {

    /**
     * Robolectric makes new external storage for each test, while App.SaveDir and the FileProvider
     * keep the first that they see, as on a device. So every test gets that one, emptied.
     */
    @Before
    public void emptyStorage() throws IOException {
        File root = App.SaveDir.getParentFile();
        if (root.exists()) {
            try (Stream<Path> files = Files.walk(root.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity that the manifest names. */
    static MainActivity startMain() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Builds the activity that {@code from} started last, from the intent it started. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return view;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    static void clickUp(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** A file on external storage with the given bytes and modification time. */
    static File file(String path, byte[] content, long modified) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        f.setLastModified(modified);
        return f;
    }

    /** Installs an app whose activity handles the action for the data scheme or type. */
    static void installApp(String action, String scheme, String type) throws Exception {
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        ComponentName handler = new ComponentName("org.example.handler", "org.example.handler.Handler");
        packages.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        } else {
            filter.addDataType(type);
        }
        packages.addIntentFilterForActivity(handler, filter);
    }
}
