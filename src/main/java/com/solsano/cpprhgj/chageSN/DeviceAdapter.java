/*
 * Shows one row per BluetoothDevice in the given list, with the device name or a placeholder, then
 * the address. The adapter reports taps to a listener the caller sets. It reads the caller's list
 * on each bind and count, so the caller must call the notify methods after changing that list.
 */
package com.solsano.cpprhgj.chageSN;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.cpprhgj.R;

import java.util.List;

/** The BLE devices a scan found: name and address. */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {
    private final Context mContext;
    private final List<BluetoothDevice> mList;
    /**
     * This stays null until setOnItemClickListener is called, and until then taps do nothing.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public DeviceAdapter(Context context, List<BluetoothDevice> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        BluetoothDevice device = mList.get(position);
        // getName() can be null for a device that did not advertise a name, so the row shows the
        // fixed placeholder text instead.
        holder.name.setText(device.getName() == null ? "未知设备" : device.getName());
        holder.address.setText(device.getAddress());
        // A new click listener replaces the old one on each bind, so a recycled row never reports
        // the device it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at tap time rather than captured at bind time, because
                    // rows can move after binding. It can be RecyclerView.NO_POSITION (-1) when
                    // the holder is no longer bound to an item.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * This is package-visible and static so DeviceAdapter2 in the same package can reuse this row
     * layout and its two text views.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_name);
            address = (TextView) view.findViewById(R.id.tv_address);
        }
    }
}
