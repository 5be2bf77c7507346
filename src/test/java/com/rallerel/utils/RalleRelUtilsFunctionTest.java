/*
 * Calls the single "RalleRelUtils" function of the AIR extension's context with an action string
 * and checks the string it returns. Each device answer is first faked through Robolectric shadows.
 * The tests shape those answers through an AppEntry activity built before the context: its system
 * services, display, package metadata and the GL view it holds. Most actions answer at once. The
 * GPU query instead answers "" until the GL renderer has run; the information is then sent as a
 * context event, and later calls return the renderer name.
 */
package com.rallerel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.ViewGroup;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/** The device-utils jobs, asked as AIR asks them: extension → context → "RalleRelUtils". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RalleRelUtilsFunctionTest {
    private Activity activity;
    private FREContext context;
    private FREFunction function;

    @Before
    public void setUp() {
        // Built and set up before the context is made; the tests fake device answers through this
        // activity.
        activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        context = new RalleRelUtilsExtension().createContext("");
        function = context.getFunctions().get("RalleRelUtils");
    }

    private String call(String action) {
        // A null action is passed as a null array element rather than a wrapped string, so the
        // null case is tested apart from the empty one. A null result maps to null.
        FREObject r = function.call(context, new FREObject[]{action == null ? null : FREObject.newObject(action)});
        return r == null ? null : r.getAsString();
    }

    @Test
    public void operator() {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperatorName("CMCC");
        assertEquals("CMCC", call("get_operator"));
    }

    @Test
    public void networkType() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // An LTE mobile connection maps to "4g", and no active network maps to "none".
        assertEquals("4g", call("get_network_type"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", call("get_network_type"));
    }

    @Test
    public void imei() {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei("860000000000001");
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", call("get_imei"));
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Without READ_PHONE_STATE the IMEI comes back empty rather than failing.
        assertEquals("", call("get_imei"));
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void metrics() {
        // 400 by 700 dp at xhdpi, a density of 2, gives 800x1400 pixels. The action name is
        // spelled as the code expects.
        assertEquals("800x1400", call("get_metris"));
    }

    @Test
    public void osTypeAndModel() {
        assertEquals("android", call("get_os_type"));
        assertEquals(Build.MODEL, call("get_model"));
    }

    @Test
    public void bangHeight() {
        assertEquals("0", call("get_bang_height"));
        Display display = activity.getWindowManager().getDefaultDisplay();
        ShadowDisplay shadow = shadowOf(display);
        // A cutout with an 88-pixel top inset is reported as 88; with no cutout the answer is "0".
        shadow.setDisplayCutout(new DisplayCutout(android.graphics.Insets.of(0, 88, 0, 0), null, null, null, null));
        assertEquals("88", call("get_bang_height"));
    }

    @Test
    public void gpuInfoReachesActionScriptOnceGlAnswers() {
        assertEquals("", call("get_gpuinfo"));
        // the 1x1 GL view waits for its surface: play the GL thread's part with a GL that answers
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The GL view is taken as the content's last child, and its renderer is read by
        // reflection, because Robolectric never creates a surface for it.
        GLSurfaceView view = (GLSurfaceView) content.getChildAt(content.getChildCount() - 1);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // The proxy answers glGetString with "Adreno 650" for GL_RENDERER and "Qualcomm" for
        // anything else, so the vendor field reads Qualcomm.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (p, m, a) -> (int) a[0] == GL10.GL_RENDERER ? "Adreno 650" : "Qualcomm");
        renderer.onSurfaceCreated(gl, null);
        // The renderer sends an event prefixed "GPUINFO " whose JSON holds the render and vendor
        // fields.
        assertTrue(context.getEvents().get(0).startsWith("GPUINFO "));
        assertTrue(context.getEvents().get(0).contains("\"render\":\"Adreno 650\""));
        assertTrue(context.getEvents().get(0).contains("\"vendor\":\"Qualcomm\""));
        // Running posted main-thread work removes the GL view from its parent, after which
        // get_gpuinfo returns the renderer name.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getParent());
        assertEquals("Adreno 650", call("get_gpuinfo"));
    }

    @Test
    public void simulator() {
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        meta.putString("checkEmulator", "1");
        assertEquals("true", call("is_simulator")); // no dialer, no light sensor here
        meta.putString("checkEmulator", "0");
        assertEquals("false", call("is_simulator"));
    }

    @Test
    public void openUrl() {
        // Only the leading "open_url_" is stripped; the second occurrence in the query stays in
        // the opened URL, and the call returns "1".
        assertEquals("1", call("open_url_https://example.com/a?open_url_=1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a?open_url_=1", intent.getDataString());
    }

    @Test
    public void emptyAndUnknownActions() {
        // Null and empty actions get the same message, while an unknown action returns null.
        assertEquals("action is null", call(null));
        assertEquals("action is null", call(""));
        assertNull(call("get_nothing"));
    }
}
