/*
 * List adapter that shows one string per row for a map search view. It recycles rows through a
 * holder attached as the view's tag, so the title view is looked up once per inflated row rather
 * than on every bind.
 */
package com.ixlerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlerex.R;

import java.util.List;

public class MapSearchViewListAdapter extends ArrayAdapter<String>{
    public MapSearchViewListAdapter(Context context, List<String> values) {
        super(context, 0, values);
    }

    static class ViewHolder {
        public TextView textTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A null convertView means no row is free for reuse, so one is inflated and given its
        // holder; recycled rows already carry theirs.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_map_search_view, parent, false);

            // cache view fields into the holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textTitle = (TextView) rowView.findViewById(R.id.textTitle);

            // associate the holder with the view for later lookup
            rowView.setTag(viewHolder);
        }

        // Safe to cast on both paths, since every row reaching here was tagged when it was
        // inflated.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.textTitle.setText(getItem(position));

        return rowView;
    }
}
