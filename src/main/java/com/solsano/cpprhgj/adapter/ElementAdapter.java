/*
 * Renders Element items as single text rows in one of two styles. When getX() is 1, the flag view
 * is shown and the text sits on white in dark blue. Otherwise the right-hand view is shown and the
 * text sits on light grey in black.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.Element;

import java.util.List;

public class ElementAdapter extends ListAdapter<Element> {

	public ElementAdapter(List<Element> data, Context context) {
		super(data, context);
	}

	@Override
	public View getItemView(int position, View convertView,
							ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.element_danyuan_item,
					parent, false);
			vh = new ViewHolder();
			vh.tvContext = (TextView) convertView
					.findViewById(R.id.danyuan_item_context);
			vh.flag = (TextView) convertView.findViewById(R.id.danyuan_item_flag);
			vh.right = (TextView) convertView.findViewById(R.id.danyuan_item_right);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Element element = data.get(position);
		// Any value other than 1, including 0, takes the grey style; both branches set every style
		// property, so a recycled row never keeps the other look.
		if(element.getX()==1){
			vh.flag.setVisibility(View.VISIBLE);
			vh.right.setVisibility(View.GONE);
			vh.tvContext.setBackgroundColor(Color.parseColor("#ffffff"));
			vh.tvContext.setTextColor(Color.parseColor("#002140"));
		}else{
			vh.flag.setVisibility(View.GONE);
			vh.right.setVisibility(View.VISIBLE);
			vh.tvContext.setBackgroundColor(Color.parseColor("#E6E6E6"));
			vh.tvContext.setTextColor(Color.parseColor("#000000"));
		}
		vh.tvContext.setText(element.getText());
		return convertView;
	}

	/**
	 * Caches the three text views of a row in its tag so rebinding skips findViewById.
	 */
	class ViewHolder {
		TextView tvContext;
		TextView flag;
		TextView right;
	}
}
