/*
 * Inflates an exception_item row for each ExceptionEquipment and recycles it through an empty
 * holder. No item data is bound, so every row shows the layout as designed.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.ExceptionEquipment;

import java.util.List;

//异常设备
public class ExceptionEquipmentAdapter extends ListAdapter<ExceptionEquipment> {

    public ExceptionEquipmentAdapter(List<ExceptionEquipment> data, Context context) {
        super(data, context);
    }

    /**
     * Any recycled view is returned unchanged, since the holder has no fields to fill.
     */
    @Override
    public View getItemView(int position, View convertView,
                            ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exception_item, parent, false);
            vh = new ViewHolder();
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    class ViewHolder {

    }
}
