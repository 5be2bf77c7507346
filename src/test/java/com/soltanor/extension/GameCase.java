package com.soltanor.extension;

import static com.galratro.Live.idle;
import static com.galratro.Live.tap;
import static com.galratro.Live.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.galratro.Live;
import com.galratro.UIUtils;
import com.galratro.core.CoreSDK;
import com.galratro.core.db.UserDao;
import com.galratro.core.floatview.FloatManager;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.usercenter.UserManager;
import com.talronia.msdk.BaseYXMCore;
import com.talronia.msdk.api.YXMResultListener;
import com.talronia.msdk.api.sdk.HTSDKInitializer;
import com.talronia.sdk.core.YXSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The game as AIR runs it: a new process (the SDK's singletons dropped), GameApp, the host activity
 * AppEntry (its creation reads config.txt and starts the SDK) and the RocketSDK extension loaded.
 * More helpers in Live.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
    protected Application app;
    protected ActivityController<AppEntry> entry;
    protected AppEntry game;
    protected FREContext context;
    protected FREFunction ane;
    private int seen;

    /** What a listener of the msdk layer was told. */
    public static class Told implements YXMResultListener {
        public Bundle ok;
        public String fail;
        public int calls;

        @Override
        public void onSuccess(Bundle data) {
            ok = data;
            calls++;
        }

        @Override
        public void onFailture(int code, String msg) {
            fail = code + " " + msg;
            calls++;
        }
    }

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        Live.server.setAlerts(-1, -1);
        newProcess();
        entry = Robolectric.buildActivity(AppEntry.class).setup();
        game = entry.get();
        RocketSDKExtension extension = new RocketSDKExtension();
        extension.initialize();
        context = extension.createContext("");
        ane = context.getFunctions().get("ANEUtils");
        idle();
        seen = context.getEvents().size();
    }

    @After
    public void defaultAlerts() {
        Live.server.setAlerts(1, 1);
    }

    /** What a new process starts with: no SDK singletons yet, GameApp's start-up done for them. */
    protected void newProcess() {
        ReflectionHelpers.setStaticField(BaseYXMCore.class, "instance", null);
        for (Class<?> c : new Class<?>[]{CoreSDK.class, UserManager.class, UserDao.class, SdkServiceInfoManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        for (Class<?> c : new Class<?>[]{FloatManager.class, UIUtils.class, YXSDK.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        RocketSDKFunction.getInstance().setInitSuccess(false);
        ReflectionHelpers.setField(RocketSDKFunction.getInstance(), "isSendRoleData", false);
        HTSDKInitializer.getInstance().onCreate(app);
    }

    /** ANEUtils as ActionScript calls it (action, optional JSON params), then what follows is done. */
    protected String call(String action, String json) {
        FREObject r = ane.call(context, new FREObject[]{FREObject.newObject(action), json == null ? null : FREObject.newObject(json)});
        idle();
        return r == null ? null : r.getAsString();
    }

    /** The ActionScript events with this code sent since the game started, oldest first. */
    protected List<JSONObject> events(String code) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        List<String> all = context.getEvents();
        for (String e : all.subList(seen, all.size())) {
            if (e.startsWith(code + " ")) found.add(new JSONObject(e.substring(code.length() + 1)));
        }
        return found;
    }

    /** A new account on the server (not yet signed in on this device). */
    protected static String newAccount(String password) {
        return Live.newAccount("w7", password);
    }

    /** The activity the SDK started last, on screen. */
    protected Activity open() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** Signs in on the account sign-in screen the SDK opened. */
    protected void signIn(String name, String password) throws Exception {
        Activity screen = open();
        type(screen, "zk_res2_etx_account", name);
        type(screen, "zk_res2_etx_pwd", password);
        tap(screen, "zk_res2_btn_login");
    }

    /** sdkLogin of a new account through the account sign-in screen: its PayLogin event. */
    protected JSONObject login() throws Exception {
        String name = newAccount("secret123");
        call("sdkLogin", null);
        signIn(name, "secret123");
        return events("PayLogin").get(0);
    }

    /** A role report (level as given) as the game sends it after entering a server. */
    protected void role(String level) {
        call("sdkSetRoleWithParams", "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"userBalance\":\"30\",\"roleLevel\":\"" + level
                + "\",\"partyName\":\"Guild\",\"zoneId\":\"s1\",\"zoneName\":\"Server 1\",\"roleCTime\":\"1700000000\",\"roleLevelMTime\":\"1700000600\"}");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
