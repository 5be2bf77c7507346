/*
 * Collects a real name and an ID card number, checks both locally, and posts them to the
 * identity-bind endpoint with the access token from the hosting activity's intent. A bind reply
 * with state 1 starts checkIdentity, a second signed request that reads back the real-name and
 * adult flags. When that reply also has state 1, the flags go out in an "action_submit_real_name"
 * broadcast, a success toast is shown and the hosting activity finishes. Every other outcome ends
 * in a toast or a log line and leaves the page open.
 */
package com.galratro.ui2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galratro.core.common.bean.IdentityResult;
import com.galratro.core.common.bean.ResponseData;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.IdentityUtil;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.ui.base.BaseFragment;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 绑定身份证的页面
 */
public class BindIDCardFragment extends BaseFragment {
    private EditText realNameEt;
    private EditText idCardEt;
    private Button bindBtn;
    /**
     * Both are read in initVariable from the hosting activity's intent extras "access_token" and
     * "user_id"; accessToken goes into both requests.
     */
    private String accessToken;
    private String uid;
    private String TAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(UIManager.getLayout(getContext(), "zk_res2_fragment_bind_id_card"),
                container, false);
        idCardEt = (EditText) rootView.findViewById(UIManager.getID(getContext(), "zk_res2_id_card"));
        realNameEt = (EditText) rootView.findViewById(UIManager.getID(getContext(), "zk_res2_read_name"));
        bindBtn = (Button) rootView.findViewById(UIManager.getID(getContext(), "zk_res2_btn_bind_id_card"));
        return rootView;
    }

    @Override
    protected void initVariable() {
        accessToken = getActivity().getIntent().getStringExtra("access_token");
        uid = getActivity().getIntent().getStringExtra("user_id");
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        bindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Validation stops at the first failing check and shows a toast for it. The checks run in
        // this order: an empty ID card, an ID card that fails IdentityUtil.checkIDCard, an empty
        // name, then a name that fails verifyName. submit is called only when all four pass.
        if (v.getId() == bindBtn.getId()) {
            String idCard = idCardEt.getText().toString();
            if (TextUtils.isEmpty(idCard)) {
                UiUtil.showShortToast(getContext(), "请输入身份证号");
                return;
            } else {
                if (!IdentityUtil.checkIDCard(idCard)) {
                    UiUtil.showShortToast(getContext(), "请输入合法的身份证号");
                    return;
                }
            }
            String realName = realNameEt.getText().toString();
            if (TextUtils.isEmpty(realName)) {
                UiUtil.showShortToast(getContext(), "请输入真实姓名");
                return;
            } else {
                if (!verifyName(realName)) {
                    UiUtil.showShortToast(getContext(), "请输入合法的姓名");
                    return;
                }
            }
            submit(realName, idCard);
        }
    }

    private void submit(String realName, String idCard) {
        // The public parameter map from ServiceInfo gets the token and the two inputs added, and
        // putSign returns the map to send with its signature included.
        Map<String, Object> dataMap = ServiceInfo.getServerPublicParams();//公有的参数
        dataMap.put("access_token", accessToken);
        dataMap.put("realname", realName);
        dataMap.put("idcard", idCard);
        Map<String, Object> params = ServiceInfo.putSign(dataMap);//加上签名
        HttpUtil.getInstance().postFormData("https://userapi.sdk-host.example/users?_action=identity_bind", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The toast is posted through runOnUiThread so it runs on the main thread whatever
                // thread this callback arrives on; the null check skips it once the fragment is
                // detached.
                LogUtil.e(TAG, e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.showShortToast(getContext(), "网络异常，请稍后重试");
                        }
                    });
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d(TAG, response.toString());
                // The body is read into a string once, before the status is checked, and that
                // string is used for both logging and parsing.
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                String tips;
                if (response.code() == 200) {
                    Gson gson = new Gson();
                    ResponseData responseData = gson.fromJson(body, new TypeToken<ResponseData>() {
                    }.getType());

                    // State 1 hands off to checkIdentity and returns, so the bind step shows no
                    // toast of its own; any other state shows the server's msg.
                    if (responseData.getState() == 1) {
                        //成功了，重新检测实名状态
                        checkIdentity();
                        return;
                    } else {
                        tips = responseData.getMsg();
                    }
                } else {
                    String message = response.message();
                    LogUtil.e(TAG, "server response message : " + message);
                    // For a non-200 status the HTTP reason phrase is only logged, and the user
                    // sees a fixed server-error text.
                    tips = "服务器异常";
                }
                if (getActivity() != null) {
                    final String finalTips = tips;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.showShortToast(getContext(),finalTips);
                        }
                    });
                }
            }
        });
    }

    //重新检测身份
    private void checkIdentity() {
        // 参数
        Map<String, Object> dataMap = ServiceInfo.getServerPublicParams();
        // Unlike submit, the signature is computed with getSign and added under the key "sign" by
        // hand. Only the public parameters and the token are sent, not the name or ID card.
        dataMap.put("access_token", accessToken);//公有的参数 加上accessToken
        String sign = ServiceInfo.getSign(dataMap);//获得签名
        dataMap.put("sign", sign);//加上签名
        HttpUtil.getInstance().postFormData("https://userapi.sdk-host.example/users?_action=identity", dataMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // As in submit: a toast, and the page stays open.
                LogUtil.e("UnionSDK", e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.showShortToast(getContext(), "网络异常，请稍后重试");
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d(TAG, response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                // HTTP 200 with state 1 broadcasts the flags and finishes the activity. HTTP 200
                // with another state, or any other status, is only logged, and the page stays open
                // with no toast.
                if (response.code() == 200) {

                    Gson gson = new Gson();
                    ResponseData<IdentityResult> responseData = gson.fromJson(body, new TypeToken<ResponseData<IdentityResult>>() {
                    }.getType());
                    if (responseData.getState() == 1) {
                        // The activity is captured once, so the broadcast, the toast and finish
                        // all use the same instance even if getActivity() later returns null.
                        final Activity activity = getActivity();
                        // Nothing is left to tell once the user has left.
                        if (activity == null) {
                            return;
                        }
                        final IdentityResult data = responseData.getData();

                        LogUtil.d(TAG, "实名成功，是否成年人：" + data.isAdult());
                        //根据后台返回的数据，判定是否实名成功 ，是否成年人
                        Intent intent = new Intent("action_submit_real_name");
                        intent.putExtra("isRealName", data.isRealName());
                        intent.putExtra("isAdult", data.isAdult());
                        activity.sendBroadcast(intent);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtil.showShortToast(activity, "绑定成功");
                                activity.finish();
                            }
                        });
                        return;
                    } else {
                        String msg = responseData.getMsg();
                        LogUtil.e(TAG, "server response message : " + msg);
                    }
                } else {
                    String message = response.message();
                    LogUtil.e(TAG, "server response message : " + message);
                }
            }
        });
    }

    /**
     * Accepts one run of characters from U+4E00 to U+9FA5, or two such runs joined by exactly one
     * '·' or '•'. For example "张三" passes and "张 三" fails on the space. "阿·凡" passes, while "阿··凡"
     * and "·凡" fail because only one separator is allowed and each side of it must be non-empty.
     */
    private boolean verifyName(String name) {
        if (name.contains("·") || name.contains("•")) {
            if (!name.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$")) {
                //不是少数名族
                return false;
            }
        } else {
            if (!name.matches("^[\\u4e00-\\u9fa5]+$")) {
                return false;
            }
        }
        return true;
    }


}
