/*
 * Runs one AIR function call by its action name. call() stores the context and its activity, reads
 * args[0] as the action and args[1] as JSON, which Hashon turns into params, then runs the
 * matching abstract method and wraps its string as the return value. A missing or unknown action
 * is logged and returns null to ActionScript. disPatchEventWithParams and showToast use the fields
 * that call() sets, so they have a context only after the first call.
 */
package com.adobe.air;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.rallerel.sdkutils.Hashon;

import java.util.HashMap;

/**
 * Base of the project's AIR functions: args[0] names the action (one of the methods below) and
 * the optional args[1] is a JSON object handed to it as params; the method's string goes back to
 * ActionScript.
 */
public abstract class BaseFunction implements FREFunction {
    private static final String TAG = "BaseFunction";

    /**
     * Replaced on every call, so an event from earlier asynchronous work goes to the context of
     * the latest call.
     */
    protected FREContext mFREContext;
    protected Activity mActivity;

    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {
        mFREContext = freContext;
        mActivity = mFREContext.getActivity();
        // A missing or null first argument leaves action null, and that matches no branch below.
        String action = args.length > 0 && args[0] != null ? args[0].getAsString() : null;
        String json = args.length > 1 && args[1] != null ? args[1].getAsString() : null;
        // Absent or empty JSON gives an empty map, so subclasses are not handed null params when
        // no JSON was passed.
        HashMap<String, Object> params = TextUtils.isEmpty(json) ? new HashMap<String, Object>() : new Hashon().fromJson(json);
        Log.d(TAG, "call: " + action + " " + params);
        String res;
        // Comparing from the literal keeps a null action from throwing; it falls to the
        // unknown-action branch.
        if ("sdkInitializeWithParams".equals(action)) {
            res = sdkInitializeWithParams(params);
        } else if ("sdkLogin".equals(action)) {
            res = sdkLogin(params);
        } else if ("sdkLogout".equals(action)) {
            res = sdkLogout(params);
        } else if ("sdkSetRoleWithParams".equals(action)) {
            res = sdkSetRoleWithParams(params);
        } else if ("sdkCreateRole".equals(action)) {
            res = sdkCreateRole(params);
        } else if ("openRenZheng".equals(action)) {
            res = openRenZheng(params);
        } else if ("openTempSession".equals(action)) {
            res = openTempSession(params);
        } else if ("openSVIP".equals(action)) {
            res = openSVIP(params);
        } else if ("sdkPayWithParams".equals(action)) {
            res = sdkPayWithParams(params);
        } else if ("sdkExitGame".equals(action)) {
            res = sdkExitGame(params);
        } else if ("openQuestion".equals(action)) {
            res = openQuestion(params);
        } else {
            Log.e(TAG, "unknown action: " + action);
            return null;
        }
        // A subclass returning null sends null to ActionScript instead of a string object.
        return res == null ? null : FREObject.newObject(res);
    }

    /** Sends a status event with params as JSON to ActionScript, once call() has given a context. */
    public void disPatchEventWithParams(String actionCode, HashMap params) {
        // Before any call() nothing is sent, and a null or empty actionCode is dropped too.
        if (mFREContext != null) {
            if (actionCode != null && !actionCode.isEmpty()) {
                // The event's level string carries params serialized to JSON by Hashon.
                mFREContext.dispatchStatusEventAsync(actionCode, new Hashon().fromHashMap(params));
                Log.e(TAG, "dispatch event , actioncode is :" + actionCode + " ," + params.toString());
            }
        }
    }

    protected void showToast(final String msg) {
        // Posted to the UI thread, so callers on any thread can use it; mActivity must already be
        // set by call().
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected abstract String sdkInitializeWithParams(HashMap<String, Object> params);

    protected abstract String sdkLogin(HashMap<String, Object> params);

    protected abstract String sdkLogout(HashMap<String, Object> params);

    protected abstract String sdkSetRoleWithParams(HashMap<String, Object> params);

    protected abstract String sdkCreateRole(HashMap<String, Object> params);

    protected abstract String openRenZheng(HashMap<String, Object> params);

    protected abstract String openTempSession(HashMap<String, Object> params);

    protected abstract String openSVIP(HashMap<String, Object> params);

    protected abstract String sdkPayWithParams(HashMap<String, Object> params);

    protected abstract String sdkExitGame(HashMap<String, Object> params);

    protected abstract String openQuestion(HashMap<String, Object> params);
}
