/*
 * Lists YaoshiJiLu records in a RecyclerView, inflating R.layout.shenqingjilu for each row and
 * filling in a name, a time and a review-status label. onBindViewHolder reads each field from the
 * record and writes only the non-empty ones. The status field decides whether the mShenHe label is
 * visible. The list passed to the constructor is used directly for counts and lookups.
 */
package com.solsano.cpprhgj.lingling.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.lingling.bean.YaoshiJiLu;

import java.util.List;

public class YaoShiJiLuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<YaoshiJiLu> mList;

    public YaoShiJiLuRecyclerViewAdapter(Context context, List<YaoshiJiLu> list) {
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
        YaoshiJiLu yaoshiJiLu = mList.get(position);
        // A null record is skipped entirely, and none of the row's views are touched.
        if (yaoshiJiLu != null) {
            String name = yaoshiJiLu.getName();
            // TextUtils.isEmpty treats null and "" alike, so a missing name or time leaves that
            // view as it was.
            if (!TextUtils.isEmpty(name)) {
                viewHolderTwo.mName.setText(name);
            }


            String time = yaoshiJiLu.getTime();
            if (!TextUtils.isEmpty(time)) {
                viewHolderTwo.mTime.setText(time);
            }

            String zhuangtai = yaoshiJiLu.getZhuangtai();
            if (!TextUtils.isEmpty(zhuangtai)) {
                // Exactly "N" shows the label with the in-review text, and any other non-empty
                // value hides it. An empty value changes neither the visibility nor the text.
                if (zhuangtai.equals("N")) {
                    viewHolderTwo.mShenHe.setVisibility(View.VISIBLE);
                    viewHolderTwo.mShenHe.setText("审核中");
                } else {
                    viewHolderTwo.mShenHe.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's views; mName is bound to the tv_xiaqu view in the layout.
     */
    public static class ViewHolderTwo extends RecyclerView.ViewHolder {

        private final TextView mTime;
        private final TextView mName;
        private final TextView mShenHe;

        public ViewHolderTwo(View itemView) {
            super(itemView);
            mTime = (TextView) itemView.findViewById(R.id.tv_time);
            mName = (TextView) itemView.findViewById(R.id.tv_xiaqu);
            mShenHe = (TextView) itemView.findViewById(R.id.Shenhezhhuangtai);

        }
    }


}
