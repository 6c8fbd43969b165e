/*
 * Fills a list with owner-audit entries, each row showing the submitter's avatar, nickname and
 * post time taken from one ReturnDataBean. Rows inflate item_owner_audit once and cache their
 * views in a ViewHolder tag, so scrolling reuses views and only rebinds the three values.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.bean.OwnerAuditBean;
import com.solsano.cpprhgj.view.CircleImageView;

import java.util.List;

//adapter  业主认证列表页面
public class OwnerAuditAdapter extends BaseAdapter {
    /**
     * Held by reference and read directly, so getCount reflects the list's current size and the
     * list must not be null.
     */
    private List<OwnerAuditBean.ReturnDataBean> datas;
    private Context context;

    public OwnerAuditAdapter(Context context, List<OwnerAuditBean.ReturnDataBean> mDatas) {
        this.datas = mDatas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder holder;
        // New rows inflate without a parent and look up their views once; recycled rows take the
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_owner_audit, null);
            holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
            holder.civLeftImg = (CircleImageView) view.findViewById(R.id.civ_left_img);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvOwnerAuditTime = (TextView) view.findViewById(R.id.tv_owner_audit_time);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
            holder.tvAuditState = (TextView) view.findViewById(R.id.tv_audit_state);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // Avatar is loaded by URL through CircleImageView.setImageUrl with the context.
        holder.civLeftImg.setImageUrl(context,datas.get(position).getAvatar());
        holder.tvName.setText(datas.get(position).getNick_name());
        holder.tvOwnerAuditTime.setText(datas.get(position).getPost_time());

        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    /**
     * Views of one row, found once at inflation and reused while the row view is recycled.
     */
    class ViewHolder {
        private CircleImageView civLeftImg;
        private TextView tvName;
        private TextView tvOwnerAuditTime;
        private TextView tvContent;
        private TextView tvAuditState;
        private RelativeLayout rlItem;
    }
}
