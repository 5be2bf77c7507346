/*
 * Holds the server and role that a payment is made for. MRequestManager copies its ids, names and
 * level into the order-create request.
 */
package com.talronia.msdk.api;

public class DSRoleBean {

    /**
     * String fields that are never set stay null and go into the order parameters as null.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Sent as role_level with the order, and it is 0 when never set.
     */
    private int roleLevel;
    private float balance;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }
}
