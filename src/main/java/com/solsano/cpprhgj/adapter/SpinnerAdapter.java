/*
 * Shows RepairdMasterBean.ReturnDataBean entries as one-line text rows, each showing
 * getTure_name(). ListAdapter handles the count and lookup.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.cpprhgj.entity.RepairdMasterBean;

import java.util.List;

/** The repair workers by name, for the dispatch spinner and the transfer list. */
public class SpinnerAdapter extends ListAdapter<RepairdMasterBean.ReturnDataBean> {

    public SpinnerAdapter(Context context, List<RepairdMasterBean.ReturnDataBean> data) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // BaseAdapter's getDropDownView falls back to getView, so this same one-line row serves
        // both the closed spinner and its open list.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(data.get(position).getTure_name());
        return convertView;
    }
}
