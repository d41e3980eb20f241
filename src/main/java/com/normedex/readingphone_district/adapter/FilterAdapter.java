/*
 * Backs a ListView with a list of strings: one platform simple_list_item_1 text row each, with the
 * row's position as its id.
 */
package com.normedex.readingphone_district.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A row per string.
 */
public class FilterAdapter extends BaseAdapter {
    List<String> strings;

    public FilterAdapter(List<String> strings) {
        this.strings = strings;
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public Object getItem(int position) {
        return strings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are and only new ones are inflated; the cast to
        // TextView relies on simple_list_item_1's root being a TextView.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView).setText(strings.get(position));
        return convertView;
    }
}
