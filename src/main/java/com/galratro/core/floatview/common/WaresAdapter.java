/*
 * Binds each WaresBean to a mall row and handles its exchange button. The title and description
 * are set as they are, and the remaining count is shown as 剩余N份 with the number coloured. The icon
 * comes from a built-in drawable chosen by the good's type or from its URL. Clicking sends the
 * exchange through FloatHttpUtil for the shared FloatInfo's role and server. On success a
 * GainWaresDialog shows the reply's data, the row's stock drops by one and the list redraws.
 */
package com.galratro.core.floatview.common;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;

import com.galratro.core.floatview.FloatHttpUtil;
import com.galratro.core.floatview.FloatInfo;
import com.galratro.core.floatview.FloatManager;
import com.galratro.core.floatview.dialog.mall.GainWaresDialog;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.UiUtil;

import org.json.JSONObject;

import java.util.List;

public class WaresAdapter extends CommonAdapter<WaresBean> {

    public WaresAdapter(Context context, List<WaresBean> list, int layoutId) {
        super(context, list, layoutId);
    }
    @Override
    public void convert(final ViewHolder holder, final int position) {

        int item_icon = UIManager.getID(mContext, "zk_view_float_mall_lv_wares_item_icon");
        int item_title = UIManager.getID(mContext, "zk_view_float_mall_lv_wares_item_title");
        int item_des = UIManager.getID(mContext, "zk_view_float_mall_lv_wares_item_des");
        int item_count = UIManager.getID(mContext, "zk_view_float_mall_lv_wares_item_count");
        int item_convert = UIManager.getID(mContext, "zk_view_float_mall_lv_wares_item_convert");

        String iconUrl = mData.get(position).getIcon();
        String title = mData.get(position).getTitle();
        String description = mData.get(position).getDescription();
        String count = mData.get(position).getRemainNum();
        String type = mData.get(position).getType();

        holder.setText(item_title, title);
        holder.setText(item_des, description);

        String content = "剩余" + count +"份";
        SpannableString mSpannableString = new SpannableString(content);
        // The span runs from index 2 to one before the end, covering only the number; e.g. count
        // 15 gives 剩余15份 of length 5, and the span covers indexes 2 to 4 (end exclusive), i.e.
        // "15".
        mSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FDB142")), 2, content.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        holder.setText(item_count, mSpannableString);
        // The URL is used only when non-empty and containing "http"; otherwise the type picks a
        // drawable, "3" and "4" share one, and any other type leaves the icon unchanged.
        if (TextUtils.isEmpty(iconUrl) || (!iconUrl.contains("http"))){
            switch (type){
                case "1"://京东卡
                    holder.setImageResource(item_icon,UIManager.getDrawable(mContext, "zk_float_ic_jd_card"));
                    break;
                case "2"://话费
                    holder.setImageResource(item_icon,UIManager.getDrawable(mContext, "zk_float_ic_bill_card"));
                    break;
                case "3"://游戏礼包
                    holder.setImageResource(item_icon,UIManager.getDrawable(mContext, "zk_float_ic_ingot_card"));
                    break;
                case "4"://游戏礼包
                    holder.setImageResource(item_icon,UIManager.getDrawable(mContext, "zk_float_ic_ingot_card"));
                    break;
                case "5"://游乐园
                    holder.setImageResource(item_icon,UIManager.getDrawable(mContext, "zk_float_ic_toy_card"));
                    break;
            }
        } else {
            // Downloaded on the calling thread during the bind; a failed download gives a null
            // bitmap.
            holder.setImageBitmap(item_icon,DownloadImage.getInstance().getUrlImage(iconUrl));
        }

        Button btn_convert = (Button) holder.getView(item_convert);
        btn_convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For the reported role; the gained good's card and password show, and its stock
                // and the balance follow. A refusal shows the server's message.
                FloatInfo floatInfo = FloatManager.getInstance().getFloatInfo();
                WaresBean bean = mData.get(position);
                // The id is parsed as an int, so a non-numeric id throws NumberFormatException.
                JSONObject result = FloatHttpUtil.getInstance().convert(Integer.parseInt(bean.getId()),
                        floatInfo.getRoleId(), floatInfo.getServerId());
                JSONObject data = result.optJSONObject("data");
                // A state other than 1 and a missing data object both count as a refusal; without
                // msg the toast says 兑换失败.
                if (result.optInt("state", 0) != 1 || data == null) {
                    UiUtil.showShortToast(mContext, result.optString("msg", "兑换失败"));
                    return;
                }
                new GainWaresDialog(mContext, data).show();
                // RemainNum is a string, so it is parsed, lowered by one and turned back into
                // text, e.g. "15" becomes "14"; notifyDataSetChanged then rebinds the rows to show
                // it.
                bean.setRemainNum((Integer.parseInt(bean.getRemainNum()) - 1) + "");
                notifyDataSetChanged();
            }
        });
    }
}
