/*
 * Lets the user log in with a saved account from a dialog. The account field is prefilled from
 * UserDao. A tap on the account row opens a drop-down PopupWindow of saved accounts in time order,
 * and picking one copies it into the field. The enter button sends the account through
 * AccountManager.getAuthorizeCode and passes the outcome to CoreSDK's shared authorize callback,
 * closing the dialog only on success. The other-login link opens the main UI through InvokeUi and
 * closes the dialog. popupWindow and isPopupWindowShow together track whether the list is open,
 * and every path that shows or dismisses the list updates both.
 */
package com.galratro.ui2.activity.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sdk.invoke.InvokeUi;
import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;

import java.util.List;

/**
 * Description: 登录界面
 */
public class LoginDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    private LinearLayout accountLlyt;//账号选择框
    private EditText accountEtx;//登录账号输入框
    private Button enterGameBtn;//进入游戏按钮
    private TextView tvOtherLogin;//其他账号登录

    /**
     * Decides whether the next tap on the account row opens or closes the list; chooseAccount,
     * onItemClick and onHiddenChanged each set it alongside the popup.
     */
    private Boolean isPopupWindowShow = false;//账号列表是否显示
    private UserDao userDao;//账号信息数据库
    /**
     * Replaced from the database each time the list opens; the adapter reads this outer field
     * directly instead of keeping its own copy.
     */
    private List<UserInfo> userInfos;//账号信息列表
    private PopupWindow popupWindow;
    private ListView accountLv;//账号列表
    private AccountManager mAccountManager;
    //账号列表适配器
    private class AccountAdapter extends BaseAdapter {
        private Context context;

        public AccountAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Counts the dialog's current list, so row positions match userInfos as it was when
            // the popup last opened.
            return userInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the account string rather than the UserInfo; onItemClick reads the tapped
            // row's TextView instead of calling this.
            return userInfos.get(position).getUserAccount();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView, so rows are never recycled;
            // the text is the account at the same position.
            LayoutInflater inflater = getActivity().getLayoutInflater();//通过在Activity中的getLayoutInflater
            View view = inflater.inflate(UIManager.getLayout(context, "zk_res2_tv_lv_account_item"), null);
            TextView itemTV = (TextView) view.findViewById(UIManager.getID(context, "zk_res2_tv_item"));
            itemTV.setText(userInfos.get(position).getUserAccount());
            view.setBackgroundResource(UIManager.getDrawable(context, "zk_selector_lv_item_account"));
            return view;
        }


    }

    @Override
    public void initView(View rootView, ViewGroup contentView) {
        // The login layout is attached into the base dialog's content container, and the base
        // title bar and its divider are hidden because this screen does not use them.
        LayoutInflater.from(rootView.getContext()).inflate(UIManager.getLayout(rootView.getContext(), "zk_res2_fragment_login"), contentView, true);
        rl_titlebar.setVisibility(View.GONE);
        split_line.setVisibility(View.GONE);
        initInner(rootView);
        // Back presses and outside touches do not close the dialog, so it ends only on login
        // success or through the other-login link.
        setCancelable(false);
    }

    private void initInner(View rootView) {
        accountEtx = (EditText) rootView.findViewById(UIManager.getID(rootView.getContext(), "zk_res2_etx_account"));
        enterGameBtn = (Button) rootView.findViewById(UIManager.getID(rootView.getContext(), "zk_res2_btn_login"));
        tvOtherLogin = (TextView) rootView.findViewById(UIManager.getID(rootView.getContext(), "zk_res2_other_login"));
        accountLlyt = (LinearLayout) rootView.findViewById(UIManager.getID(rootView.getContext(), "zk_res2_llyt_login_account"));
        userDao = UserDao.getInstance(getActivity());
        mAccountManager = new AccountManager();
        // The remember-password preference is set to true every time the dialog's views are built.
        PreferenceUtil.putBoolean(rootView.getContext(), "is_remember_password", true);
        // Prefills the account field with the value UserDao returns for the key "cur".
        accountEtx.setText(userDao.findPassword("cur"));

        accountLlyt.setOnClickListener(this);
        enterGameBtn.setOnClickListener(this);
        tvOtherLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base dialog handles the click first; the id is then matched against the three views
        // wired in initInner.
        super.onClick(view);
        int id = view.getId();
        if (id == accountLlyt.getId()) {
            chooseAccount();
        } else if (id == enterGameBtn.getId()) {
            login();
        } else if (id == tvOtherLogin.getId()) {
            // Opens the main UI with no extra argument, then closes this dialog.
            new InvokeUi().invokeMain(view.getContext(), null);
            dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the dialog is hidden, an open list is closed and the flag cleared, so the next tap
        // on the account row opens the list again instead of trying to close it.
        if (hidden && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            isPopupWindowShow = false;
        }
    }

    /**
     * 执行登录操作
     */
    private void login() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(accountEtx.getText().toString());
        // The password is a fixed literal; only the account text differs between calls.
        userInfo.setPassword("★★★★★★");
        UiUtil.showProgressDialog(getActivity());
        mAccountManager.getAuthorizeCode(getActivity(), userInfo, 1, new UnionCallBack<AuthorizeResult>() {
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                // Both outcomes go to the shared CoreSDK callback; on failure the dialog stays
                // open so another account can be tried.
                CoreSDK.sGetAuthorizeCodeInnerCallback.onSuccess(authorizeResult);
                // From HONEYCOMB_MR1 on, dismissAllowingStateLoss lets the dialog close even if
                // the callback arrives after the host's state was saved; older levels use plain
                // dismiss.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    dismissAllowingStateLoss();
                } else {
                    dismiss();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                CoreSDK.sGetAuthorizeCodeInnerCallback.onFailure(errorMessage);
            }
        });
    }

    /**
     * 显示账号列表
     */
    private void chooseAccount() {
        // Opens when no popup exists yet or the flag says closed; otherwise the same tap closes
        // the open list.
        if (popupWindow == null || !isPopupWindowShow) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            //隐藏键盘
            imm.hideSoftInputFromWindow(accountLlyt.getWindowToken(), 0);

            // The list is read from the database again each time the popup opens, so new accounts
            // appear. It must be assigned before the adapter reads it.
            userInfos = userDao.findAllByTimeOrder();    //按时间顺序获取账号列表
            //2.获取listview
            LayoutInflater inflater = getActivity().getLayoutInflater();//通过在Activity中的getLayoutInflater
            // A new ListView and PopupWindow are built on every open, so the list reflects the
            // accounts just read.
            View view = inflater.inflate(UIManager.getLayout(this.getView().getContext(), "zk_res2_lv_account"), null);
            accountLv = (ListView) view.findViewById(UIManager.getID(this.getView().getContext(), "zk_res2_lv_account"));
            accountLv.setVerticalScrollBarEnabled(false);
            accountLv.setAdapter(new AccountAdapter(this.getView().getContext()));
            accountLv.setOnItemClickListener(this);//为列表设置点击效果
            //3.获取popwindowdow  (主体)
            double rowCount;
            // Shows at most three rows: 2 saved accounts give rowCount 2, and 5 give 3. With a 40
            // px row, 2 accounts make 40*2 + 2*2 = 84 px and 5 make 40*3 + 2*3 = 126 px, with the
            // rest reached by scrolling. No saved accounts give height 0.
            if (userInfos.size() < 4) {
                rowCount = userInfos.size();
            } else {
                rowCount = 3.0;
            }
            //显示的item最多为3条
            popupWindow = new PopupWindow(view, accountLlyt.getWidth(),
                    (int) (accountLlyt.getHeight() * rowCount + 2 * rowCount));
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            //4.获取spinner下方的坐标
            int[] location = new int[2];
            accountLlyt.getLocationOnScreen(location);
            //5.在accountLlyt下方显示下拉列表
            popupWindow.showAsDropDown(accountLlyt);
            // Set only after showAsDropDown, so the flag matches a list that is actually on
            // screen.
            isPopupWindowShow = true;
        } else if (popupWindow != null && isPopupWindowShow) {
            isPopupWindowShow = false;
            popupWindow.dismiss();//关闭弹窗

        }
    }

    /**
     * 账号列表点击方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the account from the tapped row's TextView, which getView filled for that
        // position, then closes the list and clears the flag.
        TextView itemTV = (TextView) view.findViewById(UIManager.getID(view.getContext(),"zk_res2_tv_item"));
        accountEtx.setText(itemTV.getText());
        popupWindow.dismiss();
        isPopupWindowShow = false;
    }
}
