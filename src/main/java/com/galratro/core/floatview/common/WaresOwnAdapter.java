/*
 * Binds each owned-ware record to a list row and lets the user open that ware's card. convert sets
 * the row title from the description. The icon comes from a downloaded bitmap when the icon string
 * holds "http", and otherwise from a drawable chosen by the type code. A tap on the row's detail
 * button asks FloatHttpUtil for the card record by the item's id. When a record comes back, it is
 * passed as JSON to a GainWaresDialog.
 */
package com.galratro.core.floatview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.galratro.core.floatview.FloatHttpUtil;
import com.galratro.core.floatview.dialog.mall.GainWaresDialog;
import com.galratro.core.res.UIManager;

import org.json.JSONObject;

import java.util.List;

public class WaresOwnAdapter extends CommonAdapter<WaresOwnBean> {

    public WaresOwnAdapter(Context context, List<WaresOwnBean> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, final int position) {
        // Row view ids are looked up by name on every bind, so these names must match the ids in
        // the row layout.
        int item_icon = UIManager.getID(mContext,"zk_view_float_mall_lv_wares_own_item_icon");
        int item_title = UIManager.getID(mContext, "zk_view_float_mall_lv_wares_own_item_title");
        int item_detail = UIManager.getID(mContext, "zk_view_float_mall_lv_wares_own_item_detail");

        String title = mData.get(position).getDescription();
        String type = mData.get(position).getType();
        String iconUrl = mData.get(position).getIcon();

        holder.setText(item_title, title);
        // An icon string without "http" falls through to the type switch. Types "3" and "4" share
        // the ingot drawable, and a type outside "1" to "5" sets no icon in this call.
        if (!TextUtils.isEmpty(iconUrl) && iconUrl.contains("http")) {
          Bitmap bitmap =   DownloadImage.getInstance().getUrlImage(iconUrl);
          holder.setImageBitmap(item_icon,bitmap);
        } else {
            switch (type) {
                case "1":
                    holder.setImageResource(item_icon, UIManager.getDrawable(mContext, "zk_float_ic_jd_card"));
                    break;
                case "2":
                    holder.setImageResource(item_icon, UIManager.getDrawable(mContext, "zk_float_ic_bill_card"));
                    break;
                case "3":
                    holder.setImageResource(item_icon, UIManager.getDrawable(mContext, "zk_float_ic_ingot_card"));
                    break;
                case "4":
                    holder.setImageResource(item_icon, UIManager.getDrawable(mContext, "zk_float_ic_ingot_card"));
                    break;
                case "5":
                    holder.setImageResource(item_icon, UIManager.getDrawable(mContext, "zk_float_ic_toy_card"));
                    break;
            }
        }
        Button btn_detail = (Button) holder.getView(item_detail);
        // The listener reads mData at click time through the captured position. The id must parse
        // as an int, or parseInt throws NumberFormatException, and a null card result opens no
        // dialog.
        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exchange's own name, card and password, as the server keeps them.
                JSONObject card = FloatHttpUtil.getInstance().getOwnGoodcard(Integer.parseInt(mData.get(position).getId()));
                if (card != null) {
                    new GainWaresDialog(mContext, card).show();
                }
            }
        });
    }
}
