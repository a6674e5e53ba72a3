/*
 * Shows the picked photo paths as a grid of images loaded with Glide, and lets the user reorder or
 * remove them. A long press on a cell hands its holder to OnStartDragListener, which starts a
 * drag; SimpleItemTouchHelperCallback then reports each step of the drag as onItemMove and each
 * swipe as onItemDismiss. Every change is made on the paths list first and only then announced to
 * the RecyclerView, so counts and positions never disagree with it.
 */
package com.drarivio.img2pdf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarivio.img2pdf.helper.ItemTouchHelperAdapter;
import com.drarivio.img2pdf.helper.ItemTouchHelperViewHolder;
import com.drarivio.img2pdf.helper.OnStartDragListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Grid of the picked photos. Sorting, moving, removing and clearing change the list it was given
 * in place, so that list always holds the order on screen.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Sort orders: by file name ascending or descending, or by last-modified time with the oldest
     * or the newest first.
     */
    public enum SORT_LIST {az, za, time_up, time_down}

    private final Context context;
    /**
     * Kept by reference, not copied, so whoever passed it in sees every reorder, removal and
     * clear.
     */
    private final ArrayList<String> paths;
    private final OnStartDragListener dragListener;

    public ImageAdapter(Context context, ArrayList<String> paths, OnStartDragListener dragListener) {
        this.context = context;
        this.paths = paths;
        this.dragListener = dragListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        final ImageView image;

        ViewHolder(View view) {
            super(view);
            // The inflated root of item_image is cast straight to ImageView, so that layout's root
            // must be an ImageView or this throws ClassCastException.
            image = (ImageView) view;
        }

        @Override
        public void onItemSelected() {
            // Half transparency marks the cell being dragged or swiped, and onItemClear undoes it.
            itemView.setAlpha(0.5f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each path is read as a local file.
        Glide.with(context).load(new File(paths.get(position))).into(holder.image);
        // The listener is set again on every bind, so a recycled holder never keeps the action of
        // an old row; it captures the holder, not the position.
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dragListener.onStartDrag(holder);
                // Returning true consumes the long press, so no other long-click handling runs
                // after the drag starts.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Sorts the shared list in place and then redraws everything.
     */
    public void SortList(final SORT_LIST sort) {
        Collections.sort(paths, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                File fa = new File(a), fb = new File(b);
                switch (sort) {
                    case az:
                        // Ignoring case keeps "a.jpg", "B.jpg", "c.jpg" in that order; a plain
                        // compareTo would put "B.jpg" first, because uppercase sorts before
                        // lowercase.
                        return fa.getName().compareToIgnoreCase(fb.getName());
                    case za:
                        return fb.getName().compareToIgnoreCase(fa.getName());
                    case time_up:
                        return Long.valueOf(fa.lastModified()).compareTo(fb.lastModified());
                    // time_down reaches this branch, so it puts the newest file first.
                    default:
                        return Long.valueOf(fb.lastModified()).compareTo(fa.lastModified());
                }
            }
        });
        notifyDataSetChanged();
    }

    public void ClearList() {
        paths.clear();
        notifyDataSetChanged();
    }

    public void UpdateList(ArrayList<String> list) {
        paths.clear();
        paths.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Remove-then-insert shifts the items in between; for [b, c, a], moving 0 to 2 removes b
        // to give [c, a] and inserts it at 2 to give [c, a, b].
        paths.add(toPosition, paths.remove(fromPosition));
        // ItemTouchHelper calls onMove once for each cell passed, so a single-step notify keeps
        // the animation in line with the list.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        paths.remove(position);
        notifyItemRemoved(position);
    }
}
