/*
 * Keeps one shared holder for the current PayDialog, which other code sets and reads. It also
 * resolves Android resource ids by name within the calling activity's own package.
 */
package com.galratro;

import android.app.Activity;

import com.galratro.ui.pay.PayDialog;

public class UIUtils {
    private static volatile UIUtils instance = null;

    public static UIUtils getInstance() {
        if (instance == null) {
            synchronized (UIUtils.class) {
                if (instance == null) {
                    instance = new UIUtils();
                }
            }
        }
        return instance;
    }

    public PayDialog getPayDialog() {
        return payDialog;
    }

    public void setPayDialog(PayDialog payDialog) {
        this.payDialog = payDialog;
    }

    public PayDialog payDialog;

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists, so callers
     * should check for 0.
     */
    public static int getResourceId(Activity activity, String resourceName, String resourceType) {
        String pkgName = activity.getPackageName();
        return activity.getResources().getIdentifier(resourceName, resourceType, pkgName);
    }

}
