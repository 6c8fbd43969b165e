/*
 * Binds each Notify to a message row showing its name, post time and content, with recycled rows
 * reusing the ViewHolder kept in the tag.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.entity.Notify;

import java.util.List;

/**
 * @功能：消息列表adapter
 */
public class NotifyAdapter extends LinkedListAdapter<Notify> {

	public NotifyAdapter(List<Notify> data, Context context,
			SharePreferenceUtil Scache) {
		super(data, context, Scache);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {

		ViewHolder vp = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notify_item, parent, false);
			vp = new ViewHolder();
			vp.iv = (ImageView) convertView.findViewById(R.id.notify_item_iv);
			vp.tv1 = (TextView) convertView
					.findViewById(R.id.notify_item_tv_xiaoxi);
			vp.tv2 = (TextView) convertView
					.findViewById(R.id.notify_item_tv_time);
			vp.tv3 = (TextView) convertView
					.findViewById(R.id.notify_item_tv_context);
			vp.flag = (ImageView) convertView
					.findViewById(R.id.notify_item_flag);
			convertView.setTag(vp);
		} else {
			vp = (ViewHolder) convertView.getTag();
		}
		Notify notify = data.get(position);
		vp.tv1.setText(notify.getMsg_name());
		vp.tv2.setText(notify.getPost_time());
		String content = notify.getMsg_content();
		// Content is parsed as HTML, so markup in the message is rendered instead of shown as
		// text.
		vp.tv3.setText(Html.fromHtml(content));
		// Only a readed value of exactly "1" hides the unread flag; both branches set visibility
		// so recycled rows don't keep the old state.
		if (notify.getReaded().equals("1")) {
			vp.flag.setVisibility(View.GONE);
		} else {
			vp.flag.setVisibility(View.VISIBLE);
		}
		// Icon alternates by row: even positions 0, 2, 4 get one drawable, odd positions the
		// other.
		if (position % 2 == 0) {
			vp.iv.setImageResource(R.drawable.wode_1x04);
		} else {
			vp.iv.setImageResource(R.drawable.wode_1x03);
		}
		return convertView;
	}

	class ViewHolder {
		/**
		 * iv为图标
		 * tv1消息分类
		 * tv2时间
		 * tv3内容
		 * flag代表是否读过
		 * */
		ImageView iv,flag;
		TextView tv1,tv2,tv3;
	}
}
