package com.galratro.core.common.bean;

/**
 * The game role the float window shows: name, level and server name.
 */
public class RoleInfo {
    private String roleName;
    private String roleLevel;
    private String serverName;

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

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
