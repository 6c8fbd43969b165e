/*
 * Backs an AdapterView such as a ListView with a list of YaoShi items. It inflates
 * R.layout.yaoshi_item for each new row and reuses rows handed back as convertView. Each row shows
 * the device name and last open time. Four flags (is_oneline, is_WIFI, is_Bluetooth and is_QRC)
 * are each mapped to a drawable, and is_WIFI also chooses a status text. getItem returns the list
 * element itself.
 */
package com.solsano.cpprhgj.lingling.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.lingling.bean.YaoShi;

import java.util.List;

public class YaoShiListAdapter extends BaseAdapter {
    private Context mContext;

    private List<YaoShi> mYinHangKas;

    public YaoShiListAdapter(Context context, List<YaoShi> yinHangKas) {
        mContext = context;
        mYinHangKas = yinHangKas;
    }

    @Override
    public int getCount() {
        // The count and lookups go straight to the list given at construction, so changes to it
        // show after the view next refreshes.
        return mYinHangKas.size();
    }

    @Override
    public Object getItem(int position) {
        return mYinHangKas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler mViewhodler;
        // A null convertView means there is no row to recycle: one is inflated, its views are
        // found once, and the holder is stored as the view's tag. A recycled view already carries
        // that tag, so the cast in the else branch depends on every row having been built by this
        // branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.yaoshi_item, parent, false);
            mViewhodler = new ViewHodler(convertView);
            convertView.setTag(mViewhodler);
        } else {
            mViewhodler = (ViewHodler) convertView.getTag();
        }
        YaoShi yaoShi = mYinHangKas.get(position);
        String is_used = yaoShi.getIs_used();
        String is_oneline = yaoShi.getIs_oneline();
        // For each flag, only "Y" selects the first drawable and any other non-empty value selects
        // the second. An empty flag leaves the recycled row's image as it was.
        if (!TextUtils.isEmpty(is_oneline)) {
            if (is_oneline.equals("Y")) {
                mViewhodler.mImg_men.setImageResource(R.drawable.icon_2x43);
            } else {
                mViewhodler.mImg_men.setImageResource(R.drawable.icon_2x45);
            }
        }
        String door_eq_name = yaoShi.getDoor_eq_name();
        if (!TextUtils.isEmpty(door_eq_name)) {
            mViewhodler.mTv_name.setText(door_eq_name);
        }
        String is_WIFI = yaoShi.getIs_WIFI();
        if (!TextUtils.isEmpty(is_WIFI)) {
            // For example, is_WIFI "Y" gives the online text with icon_2x46. "N" gives the offline
            // text with icon_2x49, the same drawable that a Bluetooth flag other than "Y" uses.
            if (is_WIFI.equals("Y")) {
                mViewhodler.mTv_wifi.setText("在线");
                mViewhodler.mImg_wifi.setImageResource(R.drawable.icon_2x46);
            } else {
                mViewhodler.mTv_wifi.setText("离线");
                mViewhodler.mImg_wifi.setImageResource(R.drawable.icon_2x49);
            }
        }
        String is_Bluetooth = yaoShi.getIs_Bluetooth();
        if (!TextUtils.isEmpty(is_Bluetooth)) {
            if (is_Bluetooth.equals("Y")) {
                mViewhodler.mImg_bluetooth.setImageResource(R.drawable.icon_2x47);
            } else {
                mViewhodler.mImg_bluetooth.setImageResource(R.drawable.icon_2x49);
            }
        }
        String is_QRC = yaoShi.getIs_QRC();
        if (!TextUtils.isEmpty(is_QRC)) {
            if (is_QRC.equals("Y")) {
                mViewhodler.mImg_erweima.setImageResource(R.drawable.icon_2x48);
            } else {
                mViewhodler.mImg_erweima.setImageResource(R.drawable.icon_2x51);
            }
        }
        String last_open_time = yaoShi.getLast_open_time();
        // An empty time leaves the text already on a recycled row in place.
        if (!TextUtils.isEmpty(last_open_time)) {
            mViewhodler.mTv_time.setText(last_open_time);
        }
        return convertView;
    }

    /**
     * Caches the row's views so that getView does not call findViewById on every reuse. Being a
     * non-static inner class, each holder also keeps a reference to the adapter.
     */
    private class ViewHodler {
        private final ImageView mImg_men;
        private final TextView mTv_name;
        private final TextView mTv_time;
        private final ImageView mImg_wifi;
        private final TextView mTv_wifi;
        private final ImageView mImg_bluetooth;
        private final ImageView mImg_erweima;

        public ViewHodler(View convertView) {
            mImg_men = (ImageView) convertView.findViewById(R.id.img_men);
            mTv_name = (TextView) convertView.findViewById(R.id.tv_name);
            mTv_time = (TextView) convertView.findViewById(R.id.tv_time);
            mImg_wifi = (ImageView) convertView.findViewById(R.id.img_wifi);
            mTv_wifi = (TextView) convertView.findViewById(R.id.tv_wifi);
            mImg_bluetooth = (ImageView) convertView.findViewById(R.id.img_bluetooth);
            mImg_erweima = (ImageView) convertView.findViewById(R.id.img_erweima);

        }
    }
}
