/*
 * A process-wide singleton that turns the manifest's meta-data into typed settings. init must run
 * once with the Application before the getters are useful, because every string getter returns
 * null until then. init also fills DeviceInfo, so the common server parameters get their device
 * fields. getMetaData can also be used on its own by any caller that has a Context.
 */
package com.galratro.core.common.bean;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.galratro.core.utils.LogUtil;

/**
 * The SDK's settings, read once from the manifest's application meta-data by init.
 */
public class SdkInfo {
    /**
     * Sent as sdk_version among the common parameters of every server call.
     */
    private static final String SDK_VERSION = "3.0.0";
    private static SdkInfo sInstance;

    private String appId;
    private String appKey;
    private String unionChannel;
    private String gdtActionSetId;
    private String gdtAppSecret;
    private String gdtChannelId;
    private String jrttAppId;
    private String jrttChannel;
    private boolean autoLoginAtFirstTime;
    private boolean gdtEnable;

    public static synchronized SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public void init(Application app) {
        // DeviceInfo is filled here rather than on its own, so one init call covers both.
        DeviceInfo.getInstance().init(app);
        appId = getMetaData(app, "union_app_id");
        appKey = getMetaData(app, "union_app_key");
        unionChannel = getMetaData(app, "union_channel");
        gdtActionSetId = getMetaData(app, "gdt_action_set_id");
        gdtAppSecret = getMetaData(app, "gdt_app_secret");
        gdtChannelId = getMetaData(app, "gdt_channel_id");
        jrttAppId = getMetaData(app, "toutiao_app_id");
        jrttChannel = getMetaData(app, "toutiao_channel");
        // A meta-data true arrives as a Boolean and prints as "true", and an integer 1 prints as
        // "1"; both turn auto login on. An absent key (null), "false", "0" or "yes" leave it off.
        String autoLogin = getMetaData(app, "auto_login_at_first_time");
        autoLoginAtFirstTime = "true".equalsIgnoreCase(autoLogin) || "1".equals(autoLogin);
    }

    /**
     * One meta-data value of the application as text (numbers and booleans too); null when absent.
     */
    public static String getMetaData(Context context, String name) {
        try {
            // The ApplicationInfo is fetched again on each call, so init's nine lookups read the
            // package meta-data nine times.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A key that is present with a null value counts as absent. String.valueOf turns an
            // Integer 100 into "100" and a Float into its decimal text.
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
        }
        return null;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUnionChannel() {
        return unionChannel;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getGDTActionSetId() {
        return gdtActionSetId;
    }

    public String getGDTAppSecret() {
        return gdtAppSecret;
    }

    public String getGDTChannelId() {
        return gdtChannelId;
    }

    public void setGDTEnable(boolean enable) {
        gdtEnable = enable;
    }

    public String getJrttAppId() {
        return jrttAppId;
    }

    public String getJrttChannel() {
        return jrttChannel;
    }

    /**
     * True when the settings give a toutiao app id, so purchases are tracked for toutiao.
     */
    public boolean isJrttAid() {
        // TextUtils.isEmpty is true for both null and "", so a missing key and an empty value both
        // give false.
        return !TextUtils.isEmpty(jrttAppId);
    }

    public boolean isAutoLoginAtFirstTime() {
        return autoLoginAtFirstTime;
    }
}
