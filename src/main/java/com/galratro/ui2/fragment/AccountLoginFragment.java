/*
 * Runs the account-and-password login page inside FragmentContainerActivity. initVariable and
 * initListener look up children in the view inflated by onCreateView and resolve ids with the
 * context saved in onAttach, so they must run after both. Login checks the input with UiUtil,
 * sends it through AccountManager.getAuthorizeCode and passes both outcomes unchanged to the host
 * activity's callback. One fixed account/password pair shows a debug info dialog instead of
 * logging in. The other links open the forget-password, register and service pages through
 * InvokeUi.
 */
package com.galratro.ui2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sdk.invoke.InvokeUi;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.DeviceInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.ui.base.BaseFragment;
import com.galratro.ui2.activity.FragmentContainerActivity;

public class AccountLoginFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Holds the text last read from the fields by showApkInfo or login, or the value given to
     * setAccount.
     */
    private String account;
    private String password;
    private EditText accountEtx;
    private EditText passwordEtx;
    private Button loginBtn;
    private CheckBox passwordChk;
    private LinearLayout llForgetPassword;
    private LinearLayout llAccountRegister;
    private ImageView ivService;
    /**
     * Saved in onAttach and used to resolve every layout and view id by name through UIManager.
     */
    private Context mContext;
    private AccountManager mAccountManager;
    /**
     * Taken from the host activity; the cast in initVariable requires the host to be a
     * FragmentContainerActivity.
     */
    private UnionCallBack<AuthorizeResult> mUnionCallBack;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container adds the returned view itself, so it is not attached here; it is kept in a
        // field because initVariable looks up children through it.
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_res2_fragment_account_login"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {
        accountEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zk_res2_etx_account"));
        passwordEtx = (EditText) view.findViewById(UIManager.getID(mContext, "zk_res2_etx_pwd"));
        loginBtn = (Button) view.findViewById(UIManager.getID(mContext, "zk_res2_btn_login"));
        passwordChk = (CheckBox) view.findViewById(UIManager.getID(mContext, "zk_res2_chk_password"));
        llForgetPassword = (LinearLayout) view.findViewById(UIManager.getID(mContext, "zk_res2_ll_forget_pwd"));
        llAccountRegister = (LinearLayout) view.findViewById(UIManager.getID(mContext, "zk_res2_ll_account_register"));
        ivService = (ImageView) view.findViewById(UIManager.getID(mContext, "zk_res2_iv_service"));
        mAccountManager = new AccountManager();
        mUnionCallBack = ((FragmentContainerActivity) getActivity()).getUnionCallBack();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        loginBtn.setOnClickListener(this);
        llForgetPassword.setOnClickListener(this);
        llAccountRegister.setOnClickListener(this);
        passwordChk.setOnCheckedChangeListener(this);
        ivService.setOnClickListener(this);
        // Touching the account field turns touch focus back on, undoing the lock that setAccount
        // applies; returning false leaves normal EditText touch handling in place.
        accountEtx.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                accountEtx.setFocusableInTouchMode(true);
                return false;
            }
        });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked box shows the password text and an unchecked one hides it, through UiUtil.
        if (buttonView.getId() == passwordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, passwordEtx);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == loginBtn.getId()) {
            // The debug check runs first, and login runs only when it returns false.
            if (!showApkInfo()) login();
        } else if (id == llForgetPassword.getId()) {
            InvokeUi.invokeFragmentCommonContainer(getActivity(), FragmentContainerActivity.TYPE_FORGET_PASSWORD);
        } else if (id == llAccountRegister.getId()) {
            InvokeUi.invokeFragmentCommonContainer(getActivity(), FragmentContainerActivity.TYPE_ACCOUNT_REGISTER,
                    FragmentContainerActivity.TYPE_ACCOUNT_REGISTER);
        } else if (id == ivService.getId()) {
            InvokeUi.invokeFragmentCommonContainer(getActivity(), FragmentContainerActivity.TYPE_SERVICE);
        }
    }

    /**
     * Returns true and shows the dialog only when both fields equal the fixed literal; any other
     * input returns false, leaving the field text stored in account and password.
     */
    private boolean showApkInfo() {
        account = accountEtx.getText().toString();
        password = passwordEtx.getText().toString();
        //在SDK集成测试的时候，可以输入参数去查看SDK版本信息。
        if (account.equals("######") && password.equals("######")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message lists the app id, SDK version, app version code, system version and IMEI
            // from SdkInfo and DeviceInfo.
            builder.setMessage("AppId = " + SdkInfo.getInstance().getAppId() + "\nSdkVersion = "
                    + SdkInfo.getInstance().getSdkVersion() + "\napplication_version = " + DeviceInfo.getInstance().getVersionCode()
                    + "\nSystemVersion = " + DeviceInfo.getInstance().getSystemVersion() + "\nIMEI = " + DeviceInfo.getInstance().getIMEI());
            builder.setTitle("Debug info");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads both fields again; nothing is sent when UiUtil.validateInput returns false.
     */
    private void login() {
        account = accountEtx.getText().toString();
        password = passwordEtx.getText().toString() ;
        if (UiUtil.validateInput(getActivity(), account, password)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserAccount(account);
            userInfo.setPassword(password);
            UiUtil.showProgressDialog(getActivity());
            // Uses the same call and mode 1 as the login dialog; both results go unchanged to the
            // host's callback, and nothing else in this fragment reacts to them.
            mAccountManager.getAuthorizeCode(getActivity(), userInfo, 1, new UnionCallBack<AuthorizeResult>() {
                @Override
                public void onSuccess(AuthorizeResult authorizeResult) {
                    mUnionCallBack.onSuccess(authorizeResult);
                }

                @Override
                public void onFailure(String errorMessage) {
                    mUnionCallBack.onFailure(errorMessage);
                }
            });
        }
    }

    //设置账号
    public void setAccount(String account) {
        this.account = account;
        // Before initVariable has bound the fields, only the string is stored. Once they are
        // bound, the account field is filled and locked against touch focus, and focus moves to
        // the password field.
        if (null != accountEtx) {
            accountEtx.setText(account);
            accountEtx.setFocusableInTouchMode(false);
            passwordEtx.setFocusable(true);
            passwordEtx.setFocusableInTouchMode(true);
            passwordEtx.requestFocus();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only logged; no request code or result code is acted on.
        LogUtil.d(requestCode+"-----"+ resultCode+"-----"+data);
    }
}
