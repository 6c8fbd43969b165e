/*
 * Lists Work items through the ListAdapter base, inflating assign_work_item for new rows. Each row
 * is tagged with an empty holder, and no item fields are bound, so every row shows the layout as
 * inflated.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.Work;

import java.util.List;

public class AssignWorkAdapter extends ListAdapter<Work> {

    public AssignWorkAdapter(List<Work> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.assign_work_item, parent, false);
            ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    class ViewHolder {

    }
}
