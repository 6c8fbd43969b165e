/*
 * Binds a list of DengBean.ReturnDataBean records into RecyclerView rows inflated from
 * R.layout.dengliebiao. Each row shows the record's online flag, lamp pole number, post time and
 * on/off state as text. The caller supplies the list at construction and may register an
 * OnclickListNer through setOnclickListNer. Each bound row's rl_item layout then reports the row's
 * adapter position to that listener. The list is kept by reference, so getItemCount and
 * onBindViewHolder read whatever the caller's list holds at that moment.
 */
package com.solsano.cpprhgj.lingling.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.bean.DengBean;

import java.util.List;

public class DengLieBiaoRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<DengBean.ReturnDataBean> mList;
    /**
     * Row-tap callback; it stays null until setOnclickListNer is called, and taps are ignored
     * while it is null.
     */
    private OnclickListNer mOnclickListNer;

    public DengLieBiaoRecyclerViewAdapter(Context context, List<DengBean.ReturnDataBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnclickListNer(OnclickListNer onclickListNer) {
        mOnclickListNer = onclickListNer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dengliebiao, parent, false);

        // Every row uses this one layout and holder type, so onBindViewHolder can cast the holder
        // without checking viewType.
        return new ViewHolderTwo(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolderTwo viewHolderTwo = (ViewHolderTwo) holder;
        final DengBean.ReturnDataBean mDengBean = mList.get(position);
        // A null entry in the list is skipped, and no text or listener is set for that row.
        if (mDengBean != null) {
            // Only the exact string "0" counts as offline; any other value, such as "1" or "2",
            // shows the online label.
            viewHolderTwo.mAddress.setText(mDengBean.getOnline().equals("0") ? "离线" : "在线");
            viewHolderTwo.mName.setText(mDengBean.getLampPoleNumber());
            viewHolderTwo.mTime.setText(mDengBean.getPost_time());
            // Likewise only "1" shows the opened state, and every other value shows the closed
            // state.
            if (mDengBean.getOn().equals("1")) {
                viewHolderTwo.mState.setText("已打开");
            } else {
                viewHolderTwo.mState.setText("已关闭");
            }
            // The listener field is read at tap time, so a listener set after binding still
            // receives taps. The position passed is the one captured when this row was bound.
            viewHolderTwo.mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnclickListNer != null) {
                        mOnclickListNer.itemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that rebinding does not search the view
     * tree again.
     */
    public static class ViewHolderTwo extends RecyclerView.ViewHolder {

        private final ImageView mIcon;
        private final RelativeLayout mRoot;
        private final TextView mAddress;
        private final TextView mTime;
        private final TextView mName;
        private final TextView mState;

        public ViewHolderTwo(View itemView) {
            super(itemView);
            mTime = (TextView) itemView.findViewById(R.id.time);
            mName = (TextView) itemView.findViewById(R.id.name);
            mState = (TextView) itemView.findViewById(R.id.state);
            mAddress = (TextView) itemView.findViewById(R.id.address);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mRoot = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        }
    }

    /**
     * Callback for row taps; it receives the adapter position of the tapped row.
     */
    public interface OnclickListNer {
        void itemClick(int position);
    }
}
