package com.galratro.core.common.bean;

import com.galratro.core.utils.TimeUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters every server call carries and the sign that proves them.
 */
public class ServiceInfo {

    /**
     * A new map on each call: app id, channel, the time in unix seconds and the device fields.
     */
    public static Map<String, Object> getServerPublicParams() {
        SdkInfo sdkInfo = SdkInfo.getInstance();
        DeviceInfo device = DeviceInfo.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", sdkInfo.getAppId());
        params.put("ad_id", sdkInfo.getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        params.put("imei", device.getIMEI());
        params.put("os", "android");
        params.put("os_version", device.getSystemVersion());
        params.put("model", device.getModel());
        params.put("app_version", String.valueOf(device.getVersionCode()));
        params.put("sdk_version", sdkInfo.getSdkVersion());
        return params;
    }

    /**
     * MD5 (lowercase hex) of the entries sorted by key as k=v joined by '&', followed by the app key.
     * Entries without a value are left out (they are not sent either).
     */
    public static String getSign(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(SdkInfo.getInstance().getAppKey());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, Object> putSign(Map<String, Object> params) {
        params.put("sign", getSign(params));
        return params;
    }
}
