/*
 * Produces list rows for Task items from the task_item layout, inflating only when no recycled
 * convertView is passed and otherwise returning the recycled view. Each new row gets an empty
 * holder attached as its tag.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.Task;

import java.util.List;

public class TaskAdapter extends ListAdapter<Task> {

	public TaskAdapter(List<Task> data, Context context) {
		super(data, context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null){
			convertView=inflater.inflate(R.layout.task_item,parent,false);
			holder=new ViewHolder();
			convertView.setTag(holder);

		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	class ViewHolder{

	}
}
