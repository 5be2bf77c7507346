/*
 * Bridges an Adobe AIR native extension to device queries. call reads an action string from its
 * first argument, runs the matching Utils lookup against the context's activity and hands the
 * result back as an FREObject. It also keeps the last FREContext it was called with, which the
 * event methods use to send status events to the ActionScript side.
 */
package com.rallerel.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.rallerel.sdkutils.Hashon;
import com.rallerel.sdkutils.Utils;

import java.util.HashMap;

public class RalleRelUtilsFunction implements FREFunction {

    /**
     * Set only inside call, so events sent before the first call are dropped. These are instance
     * fields, so dispatching through getInstance reaches the script side only if that same
     * instance is the one AIR invokes.
     */
    protected FREContext mFREContext;
    protected Activity mActivity;

    private RalleRelUtilsContext exContext = null;

    private static final String TAG = "RalleRelUtilsFunction";

    public static RalleRelUtilsFunction getInstance() {
        return SingleHolder.instance;
    }

    private static class SingleHolder {
        public static final RalleRelUtilsFunction instance = new RalleRelUtilsFunction();
    }

    public void disPatchEventWithParams(String actionCode, HashMap params) {
        if (mFREContext != null) {
            if (actionCode != null && !actionCode.isEmpty()) {
                mFREContext.dispatchStatusEventAsync(actionCode, new Hashon().fromHashMap(params));
                Log.e(TAG, "dispatch event , actioncode is :" + actionCode + " ," + params.toString());
            }
        }
    }

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        mFREContext = freContext;
        mActivity = mFREContext.getActivity();
        try {
            // An empty argument array throws here, is caught, and ends in a null return. A null
            // first argument gives a null action and the "action is null" reply.
            String action = freObjects[0] == null ? null : freObjects[0].getAsString();
            if (TextUtils.isEmpty(action)) {
                return FREObject.newObject("action is null");
            }

            Log.d(TAG, "call: json params is:" +  action);

            String res = null;
            if ("get_operator".equals(action)) {
                res = Utils.getOperators(mActivity);
            } else if("get_network_type".equals(action)) {
                res = Utils.getNetworkType(mActivity);
            } else if("get_imei".equals(action)) {
                res = Utils.getImei(mActivity);
            } else if("get_metris".equals(action)) {
                res = Utils.getDisplaySize(mActivity);
            } else if("get_os_type".equals(action)) {
                res = Utils.getOsType();
            } else if("get_model".equals(action)) {
                res = Utils.getDeviceType();
            } else if ("get_gpuinfo".equals(action)) {
                res = Utils.getGPUName(mActivity);
            } else if ("is_simulator".equals(action)) {
                res = Utils.isSimulator(mActivity);
            } else if("get_bang_height".equals(action)) {
                // Returns straight away, skipping the result logging below.
                return FREObject.newObject(Utils.getBangHeight(mActivity));
            } else if (action.startsWith("open_url")) {
                // the URL to open follows the "open_url_" prefix
                String url = action.replaceFirst("^open_url_", "");
                // When the underscore is missing, as in a bare open_url, replaceFirst changes
                // nothing and the whole action string is passed on as the url.
                res = Utils.openURL(mActivity, url);
            }else {
                Log.e(TAG, "unkonw action, please check!, action is " + action);
            }

            Log.e(TAG, "res: " + res);
            // Unknown actions leave res null, so the caller gets null rather than an error object.
            return res == null ? null : FREObject.newObject(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a GPUINFO status event whose payload holds code "1" plus the render and vendor
     * strings; nothing is sent until call has stored a context.
     */
    public void setGPUInfo(String render, String vendor) {
        Log.d(TAG, "GPUInfo[render: " + render + " ,vendor: " + vendor + "]");
        HashMap<String, String> map = new HashMap<>();
        map.put("code", "1");
        map.put("render", render);
        map.put("vendor", vendor);
        disPatchEventWithParams("GPUINFO", map);
    }
}
