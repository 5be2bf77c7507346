package com.galratro.core.common.bean;

/**
 * What getToken exchanges for a token: the authorize code of a sign-in.
 */
public class TokenParam {
    private String authorize_code;

    public String getAuthorize_code() {
        return authorize_code;
    }

    public void setAuthorize_code(String authorize_code) {
        this.authorize_code = authorize_code;
    }
}
