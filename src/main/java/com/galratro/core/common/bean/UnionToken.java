/*
 * Holds a signed-in user's token data: user id and name, access and refresh tokens, an expiry
 * count, and flags for prompts and a VIP button, each with a plain getter and setter. Being
 * Serializable, an instance can be put whole into a Bundle or Intent extra.
 */
package com.galratro.core.common.bean;

import java.io.Serializable;

public class UnionToken implements Serializable {
    private String user_id;
    private String access_token;
    private String user_name;
    /**
     * Stored as a plain int with no unit given here, and getExpires_in returns it unchanged, so
     * callers must know the unit it was filled in with.
     */
    private int expires_in;
    private boolean show_vip_button;
    private String refresh_token;
    /**
     * The two bind_*_alter fields are ints, not booleans like close_alter and show_vip_button, so
     * a value other than 0 or 1 passes through unchanged.
     */
    private int bind_idcard_alter;
    private int bind_phone_alter;
    private boolean close_alter;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public boolean isShow_vip_button() {
        return show_vip_button;
    }

    public void setShow_vip_button(boolean show_vip_button) {
        this.show_vip_button = show_vip_button;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public int getBind_idcard_alter() {
        return bind_idcard_alter;
    }

    public void setBind_idcard_alter(int bind_idcard_alter) {
        this.bind_idcard_alter = bind_idcard_alter;
    }

    public int getBind_phone_alter() {
        return bind_phone_alter;
    }

    public void setBind_phone_alter(int bind_phone_alter) {
        this.bind_phone_alter = bind_phone_alter;
    }

    public boolean isClose_alter() {
        return close_alter;
    }

    public void setClose_alter(boolean close_alter) {
        this.close_alter = close_alter;
    }

    /**
     * Prints all nine fields in declaration order with the strings quoted. A null string shows as
     * null inside the quotes, for example user_id='null'.
     */
    @Override
    public String toString() {
        return "UnionToken{" +
                "user_id='" + user_id + '\'' +
                ", access_token='" + access_token + '\'' +
                ", user_name='" + user_name + '\'' +
                ", expires_in=" + expires_in +
                ", show_vip_button=" + show_vip_button +
                ", refresh_token='" + refresh_token + '\'' +
                ", bind_idcard_alter=" + bind_idcard_alter +
                ", bind_phone_alter=" + bind_phone_alter +
                ", close_alter=" + close_alter +
                '}';
    }
}
