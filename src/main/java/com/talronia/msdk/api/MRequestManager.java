/*
 * Builds the parameter maps for the msdk server's token check and order creation. Each map starts
 * from the shared public parameters plus gid and pid, is signed, and is then posted as form data.
 * request can show a progress dialog, and answer hides it before calling the callback. Only a 200
 * status passes the raw body on as success. Any other status, or a network failure, becomes an
 * error with a fixed message.
 */
package com.talronia.msdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Calls of the msdk server (signed form posts through HttpUtil). The answer's raw body, or the
 * reason there is none, reaches the callback on the main thread.
 */
public class MRequestManager {
    private static final String URL = "https://msdkapi.example/msdk/";
    private final Context mContext;
    /**
     * Bound to the main looper, so answer's Runnable touches the dialog and callback on the UI
     * thread, whatever thread HttpUtil answers on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public MRequestManager(Context context) {
        mContext = context;
    }

    /**
     * Checks a sign-in with the msdk server: data is the JSON of the authorize code, token the code.
     */
    public void verifyTokenRequst(String data, String token, MRequestCallBack callBack, boolean showProgress) {
        Map<String, Object> params = publicParams();
        params.put("data", data);
        params.put("token", token);
        request("token/verify", params, callBack, showProgress);
    }

    /**
     * Creates the msdk order of the signed-in msdk user for the game's order.
     */
    public void createOrderRequst(DSOrderBean order, MRequestCallBack callBack, boolean showProgress) {
        Map<String, Object> params = publicParams();
        // Read at call time, so each order carries whichever user id is stored at that moment.
        params.put("puid", MultiSDKUtils.getYXUserid(mContext));
        params.put("cp_order_id", order.getCpOrderID());
        params.put("product_name", order.getProductName());
        params.put("coin_name", order.getCoinName());
        params.put("price", order.getPrice());
        params.put("ratio", order.getRatio());
        params.put("cp_ext", order.getCpExt());
        // Role info is optional. Without it the order is sent with none of the five server and
        // role keys.
        DSRoleBean role = order.getRoleInfo();
        if (role != null) {
            params.put("server_id", role.getServerId());
            params.put("server_name", role.getServerName());
            params.put("role_id", role.getRoleId());
            params.put("role_name", role.getRoleName());
            params.put("role_level", role.getRoleLevel());
        }
        request("order/create", params, callBack, showProgress);
    }

    private Map<String, Object> publicParams() {
        // Each request starts from the map that ServiceInfo returns. gid and pid go in first, then
        // the keys of the request itself.
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("gid", MultiSDKUtils.getGID(mContext));
        params.put("pid", MultiSDKUtils.getPID(mContext));
        return params;
    }

    private void request(String path, Map<String, Object> params, final MRequestCallBack callBack,
                         final boolean showProgress) {
        if (showProgress) {
            UiUtil.showProgressDialog(mContext);
        }
        // putSign signs the whole map, so every parameter must already be in place. The address is
        // URL plus path, e.g. ".../msdk/" + "order/create".
        HttpUtil.getInstance().postFormData(URL + path, ServiceInfo.putSign(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("MRequestManager", e);
                answer(callBack, false, "网络错误～", showProgress);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so the log shows error bodies too.
                String body = response.body().string();
                LogUtil.d("msdk response body = " + body);
                // Only exactly 200 counts as success. A 201 or 204, for example, goes to
                // onRequestError with the fixed server-error text, and its body is not passed on.
                if (response.code() == 200) {
                    answer(callBack, true, body, showProgress);
                } else {
                    answer(callBack, false, "服务器出错了～", showProgress);
                }
            }
        });
    }

    private void answer(final MRequestCallBack callBack, final boolean success, final String result,
                        final boolean showProgress) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // showProgress is carried through, so a dialog is closed only for a request that
                // opened one.
                if (showProgress) {
                    UiUtil.hideProgressDialog(mContext);
                }
                if (success) {
                    callBack.onRequestSuccess(result);
                } else {
                    callBack.onRequestError(result);
                }
            }
        });
    }
}
