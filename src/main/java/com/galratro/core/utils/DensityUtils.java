package com.galratro.core.utils;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Screen adaptation for the SDK's own windows: while they show, the density is set so that the
 * screen's short side measures 360 dp; setDefault puts the app's own density back.
 */
public class DensityUtils {

    private static final float DESIGN_SHORT_SIDE_DP = 360f;
    private static float sDefaultDensity;
    private static float sDefaultScaledDensity;
    private static int sDefaultDensityDpi;

    /**
     * Remembers the application's own density; call once when the application starts.
     */
    public static void setDensity(Application app) {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        sDefaultDensity = dm.density;
        sDefaultScaledDensity = dm.scaledDensity;
        sDefaultDensityDpi = dm.densityDpi;
    }

    public static void setCurrent(Activity activity) {
        if (activity == null || sDefaultDensity == 0) {
            return;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_SHORT_SIDE_DP;
        float scaledDensity = density * (sDefaultScaledDensity / sDefaultDensity);
        apply(activity, density, scaledDensity, (int) (density * DisplayMetrics.DENSITY_DEFAULT));
    }

    public static void setDefault(Activity activity) {
        if (activity == null || sDefaultDensity == 0) {
            return;
        }
        apply(activity, sDefaultDensity, sDefaultScaledDensity, sDefaultDensityDpi);
    }

    private static void apply(Activity activity, float density, float scaledDensity, int densityDpi) {
        for (DisplayMetrics dm : new DisplayMetrics[]{activity.getResources().getDisplayMetrics(),
                activity.getApplication().getResources().getDisplayMetrics()}) {
            dm.density = density;
            dm.scaledDensity = scaledDensity;
            dm.densityDpi = densityDpi;
        }
    }
}
