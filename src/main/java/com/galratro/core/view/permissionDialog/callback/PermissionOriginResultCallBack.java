/*
 * Declares a callback that reports one permission result as three lists of PermissionInfo: denied,
 * granted and rational.
 */
package com.galratro.core.view.permissionDialog.callback;

import com.galratro.core.view.permissionDialog.PermissionInfo;

import java.util.List;

public interface PermissionOriginResultCallBack {
    void onResult(List<PermissionInfo> deniedPermissionList, List<PermissionInfo> grantedPermissionList, List<PermissionInfo> rationalPermissionList);
}
