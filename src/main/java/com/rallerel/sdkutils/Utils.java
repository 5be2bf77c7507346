package com.rallerel.sdkutils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galratro.core.utils.EmulatorUtil;
import com.rallerel.utils.RalleRelUtilsFunction;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Device queries behind RalleRelUtilsFunction's actions.
 */
public class Utils {
    private static final String TAG = "Utils";

    /** GPU renderer name, known once a GL surface has given it. */
    private static String sGpuRenderer = "";
    /** The 1x1 GL view waiting for its surface, null when none is waiting. */
    private static GLSurfaceView sGlView;

    public static String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    /** "none", "wifi" (or another non-mobile type's name), or the mobile generation "2g".."5g". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName().toLowerCase();
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "mobile";
            default:
                return "3g";
        }
    }

    /** The device IMEI; "" when the app may not read it (no READ_PHONE_STATE, or Android 10+). */
    public static String getImei(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            Log.e(TAG, "getImei: " + e.getMessage());
            return "";
        }
    }

    /** Real screen size in pixels, "WxH". */
    public static String getDisplaySize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        getDisplay(context).getRealMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getOsType() {
        return "android";
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * Returns the GPU renderer known so far ("" before any GL surface). The first call adds a 1x1
     * GL view; once its surface exists, the renderer and vendor go to ActionScript as GPUINFO.
     */
    public static String getGPUName(Activity activity) {
        if (sGpuRenderer.isEmpty() && sGlView == null) {
            sGlView = new GLSurfaceView(activity);
            sGlView.setRenderer(new GpuInfoRenderer());
            sGlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            activity.addContentView(sGlView, new ViewGroup.LayoutParams(1, 1));
        }
        return sGpuRenderer;
    }

    /** Reads the GL strings on the GL thread, reports them, then takes its view away. */
    static class GpuInfoRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            String renderer = gl.glGetString(GL10.GL_RENDERER);
            String vendor = gl.glGetString(GL10.GL_VENDOR);
            sGpuRenderer = renderer == null ? "" : renderer;
            RalleRelUtilsFunction.getInstance().setGPUInfo(renderer, vendor);
            final GLSurfaceView view = sGlView;
            view.post(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) view.getParent()).removeView(view);
                    sGlView = null;
                }
            });
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // nothing is drawn: the surface is only there for the GL strings
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // nothing is drawn: the surface is only there for the GL strings
        }
    }

    public static String isSimulator(Context context) {
        return String.valueOf(EmulatorUtil.isEmulator(context));
    }

    /** Height in px of the display cutout at the top of the screen, 0 without one. */
    public static int getBangHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return 0;
        }
        DisplayCutout cutout = getDisplay(context).getCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /** Opens url in whatever app views it: "1" when started, "0" when no app can. */
    public static String openURL(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return "1";
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openURL: no app for " + url);
            return "0";
        }
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
