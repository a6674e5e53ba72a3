/*
 * Checks that the main screen's sort, clear, drag and swipe actions change the app's shared photo
 * list and the grid together. The setup writes three photos whose modification times differ, so
 * every sort order gives a distinct result.
 */
package com.drarivio.img2pdf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.drarivio.img2pdf.helper.SimpleItemTouchHelperCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridTest extends ScreenTest {
    private String a, b, c;
    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // Modification times in milliseconds: c is oldest (1000 s), then a (2000 s), then B (3000
        // s).
        a = file("DCIM/a.jpg", new byte[1], 2000_000).getPath();
        // The capital B makes the name sorts depend on ignoring case.
        b = file("DCIM/B.jpg", new byte[1], 3000_000).getPath();
        c = file("DCIM/c.jpg", new byte[1], 1000_000).getPath();
        // The starting order b, c, a matches none of the sort orders.
        app().getPhotoPaths().addAll(Arrays.asList(b, c, a));
        main = startMain();
        grid = main.findViewById(R.id.recyclerview);
    }

    private void assertOrder(String... paths) {
        // Idling lets the relayout finish before the counts are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(paths), app().getPhotoPaths());
        assertEquals(paths.length, grid.getAdapter().getItemCount());
        // The child count shows that every row was actually laid out, not just counted.
        assertEquals(paths.length, grid.getChildCount());
    }

    @Test
    public void menuSortsAndClearsTheListThatThePdfUses() {
        shadowOf(main).clickMenuItem(R.id.sort_az);
        assertOrder(a, b, c);
        shadowOf(main).clickMenuItem(R.id.sort_za);
        assertOrder(c, b, a);
        shadowOf(main).clickMenuItem(R.id.sort_time);
        assertOrder(c, a, b);
        shadowOf(main).clickMenuItem(R.id.sort_time_reverse);
        assertOrder(b, a, c);
        shadowOf(main).clickMenuItem(R.id.clear_list);
        assertOrder();

        // A fresh main screen must not bring the cleared photos back.
        startMain();
        assertEquals(0, app().getPhotoPaths().size());
    }

    @Test
    public void dragMovesAndSwipeRemovesAPhoto() {
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        // The long press goes through the adapter's drag listener, which starts a drag and dims
        // the cell to half opacity.
        first.itemView.performLongClick();
        assertEquals(0.5f, first.itemView.getAlpha(), 0);

        // The callback is built directly around the grid's adapter to run a move and a swipe
        // without touch events.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback((ImageAdapter) grid.getAdapter());
        // Moving 0 to 2 takes b from [b, c, a] to the end, giving [c, a, b].
        callback.onMove(grid, first, grid.findViewHolderForAdapterPosition(2));
        callback.clearView(grid, first);
        assertEquals(1f, first.itemView.getAlpha(), 0);
        assertOrder(c, a, b);

        // The swipe removes a at position 1 and leaves [c, b].
        callback.onSwiped(grid.findViewHolderForAdapterPosition(1), ItemTouchHelper.START);
        assertOrder(c, b);
    }
}
