/*
 * Lists rooms as groups and each room's users as children, reading both from the nested InfoBean
 * room list. Group headers show the room number, and child rows show a name, an avatar and a sex
 * icon. getGroup returns the room id rather than the room object, while getChild returns the user
 * entry itself. Group and child ids are plain positions.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.InfoBean;
import com.solsano.cpprhgj.httptools.LoadNetImageView;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<InfoBean.ReturnDataBean.UnitBean.RoomListBean> room_list;

    public ExpandableListAdapter(Context context, List<InfoBean.ReturnDataBean.UnitBean.RoomListBean> room_list) {
        this.context = context;
        this.room_list = room_list;
    }

    @Override
    public int getGroupCount() {
        return room_list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each room's user list must be non-null; its size is the room's child count.
        return room_list.get(groupPosition).getUser_list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return room_list.get(groupPosition).getRoom_id();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return room_list.get(groupPosition).getUser_list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    //得到父布局
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycles the header through a holder in the view's tag and only rewrites the room number
        // on rebind.
        ParentViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_listview_group_layout, null);
            holder = new ParentViewHolder();
            holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }

        holder.group_title.setText(room_list.get(groupPosition).getRoom_number());

        return convertView;
    }

    //    获得子布局
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_listview_child_layout, null);
            holder = new ViewHolder();
            // The child layout reuses the id group_title for the user's name.
            holder.tvName = (TextView) convertView.findViewById(R.id.group_title);
            holder.livAvater = (LoadNetImageView) convertView.findViewById(R.id.liv_user_avater);
            holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);//性别
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The real name is preferred, and an empty string falls back to the nickname; getTrue_name
        // must be non-null, since equals is called on it.
        if (!room_list.get(groupPosition).getUser_list().get(childPosition).getTrue_name().equals("")) {
            holder.tvName.setText(room_list.get(groupPosition).getUser_list().get(childPosition).getTrue_name());
        } else {
            holder.tvName.setText(room_list.get(groupPosition).getUser_list().get(childPosition).getNick_name());
        }

        // The avatar address is passed to LoadNetImageView together with the context on every
        // bind, so a recycled row is given the current user's picture.
        holder.livAvater.setImageUrl(context,room_list.get(groupPosition).getUser_list().get(childPosition).getAvatar());
        // Only the exact value "男" shows the man icon; any other value, including an empty one,
        // shows the woman icon, and getSex must be non-null.
        if (room_list.get(groupPosition).getUser_list().get(childPosition).getSex().equals("男")) {
            holder.ivSex.setImageResource(R.drawable.man);
        } else {
            holder.ivSex.setImageResource(R.drawable.woman);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Caches a child row's name, avatar and sex views in its tag.
     */
    class ViewHolder {
        public TextView tvName;
        public ImageView ivSex;
        public LoadNetImageView livAvater;
    }

    class ParentViewHolder {
        public TextView group_title;
    }
}
