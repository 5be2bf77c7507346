/*
 * A mutable holder for the signed-in user that several places share and change in place.
 * UserCenterAdapter, for one, reads isVip to show its upgrade button, and after an upgrade it
 * replaces the account name and clears vip on this same object.
 */
package com.galratro.core.common.bean;

/**
 * The signed-in user as the SDK keeps it. The bind alerts are -1 (no prompt) unless the login
 * says otherwise: 0 forces the prompt, 1 offers it.
 */
public class UnionUserInfo {
    private String access_token;
    private String union_user_id;
    private String union_user_account;
    private String union_app_id;
    private String union_channel;
    private int bind_phone_alter = -1;
    private int bind_idcard_alter = -1;
    /**
     * False by default, so the upgrade button stays hidden until a login sets it to true.
     */
    private boolean vip;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUnion_user_id() {
        return union_user_id;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    /**
     * Overwritten with the new name after an upgrade, so any copy of the old name taken earlier
     * goes stale.
     */
    public void setUnion_user_account(String union_user_account) {
        this.union_user_account = union_user_account;
    }

    public int getBind_phone_alter() {
        return bind_phone_alter;
    }

    public void setBind_phone_alter(int bind_phone_alter) {
        this.bind_phone_alter = bind_phone_alter;
    }

    public int getBind_idcard_alter() {
        return bind_idcard_alter;
    }

    public void setBind_idcard_alter(int bind_idcard_alter) {
        this.bind_idcard_alter = bind_idcard_alter;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // access_token, union_app_id and union_channel are left out, so logging this prints no
        // token.
        return "UnionUserInfo{" +
                "union_user_id='" + union_user_id + '\'' +
                ", union_user_account='" + union_user_account + '\'' +
                ", bind_phone_alter=" + bind_phone_alter +
                ", bind_idcard_alter=" + bind_idcard_alter +
                ", vip=" + vip +
                '}';
    }
}
