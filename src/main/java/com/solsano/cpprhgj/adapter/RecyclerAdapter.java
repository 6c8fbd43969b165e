/*
 * Binds a string array and a parallel int flag array to RecyclerView rows inflated from lou_item.
 * A flag of 1 marks a row by showing its flag view and switching the text color. Click and
 * long-click events go to an optional listener, which is attached once per item view and looks up
 * the row position when the event fires.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsano.cpprhgj.R;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemViewHolder> {
    /**
     * Its length sets the item count, so flags must hold at least as many entries.
     */
    String[] mlous;
    int[] flags;
    LayoutInflater mInflater;

    public RecyclerAdapter(String data[], int[] flags, Context context) {
        this.mlous = data;
        this.flags = flags;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mlous.length;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, final int position) {
        itemViewHolder.context.setText(mlous[position]);
        // Only exactly 1 highlights; 0 or any other value hides the flag and uses black text.
        // INVISIBLE keeps the flag's space, so the text does not shift between rows.
        if (flags[position] == 1) {
            itemViewHolder.flag.setVisibility(View.VISIBLE);
            itemViewHolder.context.setTextColor(Color.parseColor("#002140"));
        } else {
            itemViewHolder.flag.setVisibility(View.INVISIBLE);
            itemViewHolder.context.setTextColor(Color.parseColor("#000000"));
        }

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null && !itemViewHolder.itemView.hasOnClickListeners()) {
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = itemViewHolder.getPosition();
                    mOnItemClickListener.onItemClick(v, position);
                }
            });

            itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = itemViewHolder.getPosition();
                    mOnItemClickListener.onItemLongClick(v, position);
                    // Returning true consumes the long press so the plain click is not also
                    // delivered.
                    return true;
                }
            });
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mInflater.inflate(
                R.layout.lou_item, parent, false));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The TextView that shows the row string.
         */
        TextView context;
        TextView flag;

        public ItemViewHolder(View itemView) {
            super(itemView);
            context = (TextView) itemView.findViewById(R.id.lou_item_context);
            flag = (TextView) itemView.findViewById(R.id.lou_item_flag);
        }

    }


    /**
     * =============================
     * 以下是点击的 回调方法
     * =============================
     */

    public OnItemClickListener  mOnItemClickListener ;

    /**
     * 创建一个回调接口
     */
    public interface OnItemClickListener    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * 提供set监听的方法，供调用者设置监听
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        // Views bound while no listener is set get no handlers until they are bound again.
        this.mOnItemClickListener  = listener;
    }
}
