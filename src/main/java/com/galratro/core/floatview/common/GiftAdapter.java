/*
 * Binds each GiftBean to a gift list row. Title, description and count are set directly, the icon
 * is downloaded on a new thread, and the gain button opens a GainGiftDialog for that row's gift
 * code.
 */
package com.galratro.core.floatview.common;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galratro.core.floatview.dialog.gift.GainGiftDialog;
import com.galratro.core.res.UIManager;

import java.util.List;

public class GiftAdapter extends CommonAdapter<GiftBean> {

    public GiftAdapter(Context context, List<GiftBean> list, int layoutId) {
        super(context, list, layoutId);
    }
    @Override
    public void convert(final ViewHolder holder, final int position) {

        // Ids are looked up by name on every bind; this one is final so the loader thread can read
        // it.
        final int item_icon = UIManager.getID(mContext, "zk_view_float_gift_lv_item_icon");
        int item_title = UIManager.getID(mContext, "zk_view_float_gift_lv_item_title");
        int item_des = UIManager.getID(mContext, "zk_view_float_gift_lv_item_des");
        int item_count = UIManager.getID(mContext, "zk_view_float_gift_lv_item_count");
        int item_gain = UIManager.getID(mContext, "zk_view_float_gift_lv_item_gain");

        final String iconUrl = mData.get(position).getIcon();
        String title = mData.get(position).getTitle();
        String description = mData.get(position).getDescription();
        String count = mData.get(position).getCount();
        final String giftCode = mData.get(position).getGiftCode();

        holder.setText(item_title, title);
        holder.setText(item_des, description);
        holder.setText(item_count, count);

        // Each bind starts its own download with no caching here; a failed download passes a null
        // bitmap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                holder.setImageBitmap(item_icon,DownloadImage.getInstance().getUrlImage(iconUrl));
            }
        }).start();

        Button btn_gain = (Button) holder.getView(item_gain);
        btn_gain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // giftCode is captured at bind time, so the dialog gets the code of the row this
                // button was bound to.
                new GainGiftDialog(mContext, giftCode).show();
            }
        });
    }
}
