/*
 * Keeps one shared set of listener slots, so code that registers a listener and code that reports
 * an outcome meet in the same place. Callers store a UnionCallBack for init, logout, login, token,
 * pay and identity results, plus an ExitCallBack, and other code fetches them later to report
 * back. Each slot holds only the last listener set. Its getter returns null until its setter has
 * run, so readers must check for null.
 */
package com.galratro.core.common;

import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.IdentityResult;
import com.galratro.core.common.bean.UnionToken;
import com.galratro.core.interfaces.ExitCallBack;
import com.galratro.core.interfaces.UnionCallBack;

public class CommonCallbacks {

    private UnionCallBack mInitCallBack;
    private UnionCallBack mLogoutCallBack;
    private UnionCallBack mLoginCallBack;
    private UnionCallBack mTokenCallBack;
    private UnionCallBack mPayCallBack;
    private UnionCallBack mIdentityCallBack;
    private ExitCallBack mExitCallBack;

    private static CommonCallbacks instance = null;

    public static CommonCallbacks getInstance() {
        if (instance == null) {
            synchronized (CommonCallbacks.class) {
                if (instance == null) {
                    instance = new CommonCallbacks();
                }
            }
        }
        return instance;
    }

    public UnionCallBack getInitCallBack() {
        return mInitCallBack;
    }

    public UnionCallBack getLogoutCallBack() {
        return mLogoutCallBack;
    }

    public UnionCallBack getLoginCallBack() {
        return mLoginCallBack;
    }

    public UnionCallBack getTokenCallBack() {
        return mTokenCallBack;
    }

    public UnionCallBack getPayCallBack() {
        return mPayCallBack;
    }

    public UnionCallBack getIdentityCallBack() { return mIdentityCallBack; }

    public ExitCallBack getExitCallBack() {
        return mExitCallBack;
    }

    public void setLogoutCallBack(UnionCallBack logoutCallBack) {
        mLogoutCallBack = logoutCallBack;
    }

    public void setInitCallBack(UnionCallBack initCallBack) {
        mInitCallBack = initCallBack;
    }

    public void setExitCallBack(ExitCallBack exitCallBack) {
        mExitCallBack = exitCallBack;
    }

    public void setPayCallBack(UnionCallBack payCallBack) {
        mPayCallBack = payCallBack;
    }

    /**
     * The login, identity and token setters take typed callbacks while the getters return raw
     * UnionCallBack, so the result type each expects is fixed only here: AuthorizeResult for
     * login, IdentityResult for identity and UnionToken for token.
     */
    public void setLoginCallback(UnionCallBack<AuthorizeResult> loginCallBack) {
        mLoginCallBack = loginCallBack;
    }

    public void setIdentityCallBack(UnionCallBack<IdentityResult> identityCallBack) {
        mIdentityCallBack = identityCallBack;
    }

    public void setTokenCallBack(UnionCallBack<UnionToken> tokenCallBack) {
        mTokenCallBack = tokenCallBack;
    }
}
