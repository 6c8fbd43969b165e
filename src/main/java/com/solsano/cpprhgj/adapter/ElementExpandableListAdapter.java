/*
 * Shows MyElement groups, each with ChildElement rows marked by a sender icon. Group rows are not
 * recycled: the constructor inflates one header view per group and keeps its holder in vhs at the
 * same index. getGroupView then hands back that prebuilt view, and the expand and collapse
 * callbacks flip its arrow icons by index. Child rows are recycled normally through a Child holder
 * kept in each view's tag.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.ChildElement;
import com.solsano.cpprhgj.entity.MyElement;

import java.util.ArrayList;
import java.util.List;

public class ElementExpandableListAdapter extends BaseExpandableListAdapter {
    List<MyElement> myels;
    /**
     * vhs and views are parallel lists indexed by group position, both filled once in the
     * constructor.
     */
    List<ViewHolder> vhs=new ArrayList<ViewHolder>();
    List<View> views=new ArrayList<View>();
    Context context;
    /**
     * Holder of the child row bound most recently; it is reassigned on every getChildView call.
     */
    Child child;
    public ElementExpandableListAdapter(List<MyElement> list,Context context) {
        myels=list;
        this.context=context;
        // getViewHolders also appends every header to views, so it runs once here; list must be
        // non-null, and myels must not change size afterwards, because views has one entry per
        // group built at this point.
        vhs=getViewHolders(list.size());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        System.out.println("1111111");
        return true;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.child_element_item, parent, false);
            child=new Child();
            child.tvText=(TextView) convertView.findViewById(R.id.child_element_text);
            child.sender=(ImageView) convertView.findViewById(R.id.child_element_sender);
            convertView.setTag(child);
        }else{
            child=(Child) convertView.getTag();
        }
        // Looks up the child by group and then child index, within the size that getChildrenCount
        // reports for that group.
        ChildElement el=myels.get(groupPosition).getEls().get(childPosition);
        // Sender entries get one icon and all others get the second.
        if(el.isSender()){
            child.sender.setImageResource(R.drawable.yz_1x16);
        }else{
            child.sender.setImageResource(R.drawable.yz_1x17);
        }
        child.tvText.setText(el.getText());
        return convertView;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        return myels.get(groupPosition).getEls().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return myels.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return myels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Ignores convertView and returns the header built for this index in the constructor, so
        // its texts reflect the data as it was then.
        return views.get(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Collapsed shows the right arrow and hides the down arrow; expanded does the reverse,
        // using the stored holder for that group's fixed view.
        vhs.get(groupPosition).ivRight.setVisibility(View.VISIBLE);
        vhs.get(groupPosition).ivDown.setVisibility(View.GONE);
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        vhs.get(groupPosition).ivRight.setVisibility(View.GONE);
        vhs.get(groupPosition).ivDown.setVisibility(View.VISIBLE);
        super.onGroupExpanded(groupPosition);
    }
    /**
     * Inflates one element_item header per group in myels order, fills it, and returns the holders
     * in the same order as views.
     */
    ArrayList<ViewHolder> getViewHolders(int size) {
        ArrayList<ViewHolder> vs = new ArrayList<ViewHolder>();
        for (int a = 0; a < myels.size(); a++) {
            ViewHolder vh = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(
                    R.layout.element_item, null, false);
            views.add(view);
            vh.lil = (LinearLayout) view.findViewById(R.id.element_item_lil);
            vh.btn = (Button) view.findViewById(R.id.element_item_yaoqing);
            vh.tvText = (TextView) view.findViewById(R.id.element_item_text);
            vh.tvCount = (TextView) view.findViewById(R.id.element_item_count);
            vh.ivRight = (ImageView) view
                    .findViewById(R.id.element_item_right);
            vh.ivDown = (ImageView) view.findViewById(R.id.element_item_down);
            vh.show=(RelativeLayout)view.findViewById(R.id.element_item_show);
            MyElement el=myels.get(a);
            // A count of 0 shows the button and hides the count area; otherwise the count is shown
            // in brackets, e.g. 3 becomes "(3)".
            if(el.getCount()==0){
                vh.btn.setVisibility(View.VISIBLE);
                vh.show.setVisibility(View.GONE);
            }else{
                vh.btn.setVisibility(View.GONE);
                vh.show.setVisibility(View.VISIBLE);
            }
            vh.tvText.setText(el.getText());
            vh.tvCount.setText("(" + el.getCount() + ")");
            vs.add(vh);
        }
        return vs;
    }
    class ViewHolder {
        public TextView tvText, tvCount;
        public ImageView ivRight, ivDown;
        LinearLayout lil;
        Button btn;
        RelativeLayout show;

    }
    class Child {
        public TextView tvText;
        public ImageView sender;
    }


}
