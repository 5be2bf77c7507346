/*
 * Binds a phone number to the current account through a verification code, and stores whether the
 * user wants to keep being reminded. Requesting a code validates the number, locks the code button
 * behind a 60-second countdown and marks that a code was requested. Binding validates the number
 * again, requires that mark and a non-empty code, then passes a UserInfo to
 * AccountManager.bindTel. The callbacks show their results as toasts, and a successful bind
 * dismisses the dialog. accessToken and uid are supplied from outside and sent with the bind.
 */
package com.galratro.ui2.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;

public class BindPhoneDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private EditText phoneEtx;
    private EditText verifyCodeEtx;
    private Button bindPhoneBtn;
    private Button getVerificationCodeBtn;
    private CheckBox mChkNextRemind;

    private String accessToken;
    private String uid;

    /**
     * Set when a code request is sent and not cleared if that request fails; bindPhone refuses to
     * bind until it is set.
     */
    private boolean isVerifyCodeBtnClick = false;

    /**
     * The root view's context, captured in initView and used for toasts, preferences and UserDao;
     * it stays null until initView runs.
     */
    private Context mContext;

    private AccountManager mAccountManager;

    @Override
    public void initView(View root_view, ViewGroup container) {
        mContext = root_view.getContext();
        LayoutInflater.from(mContext).inflate(UIManager.getLayout(mContext,
                "zk_res2_fragment_bind_phone"), container, true);

        phoneEtx = (EditText) root_view.findViewById(UIManager.getID(mContext, "zk_res2_etx_phone"));
        verifyCodeEtx = (EditText) root_view.findViewById(UIManager.getID(mContext, "zk_res2_etx_verify_code"));
        bindPhoneBtn = (Button) root_view.findViewById(UIManager.getID(mContext, "zk_res2_btn_bind_phone"));
        getVerificationCodeBtn = (Button) root_view.findViewById(UIManager.getID(mContext,
                "zk_res2_btn_get_verify_code"));
        mChkNextRemind = (CheckBox) root_view.findViewById(UIManager.getID(mContext, "zk_res2_chk_next_remind"));

        mAccountManager = new AccountManager();
        bindPhoneBtn.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
        mChkNextRemind.setOnCheckedChangeListener(this);
    }

    public void setAccessToken(String access_token) {
        this.accessToken = access_token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle writes the checked state straight to preferences under is_remind_bind_phone.
        PreferenceUtil.putBoolean(mContext, "is_remind_bind_phone", isChecked);
    }

    @Override
    public void onClick(View v) {
        // BaseDialog's handler runs for each click before the id dispatch below.
        super.onClick(v);
        int id = v.getId();
        if (id == bindPhoneBtn.getId()) {
            bindPhone();
        } else if (id == getVerificationCodeBtn.getId()) {
            requestVerifyCode();
        }
    }

    private void bindPhone() {
        String phone = phoneEtx.getText().toString();
        String verifyCode = verifyCodeEtx.getText().toString();
        // Checks run in order and only the first failing one shows a toast; the code must have
        // been requested in this dialog before its text is looked at.
        if (phone.isEmpty()) {
            UiUtil.showShortToast(mContext, "请输入手机号～");
        } else if (!ValidatorUtil.validatePhoneNum(phone)) {
            UiUtil.showShortToast(mContext, "手机号码不正确～");
        } else if (!isVerifyCodeBtnClick) {
            UiUtil.showShortToast(mContext, "请先获取验证码～");
        } else if (TextUtils.isEmpty(verifyCode)) {
            UiUtil.showShortToast(mContext, "请输入验证码～");
        } else {
            UserInfo userInfo = new UserInfo();
            // The account is the value UserDao.findPassword returns for "cur".
            userInfo.setUserAccount(UserDao.getInstance(mContext).findPassword("cur"));
            userInfo.setTelNum(phone);
            userInfo.setVerifyCode(verifyCode);
            userInfo.setToken(accessToken);
            userInfo.setUid(uid);
            mAccountManager.bindTel(userInfo, new UnionCallBack() {
                @Override
                public void onSuccess(Object msg) {
                    UiUtil.showShortToastOnUiThread(mContext,
                            "绑定手机号码成功");
                    dismiss();
                }

                @Override
                public void onFailure(String errorMessage) {
                    UiUtil.showShortToastOnUiThread(mContext, errorMessage);
                }
            });
        }
    }

    private void requestVerifyCode() {
        String phone = phoneEtx.getText().toString();
        // 验证手机格式是否正确
        if (!ValidatorUtil.validatePhoneNum(phone)) {
            UiUtil.showShortToast(mContext, "手机号码不正确～");
        } else {
            // The button is locked and the countdown started before the request goes out, so
            // repeat taps cannot send another request until the timer ends or the request fails.
            getVerificationCodeBtn.setClickable(false);
            countDownTimer.start(); // 验证码获取计时器开始
            isVerifyCodeBtnClick = true;

            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(phone);
            userInfo.setUnionEvent("phone_bind");
            mAccountManager.requestVerifyCode(userInfo, new UnionCallBack() {

                @Override
                public void onSuccess(Object msg) {

                }

                @Override
                public void onFailure(String errorMessage) {
                    // On failure the error is shown and the countdown is cut short, unlocking the
                    // button so the user can ask again at once.
                    UiUtil.showShortToastOnUiThread(getActivity(), errorMessage);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countDownTimer.cancel(); // 验证码获取计时器取消
                            getVerificationCodeBtn.setClickable(true);
                            getVerificationCodeBtn.setText("重新发送");
                        }
                    });
                }
            });
        }
    }

    /**
     * 验证码获取 计时器
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left, truncated by integer division: 45,500 ms left shows
            // 45.
            getVerificationCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        public void onFinish() {
            // After the full 60 seconds the button is unlocked and relabelled for resending.
            getVerificationCodeBtn.setClickable(true);
            getVerificationCodeBtn.setText("重新发送");
        }
    };

    @Override
    public void onDestroyView() {
        // The countdown ends with the dialog.
        countDownTimer.cancel();
        super.onDestroyView();
    }
}
