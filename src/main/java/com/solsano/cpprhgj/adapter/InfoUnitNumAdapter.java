/*
 * Lists unit entries as rows inflated from info_unitnum_item, writing each entry's getUnit_name()
 * into its tv_unit text view. The list is held by reference, and its size is the row count.
 */
package com.solsano.cpprhgj.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.InfoBean;

import java.util.List;

/** A building's units, by name. */
public class InfoUnitNumAdapter extends BaseAdapter {
    private Activity activity;
    private List<InfoBean.ReturnDataBean.UnitBean> units;

    public InfoUnitNumAdapter(Activity activity, List<InfoBean.ReturnDataBean.UnitBean> units) {
        this.activity = activity;
        this.units = units;
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the layout root's own width and height attributes
            // are not applied, so the list gives the row default list parameters.
            convertView = View.inflate(activity, R.layout.info_unitnum_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_unit)).setText(units.get(position).getUnit_name());
        return convertView;
    }
}
