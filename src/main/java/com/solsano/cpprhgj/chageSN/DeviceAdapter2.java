/*
 * Lists a batch's DeviceBean records in the same row layout and holder as DeviceAdapter, and adds
 * one extra row after them. The caller's listener gets the tapped position, and it tells the extra
 * row apart by comparing that position with the list size.
 */
package com.solsano.cpprhgj.chageSN;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.chageSN.bean.DeviceBean;

import java.util.List;

/** The devices of a batch, then a last row that loads the next page. */
public class DeviceAdapter2 extends RecyclerView.Adapter<DeviceAdapter.Holder> {
    private final Context mContext;
    private final List<DeviceBean.ReturnDataBean> mList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public DeviceAdapter2(Context context, List<DeviceBean.ReturnDataBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public DeviceAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceAdapter.Holder(LayoutInflater.from(mContext).inflate(R.layout.device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final DeviceAdapter.Holder holder, int position) {
        // Positions 0 to size-1 are device rows. The only other position, size itself, is the
        // extra last row.
        if (position < mList.size()) {
            DeviceBean.ReturnDataBean device = mList.get(position);
            holder.name.setText(device.getDevice_sncode());
            // The second line joins two codes, so community_code "A01" and device_code "0007" show
            // as "A01 / 0007".
            holder.address.setText(device.getCommunity_code() + " / " + device.getDevice_code());
        } else {
            holder.name.setText("加载更多");
            holder.address.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // A position equal to mList.size() means the extra row was tapped, and any
                    // smaller one indexes mList.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is one more than the list, so an empty list still shows the extra row, as a
        // count of 1.
        return mList.size() + 1;
    }
}
