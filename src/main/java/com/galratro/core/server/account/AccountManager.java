package com.galratro.core.server.account;

import android.content.Context;

import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.HttpUtil;

import java.util.Map;

/**
 * The account calls of the union user server. Each answer reaches its callback on the main thread:
 * the server's data on state 1, otherwise its message.
 */
public class AccountManager {
    private static final String URL = "https://userapi.example/users?_action=";
    /** What the sign-in screens send as the password of a saved account. */
    private static final String SAVED_PASSWORD = "★★★★★★";

    /**
     * Signs in with account and password; on success the account, its password and "cur" are saved.
     */
    public void getAuthorizeCode(Context context, final UserInfo userInfo, int loginType,
                                 final UnionCallBack<AuthorizeResult> callBack) {
        final UserDao userDao = UserDao.getInstance(context.getApplicationContext());
        final String account = userInfo.getUserAccount();
        final String password = SAVED_PASSWORD.equals(userInfo.getPassword())
                ? userDao.findPassword(account) : userInfo.getPassword();
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("user_name", account);
        params.put("password", password);
        params.put("login_type", loginType);
        request("login", params, AuthorizeResult.class, new UnionCallBack<AuthorizeResult>() {
            @Override
            public void onSuccess(AuthorizeResult result) {
                save(userDao, account, password);
                save(userDao, "cur", account);
                callBack.onSuccess(result);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    private static void save(UserDao userDao, String account, String password) {
        if (userDao.findUserAccount(account)) {
            userDao.update(account, password);
        } else {
            userDao.add(account, password);
        }
    }

    public void register(UserInfo userInfo, UnionCallBack callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("user_name", userInfo.getUserAccount());
        params.put("password", userInfo.getPassword());
        request("register", params, Object.class, callBack);
    }

    /**
     * A free account name and password made up by the server, for one-tap registration.
     */
    public void getRegisterInfo(final UnionCallBack<UserInfo> callBack) {
        request("register_info", ServiceInfo.getServerPublicParams(), Map.class, new UnionCallBack<Map>() {
            @Override
            public void onSuccess(Map data) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount((String) data.get("user_name"));
                userInfo.setPassword((String) data.get("password"));
                callBack.onSuccess(userInfo);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Asks the server to text a code to userInfo's phone, for the event userInfo names.
     */
    public void requestVerifyCode(UserInfo userInfo, UnionCallBack callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("phone", userInfo.getTelNum());
        params.put("event", userInfo.getUnionEvent());
        request("send_sms", params, Object.class, callBack);
    }

    public void bindTel(UserInfo userInfo, UnionCallBack callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", userInfo.getToken());
        params.put("user_id", userInfo.getUid());
        params.put("user_name", userInfo.getUserAccount());
        params.put("phone", userInfo.getTelNum());
        params.put("code", userInfo.getVerifyCode());
        request("bind_phone", params, Object.class, callBack);
    }

    /**
     * Changes the password of the signed-in account: userInfo carries the old and the new one.
     */
    public void resetPassword(UserInfo userInfo, UnionCallBack callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", userInfo.getToken());
        params.put("user_id", userInfo.getUid());
        params.put("user_name", userInfo.getUserAccount());
        params.put("password", userInfo.getPassword());
        params.put("new_password", userInfo.getNewPassword());
        request("reset_password", params, Object.class, callBack);
    }

    public void identityBind(String accessToken, String realName, String idCard, String uid, UnionCallBack callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", accessToken);
        params.put("realname", realName);
        params.put("idcard", idCard);
        params.put("user_id", uid);
        request("identity_bind", params, Object.class, callBack);
    }

    /**
     * Turns the signed-in guest account into a full member with its own name and password.
     */
    public void becomeAFullMember(String accessToken, String userName, String password, UnionCallBack callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", accessToken);
        params.put("user_name", userName);
        params.put("password", password);
        request("upgrade", params, Object.class, callBack);
    }

    private <T> void request(String action, Map<String, Object> params, Class<T> dataClass,
                             UnionCallBack<T> callBack) {
        HttpUtil.getInstance().postForData(URL + action, params, dataClass, callBack);
    }
}
