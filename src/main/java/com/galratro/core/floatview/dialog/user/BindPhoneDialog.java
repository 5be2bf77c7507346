/*
 * Binds a phone number to the signed-in account in two steps. First, the code link asks the server
 * to send an SMS code to the typed number. Then the confirm button sends the number and the code
 * to bind them. A 60-second countdown on the code link blocks repeat requests: it starts before
 * the request goes out and is cancelled if the request fails or the dialog stops. The flag set by
 * a code request gates the bind step, and on a successful bind the caller's listener receives the
 * bound number.
 */
package com.galratro.core.floatview.dialog.user;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.floatview.common.FloatBaseDialog;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.listeners.BindPhoneListener;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.ScreenUtils;
import com.galratro.core.utils.UiUtil;

public class BindPhoneDialog extends FloatBaseDialog implements View.OnClickListener{
    /**
     * Created in onCreate, so a code request always finds an instance; each confirm click replaces
     * it with a new one before binding.
     */
    private AccountManager mAccountManager;
    private ImageView iv_close;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_code;
    private Button btn_confirm;
    private BindPhoneListener bindPhoneListener;
    private String phone = "";
    private String code = "";
    /**
     * Set only after the number passes validation, before the server replies; nothing in this
     * class clears it.
     */
    private boolean isVerifyCodeBtnClick = false; //是否点击了获取验证码

    /**
     * Tapping outside does not dismiss; the listener is called only after the server accepts the
     * bind.
     */
    public BindPhoneDialog(Context context, BindPhoneListener bindPhoneListener) {
        super(context);
        setCanceledOnTouchOutside(false);
        this.bindPhoneListener = bindPhoneListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(mContext, "zk_dialog_float_bind_phone"));
        initView();
        // Created after initView but before any click can arrive, so requestVerifyCode never sees
        // it unset.
        mAccountManager = new AccountManager();
    }

    private void initView() {

        iv_close = (ImageView) findViewById(UIManager.getID(mContext, "zk_dialog_float_bind_phone_iv_close"));
        et_phone = (EditText) findViewById(UIManager.getID(mContext, "zk_dialog_float_bind_phone_et_phone"));
        et_code = (EditText) findViewById(UIManager.getID(mContext, "zk_dialog_float_bind_phone_et_code"));
        tv_code = (TextView) findViewById(UIManager.getID(mContext, "zk_dialog_float_bind_phone_tv_code"));
        btn_confirm = (Button) findViewById(UIManager.getID(mContext, "zk_dialog_float_bind_phone_btn_confirm"));

        iv_close.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_close) {
            dismiss();
        } else if (v == tv_code) {
            requestVerifyCode();
        } else if (v == btn_confirm) {
            mAccountManager = new AccountManager();
            bindPhone();
        }
    }

    /**
     * 60s验证码倒计时
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 59,990 ms left reads as 59.
            tv_code.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // Re-enables the link that requestVerifyCode disabled, so the user can ask for a new
            // code.
            tv_code.setClickable(true);
            tv_code.setText("重新发送");
        }
    };

    /**
     * 取消60s的计时，重置状态
     */
    private void resetGetSMSCode() {
        // Used when the request fails, so the user need not wait out the full 60 seconds before
        // retrying.
        countDownTimer.cancel();
        tv_code.setClickable(true);
        tv_code.setText("重新发送");
    }


    private void requestVerifyCode() {
        // Empty input gets its own message here; every other format check is left to
        // UiUtil.validateTel.
        String tel = et_phone.getText().toString();
        if (tel.isEmpty()) {
            UiUtil.showShortToast(mContext, "手机号不能为空");
        } else if (UiUtil.validateTel(mContext, tel)) {
            // The link is disabled and the countdown started before the request is sent, so a
            // second tap during the call cannot send another request.
            tv_code.setClickable(false);
            countDownTimer.start();
            isVerifyCodeBtnClick = true;
            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(tel);
            userInfo.setUnionEvent("phone_bind");//手机绑定接口，传phone_bind
            mAccountManager.requestVerifyCode(userInfo, new UnionCallBack() {
                @Override
                public void onSuccess(Object result) {

                }

                @Override
                public void onFailure(String msg) {
                    // The failure is handled as if it arrives off the main thread: the view reset
                    // is posted to the UI thread, and the message uses the UI-thread toast helper.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetGetSMSCode();
                        }
                    });

                    UiUtil.showShortToastOnUiThread(mContext, msg);
                }
            });

        }
    }

    public void bindPhone() {
        // phone is read again inside onSuccess to report the bound number to the listener.
        phone = et_phone.getText().toString();
        code = et_code.getText().toString();
        // This message shows only when both fields are empty; a single empty field falls through
        // to the validators below.
        if (phone.isEmpty() && code.isEmpty()) {
            UiUtil.showShortToast(mContext, "请输入手机号");
        } else if (!isVerifyCodeBtnClick) {
            UiUtil.showShortToast(mContext, "请先获取验证码");
        } else if (UiUtil.validateTel(mContext, phone)
                && UiUtil.validateSmsCode(mContext, code)) {
            UserInfo userInfo = new UserInfo();
            // The account name comes from the local UserDao under the key "cur", while the token
            // and user id come from the in-memory user held by UserManager.
            userInfo.setUserAccount(UserDao.getInstance(mContext).findPassword("cur"));
            userInfo.setTelNum(phone);
            userInfo.setVerifyCode(code);
            userInfo.setToken(UserManager.getInstance().getUserInfo().getAccess_token());
            userInfo.setUid(UserManager.getInstance().getUserInfo().getUnion_user_id());
            mAccountManager.bindTel(userInfo, new UnionCallBack() {
                @Override
                public void onSuccess(Object result) {
                    UiUtil.showShortToastOnUiThread(mContext, "绑定手机号码成功");
                    // This callback does not dismiss the dialog.
                    bindPhoneListener.onSuccess(phone);
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showLongToastOnUiThread(mContext, msg);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown ends with the dialog.
        countDownTimer.cancel();
    }

    @Override
    public void show() {
        super.show();
        // Width is 80% of the shorter real screen side, so it fits in either orientation; for a
        // 1080x2340 screen that is 864 px. Height wraps the content.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (getMin(ScreenUtils.getRealWidth(mContext), ScreenUtils.getRealHeight(mContext)) * 0.8);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
    }
}
