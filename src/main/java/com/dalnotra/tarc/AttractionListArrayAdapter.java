/*
 * Adapts a list of attractions to rows of the framework's one-line list item, each row showing the
 * attraction's title.
 */
package com.dalnotra.tarc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one row per attraction, holding its title.
 */
public class AttractionListArrayAdapter extends ArrayAdapter<Attraction> {

    public AttractionListArrayAdapter(Context context, List<Attraction> attractions) {
        super(context, android.R.layout.simple_list_item_1, attractions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is the framework's single TextView; it shows the title, not toString()
        TextView row = (TextView) super.getView(position, convertView, parent);
        // The row may be a recycled convertView that still shows another attraction, so the title
        // is set on every call.
        row.setText(getItem(position).getTitle());
        return row;
    }
}
