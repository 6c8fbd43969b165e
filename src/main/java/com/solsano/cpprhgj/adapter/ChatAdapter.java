/*
 * Shows chat messages through the ListAdapter base, choosing a left or right bubble layout for
 * each message from chat.getX().
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.Chat;

import java.util.List;

public class ChatAdapter extends ListAdapter<Chat> {

    public ChatAdapter(List<Chat> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        Chat chat = data.get(position);
        // A recycled row is kept only if its holder's left flag matches this message's side. For
        // example, a row inflated for an x==1 message fails the check when reused for x==2, so
        // chat_right_item is inflated fresh. Any x other than 1 counts as right.
        if (convertView == null || ((ViewHolder) convertView.getTag()).left != (chat.getX() == 1)) {
            if (chat.getX() == 1) {
                convertView = inflater.inflate(R.layout.chat_left_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.chat_right_item, parent, false);
            }
            ViewHolder holder = new ViewHolder();
            holder.left = chat.getX() == 1;
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvText, tvTime;
        ImageView ivIcon;
        boolean left;
    }
}
