package com.solsano.cpprhgj.adapter;

import android.content.Context;

import com.solsano.cpprhgj.Utils.SharePreferenceUtil;

import java.util.List;

/** A ListAdapter that also holds the "mlgj_cache" preferences and edits its list in place (the owner keeps the same list). */
public abstract class LinkedListAdapter<T> extends ListAdapter<T> {
    protected SharePreferenceUtil Scache;

    public LinkedListAdapter(List<T> data, Context context, SharePreferenceUtil scache) {
        super(data, context);
        Scache = scache;
    }

    /** Replaces the rows with the items given. */
    public void addAllClear(List<T> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void reMove(int i) {
        data.remove(i);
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
}
