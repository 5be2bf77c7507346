/*
 * Sends a new user name and password, with the current user's access token, to
 * AccountManager.becomeAFullMember. A click validates the input and checks that both password
 * fields match before submitting. On success the local account store is rewritten for the new
 * name. The host activity then finishes with RESULT_OK and the new name as an extra.
 */
package com.galratro.ui.floatview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.UiUtil;
import com.galratro.ui.base.BaseFragment;

public class BecomeAFullMemberFragment extends BaseFragment {

    private View view;
    private EditText userNameEt;
    private EditText passwordEt;
    private EditText repeatPasswordEt;
    private View submitBtn;
    private AccountManager mAccountManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment's view is attached by the fragment
        // manager; the view is kept for the lookups in initView.
        view = inflater.inflate(UIManager.getLayout(getContext(), "zk_fragment_become_a_full_member"), container, false);
        return view;
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        // Reads the view field, so this must run after onCreateView has stored it.
        userNameEt = view.findViewById(UIManager.getID(getContext(), "zk_full_member_name_et"));
        passwordEt = view.findViewById(UIManager.getID(getContext(), "zk_become_full_member_pw_et"));
        repeatPasswordEt = view.findViewById(UIManager.getID(getContext(), "zk_become_full_member_pw_repeat_et"));
        submitBtn = view.findViewById(UIManager.getID(getContext(), "zk_become_full_member_submit_btn"));

        mAccountManager = new AccountManager();
    }

    @Override
    protected void initListener() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = userNameEt.getText().toString();
                String password = passwordEt.getText().toString();
                String repeatPassword = repeatPasswordEt.getText().toString();
                // The repeat field is not passed to validateInput. It is compared only after the
                // name and password pass, so a mismatch toast never hides a validation message.
                if (UiUtil.validateInput(getContext(), userName, password)) {
                    if (!password.equals(repeatPassword)) {
                        UiUtil.showShortToast(getContext(), "输入的两次密码不一致");
                        return;
                    }
                    submit(userName, password);
                }
            }
        });
    }

    private void submit(String username, String password) {
        mAccountManager.becomeAFullMember(UserManager.getInstance().getUserInfo().getAccess_token(), username, password, new UnionCallBack(){
            @Override
            public void onSuccess(Object o) {
                UiUtil.showShortToastOnUiThread(getContext(), "提交成功");
                // 用新账号替换当前账号记录
                UserDao userDao = UserDao.getInstance(getContext());
                // The record keyed "cur" holds the current account name. That name's row is
                // deleted, then "cur" is pointed at the new name, before the new name's password
                // is written.
                String oldUserName = userDao.findPassword("cur");
                userDao.delete(oldUserName);
                userDao.update("cur", username);
                // Updating or adding keeps one row per name: an existing row for the new name gets
                // the new password instead of a duplicate row.
                if (userDao.findUserAccount(username)) {
                    userDao.update(username, password);
                } else {
                    userDao.add(username, password);
                }
                FragmentActivity activity = getActivity();
                // getActivity() is null if the fragment was detached before the reply arrived; the
                // stored records are still changed, but no result is set.
                if(activity != null){
                    Intent intent = new Intent();
                    // The host reads the new name from the "newUserName" extra.
                    intent.putExtra("newUserName", username);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }

            @Override
            public void onFailure(final String msg) {
                UiUtil.showLongToastOnUiThread(getContext(), msg);
            }
        });
    }
}
