/*
 * Contract of the calls a game makes on the SDK: setup, sign-in through autoLoginAtFirstTime or
 * getAuthorizeCode, token exchange through getToken, identity check, pay and exit. Each
 * asynchronous call reports through the UnionCallBack or ExitCallBack passed with it. Sign-outs
 * are reported to the callback given to setLogoutCallBack.
 */
package com.galratro.core.interfaces;

import android.content.Context;

import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.IdentityResult;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.TokenParam;
import com.galratro.core.common.bean.UnionToken;
import com.galratro.core.common.bean.UnionUserInfo;

/**
 * The calls a game makes on the SDK.
 */
public interface IUnionSdk {

    void setLogoutCallBack(UnionCallBack logoutCallBack);

    void init(Context context, UnionCallBack innerCallback);

    void autoLoginAtFirstTime(Context context, UnionCallBack<AuthorizeResult> callBack);

    void getAuthorizeCode(Context context, UnionCallBack<AuthorizeResult> authorizeCallBack);

    void getToken(Context context, TokenParam tokenParam, UnionCallBack<UnionToken> unionCallBack);

    void checkIdentity(Context context, UnionCallBack<IdentityResult> identityUnionCallBack);

    void onLoginRsp(Context context, UnionUserInfo unionUserInfo);

    void logout(Context context);

    void pay(Context context, PayInfo payInfo, UnionCallBack unionCallBack);

    void exit(Context context, ExitCallBack exitCallBack);
}
