package com.galratro.core.usercenter;

import com.galratro.core.common.bean.UnionUserInfo;

/**
 * Holds the signed-in user for the screens that need the token or user id.
 */
public class UserManager {

    private static UserManager sInstance;
    private UnionUserInfo mUserInfo;

    public static synchronized UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    public UnionUserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserInfo = userInfo;
    }
}
