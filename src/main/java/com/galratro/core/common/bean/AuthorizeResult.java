/*
 * Carries a login authorization result. The code is read from the JSON key authorize_code through
 * Gson's SerializedName, while unionUserAccount has no annotation and maps by its own field name.
 */
package com.galratro.core.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthorizeResult implements Serializable {
    @SerializedName("authorize_code")
    private String authorizeCode;
    private String unionUserAccount;

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getUnionUserAccount() {
        return unionUserAccount;
    }

    public void setUnionUserAccount(String unionUserAccount) {
        this.unionUserAccount = unionUserAccount;
    }
}
