package com.galratro.core.common.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Facts about the device and the app, read once by init (SdkInfo.init calls it).
 */
public class DeviceInfo {
    private static DeviceInfo sInstance;
    private String imei = "";
    private int versionCode;

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    /**
     * The IMEI needs READ_PHONE_STATE (and is refused to apps on Android 10+): the Android id stands in then.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    void init(Context context) {
        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            imei = null;
        }
        if (imei == null) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (imei == null) {
            imei = "";
        }
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }
    }

    public String getIMEI() {
        return imei;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getVersionCode() {
        return versionCode;
    }

    String getModel() {
        return Build.MODEL;
    }
}
