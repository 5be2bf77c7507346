/*
 * Binds each IntegralDetailBean to a points history row, copying its description, time, points and
 * status strings straight into four text views whose ids are looked up by name on every bind.
 */
package com.galratro.core.floatview.common;

import android.content.Context;

import com.galratro.core.res.UIManager;

import java.util.List;

public class IntegralDetailAdapter extends CommonAdapter<IntegralDetailBean> {

    public IntegralDetailAdapter(Context context, List<IntegralDetailBean> list, int layoutId) {
        super(context, list, layoutId);
    }
    @Override
    public void convert(final ViewHolder holder, final int position) {

        int item_des = UIManager.getID(mContext, "zk_dialog_float_integral_detail_lv_item_des");
        int item_time = UIManager.getID(mContext, "zk_dialog_float_integral_detail_lv_item_time");
        int item_integral = UIManager.getID(mContext, "zk_dialog_float_integral_detail_lv_item_integral");
        int item_status = UIManager.getID(mContext, "zk_dialog_float_integral_detail_lv_item_status");

        String integral = mData.get(position).getIntegral();
        String description = mData.get(position).getDescription();
        // Shown as its raw string, unlike IntegralAdapter, which maps status codes to labels.
        String status = mData.get(position).getStatus();
        String time = mData.get(position).getTime();

        holder.setText(item_des, description);
        holder.setText(item_time, time);
        holder.setText(item_integral, integral);
        holder.setText(item_status, status);
    }
}
