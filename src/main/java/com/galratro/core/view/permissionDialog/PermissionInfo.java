package com.galratro.core.view.permissionDialog;

/**
 * One Android permission in a permission request result.
 */
public class PermissionInfo {
    private final String name;

    public PermissionInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
