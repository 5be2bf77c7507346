/*
 * Registers a new account and then logs it straight in. register requires the agreement box to be
 * checked and UiUtil.validateInput to pass before calling AccountManager.register. On success it
 * calls setRegister("account") on JrttUtil and GDTUtil and requests an authorize code with the
 * same UserInfo, which is handled by loginResponseUnionCallBack. That callback forwards to
 * CoreSDK's shared authorize callback and, on success, ends the host activity with RESULT_OK.
 * Tapping the agreement text opens the agreement page.
 */
package com.galratro.ui2.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.invoke.InvokeUi;
import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.utils.GDTUtil;
import com.galratro.core.utils.JrttUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.ui.base.BaseFragment;
import com.galratro.ui2.activity.FragmentContainerActivity;

public class AccountRegisterFragment extends BaseFragment implements View.OnClickListener {
    private EditText accountEtx;
    private EditText passwordEtx;
    private CheckBox agreementChk;
    private TextView agreementTv;
    private Button registerBtn;
    /**
     * Saved in onAttach; it resolves layouts and ids by name and serves as the context for toasts,
     * progress hiding and the follow-up login.
     */
    private Context mContext;
    private View view;
    private AccountManager mAccountManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the field lets initVariable look up
        // children after creation.
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_res2_fragment_account_register"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {
        accountEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zk_res2_etx_account"));
        passwordEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zk_res2_etx_pwd"));
        agreementChk = (CheckBox) view.findViewById(UIManager.getID(mContext, "zk_res2_chk_agreement"));
        agreementTv = (TextView) view.findViewById(UIManager.getID(mContext, "zk_res2_tv_protocol"));
        registerBtn = (Button) view.findViewById(UIManager.getID(mContext, "zk_res2_btn_reg"));
        mAccountManager = new AccountManager();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        registerBtn.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == registerBtn.getId()) {
            register();
        } else if (id == agreementTv.getId()) {
            // Opens the agreement page with the stored context instead of getActivity.
            InvokeUi.invokeFragmentCommonContainer(mContext, FragmentContainerActivity.TYPE_AGREEMENT);
        }
    }

    private void register() {
        // If the agreement box is unchecked, only a toast is shown and the fields are not read.
        if (agreementChk.isChecked()) {
            //注册成功后再进行登录
            String account = accountEtx.getText().toString();
            String password = passwordEtx.getText().toString() ;
            if (UiUtil.validateInput(getActivity(), account, password)) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(account);
                userInfo.setPassword(password);
                UiUtil.showProgressDialog(getActivity());
                // Uses a raw UnionCallBack; responseData is not read, and only success or failure
                // matters.
                mAccountManager.register(userInfo, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object responseData) {
                        // The progress dialog is hidden before the follow-up login, which does not
                        // show it again.
                        UiUtil.hideProgressDialog(mContext);
                        JrttUtil.setRegister("account");
                        GDTUtil.setRegister("account");
                        // Logs in with the same UserInfo just registered, so the new account and
                        // password are used as entered.
                        mAccountManager.getAuthorizeCode(mContext, userInfo,  1, loginResponseUnionCallBack);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        UiUtil.hideProgressDialog(mContext);
                        // The error text is shown with the UI-thread toast variant, unlike the
                        // plain toast in the agreement check.
                        UiUtil.showShortToastOnUiThread(mContext, errorMessage);
                    }
                });
            }
        } else {
            UiUtil.showShortToast(mContext, "必须同意用户协议哦～");
        }
    }

    //用户注册后即登录
    private UnionCallBack<AuthorizeResult> loginResponseUnionCallBack = new UnionCallBack<AuthorizeResult>() {
        @Override
        public void onSuccess(AuthorizeResult authorizeResult) {
            // The shared CoreSDK callback is notified before the page is closed.
            CoreSDK.sGetAuthorizeCodeInnerCallback.onSuccess(authorizeResult);
            final Activity activity = getActivity();
            // setResult and finish are posted to the UI thread, so they do not depend on which
            // thread delivers the callback. A page already left has nothing to close.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                });
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // On login failure the register page stays open, even though the account has already
            // been created by this point.
            CoreSDK.sGetAuthorizeCodeInnerCallback.onFailure(errorMessage);
        }
    };
}
