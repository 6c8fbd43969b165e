/*
 * Shows KMJiLu records in a RecyclerView using R.layout.kaimenjilu rows. For each position,
 * onBindViewHolder first switches between two decoration images. It then copies the record's
 * device name, success flag and post time into the row, skipping any field that is null or empty.
 * The success flag chooses both a status text and one of two drawables. The adapter keeps the
 * caller's list by reference and attaches no click handling.
 */
package com.solsano.cpprhgj.lingling.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.lingling.bean.KMJiLu;

import java.util.List;

public class KaiMenJiLuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<KMJiLu> mList;

    public KaiMenJiLuRecyclerViewAdapter(Context context, List<KMJiLu> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.kaimenjilu, parent, false);

        return new ViewHolderTwo(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderTwo viewHolderTwo = (ViewHolderTwo) holder;
        // The first row shows zhanshi1 and hides zhanshi2, and every later row does the reverse.
        // Both visibilities are set on every bind because holders are recycled across positions.
        // If only one were set, a holder reused from row 0 at row 5 would keep showing zhanshi1.
        if (position == 0) {
            viewHolderTwo.mZhanshi1.setVisibility(View.VISIBLE);
            viewHolderTwo.mZhanshi2.setVisibility(View.GONE);
        } else {
            viewHolderTwo.mZhanshi1.setVisibility(View.GONE);
            viewHolderTwo.mZhanshi2.setVisibility(View.VISIBLE);
        }
        KMJiLu kmJiLu = mList.get(position);
        if (kmJiLu != null) {
            String door_eq_name = kmJiLu.getDoor_eq_name();
            // TextUtils.isEmpty is true for both null and "", so a getter returning null does not
            // crash these checks.
            if (!TextUtils.isEmpty(door_eq_name)) {
                viewHolderTwo.mTv_menName.setText(door_eq_name);
            }
            String is_success = kmJiLu.getIs_success();
            if (!TextUtils.isEmpty(is_success)) {
                // Only "Y" counts as success. "N" or any other non-empty value shows the failure
                // text with icon_2x54, and an empty flag leaves the text and icon unchanged.
                if (is_success.equals("Y")) {
                    viewHolderTwo.mTv_zhuangtai.setText("成功");
                    viewHolderTwo.mImageView.setImageResource(R.drawable.icon_2x53);
                } else {
                    viewHolderTwo.mTv_zhuangtai.setText("未成功");
                    viewHolderTwo.mImageView.setImageResource(R.drawable.icon_2x54);
                }
            }
            String post_time = kmJiLu.getPost_time();
            if (!TextUtils.isEmpty(post_time)) {
                viewHolderTwo.mTv_time.setText(post_time);
            }
            String link_type = kmJiLu.getLink_type();
            if (!TextUtils.isEmpty(link_type)) {
            }
            String open_type = kmJiLu.getOpen_type();
            // s stays "" when open_type is empty or matches none of QR, SCAN or SHAKE. For
            // example, "SCAN" selects its label. A String switch compares with equals, so case
            // matters: "qr" leaves s as "".
            String s = "";
            if (!TextUtils.isEmpty(open_type)) {
                switch (open_type) {
                    case "QR":
                        s = "二维码";
                        break;
                    case "SCAN":
                        s = "扫一扫";
                        break;
                    case "SHAKE":
                        s = "摇一摇";
                        break;
                }
            }
            String s1="";
            if (!TextUtils.isEmpty(s1)&&!TextUtils.isEmpty(s)){
                viewHolderTwo.mTv_fangshi.setText(s1+"/"+s);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the row's views, found once per inflated layout. mImageView (img_zhuang) receives the
     * success or failure drawable.
     */
    public static class ViewHolderTwo extends RecyclerView.ViewHolder {

        private final TextView mTv_menName;
        private final TextView mTv_time;
        private final TextView mTv_fangshi;
        private final TextView mTv_zhuangtai;
        private final ImageView mImageView;
        private final ImageView mZhanshi1;
        private final ImageView mZhanshi2;

        public ViewHolderTwo(View itemView) {
            super(itemView);
            mZhanshi1 = (ImageView) itemView.findViewById(R.id.zhanshi1);
            mZhanshi2 = (ImageView) itemView.findViewById(R.id.zhanshi2);
            mTv_menName = (TextView) itemView.findViewById(R.id.tv_menName);
            mTv_time = (TextView) itemView.findViewById(R.id.tv_time);
            mTv_fangshi = (TextView) itemView.findViewById(R.id.tv_fangshi);
            mTv_zhuangtai = (TextView) itemView.findViewById(R.id.tv_zhuangtai);
            mImageView = (ImageView) itemView.findViewById(R.id.img_zhuang);
        }
    }
}
