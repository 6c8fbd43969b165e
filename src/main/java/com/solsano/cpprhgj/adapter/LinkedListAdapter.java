package com.solsano.cpprhgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solsano.cpprhgj.Utils.SharePreferenceUtil;

import java.util.List;

/** A list adapter that changes the very list it was given; subclasses make each row in getItemView. */
public abstract class LinkedListAdapter<T> extends BaseAdapter {
    protected List<T> data;
    protected Context context;
    protected LayoutInflater inflater;
    protected SharePreferenceUtil Scache;

    public LinkedListAdapter(List<T> data, Context context, SharePreferenceUtil Scache) {
        this.data = data;
        this.context = context;
        this.Scache = Scache;
        inflater = LayoutInflater.from(context);
    }

    /** Replaces the rows with the items given. */
    public void addAllClear(List<T> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void reMove(T item) {
        data.remove(item);
        notifyDataSetChanged();
    }

    public void addOne(int position, T item) {
        data.add(position, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
