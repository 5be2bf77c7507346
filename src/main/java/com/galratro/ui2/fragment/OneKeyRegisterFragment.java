/*
 * Fills in an account and password from AccountManager.getRegisterInfo as soon as the view is set
 * up, then lets the user register them once the agreement box is ticked. A successful register
 * saves the credentials through the host's saveAccountToCamera and reports the registration to
 * JrttUtil and GDTUtil. It then requests an authorize code, whose result goes to the callback
 * supplied by the host FragmentContainerActivity. The host must be a FragmentContainerActivity
 * because initVariable and saveAccountToCamera both cast to it. Links open the agreement and
 * service pages in a common container, and a check box toggles password visibility.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.invoke.InvokeUi;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.utils.GDTUtil;
import com.galratro.core.utils.JrttUtil;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.ui.base.BaseFragment;
import com.galratro.ui2.activity.FragmentContainerActivity;

/**
 * 一键注册
 */
public class OneKeyRegisterFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText accountEtx;
    private EditText passwordEtx;
    private CheckBox agreementChk;
    private CheckBox passwordChk;
    private TextView agreementTv;
    private Button registerBtn;
    private AccountManager mAccountManager;
    private View view;
    private Context mContext;
    private ImageView ivService;
    /**
     * Taken from the host activity in initVariable; it receives the authorize-code result after a
     * successful registration.
     */
    private UnionCallBack<AuthorizeResult> unionCallBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_res2_fragment_one_key_register"), container, false);
        return view;
    }

    /**
     * 声明变量，初始化
     */
    @Override
    protected void initVariable() {
        accountEtx = view.findViewById(UIManager.getID(mContext, "zk_res2_tx_one_key_register_account"));
        passwordEtx = view.findViewById(UIManager.getID(mContext, "zk_res2_etx_one_key_register_pwd"));
        agreementChk = view.findViewById(UIManager.getID(mContext, "zk_res2_chk_agreement"));
        agreementTv = view.findViewById(UIManager.getID(mContext, "zk_res2_tv_protocol"));
        registerBtn = view.findViewById(UIManager.getID(mContext, "zk_res2_btn_at_once_register"));
        passwordChk = view.findViewById(UIManager.getID(mContext, "zk_res2_chk_password"));
        ivService = view.findViewById(UIManager.getID(mContext, "zk_res2_iv_service"));
        mAccountManager = new AccountManager();
        // Throws ClassCastException if the host is any other activity type.
        unionCallBack = ((FragmentContainerActivity) getActivity()).getUnionCallBack();
    }

    /**
     * 初始化控件布局
     */
    @Override
    protected void initView() {
        // Starts the register-info request as soon as the view is set up, so the fields are
        // prefilled without any user action.
        getRegisterInfo();
    }

    /**
     * 为控件添加事件监听
     */
    @Override
    protected void initListener() {
        registerBtn.setOnClickListener(this);
        passwordChk.setOnCheckedChangeListener(this);
        agreementTv.setOnClickListener(this);
        ivService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == registerBtn.getId()) {
            register();

        } else if (id == agreementTv.getId()) {
            // 注册协议页
            InvokeUi.invokeFragmentCommonContainer(mContext, FragmentContainerActivity.TYPE_AGREEMENT);
        } else if (id == ivService.getId()) {
            // 客服中心页
            InvokeUi.invokeFragmentCommonContainer(getActivity(), FragmentContainerActivity.TYPE_SERVICE);

        }
    }

    /**
     * 获取快速注册信息
     */
    private void getRegisterInfo() {
        UiUtil.showProgressDialog(mContext);
        mAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public void onSuccess(final UserInfo userInfo) {

                // The progress dialog is closed directly in the callback, while the field updates
                // are posted to the main thread through the activity.
                UiUtil.hideProgressDialog(mContext);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        accountEtx.setText(userInfo.getUserAccount());
                        passwordEtx.setText(userInfo.getPassword());
                        // Puts the cursor after the last password character.
                        passwordEtx.setSelection(userInfo.getPassword().length());
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                UiUtil.hideProgressDialog(mContext);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.showShortToast(mContext, msg);
                    }
                });
            }
        });
    }

    /**
     * 注册账号
     */
    private void register() {

        // Nothing is sent unless the agreement box is checked. UiUtil.validateInput must then
        // accept both fields before the progress dialog shows and the request starts.
        if (agreementChk.isChecked()) {
            final String account = accountEtx.getText().toString();
            final String password = passwordEtx.getText().toString();
            if (UiUtil.validateInput(getActivity(), account, password)) {

                final UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(account);
                userInfo.setPassword(password);
                UiUtil.showProgressDialog(mContext);
                mAccountManager.register(userInfo, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        UiUtil.hideProgressDialog(mContext);
                        // After a successful register, the credentials image is saved first and
                        // "account" is reported to JrttUtil and GDTUtil. Then an authorize code is
                        // requested with the same UserInfo and mode 1, and its result goes to
                        // unionCallBack rather than to this fragment.
                        saveAccountToCamera(account);

                        //用来上报激活数据 （注册）
                        JrttUtil.setRegister("account");
                        GDTUtil.setRegister("account");

                        mAccountManager.getAuthorizeCode(mContext,
                                userInfo, 1, unionCallBack);
                    }

                    @Override
                    public void onFailure(String msg) {
                        UiUtil.hideProgressDialog(mContext);
                        // A failed register shows the server message through
                        // showShortToastOnUiThread and leaves the form as it is.
                        UiUtil.showShortToastOnUiThread(mContext, msg);
                    }
                });
            }
        } else {
            UiUtil.showShortToast(mContext, "必须同意用户协议哦～");
        }
    }

    private void saveAccountToCamera(final String account) {
        // The worker thread only posts a Runnable back to the main thread, so the save itself runs
        // on the main thread. The toast appears only when the host's saveAccountToCamera returns
        // true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //更新界面，需要在主线程中进行
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //保存之后给出用户提示
                        if (((FragmentContainerActivity) mContext).saveAccountToCamera(account)) {
                            UiUtil.showShortToast(mContext, "账号密码已截图保存至相册");
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtil.d("buttonView.getId() = " + buttonView.getId() + isChecked);
        // Only the password check box is handled; its new checked state is passed to
        // UiUtil.setPasswordVisibility along with the password field.
        if (buttonView.getId() == passwordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, passwordEtx);
        }
    }
}
