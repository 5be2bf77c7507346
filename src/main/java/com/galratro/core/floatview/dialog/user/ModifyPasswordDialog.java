/*
 * Changes the account password from a float dialog. On confirm, the old password, the new one and
 * its repeat each go through UiUtil.validatePassword, and the two new entries must match exactly.
 * Then AccountManager.resetPassword is called with the float user's name, both passwords and the
 * current token and user id. On success, the password stored in UserDao under that user name is
 * updated to the new one; on failure, only the server's message is shown.
 */
package com.galratro.core.floatview.dialog.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.floatview.FloatManager;
import com.galratro.core.floatview.common.FloatBaseDialog;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.ScreenUtils;
import com.galratro.core.utils.UiUtil;

public class ModifyPasswordDialog extends FloatBaseDialog implements View.OnClickListener{

    /**
     * Null until the first confirm click, which creates a new instance each time.
     */
    private AccountManager mAccountManager;
    private ImageView iv_close;
    private EditText et_pwd_old;
    private EditText et_pwd_new;
    private EditText et_pwd_new_confirm;
    private Button btn_confirm;
    /**
     * Last values read from the inputs; pwd_new is read again inside the success callback when
     * saving to UserDao.
     */
    private String pwd_old = "";
    private String pwd_new = "";
    private String pwd_new_confirm = "";

    public ModifyPasswordDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(mContext, "zk_dialog_float_modify_password"));
        initView();
    }

    private void initView() {

        iv_close = (ImageView) findViewById(UIManager.getID(mContext, "zk_dialog_float_modify_password_iv_close"));
        et_pwd_old = (EditText) findViewById(UIManager.getID(mContext, "zk_dialog_float_modify_password_et_pwd_old"));
        et_pwd_new = (EditText) findViewById(UIManager.getID(mContext, "zk_dialog_float_modify_password_et_pwd_new"));
        et_pwd_new_confirm = (EditText) findViewById(UIManager.getID(mContext, "zk_dialog_float_modify_password_et_pwd_new_confirm"));
        btn_confirm = (Button) findViewById(UIManager.getID(mContext, "zk_dialog_float_modify_password_btn_confirm"));

        iv_close.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_close) {
            dismiss();
        } else if (v == btn_confirm) {
            // Must come before modifyPassword, which is public but uses mAccountManager without
            // creating one.
            mAccountManager = new AccountManager();
            modifyPassword();
        }
    }

    public void modifyPassword() {
        pwd_old = et_pwd_old.getText().toString();
        pwd_new = et_pwd_new.getText().toString();
        pwd_new_confirm = et_pwd_new_confirm.getText().toString();
        // Evaluation short-circuits, so it stops at the first entry that fails validation.
        if (UiUtil.validatePassword(mContext, pwd_old)
                && UiUtil.validatePassword(mContext, pwd_new)
                && UiUtil.validatePassword( mContext, pwd_new_confirm))
        {
            // The comparison is exact and case-sensitive, and it runs only after all three entries
            // pass the format check.
            if (!pwd_new.equals(pwd_new_confirm)) {
                UiUtil.showShortToast(mContext, "输入的两次密码不一致");
            } else {
                UserInfo userInfo = new UserInfo();
                // The float info's user name is sent as the account and also keys the local
                // password update on success.
                String userName = FloatManager.getInstance().getFloatInfo().getUserName();
                userInfo.setUserAccount(userName);
                userInfo.setPassword(pwd_old);
                userInfo.setNewPassword(pwd_new);
                userInfo.setToken(UserManager.getInstance().getUserInfo().getAccess_token());
                userInfo.setUid(UserManager.getInstance().getUserInfo().getUnion_user_id());
                mAccountManager.resetPassword(userInfo, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        UiUtil.showShortToastOnUiThread(mContext, "修改密码成功");
                        // Runs only after the server accepts the change, so the stored password
                        // changes only when the server's did; the dialog stays open.
                        UserDao.getInstance(mContext).update(userName, pwd_new);
                    }
                    @Override
                    public void onFailure(String msg) {
                        UiUtil.showShortToastOnUiThread(mContext, msg);
                    }
                });
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Width is 84% of the shorter real side, so 1080 px gives 907 px after truncation; height
        // wraps the content.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (getMin(ScreenUtils.getRealWidth(mContext), ScreenUtils.getRealHeight(mContext)) * 0.84);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
    }
}
