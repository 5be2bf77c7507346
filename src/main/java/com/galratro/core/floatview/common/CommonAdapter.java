/*
 * Base list adapter for rows that all use one layout. getView asks ViewHolder for a reused or
 * newly inflated row, then passes it with the position to the subclass's convert, which fills the
 * row from mData. mData is the list the caller passed in, so changes made to that list show once
 * the adapter is refreshed.
 */
package com.galratro.core.floatview.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over one row layout: rows are inflated once and reused through their ViewHolder,
 * and subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    private int mLayoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id stays tied to an item only while the list's
        // order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, position);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, int position);
}
