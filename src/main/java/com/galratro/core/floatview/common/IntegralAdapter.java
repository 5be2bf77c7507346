/*
 * Binds each IntegralBean to a points task row and drives its claim button. The status string
 * picks the button's text, background and clickability: "0" claimed, "1" ready to claim, "2" not
 * done, "3" showing the remaining count. Clicking a row with status "1" asks FloatHttpUtil to
 * claim it with the role and server from the shared FloatInfo. On success the score is updated,
 * the button turns grey and the row's status becomes "0".
 */
package com.galratro.core.floatview.common;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galratro.core.floatview.FloatHttpUtil;
import com.galratro.core.floatview.FloatInfo;
import com.galratro.core.floatview.FloatManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.UiUtil;

import org.json.JSONObject;

import java.util.List;

public class IntegralAdapter extends CommonAdapter<IntegralBean> {

    public IntegralAdapter(Context context, List<IntegralBean> list, int layoutId) {
        super(context, list, layoutId);
    }
    @Override
    public void convert(final ViewHolder holder, final int position) {

        int item_integral = UIManager.getID(mContext, "zk_view_float_integral_lv_item_integral");
        int item_des = UIManager.getID(mContext, "zk_view_float_integral_lv_item_des");
        int item_status = UIManager.getID(mContext, "zk_view_float_integral_lv_item_status");

        String integral = mData.get(position).getIntegral();
        String description = mData.get(position).getDescription();
        final String status = mData.get(position).getStatus();
        // Used only for status "3".
        String count = mData.get(position).getCount();

        holder.setText(item_integral, integral);
        holder.setText(item_des, description);

        final Button btn_status = (Button) holder.getView(item_status);

        // A status outside "0" to "3" leaves the button's text and background untouched, and only
        // "0" changes clickability.
        switch (status){
            case "0":
                //灰色
                btn_status.setText("已领取");
                btn_status.setClickable(false);
                btn_status.setBackgroundResource(UIManager.getDrawable(mContext, "zk_float_button_bg_gray"));
                break;
            case "1":
                //红色
                btn_status.setText("立即领取");
                btn_status.setBackgroundResource(UIManager.getDrawable(mContext, "zk_float_button_bg_red"));
                break;
            case "2":
                //蓝色
                btn_status.setText("待完成");
                btn_status.setBackgroundResource(UIManager.getDrawable(mContext, "zk_float_button_bg_blue"));
                break;
            case "3":
                //白色
                btn_status.setText("剩余" + count +"个");
                btn_status.setBackgroundResource(UIManager.getDrawable(mContext, "zk_float_button_bg_white"));
                break;
        }

        btn_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // status is the bind-time value captured as final, so this listener keeps acting
                // on it until the row is bound again.
                switch (status){
                    case "1":

                        // The reported role claims this row's project; a refusal keeps the row
                        // as it is and shows the server's message.
                        FloatInfo floatInfo = FloatManager.getInstance().getFloatInfo();
                        IntegralBean bean = mData.get(position);
                        JSONObject result = FloatHttpUtil.getInstance().receiveIntegral(floatInfo.getRoleId(),
                                floatInfo.getServerId(), bean.getProjectId(), bean.getActionId());
                        // A missing state reads as 0 and counts as a refusal; without msg the
                        // toast falls back to 领取失败.
                        if (result.optInt("state", 0) != 1) {
                            UiUtil.showShortToast(mContext, result.optString("msg", "领取失败"));
                            break;
                        }
                        // Without user_integral in the reply the score keeps its current value.
                        floatInfo.setPlatformScore(result.optInt("user_integral", floatInfo.getPlatformScore()));
                        //灰色
                        btn_status.setText("已领取");
                        btn_status.setClickable(false);
                        btn_status.setBackgroundResource(UIManager.getDrawable(mContext, "zk_float_button_bg_gray"));

                        // Updates the bean so the next bind shows the row as claimed.
                        mData.get(position).setStatus("0");

                        break;
                    case "0":

                        break;
                    case "2":

                        break;
                    case "3":

                        break;
                }

            }
        });
    }
}
