package com.galratro.core.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

/**
 * The device's system properties as the getprop command lists them ("[name]: [value]" a line).
 * Where getprop cannot run, the list is empty.
 */
public class SystemPropertiesUtils {
    private static final String TAG = "SystemPropertiesUtils";

    private final Map<String, String> properties = new TreeMap<>();

    public static SystemPropertiesUtils loadSystemProperties() {
        SystemPropertiesUtils sp = new SystemPropertiesUtils();
        try {
            Process process = Runtime.getRuntime().exec("getprop");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                int sep = line.indexOf("]: [");
                if (line.startsWith("[") && line.endsWith("]") && sep > 0) {
                    sp.properties.put(line.substring(1, sep), line.substring(sep + 4, line.length() - 1));
                }
            }
            reader.close();
        } catch (IOException e) {
            Log.w(TAG, "getprop: " + e.getMessage());
        }
        return sp;
    }

    /** Every property as "name=value", one a line; "" when none were read. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : properties.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
