/*
 * Shows an account field prefilled from the local user store, a drop-down of stored accounts, a
 * login button and a link to another login screen. chooseAccount toggles a PopupWindow that lists
 * accounts from UserDao; the popup shows at most three rows and sits just under the account row,
 * and picking an item copies its text into the field and closes the popup. login sends the typed
 * account to AccountManager.getAuthorizeCode and relays the outcome to
 * CoreSDK.sGetAuthorizeCodeInnerCallback, finishing the host activity on success.
 * isPopupWindowShow holds the popup state shared by chooseAccount, onItemClick and
 * onHiddenChanged.
 */
package com.galratro.ui2.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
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
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;
import com.galratro.ui.base.BaseFragment;

import java.lang.reflect.Field;
import java.util.List;

public class LoginFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private List<UserInfo> userInfos;
    private EditText accountEtx;
    private LinearLayout accountLlyt;
    private Button enterGameBtn;
    private ListView accountLv;
    private UserDao userDao;
    private PopupWindow popupWindow;
    private AccountManager mAccountManager;
    private TextView tvOtherLogin;
    private Context mContext;
    private View view;
    /**
     * Set to true by chooseAccount and cleared wherever the popup is dismissed, so the next tap on
     * the account row knows whether to close the popup or rebuild it.
     */
    private Boolean isPopupWindowShow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is already set here because onAttach runs before onCreateView.
        view = inflater.inflate(UIManager.getLayout(mContext, "zk_res2_fragment_login"), container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * 声明变量，初始化
     */
    @Override
    protected void initVariable() {

        // Looks views up in the view kept by onCreateView, so this must run after it.
        accountEtx = view.findViewById(UIManager.getID(mContext, "zk_res2_etx_account"));
        enterGameBtn = view.findViewById(UIManager.getID(mContext, "zk_res2_btn_login"));
        tvOtherLogin = view.findViewById(UIManager.getID(mContext, "zk_res2_other_login"));
        accountLlyt = view.findViewById(UIManager.getID(mContext, "zk_res2_llyt_login_account"));
        userDao = UserDao.getInstance(getActivity());
        mAccountManager = new AccountManager();
        // Stores true under "is_remember_password" each time the variables are initialised.
        PreferenceUtil.putBoolean(mContext, "is_remember_password", true);
    }

    /**
     * 初始化控件布局
     */
    @Override
    protected void initView() {
        // The account field is filled with whatever userDao.findPassword returns for the key
        // "cur".
        accountEtx.setText(userDao.findPassword("cur"));
    }

    /**
     * 为控件添加事件监听
     */
    @Override
    protected void initListener() {
        accountLlyt.setOnClickListener(this);
        enterGameBtn.setOnClickListener(this);
        tvOtherLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == accountLlyt.getId()) {
            chooseAccount();

        } else if (id == enterGameBtn.getId()) {
            login();

        } else if (id == tvOtherLogin.getId()) {

            // Opens the main entry screen through InvokeUi and then finishes the host, which
            // relies on mContext being an Activity.
            new InvokeUi().invokeMain(mContext, null);

            ((Activity) mContext).finish();
        }
    }

    //执行登陆操作
    private void login() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(accountEtx.getText().toString());
        userInfo.setPassword("★★★★★★");

        UiUtil.showProgressDialog(getActivity());
        // The integer 1 is passed through as given. Only onSuccess finishes the activity;
        // onFailure just forwards the message and leaves this screen open.
        mAccountManager.getAuthorizeCode(getActivity(), userInfo, 1, new UnionCallBack<AuthorizeResult>() {
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                CoreSDK.sGetAuthorizeCodeInnerCallback.onSuccess(authorizeResult);
                ((Activity) mContext).finish();
            }

            @Override
            public void onFailure(String msg) {
                CoreSDK.sGetAuthorizeCodeInnerCallback.onFailure(msg);
            }
        });
    }

    //选择账号
    private void chooseAccount() {
        if (popupWindow != null && isPopupWindowShow) {//如果正在显示，就隐藏
            isPopupWindowShow = false;
            popupWindow.dismiss();
        } else {
            // The soft keyboard is hidden before the popup opens. The account list is reloaded
            // from UserDao on every opening, so the adapter sees the current accounts.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(accountLlyt.getWindowToken(), 0);
            userInfos = userDao.findAllByTimeOrder();//获得所有的账号
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(UIManager.getLayout(mContext, "zk_res2_lv_account"), null);
            accountLv = view.findViewById(UIManager.getID(mContext, "zk_res2_lv_account"));
            accountLv.setVerticalScrollBarEnabled(false);
            accountLv.setAdapter(new AccountAdapter());
            accountLv.setOnItemClickListener(this);
            // Visible rows are capped at three: 0 to 3 accounts give that many rows, and 4 or more
            // give 3. The height is row height times rows plus 2 px per row, so a 100 px row with
            // 5 accounts gives 100*3 + 2*3 = 306 px, and no accounts give a height of 0.
            double rowCount = 0f;
            if (userInfos.size() < 4) {
                rowCount = userInfos.size();
            } else {
                rowCount = 3f;
            }
            popupWindow = new PopupWindow(view, accountLlyt.getWidth(), (int) (accountLlyt.getHeight() * rowCount + 2.0 * rowCount));
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            int[] xy = new int[2];
            accountLlyt.getLocationOnScreen(xy);
            // The popup has the row's width and sits at the row's screen position, moved down by
            // the row's height minus 1 px, so its top edge overlaps the row's bottom pixel.
            popupWindow.showAtLocation(accountLlyt, Gravity.LEFT | Gravity.TOP, xy[0], xy[1] + accountLlyt.getHeight() - 1);
            isPopupWindowShow = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen account is read back from the clicked row's TextView, not from userInfos.
        TextView itemTV = view.findViewById(UIManager.getID(mContext, "zk_res2_tv_item"));
        accountEtx.setText(itemTV.getText());
        popupWindow.dismiss();
        isPopupWindowShow = false;
    }

    //自定义适配器的实现类
    private class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return userInfos.get(position).getUserAccount();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(UIManager.getLayout(mContext, "zk_res2_tv_lv_account_item"), null);
            TextView itemTV = view.findViewById(UIManager.getID(mContext, "zk_res2_tv_item"));
            itemTV.setText(userInfos.get(position).getUserAccount());
            view.setBackgroundResource(UIManager.getDrawable(mContext, "zk_selector_lv_item_account"));
            return view;
        }
    }

    /**
     * Hiding the fragment closes an open popup, so the popup does not stay on screen over whatever
     * replaces this fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                isPopupWindowShow = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        LogUtil.d("onDestroyView");
        // Sets the private mChildFragmentManager field of the support Fragment to null through
        // reflection before the base teardown runs. If the field is absent or cannot be set, the
        // exception is rethrown as a RuntimeException.
        try {
            {
                Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
                field.setAccessible(true);
                field.set(this, null);
            }
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        super.onDestroyView();
    }

}
