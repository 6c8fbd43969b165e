/*
 * Shows each TaskConBean as a row of patrol_con_item, using the same tag-based holder recycling as
 * the patrol record list. Bean fields go into TextViews whose ids do not match the field names.
 * The state code is translated into one of three display words.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.xunjian.bean.TaskConBean;

import java.util.List;

public class PatrolRecordConAdapter extends ListAdapter<TaskConBean> {
	private List<TaskConBean> mPatrols;
	private Context mContext;

	public PatrolRecordConAdapter(List<TaskConBean> data, Context context) {
		super(data, context);
		this.mPatrols = data;
		this.mContext = context;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.patrol_con_item, parent, false);
			holder.task_name= (TextView) convertView.findViewById(R.id.task_name);
			holder.name= (TextView) convertView.findViewById(R.id.name);
			holder.position= (TextView) convertView.findViewById(R.id.position);
			holder.post_time= (TextView) convertView.findViewById(R.id.post_time);
			holder.state= (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		TaskConBean postBean = mPatrols.get(position);
		holder.task_name.setText(postBean.getTask_no());
		holder.name.setText(postBean.getDevice_name());
		// The device number is written into the post_time view and the device model into position,
		// so the layout ids here don't describe the data they show.
		holder.post_time.setText(postBean.getDevice_number());
		holder.position.setText(postBean.getDevice_model());
		String state = postBean.getState();
		// "Y" shows completed, "N" shows not started, and any other code, e.g. "P", shows not
		// completed; equals is called on the state itself, so it must be non-null.
		holder.state.setText(state.equals("Y")? "已完成":(state.equals("N")?"未开始":"未完成"));
		return convertView;
	}

	class ViewHolder{
		public TextView task_name;
		public TextView name;
		public TextView position;
		public TextView post_time;
		public TextView state;

	}
}
