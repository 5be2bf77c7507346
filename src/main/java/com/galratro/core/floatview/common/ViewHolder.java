/*
 * Row recycling for list adapters. get either inflates a new row and tags it with a new holder, or
 * returns the holder already tagged on a reused row. getView caches each child it looks up, so
 * findViewById runs once per id per row. The setters return the holder so calls can be chained.
 */
package com.galratro.core.floatview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One list row and the views found in it, kept as the row's tag.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing the parent with attachToRoot false applies the layout's own LayoutParams while
        // leaving it to the list to add the row.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Only the constructor sets this tag, so a reused row must have been made here; a row with
        // any other tag fails the cast.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /**
     * May be called off the UI thread (icons are fetched on worker threads), so the bitmap is
     * posted to the view.
     */
    public ViewHolder setImageBitmap(final int viewId, final Bitmap bitmap) {
        mConvertView.post(new Runnable() {
            @Override
            public void run() {
                ((ImageView) getView(viewId)).setImageBitmap(bitmap);
            }
        });
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }
}
