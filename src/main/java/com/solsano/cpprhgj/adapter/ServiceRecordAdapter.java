/*
 * Supplies list rows for Service items from the service_item layout, recycling each row through a
 * holder stored as the view's tag. getItemView inflates or reuses the row and returns it.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.Service;

import java.util.List;

public class ServiceRecordAdapter extends ListAdapter<Service> {

	public ServiceRecordAdapter(List<Service> data, Context context) {
		super(data, context);

	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Only a fresh inflation creates a holder and looks up the four views; a recycled row gets
		// its holder back from the tag.
		if (convertView==null){
			convertView=inflater.inflate(R.layout.service_item,parent,false);
			holder=new ViewHolder();
			holder.tv1= (TextView) convertView.findViewById(R.id.service_item_tv1);
			holder.tv2= (TextView) convertView.findViewById(R.id.service_item_tv2);
			holder.tv3= (TextView) convertView.findViewById(R.id.service_item_tv3);
			holder.tv4= (TextView) convertView.findViewById(R.id.service_item_tv4);
			convertView.setTag(holder);

		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		return convertView;
	}


	class ViewHolder{
		/**
		 * Found by the ids service_item_tv1 to service_item_tv4 when the row is first inflated.
		 */
		TextView tv1,tv2,tv3,tv4;
	}
}
