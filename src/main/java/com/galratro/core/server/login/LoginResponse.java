package com.galratro.core.server.login;

import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.UnionToken;

/**
 * Answer of the deprecated login: the sign-in's authorize code and the token it was exchanged for.
 */
public class LoginResponse {
    private final AuthorizeResult authorizeResult;
    private final UnionToken unionToken;

    public LoginResponse(AuthorizeResult authorizeResult, UnionToken unionToken) {
        this.authorizeResult = authorizeResult;
        this.unionToken = unionToken;
    }

    public AuthorizeResult getAuthorizeResult() {
        return authorizeResult;
    }

    public UnionToken getUnionToken() {
        return unionToken;
    }

    @Override
    public String toString() {
        return "LoginResponse{authorize_code='" + authorizeResult.getAuthorizeCode() + "', " + unionToken + "}";
    }
}
