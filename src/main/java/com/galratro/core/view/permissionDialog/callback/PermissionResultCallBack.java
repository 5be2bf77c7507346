package com.galratro.core.view.permissionDialog.callback;

/**
 * 权限申请结果回调。
 */

public interface PermissionResultCallBack {

    /**
     * 所有权限都被允许.
     */
    void onPermissionGranted();

    /**
     * 显示权限申请描述.
     */
    void onRationalShow(String... subPermissionsTips);

    /**
     * 权限被拒绝.
     */
    void onPermissionDenied(String... subNeverAskTips);

    /**
     * 部分权限已申请.
     */
    void onPermissionGranted(String... granted);

}
