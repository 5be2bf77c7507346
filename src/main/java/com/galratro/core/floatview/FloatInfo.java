/*
 * A mutable snapshot that the float window reads, filled piece by piece as answers arrive. The
 * user fields, the points balance, the role fields and the service fields each have their own
 * setters and can be updated independently, so the object may hold a new role beside an old
 * balance until the next refresh. Nothing is validated or copied, and the JSON values are kept as
 * the very objects passed in.
 */
package com.galratro.core.floatview;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the float window shows that changes while the game runs: the user, the role from the game's
 * role report, the points balance, the service contacts and the share link.
 */
public class FloatInfo {

    private String userId;
    private String userName;
    private String phone;
    private boolean bindPhone;
    private boolean bindIdentity;
    private boolean vip;
    /**
     * 0 until a balance is set, so a zero on screen may also mean the balance has not loaded yet.
     */
    private int platformScore;
    private boolean showPlatformScore;
    /**
     * These four hold the JSON arrays and object by reference, so later changes made to them
     * through another reference show here too.
     */
    private JSONArray index;
    private JSONArray gift;
    private JSONArray banner;
    private JSONObject data;

    /**
     * The role fields start as empty strings, so a window opened before any role report shows
     * blanks rather than null. A setter given null still stores null.
     */
    private String roleId = "";
    private String serverId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String roleServer = "";

    /**
     * Unlike the role fields, these start as null, so callers that show them must handle null.
     */
    private String servicePhone;
    private String serviceQQ;
    private String serviceWX;
    private String serviceTime;

    /**
     * Null until it is set, like the service fields.
     */
    private String shareUrl;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }

    public boolean isBindIdentity() {
        return bindIdentity;
    }

    public void setBindIdentity(boolean bindIdentity) {
        this.bindIdentity = bindIdentity;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getPlatformScore() {
        return platformScore;
    }

    /**
     * No range check: a negative balance is stored as given.
     */
    public void setPlatformScore(int platformScore) {
        this.platformScore = platformScore;
    }

    public void setShowPlatformScore(boolean showPlatformScore) {
        this.showPlatformScore = showPlatformScore;
    }

    public void setIndex(JSONArray index) {
        this.index = index;
    }

    public void setGift(JSONArray gift) {
        this.gift = gift;
    }

    public void setBanner(JSONArray banner) {
        this.banner = banner;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleServer() {
        return roleServer;
    }

    public void setRoleServer(String roleServer) {
        this.roleServer = roleServer;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public String getServiceQQ() {
        return serviceQQ;
    }

    public void setServiceQQ(String serviceQQ) {
        this.serviceQQ = serviceQQ;
    }

    public String getServiceWX() {
        return serviceWX;
    }

    public void setServiceWX(String serviceWX) {
        this.serviceWX = serviceWX;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
