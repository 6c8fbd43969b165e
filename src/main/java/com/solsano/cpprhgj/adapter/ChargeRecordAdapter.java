/*
 * Lists Charge records through the ListAdapter base with the charge_item layout. The three text
 * views are cached in a holder tag on first inflation, so recycled rows skip the lookups.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.Charge;

import java.util.List;

public class ChargeRecordAdapter extends ListAdapter<Charge> {

    public ChargeRecordAdapter(List<Charge> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.charge_item, parent, false);
            ViewHolder holder = new ViewHolder();
            // Holder fields are one index behind the ids: tv1 to tv3 hold charge_item_tv2 to
            // charge_item_tv4.
            holder.tv1 = (TextView) convertView.findViewById(R.id.charge_item_tv2);
            holder.tv2 = (TextView) convertView.findViewById(R.id.charge_item_tv3);
            holder.tv3 = (TextView) convertView.findViewById(R.id.charge_item_tv4);
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();

        }
        return convertView;
    }

    class ViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
    }
}
