package com.galratro.core.res;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's own package, so the SDK's screens work whatever
 * R class the app is built with. An unknown name gives 0.
 */
public class UIManager {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getDimen(Context context, String name) {
        return getId(context, name, "dimen");
    }

    public static int getStyle(Context context, String name) {
        return getId(context, name, "style");
    }
}
