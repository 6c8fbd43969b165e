/*
 * Builds cells pairing each type name with an icon, inflating type_item and recycling through a
 * tagged holder. The icon is chosen by position from a fixed array of drawable names that is
 * resolved to resource ids at runtime.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;

import java.util.List;

public class TypeAdapter extends ListAdapter<String> {
	/**
	 * Entry i names the icon for the item at position i, so the data list's order must match this
	 * one and it may hold at most nine items.
	 */
	private String[] strs={"kaoq","baos","xunc","gongd","chax","paig","chaob","fuw","fangk"};
	public TypeAdapter(List<String> data, Context context) {
		super(data, context);

	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.type_item, parent, false);
			hodler = new ViewHodler();
			hodler.ivTypeImage = (ImageView) convertView.findViewById(R.id.iv_type_image);
			hodler.tvTypeName = (TextView) convertView.findViewById(R.id.tv_type_name);
			convertView.setTag(hodler);

		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		String s = data.get(position);
		hodler.tvTypeName.setText(s);
		// getIdentifier searches this package's drawables by name and returns 0 when none matches;
		// e.g. position 2 resolves "xunc".
		int imgid = context.getResources().getIdentifier(strs[position], "drawable", context.getPackageName());
		hodler.ivTypeImage.setImageResource(imgid);

		return convertView;
	}


	public class ViewHodler {
		ImageView ivTypeImage;
		TextView tvTypeName;
	}
}
