/*
 * Binds Category items to rows, writing each item's name field rather than its toString.
 */
package com.torrolia.cobragold;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter that shows the name of each sub-category in the given row layout.
 */
public class SubCategoryAdapter extends ArrayAdapter<Category> {
    public SubCategoryAdapter(Context context, int resource, List<Category> categories) {
        // R.id.txt_name is the text view ArrayAdapter fills by default; getView then overwrites
        // that text with the name.
        super(context, resource, R.id.txt_name, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates a new row or reuses convertView, so recycled rows keep working.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.txt_name)).setText(getItem(position).name);
        return view;
    }
}
