package com.galratro.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.galratro.Live;
import com.galratro.Live.Rec;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.UnionToken;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.ui2.activity.FragmentContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared setup of the SDK job tests: a new process (a fresh CoreSDK) whose game activity has
 * started the SDK as a game does (onApplicationCreated, setLogoutCallBack, init), plus helpers
 * (more in Live).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkCase {
    protected Application app;
    protected Activity game;
    protected CoreSDK sdk;
    protected final Rec<Object> init = new Rec<>(), logout = new Rec<>();

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        Live.server.setAlerts(-1, -1);
        ReflectionHelpers.setStaticField(CoreSDK.class, "sInstance", null);
        sdk = CoreSDK.getInstance();
        sdk.onApplicationCreated(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.setLogoutCallBack(logout);
        sdk.init(game, init);
        Live.idle();
    }

    @After
    public void defaultAlerts() {
        Live.server.setAlerts(1, 1);
    }

    /** A new account on the server, not saved on this device. */
    protected String newAccount(String password) {
        return Live.newAccount("w4", password);
    }

    protected Rec<AuthorizeResult> signIn(String name, String password) {
        return Live.signIn(app, name, password);
    }

    /** A new account signed in and its token taken through the SDK, as the game does. */
    protected UnionToken token() {
        return Live.token(game, "w4", "secret1").ok;
    }

    /** The user the msdk layer hands to onLoginRsp after a sign-in. */
    protected UnionUserInfo loginRsp(int phoneAlter, int idCardAlter) {
        UnionToken t = token();
        UnionUserInfo u = new UnionUserInfo();
        u.setAccess_token(t.getAccess_token());
        u.setUnion_user_id(t.getUser_id());
        u.setBind_phone_alter(phoneAlter);
        u.setBind_idcard_alter(idCardAlter);
        return u;
    }

    /** The container screen the last call started, on screen. */
    protected FragmentContainerActivity screen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }
}
