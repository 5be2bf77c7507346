/*
 * A bag of optional fields with no checks. Each screen sets only what its call needs and the rest
 * stay null, so readers must not assume that a field was filled.
 */
package com.galratro.core.common.bean;

/**
 * What the account screens hand to AccountManager: the account and password, and for phone,
 * password and SMS calls the phone number, code, token and user id.
 */
public class UserInfo {
    /**
     * Objects read back from UserDao come with only userAccount and password set, and every other
     * field is null.
     */
    private String userAccount;
    /**
     * For the "cur" row this would hold the current account's name, but findAllByTimeOrder skips
     * that row, so listed entries hold real passwords.
     */
    private String password;
    private String newPassword;
    private String telNum;
    private String verifyCode;
    private String unionEvent;
    private String token;
    private String uid;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getUnionEvent() {
        return unionEvent;
    }

    public void setUnionEvent(String unionEvent) {
        this.unionEvent = unionEvent;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
