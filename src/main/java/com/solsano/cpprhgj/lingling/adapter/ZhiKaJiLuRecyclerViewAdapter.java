/*
 * Displays YaoshiJiLu records in RecyclerView rows from R.layout.shenqingjilu. It uses the same
 * layout and field mapping as YaoShiJiLuRecyclerViewAdapter, plus a click listener on each row's
 * rl_item. onBindViewHolder writes the name and time when present. The status field then decides
 * both the review label's visibility and whether the row gets a listener. The list is used by
 * reference for counts and lookups.
 */
package com.solsano.cpprhgj.lingling.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.lingling.bean.YaoshiJiLu;

import java.util.List;

public class ZhiKaJiLuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<YaoshiJiLu> mList;

    public ZhiKaJiLuRecyclerViewAdapter(Context context, List<YaoshiJiLu> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.shenqingjilu, parent, false);

        return new ViewHolderTwo(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderTwo viewHolderTwo = (ViewHolderTwo) holder;
        YaoshiJiLu ZhiKaJiLu = mList.get(position);
        // A null record is skipped, so neither the label nor the listener is reset for that row.
        if (ZhiKaJiLu != null) {
            String name = ZhiKaJiLu.getName();
            if (!TextUtils.isEmpty(name)) {
                viewHolderTwo.mName.setText(name);
            }


            String time = ZhiKaJiLu.getTime();
            if (!TextUtils.isEmpty(time)) {
                viewHolderTwo.mTime.setText(time);
            }

            // Declared final so that the anonymous click listener below can capture it.
            final String zhuangtai = ZhiKaJiLu.getZhuangtai();
            if (!TextUtils.isEmpty(zhuangtai)) {
                // Only "N" shows the label with the in-review text, and other non-empty values
                // hide it.
                if (zhuangtai.equals("N")) {
                    viewHolderTwo.mShenHe.setVisibility(View.VISIBLE);
                    viewHolderTwo.mShenHe.setText("审核中");
                } else {
                    viewHolderTwo.mShenHe.setVisibility(View.GONE);
                }
                // A new listener object is attached on each bind with a non-empty status,
                // replacing whatever a recycled holder carried.
                viewHolderTwo.mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (zhuangtai.equals("N")) {
                        }
                    }
                });

            } else {
                // Holders are reused across positions. Without this reset, a row whose status is
                // empty could show the previous item's label and keep its click listener.
                viewHolderTwo.mShenHe.setVisibility(View.GONE);
                viewHolderTwo.mItem.setOnClickListener(null);
            }

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's views; mItem is rl_item, the layout that receives the click listener.
     */
    public static class ViewHolderTwo extends RecyclerView.ViewHolder {

        private final TextView mTime;
        private final TextView mName;
        private final TextView mShenHe;
        private final RelativeLayout mItem;

        public ViewHolderTwo(View itemView) {
            super(itemView);
            mTime = (TextView) itemView.findViewById(R.id.tv_time);
            mName = (TextView) itemView.findViewById(R.id.tv_xiaqu);
            mShenHe = (TextView) itemView.findViewById(R.id.Shenhezhhuangtai);
            mItem = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        }
    }
}
