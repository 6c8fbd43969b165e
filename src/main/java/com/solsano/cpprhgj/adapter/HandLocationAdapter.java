/*
 * Shows a list of One items as plain text rows, each showing the item's getName() in the
 * platform's one-line layout. ListAdapter supplies the count and lookup, and calls getItemView for
 * each row.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.cpprhgj.entity.One;

import java.util.ArrayList;

/** Rows of the room picker: the name of each building, unit or room. */
public class HandLocationAdapter extends ListAdapter<One> {

    public HandLocationAdapter(Context context, ArrayList<One> data) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(data.get(position).getName());
        return convertView;
    }
}
