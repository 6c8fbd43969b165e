/*
 * Shows door devices in a RecyclerView, reading either a full list or a search list depending on
 * the isSreach flag. Each row shows the device name and four tappable areas. A tap reports the
 * row's bean and a Type value to the single ItemClick listener set through setItemClick. Row text
 * colours, background and icons follow the bean's is_oneline value: "Y" selects the online set and
 * any other value the offline set. Both lists are kept by reference, so the caller edits them,
 * sets the flag and then refreshes the adapter.
 */
package com.solsano.cpprhgj.menjinguanli.adapter;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.menjinguanli.bean.GuanLiBean;

import java.util.List;

public class GuanLiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    private List<GuanLiBean> mGuanLiBeen;
    private List<GuanLiBean> mSearchGuanLiBeen;
    /**
     * Selects the list that both getItemCount and onBindViewHolder read, so the count and the
     * positions always come from the same list; flipping it makes existing positions refer to the
     * other list.
     */
    private boolean isSreach;

    public boolean isSreach() {
        return isSreach;
    }

    /**
     * Only stores the flag; nothing is refreshed here, so the caller must notify the adapter
     * afterwards.
     */
    public void setSreach(boolean sreach) {
        isSreach = sreach;
    }

    /**
     * Both lists are stored as given, not copied; whichever list the flag selects must be non-null
     * when the RecyclerView asks for the count.
     */
    public GuanLiAdapter(Context context, List<GuanLiBean> guanLiBeen, List<GuanLiBean> searchGuanLiBeen) {
        this.mContext = context;
        this.mGuanLiBeen = guanLiBeen;
        this.mSearchGuanLiBeen = searchGuanLiBeen;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.guanli_item, viewGroup, false);
        return new GuanLiViewHolder(view);
    }

    /**
     * Tells the listener which of the four row areas was tapped; each value belongs to one
     * clickable view in the row.
     */
    public enum Type {
        YUANCHENG, LANYA, ERWAIMA, CHONGQI
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GuanLiViewHolder viewHolder = (GuanLiViewHolder) holder;
        // Position indexes the list getItemCount measured, e.g. with isSreach true and 3 search
        // results, positions 0 to 2 come from mSearchGuanLiBeen.
        final GuanLiBean guanLiBean = (isSreach ? mSearchGuanLiBeen : mGuanLiBeen).get(position);
        String name = guanLiBean.getDoor_eq_name();
        viewHolder.mName.setText(name);
        // Listeners are set again on every bind, so a recycled row reports its current bean rather
        // than the one it showed before. mItemClick is read at tap time, so a listener set after
        // binding still receives taps, and a null listener just ignores them.
        viewHolder.mRlYuanCheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClick != null) {
                    mItemClick.onClick(guanLiBean, Type.YUANCHENG);
                }
            }
        });

        viewHolder.mRlBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClick != null) {
                    mItemClick.onClick(guanLiBean, Type.LANYA);
                }
            }
        });
        viewHolder.mRlQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClick != null) {
                    mItemClick.onClick(guanLiBean, Type.ERWAIMA);
                }
            }
        });

        viewHolder.mRlReboot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClick != null) {
                    mItemClick.onClick(guanLiBean, Type.CHONGQI);
                }
            }
        });

        // Both branches set every styled view, so a recycled row never keeps the other state's
        // colours or icons.
        if (guanLiBean.getIs_oneline().equals("Y")) {//在线
            viewHolder.mName.setTextColor(ActivityCompat.getColor(mContext, R.color.white));
            viewHolder.mYuanCheng.setTextColor(ActivityCompat.getColor(mContext, R.color.white));
            viewHolder.mLanYa.setTextColor(ActivityCompat.getColor(mContext, R.color.white));
            viewHolder.mErWeiMa.setTextColor(ActivityCompat.getColor(mContext, R.color.white));
            viewHolder.mChongQi.setTextColor(ActivityCompat.getColor(mContext, R.color.white));

            viewHolder.mRoot.setBackgroundResource(R.drawable.guanliitem_bg);

            viewHolder.mIcon.setImageResource(R.drawable.wifi);
            viewHolder.mIcon1.setImageResource(R.drawable.blue);
            viewHolder.mIcon2.setImageResource(R.drawable.qr);
            viewHolder.mIcon3.setImageResource(R.drawable.reboot);
        } else {

            viewHolder.mName.setTextColor(ActivityCompat.getColor(mContext, R.color.text_guanli));
            viewHolder.mYuanCheng.setTextColor(ActivityCompat.getColor(mContext, R.color.text_guanli));
            viewHolder.mLanYa.setTextColor(ActivityCompat.getColor(mContext, R.color.text_guanli));
            viewHolder.mErWeiMa.setTextColor(ActivityCompat.getColor(mContext, R.color.text_guanli));
            viewHolder.mChongQi.setTextColor(ActivityCompat.getColor(mContext, R.color.text_guanli));

            viewHolder.mRoot.setBackgroundResource(R.drawable.guanliitem_bg_offline);

            viewHolder.mIcon.setImageResource(R.drawable.wifi_offline);
            viewHolder.mIcon1.setImageResource(R.drawable.blue_offline);
            viewHolder.mIcon2.setImageResource(R.drawable.qr_offline);
            viewHolder.mIcon3.setImageResource(R.drawable.reboot_offline);
        }
    }

    @Override
    public int getItemCount() {
        return (isSreach ? mSearchGuanLiBeen : mGuanLiBeen).size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public class GuanLiViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName;
        private final View mRlYuanCheng;
        private final View mRlBlue;
        private final View mRlQr;
        private final View mRlReboot;
        private final ImageView mIcon;
        private final ImageView mIcon1;
        private final ImageView mIcon2;
        private final ImageView mIcon3;
        private final TextView mYuanCheng;
        private final TextView mLanYa;
        private final TextView mErWeiMa;
        private final TextView mChongQi;
        private final View mRoot;

        public GuanLiViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.name);
            mRlYuanCheng = view.findViewById(R.id.rl_yuancheng);
            mRlBlue = view.findViewById(R.id.rl_blue);
            mRlQr = view.findViewById(R.id.rl_qr);
            mRlReboot = view.findViewById(R.id.rl_reboot);

            mIcon = (ImageView) view.findViewById(R.id.icon);
            mIcon1 = (ImageView) view.findViewById(R.id.icon1);
            mIcon2 = (ImageView) view.findViewById(R.id.icon2);
            mIcon3 = (ImageView) view.findViewById(R.id.icon3);

            mYuanCheng = (TextView) view.findViewById(R.id.yuancheng);
            mLanYa = (TextView) view.findViewById(R.id.lanya);
            mErWeiMa = (TextView) view.findViewById(R.id.erweima);
            mChongQi = (TextView) view.findViewById(R.id.chongqi);
            mRoot = view.findViewById(R.id.root_layout);

        }
    }


    /**
     * Receives the bean bound to the tapped row together with the Type of the area that was
     * tapped.
     */
    public interface ItemClick {
        void onClick(GuanLiBean guanLiBean, GuanLiAdapter.Type type);
    }

    /**
     * Stays null until setItemClick is called; until then taps do nothing.
     */
    private ItemClick mItemClick;

    public void setItemClick(ItemClick itemClick) {
        mItemClick = itemClick;
    }
}
