/*
 * Lists TackDeviceBean check items in a RecyclerView, each with its content text and a pair of
 * yes/no images whose drawables follow the item's is_normal value. When canClick is false, tapping
 * either image reports the position and the code "Y" or "N" to the Click callback. The adapter
 * never changes the bean itself, so the caller must update the list and rebind for the images to
 * change.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.xunjian.bean.TackDeviceBean;

import java.util.List;

public class XCConAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean mCanClick;
    private Context mContext;
    private List<TackDeviceBean> mList;
    private Click mClick;

    public void setClick(Click mClick) {
        this.mClick = mClick;
    }

    public XCConAdapter(Context mContext, List<TackDeviceBean> list, boolean canClick) {
        this.mContext = mContext;
        this.mList = list;
        this.mCanClick = canClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.xc_con_item, parent, false);
        return new XCViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        XCViewHolder hold= (XCViewHolder) holder;
        TackDeviceBean bean = mList.get(position);
        hold.mCon.setText(bean.getContent());
        // "Y" gives nei_y_y with nei_n_n, "N" gives nei_y_n with nei_n_y, and any other value,
        // such as empty, gives nei_y_n with nei_n_n. getIs_normal must be non-null for equals.
        if (bean.getIs_normal().equals("Y")) {
            hold.mImgY.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nei_y_y));
            hold.mImgN.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nei_n_n));
        } else if (bean.getIs_normal().equals("N")) {
            hold.mImgY.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nei_y_n));
            hold.mImgN.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nei_n_y));
        } else {
            hold.mImgY.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nei_y_n));
            hold.mImgN.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nei_n_n));
        }
        // The position captured here is the one at bind time, so items inserted or removed without
        // a rebind would report outdated positions; mClick must be set first.
        if (!mCanClick){
            hold.mImgY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClick.onClick(position,"Y");
                }
            });
            hold.mImgN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClick.onClick(position,"N");
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the two answer images and the content text, each looked up once per inflated view.
     */
    private class XCViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mImgY;
        private final ImageView mImgN;
        private final TextView mCon;

        public XCViewHolder(View itemView) {
            super(itemView);
            mImgY = (ImageView) itemView.findViewById(R.id.img_y);
            mImgN = (ImageView) itemView.findViewById(R.id.img_n);
            mCon = (TextView) itemView.findViewById(R.id.con);
        }
    }


    public interface Click {
        /**
         * b is "Y" for the first image and "N" for the second.
         */
        void onClick(int position,String b);

    }
}
