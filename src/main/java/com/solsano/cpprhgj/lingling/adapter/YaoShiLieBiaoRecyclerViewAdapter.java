/*
 * Binds ShenQingBean.ReturnDataBean records to rows from R.layout.shenqingliebiao. Each row shows
 * an avatar loaded through Universal Image Loader, a room address, a display name, a post time and
 * an approval state. The display name uses the true name when present and falls back to the
 * nickname. A listener registered with setOnclickListNer receives the bound position when a row's
 * rl_item is tapped. The list is kept by the reference passed to the constructor.
 */
package com.solsano.cpprhgj.lingling.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.bean.ShenQingBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class YaoShiLieBiaoRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<ShenQingBean.ReturnDataBean> mList;
    /**
     * Row-tap callback; it stays null until set, and taps are ignored while it is null.
     */
    private OnclickListNer mOnclickListNer;

    public YaoShiLieBiaoRecyclerViewAdapter(Context context, List<ShenQingBean.ReturnDataBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnclickListNer(OnclickListNer onclickListNer) {
        mOnclickListNer = onclickListNer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.shenqingliebiao, parent, false);

        return new ViewHolderTwo(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolderTwo viewHolderTwo = (ViewHolderTwo) holder;
        final ShenQingBean.ReturnDataBean bean = mList.get(position);
        if (bean != null) {
            // ImageLoader.getInstance() returns the shared loader, which must already be
            // initialised with a configuration before the first bind. displayImage fills mIcon
            // from the avatar URI asynchronously.
            ImageLoader.getInstance().displayImage(bean.getAvatar(), viewHolderTwo.mIcon);
            viewHolderTwo.mAddress.setText(bean.getRoom_add());
            // Falls back to the nickname only when true_name is null or "". A true name made of
            // one space is not empty and is shown as it is.
            if (TextUtils.isEmpty(bean.getTrue_name())) {
                viewHolderTwo.mName.setText(bean.getNick_name());
            } else {
                viewHolderTwo.mName.setText(bean.getTrue_name());
            }

            viewHolderTwo.mTime.setText(bean.getPost_time());
            // Only "Y" shows the approved text, and every other status value shows the in-review
            // text.
            if (bean.getStatus().equals("Y")) {
                viewHolderTwo.mState.setText("审核通过");
            } else {
                viewHolderTwo.mState.setText("审核中");
            }
            // The listener field is read at tap time, so one registered after binding still
            // receives taps, using the position captured at bind time.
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
     * Finds the row's views once per inflated layout; mRoot (rl_item) is the view that receives
     * the tap listener.
     */
    public static class ViewHolderTwo extends RecyclerView.ViewHolder {

        private final ImageView mIcon;
        private final RelativeLayout mRoot;
        private final TextView mName;
        private final TextView mAddress;
        private final TextView mState;
        private final TextView mTime;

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
