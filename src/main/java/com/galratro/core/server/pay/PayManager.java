/*
 * Client for the union pay server, used in two steps. createOrder posts the order fields and
 * stores the server's order number on the PayInfo; pay later sends that number with the chosen pay
 * type and opens the returned link in whatever app handles it. Both go through
 * HttpUtil.postForData, whose callback gets the decoded data object. pay falls back to the
 * callback held by CoreSDK when none is given, and PayInnerCallback logs each result before
 * passing it to the game.
 */
package com.galratro.core.server.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.LogUtil;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Union orders: createOrder makes the order and gives the pay page's URL; pay asks the server for
 * the chosen way's wallet link and opens it. Results arrive on the main thread.
 */
public class PayManager {

    /**
     * volatile is what lets the double-checked lock in getInstance work: a thread that reads a
     * non-null instance also sees its construction finished.
     */
    private static volatile PayManager instance = null;

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the order for the signed-in user. On success payInfo holds the order number and the
     * callback gets the pay page's URL.
     */
    public void createOrder(Context context, UnionUserInfo userInfo, final PayInfo payInfo, final UnionCallBack<String> callBack) {
        // The token is copied onto payInfo because pay reads it from there, not from the user
        // info.
        payInfo.setAccess_token(userInfo.getAccess_token());
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", payInfo.getAccess_token());
        params.put("out_trade_no", payInfo.getOut_trade_no());
        params.put("total_charge", payInfo.getTotal_charge());
        params.put("async_callback_url", payInfo.getAsync_callback_url());
        params.put("product_id", payInfo.getProduct_id());
        params.put("product_name", payInfo.getProduct_name());
        params.put("product_amount", payInfo.getProduct_amount());
        params.put("product_desc", payInfo.getProduct_desc());
        params.put("rate", payInfo.getRate());
        params.put("role_id", payInfo.getRole_id());
        params.put("role_name", payInfo.getRole_name());
        params.put("server_id", payInfo.getServer_id());
        params.put("server_name", payInfo.getServer_name());
        params.put("extend", payInfo.getExtend());
        params.put("currency_code", payInfo.getCurrency_code());
        HttpUtil.getInstance().postForData("https://payapi.paysdk.example/order/create", params, JsonObject.class,
                new UnionCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // pay sends whatever getOrder returns, so for a given PayInfo it must come after
                // this success.
                payInfo.setOrder(data.get("order_no").getAsString());
                callBack.onSuccess(data.get("pay_url").getAsString());
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Pays the created order the way the page chose (1 WeChat, 2 Alipay): the server's wallet link
     * is opened. Reports to cb, or to CoreSDK.sPayInnerCallback when cb is null.
     */
    public void pay(final Context context, PayInfo payInfo, final int type, UnionCallBack cb) {
        // A null cb falls back to the pay callback CoreSDK holds, so a caller that passes null
        // relies on CoreSDK having set it.
        final UnionCallBack callBack = cb != null ? cb : CoreSDK.sPayInnerCallback;
        final String orderNo = payInfo.getOrder();
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", payInfo.getAccess_token());
        params.put("order_no", orderNo);
        params.put("pay_type", type);
        params.put("union_extend", payInfo.getUnion_extend());
        HttpUtil.getInstance().postForData("https://payapi.paysdk.example/order/pay", params, JsonObject.class,
                new UnionCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                String url = data.get("pay_url").getAsString();
                LogUtil.d("PayManager open " + url);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is needed because context may not be an Activity, and a
                    // non-Activity context cannot start an activity without it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.e("PayManager", e);
                    // startActivity throws when no app handles the link. The message depends on
                    // the pay type: 1 reports that WeChat is not installed, and any other value
                    // reports Alipay.
                    callBack.onFailure(type == 1 ? "设备未安装微信" : "设备未安装支付宝");
                    return;
                }
                // Success only means the wallet link was opened, and the order number is passed
                // back; the outcome of the payment is not known here.
                callBack.onSuccess(orderNo);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Wraps the game's pay callback; CoreSDK keeps it in sPayInnerCallback for the pay flow.
     */
    public static class PayInnerCallback implements UnionCallBack<Object> {

        /**
         * A raw type, so any result object passes through unchanged.
         */
        private UnionCallBack mUnionCallBack;

        public PayInnerCallback(UnionCallBack unionCallBack) {
            mUnionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object o) {
            LogUtil.d("pay success: " + o);
            mUnionCallBack.onSuccess(o);
        }

        @Override
        public void onFailure(String msg) {
            LogUtil.d("pay failure: " + msg);
            mUnionCallBack.onFailure(msg);
        }
    }
}
