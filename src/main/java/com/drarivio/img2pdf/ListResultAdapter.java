/*
 * Renders Model rows for the saved-file list, reusing recycled row views through a ViewHolder kept
 * in each view's tag. If the file existed when its Model was built, the row shows name, full path,
 * size and time; otherwise it shows only name and size. formatFileSize turns a byte count into a
 * B, KB, MB or GB string.
 */
package com.drarivio.img2pdf;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ListResultAdapter extends ArrayAdapter<Model> {
    private final Activity context;
    private final List<Model> list;

    public ListResultAdapter(Activity context, List<Model> list) {
        super(context, R.layout.row_new, list);
        this.context = context;
        this.list = list;
    }
    static class ViewHolder {
        protected TextView    text;
        protected TextView    descr;
        protected TextView    fs_date;
        protected ConstraintLayout  layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // A new row is inflated and its child views are looked up once. Recycled rows already
        // carry their holder in the tag, so later calls skip findViewById.
        if(convertView==null){
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.row_new, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.layout = view.findViewById(R.id.row_new_layout);
            viewHolder.descr = view.findViewById(R.id.item_file_subtitle);
            viewHolder.text = view.findViewById(R.id.filename);
            viewHolder.fs_date = view.findViewById(R.id.item_file_time_and_filesize);
            view.setTag(viewHolder);
        }
        else {
            view = convertView;
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        Model m = list.get(position);
        // An empty name means the file was missing when the Model was built, so its size is 0 and
        // the subtitle reads 0 B.
        if (m.getFilename() != null && m.getFilename().length() > 0) {
            holder.text.setText(list.get(position).getFilename());
            String s;
            holder.descr.setText(m.getFull_filename());
            s = formatFileSize(list.get(position).getSize());
            holder.fs_date.setText("Size: "+s+", time: "+m.getStringTime());
        } else {
            holder.text.setText(list.get(position).getFilename());
            String s = formatFileSize(list.get(position).getSize());
            holder.descr.setText(s);
        }

        return view;
    }

    /**
     * Steps by 1024 and formats with the default locale, using one decimal above bytes. Examples:
     * 500 gives 500 B, 1536 gives 1.5 KB, and 5242880 gives 5.0 MB.
     */
    public static String formatFileSize(long size) {
        String hrSize;

        if (size < 1024) {
            hrSize = String.format("%d B", size);
        } else if (size < 1024 * 1024) {
            hrSize = String.format("%.1f KB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            hrSize = String.format("%.1f MB", size / 1024f / 1024f);
        } else {
            hrSize = String.format("%.1f GB", size / 1024f / 1024f / 1024f);
        }

        return hrSize;
    }
}
