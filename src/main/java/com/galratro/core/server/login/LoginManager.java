/*
 * Singleton holding two callback wrappers for the sign-in flow. Each wrapper logs the result,
 * hides the shared progress dialog through UiUtil, then forwards the result to the game's
 * callback, so the dialog is gone before game code runs. Creating a GetAuthorizeCodeInnerCallback
 * also registers it with CommonCallbacks as the login callback.
 */
package com.galratro.core.server.login;

import com.galratro.core.common.CommonCallbacks;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;

/**
 * Wraps the game's sign-in callbacks: the sign-in screens' waiting dialog is hidden before the
 * result is handed on.
 */
public class LoginManager {

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * The deprecated login's callback.
     */
    public class LoginInnerCallback implements UnionCallBack<LoginResponse> {
        /**
         * Must not be null: both result methods call it directly.
         */
        private final UnionCallBack<LoginResponse> mCallBack;

        public LoginInnerCallback(UnionCallBack<LoginResponse> callBack) {
            mCallBack = callBack;
        }

        @Override
        public void onSuccess(LoginResponse loginResponse) {
            LogUtil.d("login success: " + loginResponse);
            // The dialog is hidden before forwarding, so any UI the game's callback opens does not
            // sit under the waiting dialog.
            UiUtil.hideProgressDialog();
            mCallBack.onSuccess(loginResponse);
        }

        @Override
        public void onFailure(String msg) {
            LogUtil.d("login fail: " + msg);
            UiUtil.hideProgressDialog();
            mCallBack.onFailure(msg);
        }
    }

    /**
     * The callback every sign-in screen reports to (CoreSDK.sGetAuthorizeCodeInnerCallback).
     */
    public class GetAuthorizeCodeInnerCallback implements UnionCallBack<AuthorizeResult> {
        private final UnionCallBack<AuthorizeResult> mCallBack;

        public GetAuthorizeCodeInnerCallback(UnionCallBack<AuthorizeResult> callBack) {
            mCallBack = callBack;
            // Registering in the constructor means each new wrapper reaches CommonCallbacks before
            // any result can arrive.
            CommonCallbacks.getInstance().setLoginCallback(this);
        }

        @Override
        public void onSuccess(AuthorizeResult authorizeResult) {
            LogUtil.d("getAuthorizeCode success");
            UiUtil.hideProgressDialog();
            mCallBack.onSuccess(authorizeResult);
        }

        @Override
        public void onFailure(String msg) {
            LogUtil.d("getAuthorizeCode fail: " + msg);
            UiUtil.hideProgressDialog();
            mCallBack.onFailure(msg);
        }
    }
}
