/*
 * Submits a real name and ID card number for the current user. Confirm runs three checks in order:
 * name not empty, ID not empty, and ID format through ValidatorUtil.isIDCard. The first check that
 * fails shows a toast; if all pass, AccountManager.identityBind is called with the token and user
 * id from UserManager. Success notifies the RealNameListener given to the constructor. The close
 * button instead reports a cancel through the shared identity callback in CommonCallbacks, if one
 * is registered.
 */
package com.galratro.core.floatview.dialog.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galratro.core.common.CommonCallbacks;
import com.galratro.core.floatview.common.FloatBaseDialog;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.listeners.RealNameListener;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.ScreenUtils;
import com.galratro.core.utils.UiUtil;
import com.galratro.core.utils.ValidatorUtil;

/**
 * 实名认证
 */
public class RealNameDialog extends FloatBaseDialog implements View.OnClickListener{

    /**
     * Null until the first confirm click, which creates a new instance each time.
     */
    private AccountManager mAccountManager;
    private ImageView iv_close;
    private EditText et_name;
    private EditText et_id;
    private Button btn_confirm;

    /**
     * Hold the last submitted values, read on each confirm.
     */
    private String id_card = "";
    private String real_name = "";

    private RealNameListener realNameListener;

    /**
     * Tapping outside does not dismiss, which leaves the close button as the way to close that
     * reports the cancel.
     */
    public RealNameDialog(Context context,RealNameListener realNameListener) {
        super(context);
        setCanceledOnTouchOutside(false);
        this.realNameListener = realNameListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(mContext, "zk_dialog_float_real_name"));
        initView();
    }

    private void initView() {

        iv_close = (ImageView) findViewById(UIManager.getID(mContext, "zk_dialog_float_real_name_iv_close"));
        et_name = (EditText) findViewById(UIManager.getID(mContext, "zk_dialog_float_real_name_et_name"));
        et_id = (EditText) findViewById(UIManager.getID(mContext, "zk_dialog_float_real_name_et_id"));
        btn_confirm = (Button) findViewById(UIManager.getID(mContext, "zk_dialog_float_real_name_btn_confirm"));

        iv_close.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_close) {
            // The shared callback is optional; the null check lets the dialog close even when none
            // is registered. The cancel is reported before dismiss.
            if (CommonCallbacks.getInstance().getIdentityCallBack() != null) {
                CommonCallbacks.getInstance().getIdentityCallBack().onFailure("实名认证取消");
            }
            dismiss();
        } else if (v == btn_confirm) {
            mAccountManager = new AccountManager();
            rnCertification();
        }
    }

    public void rnCertification() {
        real_name = et_name.getText().toString();
        id_card = et_id.getText().toString();
        // TextUtils.isEmpty treats null and "" alike, so whitespace-only input passes this check.
        if (TextUtils.isEmpty(real_name)) {
            UiUtil.showShortToast(mContext, "姓名不能为空");
        } else if (TextUtils.isEmpty(id_card)) {
            UiUtil.showShortToast(mContext, "身份证不能为空");
        } else if (!ValidatorUtil.isIDCard(id_card)) {
            UiUtil.showShortToast(mContext, "身份证格式不正确");
        } else {

            // Token and user id are read at submit time; the button stays enabled, so each tap
            // that passes the checks sends its own request.
            mAccountManager.identityBind(UserManager.getInstance().getUserInfo().getAccess_token(),
                    real_name,id_card, UserManager.getInstance().getUserInfo().getUnion_user_id(), new UnionCallBack() {
                @Override
                public void onSuccess(Object result) {
                    UiUtil.showShortToastOnUiThread(mContext, "认证成功");
                    // Called directly from the callback, unlike the toast, which goes through the
                    // UI-thread helper; the dialog is not dismissed here.
                    realNameListener.onSuccess();
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showLongToastOnUiThread(mContext, msg);
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        // Width is 80% of the shorter real side; height wraps the content.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (getMin(ScreenUtils.getRealWidth(mContext), ScreenUtils.getRealHeight(mContext)) * 0.8);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
    }
}
