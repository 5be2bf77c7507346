package com.galratro.core.server.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.LogUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Union orders: createOrder makes the order and gives the pay page's URL; pay asks the server for
 * the chosen way's wallet link and opens it. Results arrive on the main thread.
 */
public class PayManager {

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

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the order for the signed-in user. On success payInfo holds the order number and the
     * callback gets the pay page's URL.
     */
    public void createOrder(Context context, UnionUserInfo userInfo, final PayInfo payInfo, final UnionCallBack<String> callBack) {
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
        ServiceInfo.putSign(params);
        request("https://payapi.paysdk.example/order/create", params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                payInfo.setOrder(data.optString("order_no"));
                callBack.onSuccess(data.optString("pay_url"));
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
        final UnionCallBack callBack = cb != null ? cb : CoreSDK.sPayInnerCallback;
        final String orderNo = payInfo.getOrder();
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", payInfo.getAccess_token());
        params.put("order_no", orderNo);
        params.put("pay_type", type);
        params.put("union_extend", payInfo.getUnion_extend());
        ServiceInfo.putSign(params);
        request("https://payapi.paysdk.example/order/pay", params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String url = data.optString("pay_url");
                LogUtil.d("PayManager open " + url);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.e("PayManager", e);
                    callBack.onFailure(type == 1 ? "设备未安装微信" : "设备未安装支付宝");
                    return;
                }
                callBack.onSuccess(orderNo);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Posts the signed form; the envelope's data (state 1) or the reason goes to the callback on
     * the main thread.
     */
    private void request(String url, Map<String, Object> params, final UnionCallBack<JSONObject> callBack) {
        HttpUtil.getInstance().postFormData(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("PayManager", e);
                fail(callBack, "网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LogUtil.d("PayManager response body = " + body);
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    fail(callBack, "服务器出错了～");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.optInt("state") != 1) {
                        fail(callBack, json.optString("msg"));
                        return;
                    }
                    JSONObject d = json.optJSONObject("data");
                    final JSONObject data = d != null ? d : new JSONObject();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(data);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e("PayManager", e);
                    fail(callBack, "服务器出错了～");
                }
            }
        });
    }

    private void fail(final UnionCallBack<JSONObject> callBack, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Wraps the game's pay callback; CoreSDK keeps it in sPayInnerCallback for the pay flow.
     */
    public static class PayInnerCallback implements UnionCallBack<Object> {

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
