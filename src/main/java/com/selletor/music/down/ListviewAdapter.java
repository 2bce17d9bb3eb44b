/*
 * Adapts a list of DataItem to a ListView, each row a list_row layout whose title view shows the
 * item's title.
 */
package com.selletor.music.down;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListviewAdapter extends ArrayAdapter<DataItem> {

    public ListviewAdapter(Context context, ArrayList<DataItem> items) {
        super(context, R.layout.list_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the ListView has none to recycle; false leaves it
        // unattached, as the ListView adds rows itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).getTitle());
        return convertView;
    }
}
