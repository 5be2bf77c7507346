/*
 * Decides whether the app is running on an emulator, or on a rooted device, by combining several
 * independent heuristics. isEmulator first returns false for one fixed IMEI or when the manifest
 * meta-data "checkEmulator" is "0", then ORs the checks with short-circuiting, so the first
 * positive check stops the rest. The checks read build fields, system properties, /proc/cpuinfo,
 * installed packages and running services, dialer support, the light sensor, the network operator
 * name and su binaries. An exception thrown by any check makes the whole result false.
 */
package com.galratro.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galratro.core.common.bean.DeviceInfo;
import com.galratro.core.common.bean.SdkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class EmulatorUtil {
    public static boolean isEmulator(Context context) {
        boolean isEmulator = false;
        // This one fixed IMEI skips every check and is always reported as not an emulator.
        if (TextUtils.equals("100000000202951", DeviceInfo.getInstance().getIMEI())) {
            return false;
        }

        String checkEmulator = SdkInfo.getMetaData(context, "checkEmulator");
        // Only the exact meta-data value "0" turns detection off; a missing or different value
        // leaves it on.
        if (checkEmulator != null && TextUtils.equals(checkEmulator, "0")) {
            return false;
        }

        try {
            // checkFeatures runs first, and each later check runs only if all earlier ones
            // returned false; a rooted real device also makes this true.
            isEmulator = checkFeatures() || checkCpuinfo() || checkPackageName(context) ||
                    checkProperties() || checkDial(context) || checkLightSensor(context) ||
                    checkOperatorName(context) || isDeviceRooted();
            LogUtil.d("isEmulator:" + isEmulator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEmulator;
    }

    //利用拨号器检测
    private static boolean checkDial(Context context) {
        // The number only builds a dial intent; resolveActivity looks up a handler without
        // starting anything.
        String url = "tel:" + "123456";
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_DIAL);
        // 是否可以处理跳转到拨号的 Intent
        boolean canResolveIntent = intent.resolveActivity(context.getPackageManager()) != null;
        // A device with no activity that handles ACTION_DIAL is treated as an emulator.
        return !canResolveIntent;
    }

    //利用系统属性检测
    private static boolean checkProperties() {
        boolean result = false;
        SystemPropertiesUtils sp = SystemPropertiesUtils.loadSystemProperties();
        // Matching works on the whole text of the loaded properties, using case-sensitive
        // substring checks against known emulator markers.
        String total = sp.toString();
        if (!total.isEmpty() && (total.contains("kaopu") || total.contains("mumu")
                || total.contains("ttvm")
                || total.contains("nox") || total.contains("vbox") || total.contains("genymotion") || total.contains("emulator")
                || total.contains("goldfish"))) {
            result = true;
            return result;
        }
        return result;
    }

    //利用cpu信息检测
    private static boolean checkCpuinfo() {
        String command = " ";
        String cmd = "/system/bin/cat /proc/cpuinfo";
        String shell = "system/bin/sh";
        try {
            ProcessUtil.ProcessRunner processRunner = ProcessUtil.buildProcessRunner();
            // The cat command runs through the shell with -c, padded by a space on each side.
            ProcessUtil.Result result = processRunner.runCMD(Arrays.asList(shell, "-c", command + cmd + command));
            String cpu_info = result.toString();
            if (!TextUtils.isEmpty(cpu_info)) {
                // The match is case-sensitive, so "Intel" or lowercase "amd" must appear as
                // written; an empty output or an exception gives false.
                if (cpu_info.contains("Intel") || cpu_info.contains("amd")) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //利用Android自身属性检测
    private static boolean checkFeatures() {
        // Build strings are matched as prefixes or substrings; only the fingerprint is lowercased
        // before its vbox and test-keys checks.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("MuMu")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("google_sdk")
                || Build.PRODUCT.contains("x86")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    //扫描模拟器相关应用和服务
    public static boolean checkPackageName(Context context) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        // Every installed application is scanned, and one prefix or exact match is enough to
        // return true.
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        try {
            for (ApplicationInfo packageInfo : packages) {
                // 根据包名判断是否存在模拟器相关应用
                String packageName = packageInfo.packageName;
                if (packageName.startsWith("com.vphone.")
                        || packageName.startsWith("com.bignox.")
                        || packageName.startsWith("com.mumu")
                        || packageName.startsWith("me.haima.")
                        || packageName.startsWith("com.bluestacks.")
                        || packageName.startsWith("cn.itools.")
                        || packageName.startsWith("com.kop.")
                        || packageName.startsWith("com.kaopu.")
                        || packageName.startsWith("com.microvirt.")
                        || packageName.equals("com.google.android.launcher.layouts.genymotion")) {
                    return true;
                }
            }
            //checkAndroidSystemService
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only up to 30 running services are inspected, and only their class names are
            // matched.
            List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(30);
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                String className = serviceInfo.service.getClassName();
                if (className.startsWith("com.bluestacks.")) {
                    return true;
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return false;
    }

    //光线传感器参数，模拟器是没有的，这个没法模仿的
    public static Boolean checkLightSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // A device with no default light sensor counts as an emulator; the boxed Boolean is
        // unboxed in the OR chain of isEmulator.
        return lightSensor == null;
    }

    //通过运营商
    public static boolean checkOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String szOperatorName = telephonyManager.getNetworkOperatorName();
        // The operator name is lowercased first, so any casing of "android" matches.
        return szOperatorName.toLowerCase().equals("android");
    }

    private static boolean isDeviceRooted() {
        String[] paths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        String su = "su";
        for (String path : paths) {
            // Each path already ends with a slash, so this checks for an su file in eight fixed
            // directories.
            File file = new File(path + su);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

}
