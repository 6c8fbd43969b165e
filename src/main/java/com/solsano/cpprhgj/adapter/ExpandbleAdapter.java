/*
 * Feeds an expandable list from a list of RepairsType: each item is a group row, and its
 * getTypes() list gives that group's child rows, all shown as plain text views from platform
 * layouts. setLocation stores one group and child pair and redraws, and getChildView compares each
 * child's positions with that pair to choose its colour.
 */
package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.RepairsType;

import java.util.List;

/** Repair categories with their sub-categories; the chosen sub-category is drawn in the theme colour. */
public class ExpandbleAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<RepairsType> types;
    /**
     * -1 matches no list position, so until setLocation runs every child is drawn in text_dark.
     */
    private int group = -1, child = -1;

    public ExpandbleAdapter(Context context, List<RepairsType> types) {
        inflater = LayoutInflater.from(context);
        this.types = types;
    }

    /**
     * Passing -1, -1 clears the mark. notifyDataSetChanged makes the visible rows rebind, so the
     * previous choice is repainted.
     */
    public void setLocation(int group, int child) {
        this.group = group;
        this.child = child;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return types.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return types.get(groupPosition).getTypes().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return types.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return types.get(groupPosition).getTypes().get(childPosition);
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(types.get(groupPosition).getReptype_name());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView tv = (TextView) convertView;
        // Four leading spaces indent child names under their group name.
        tv.setText("    " + types.get(groupPosition).getTypes().get(childPosition).getReptype_name());
        boolean chosen = groupPosition == group && childPosition == child;
        // Both branches set a colour because a recycled row may still carry the highlight from
        // another row; for example, with group 1, child 2 chosen, only that one row gets the
        // highlight colour.
        tv.setTextColor(tv.getResources().getColor(chosen ? R.color.solsano : R.color.text_dark));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
