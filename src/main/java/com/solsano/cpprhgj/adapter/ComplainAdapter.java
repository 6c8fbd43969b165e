/*
 * Lists feedback entries with post time, content and a reply-status label, binding each row from
 * datas by position and reusing rows through a holder tag. The list is stored by reference and
 * getCount reads its size live, so a caller that changes it must call notifyDataSetChanged.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.FeedbackBean;

import java.util.List;

public class ComplainAdapter extends BaseAdapter {
    private Context context;
    private List<FeedbackBean.ReturnDataBean.FeedbackListBean> datas;
    public ComplainAdapter(Context context, List<FeedbackBean.ReturnDataBean.FeedbackListBean> datas) {
        this.context = context;
        this.datas = datas;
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
        Viewholder viewholder;
        if(convertView==null){
            convertView=View.inflate(context, R.layout.item_complain,null);
            viewholder=new Viewholder();
            viewholder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewholder.isReply = (TextView) convertView.findViewById(R.id.is_reply);
            viewholder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewholder);
        }else{
            viewholder= (Viewholder) convertView.getTag();
        }
        // Only an exact "Y" shows 已回复; anything else, including lowercase or empty, shows 未回复.
        // equals is called on the value itself, so is_reply must not be null.
        if(datas.get(position).getIs_reply().equals("Y")){
            viewholder.isReply.setText("已回复");
        }else {
            viewholder.isReply.setText("未回复");
        }
        // Both text fields are set on every bind, so a recycled row never keeps a previous entry's
        // time or content.
        viewholder.tvTime.setText(datas.get(position).getPost_time());
        viewholder.tvContent.setText(datas.get(position).getContent());
        return convertView;
    }
    class Viewholder{
        public TextView tvTime;
        public TextView isReply;
        public TextView tvContent;
    }
}
