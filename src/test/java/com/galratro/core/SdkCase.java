package com.galratro.core;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galratro.Live;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.TokenParam;
import com.galratro.core.common.bean.UnionToken;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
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
 * started the SDK as a game does (onApplicationCreated, setLogoutCallBack, init), plus helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkCase {
    protected Application app;
    protected Activity game;
    protected CoreSDK sdk;
    protected final Rec<Object> init = new Rec<>(), logout = new Rec<>();

    /** What a callback was told. */
    public static class Rec<T> implements UnionCallBack<T> {
        public T ok;
        public String fail;
        public int calls;

        @Override
        public void onSuccess(T t) {
            ok = t;
            calls++;
        }

        @Override
        public void onFailure(String msg) {
            fail = msg;
            calls++;
        }
    }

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

    protected static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    protected static UserInfo user(String name, String password) {
        UserInfo u = new UserInfo();
        u.setUserAccount(name);
        u.setPassword(password);
        return u;
    }

    /** A new account on the server, not saved on this device. */
    protected String newAccount(String password) {
        String name = unique("w4");
        Rec<Object> r = new Rec<>();
        new AccountManager().register(user(name, password), r);
        Live.idle();
        assertNull(r.fail);
        return name;
    }

    /** Signs in as the sign-in screens do, which saves the account as the current one. */
    protected Rec<AuthorizeResult> signIn(String name, String password) {
        Rec<AuthorizeResult> r = new Rec<>();
        new AccountManager().getAuthorizeCode(app, user(name, password), 1, r);
        Live.idle();
        return r;
    }

    /** A new account signed in and its token taken through the SDK, as the game does. */
    protected UnionToken token() {
        String name = newAccount("secret1");
        TokenParam param = new TokenParam();
        param.setAuthorize_code(signIn(name, "secret1").ok.getAuthorizeCode());
        Rec<UnionToken> r = new Rec<>();
        sdk.getToken(game, param, r);
        Live.idle();
        return r.ok;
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

    /** A view by id name in an activity, a (dialog) fragment or a view. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V find(Object where, String id) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView()
                : where instanceof Fragment ? ((Fragment) where).getView() : (View) where;
        return (V) root.findViewById(UIManager.getID(app, id));
    }

    protected void type(Object where, String id, String text) {
        ((TextView) find(where, id)).setText(text);
    }

    protected String text(Object where, String id) {
        return ((TextView) find(where, id)).getText().toString();
    }

    protected void tap(Object where, String id) {
        find(where, id).performClick();
        Live.idle();
    }

    protected boolean ballShown() {
        View ball = find(game, "zk_view_float_ball_tv_ball");
        return ball != null && ball.isShown();
    }
}
