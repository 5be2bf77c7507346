/*
 * Collects a real name and ID card number, checks them locally, then binds them on the server and
 * confirms the result in a second request. A bind-button click runs four input checks in order,
 * stopping with a toast at the first failure. submit then posts the signed bind request, and only
 * a reply with state 1 leads to checkIdentity, which fetches the real-name and adult flags,
 * broadcasts them under action_submit_real_name and dismisses. The back button instead broadcasts
 * both flags as false and dismisses. accessToken should be set before the dialog is used, since
 * both requests send it.
 */
package com.galratro.ui2.activity.dialog;

import android.app.Activity;
import android.content.Intent;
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

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BindIDCardDialog extends BaseDialog {

    private String TAG = getClass().getSimpleName();

    private Button bindBtn;
    private EditText idCardEt;
    private EditText realNameEt;

    private String accessToken;
    private String uid;
    private boolean cancelable;

    @Override
    public void initView(View root_view, ViewGroup container) {

        LayoutInflater.from(root_view.getContext()).inflate(UIManager.getLayout(root_view.getContext(),
                "zk_res2_fragment_bind_id_card"), container, true);

        idCardEt = (EditText) root_view.findViewById(UIManager.getID(root_view.getContext(), "zk_res2_id_card"));
        realNameEt = (EditText) root_view.findViewById(UIManager.getID(root_view.getContext(), "zk_res2_read_name"));
        bindBtn = (Button) root_view.findViewById(UIManager.getID(root_view.getContext(), "zk_res2_btn_bind_id_card"));

        // Both buttons route to this class's onClick, which tells them apart by view id.
        bindBtn.setOnClickListener(this);
        // BaseDialog.initListener runs before this, so this replaces its plain dismiss.
        btn_back.setOnClickListener(this);

    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Records the value; BaseDialog.onCreateView passes false here after initView.
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(View v) {
        // Lets BaseDialog hand the click to UiUtil.onClick before the id checks below.
        super.onClick(v);
        if (v.getId() == bindBtn.getId()) {
            String idCard = idCardEt.getText().toString();
            if (TextUtils.isEmpty(idCard)) {
                UiUtil.showShortToast(v.getContext(), "请输入身份证号");
                return;
            }
            // Format validity is decided by IdentityUtil; the empty case is caught first so the
            // user gets the more specific message.
            if (!IdentityUtil.checkIDCard(idCard)) {
                UiUtil.showShortToast(v.getContext(), "请输入合法的身份证号");
                return;
            }
            String realName = realNameEt.getText().toString();
            if (TextUtils.isEmpty(realName)) {
                UiUtil.showShortToast(v.getContext(), "请输入真实姓名");
                return;
            }
            // verifyName accepts only Han characters, optionally split by a single middle dot or
            // bullet.
            if (!verifyName(realName)){
                UiUtil.showShortToast(v.getContext(), "请输入合法的姓名");
                return;
            }
            // Values are sent exactly as typed with no trimming; a trailing space in the name
            // already fails verifyName before this point.
            submit(realName,idCard);

        } else if (v.getId() == btn_back.getId()) {
            LogUtil.d(TAG, "取消实名");
            // Cancelling reports not real-name and not adult under the same action that
            // checkIdentity uses on success, so listeners of that action also learn of the cancel.
            Intent intent = new Intent("action_submit_real_name");
            intent.putExtra("isRealName", false);
            intent.putExtra("isAdult", false);
            getActivity().sendBroadcast(intent);
            dismiss();
        }

    }

    public void setAccessToken(String access_token) {
        this.accessToken = access_token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private void submit(String realname,String idcard) {

        // Starts from the shared public parameters, adds the token and both inputs, and posts the
        // map that ServiceInfo.putSign returns.
        Map<String, Object> requestData = ServiceInfo.getServerPublicParams();
        requestData.put("access_token", accessToken);
        requestData.put("realname", realname);
        requestData.put("idcard", idcard);
        Map<String,Object> params = ServiceInfo.putSign(requestData);
        HttpUtil.getInstance().postFormData("https://userapi.example/users?_action=identity_bind", params,
                new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a background thread, so the toast is posted to the UI
                // thread, and only while the fragment still has an activity.
                LogUtil.e(TAG, e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.showShortToast(getDialog().getContext(), "网络异常，请稍后重试");
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d(TAG, response.toString());
                // The body can be read only once; it is read before the status check so it can be
                // logged in every case.
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                String tips;
                if (response.code() == 200) {
                    // The raw ResponseData type is enough here because only state and msg are
                    // read.
                    ResponseData responseData = new Gson().fromJson(body,
                            new TypeToken<ResponseData>() {
                            }.getType());
                    // State 1 means the bind was accepted; the result is then confirmed by
                    // checkIdentity, and this method returns without a toast of its own.
                    if (responseData.getState() == 1) {
                        checkIdentity();
                        return;
                    } else {
                        tips = responseData.getMsg();
                    }
                } else {
                    String message = response.message();
                    LogUtil.e(TAG, "server response message : " + message);
                    // A non-200 reply shows a fixed server-error text, while the HTTP reason
                    // phrase goes only to the log.
                    tips = "服务器异常";
                }
                if (getActivity() != null) {
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final String finalTips = tips;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.showShortToast(getDialog().getContext(), finalTips);
                        }
                    });
                }
            }
        });
    }

    /**
     * 验证实名认证是否成功
     */
    private void checkIdentity() {

        // Unlike submit, the signature is computed with getSign and added under the sign key on
        // the same map that is posted.
        Map<String, Object> dataMap = ServiceInfo.getServerPublicParams();
        dataMap.put("access_token", accessToken);
        String sign = ServiceInfo.getSign(dataMap);
        dataMap.put("sign", sign);

        HttpUtil.getInstance().postFormData(
                "https://userapi.example/users?_action=identity", dataMap, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // As in submit: a toast, and the dialog stays open.
                        LogUtil.e("UnionSDK", e);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtil.showShortToast(getDialog().getContext(), "网络异常，请稍后重试");
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        LogUtil.d(TAG, response.toString());
                        String body = response.body().string();
                        LogUtil.d("response body = " + body);
                        // Only a 200 reply with state 1 broadcasts and dismisses; every other
                        // outcome is just logged, so the dialog stays open without a toast.
                        if (response.code() == 200) {
                            // Parsed with the IdentityResult type argument so getData yields the
                            // real-name and adult flags.
                            ResponseData<IdentityResult> responseData = new Gson().fromJson(body,
                                    new TypeToken<ResponseData<IdentityResult>>() {
                                    }.getType());
                            if (responseData.getState() == 1) {
                                // The activity is read once and captured, so the broadcast and the
                                // posted toast use the same instance.
                                final Activity activity = getActivity();
                                // Nothing is left to tell once the user has left.
                                if (activity == null) {
                                    return;
                                }
                                IdentityResult data = responseData.getData();
                                LogUtil.d(TAG, "实名成功，是否成年人：" + data.isAdult());
                                //发送实名结果广播
                                Intent intent = new Intent("action_submit_real_name");
                                intent.putExtra("isRealName", data.isRealName());
                                intent.putExtra("isAdult", data.isAdult());
                                // The broadcast is sent from the callback thread; only the toast
                                // and dismiss are posted to the UI thread.
                                activity.sendBroadcast(intent);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtil.showShortToast(activity, "绑定成功");
                                        dismiss();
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
     * 验证姓名格式是否正确
     */


    private boolean verifyName(String name) {
        //验证标准汉字的正则表达式
        String chineseRegex = "^[\\u4e00-\\u9fa5]+$";
        //验证少数民族姓名的正则表达式
        String minorityRegex = "^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$";
        //判断短点“·•”，是否有短点说明含有少数民族名字
        if (name.contains("·") || name.contains("•")) {

            // A name containing a dot must be Han characters, exactly one middle dot or bullet,
            // then Han characters again; two characters, a dot and two characters match, but a
            // leading dot or two dots do not.
            Pattern minorityPattern = Pattern.compile(minorityRegex);
            Matcher minorityMatch = minorityPattern.matcher(name);
            return minorityMatch.matches();
        } else {
            // With no dot, every character must lie between U+4E00 and U+9FA5, so any Latin
            // letter, digit or space makes the name fail.
            Pattern chinesePattern = Pattern.compile(chineseRegex);
            Matcher chineseMatch = chinesePattern.matcher(name);
            return chineseMatch.matches();
        }
    }
}
