/*
 * Reports the whole display size in pixels by asking the WindowManager's default display for its
 * real metrics, and reads the orientation from the system configuration.
 */
package com.galratro.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size in real pixels (system bars included) and the current orientation.
 */
public class ScreenUtils {

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics, unlike getMetrics, does not leave out the system bars.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int getRealWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getRealHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getScreenOrientation() {
        // Resources.getSystem() needs no context and reports the system configuration, not an
        // activity's own.
        return Resources.getSystem().getConfiguration().orientation;
    }
}
