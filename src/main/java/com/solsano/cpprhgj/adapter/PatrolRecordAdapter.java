/*
 * Renders each TaskBean as one list row from the patrol_item layout, filling the task name, name,
 * position, post time and state TextViews. Rows are recycled: a ViewHolder built on first
 * inflation is stored as the view's tag and reused whenever a convertView comes back. The label
 * shown before the state depends on whether the bean carries a task id.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.xunjian.bean.TaskBean;

import java.util.List;

public class PatrolRecordAdapter extends ListAdapter<TaskBean> {
	private List<TaskBean> mPatrols;
	private Context mContext;

	public PatrolRecordAdapter(List<TaskBean> data, Context context) {
		super(data, context);
		// getItemView reads rows through this reference, not through the superclass, so it must
		// stay the same list the superclass was given.
		this.mPatrols = data;
		this.mContext = context;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views looked up once; otherwise the holder saved in the tag is reused and findViewById
		// is skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.patrol_item, parent, false);
			holder.task_name= (TextView) convertView.findViewById(R.id.task_name);
			holder.name= (TextView) convertView.findViewById(R.id.name);
			holder.position= (TextView) convertView.findViewById(R.id.position);
			holder.post_time= (TextView) convertView.findViewById(R.id.post_time);
			holder.state= (TextView) convertView.findViewById(R.id.state);
			holder.text= (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		TaskBean postBean = mPatrols.get(position);
		holder.task_name.setText(postBean.getTask_name());
		holder.name.setText(postBean.getName());
		holder.position.setText(postBean.getPosition());
		holder.post_time.setText(postBean.getPost_time());
		holder.state.setText(postBean.getState());
		// TextUtils.isEmpty treats null and "" alike, so either one selects the patrol-status
		// label, and any non-empty id selects the task-status label.
		if (TextUtils.isEmpty(postBean.getTask_id())){
			holder.text.setText("巡查状态：");
		}else{
			holder.text.setText("任务状态：");
		}
		return convertView;
	}

	class ViewHolder{
		public TextView task_name;
		public TextView name;
		public TextView position;
		public TextView post_time;
		public TextView state;
		public TextView text;

	}
}
