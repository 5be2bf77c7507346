package com.galratro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.TokenParam;
import com.galratro.core.common.bean.UnionToken;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.utils.HttpUtil;
import com.galratro.stub.StandInServer;
import com.talronia.msdk.api.YXMResultListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

/**
 * Shared by the tests: the stand-in server, which the "sdk.server" setting points at, and waiting
 * until the SDK has nothing pending (no HttpUtil call queued or running, nothing due on the main
 * thread). A test class that starts the app touches Live in its @BeforeClass, so that the app's
 * first requests already go to the stand-in. Also the helpers the test bases share: accounts, views
 * by id name, callbacks that keep what they were told.
 */
public final class Live {
    public static final String APP_KEY = "standin-key-10001";
    public static final StandInServer server = StandInServer.start(APP_KEY);

    static {
        System.setProperty("sdk.server", server.url());
    }

    private Live() {
    }

    public static void idle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet = httpBusy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The player leaves before the server answers: send (a tap that makes a request) and leave run
     * while the stand-in server holds its answers, then the answers come. Answers what was thrown
     * meanwhile, uncaught, on other threads (a crash in an HTTP callback).
     */
    public static List<Throwable> leaveBeforeTheAnswer(Runnable send, Runnable leave) {
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            synchronized (server) {
                send.run();
                leave.run();
                shadowOf(Looper.getMainLooper()).idle();
            }
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown;
    }

    /** A call counts from the moment it is queued until its callback has returned. */
    private static boolean httpBusy() {
        OkHttpClient client = ReflectionHelpers.getField(HttpUtil.getInstance(), "mClient");
        return client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0;
    }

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

    /** A listener of the msdk layer that adds what it is told to log ("name ok", "name failed code msg"). */
    public static YXMResultListener listener(List<String> log, String name) {
        return new YXMResultListener() {
            @Override
            public void onSuccess(Bundle data) {
                log.add(name + " ok");
            }

            @Override
            public void onFailture(int code, String msg) {
                log.add(name + " failed " + code + " " + msg);
            }
        };
    }

    public static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    public static UserInfo user(String name, String password) {
        UserInfo u = new UserInfo();
        u.setUserAccount(name);
        u.setPassword(password);
        return u;
    }

    /** A new account (name = prefix + something unique) on the server, not saved on this device. */
    public static String newAccount(String prefix, String password) {
        String name = unique(prefix);
        Rec<Object> r = new Rec<>();
        new AccountManager().register(user(name, password), r);
        idle();
        assertNull(r.fail);
        return name;
    }

    /** Signs in as the sign-in screens do, which saves the account as the current one. */
    public static Rec<AuthorizeResult> signIn(Context context, String name, String password) {
        Rec<AuthorizeResult> r = new Rec<>();
        new AccountManager().getAuthorizeCode(context, user(name, password), 1, r);
        idle();
        return r;
    }

    /** A new account signed in and its token taken through CoreSDK, as the game does: what getToken answered. */
    public static Rec<UnionToken> token(Activity game, String prefix, String password) {
        Rec<AuthorizeResult> code = signIn(game, newAccount(prefix, password), password);
        assertNotNull(code.fail, code.ok);
        TokenParam param = new TokenParam();
        param.setAuthorize_code(code.ok.getAuthorizeCode());
        Rec<UnionToken> r = new Rec<>();
        CoreSDK.getInstance().getToken(game, param, r);
        idle();
        return r;
    }

    /** A view by id name in an activity, a dialog, a (dialog) fragment or a view. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V find(Object where, String id) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView()
                : where instanceof Dialog ? ((Dialog) where).getWindow().getDecorView()
                : where instanceof Fragment ? ((Fragment) where).getView() : (View) where;
        return (V) root.findViewById(UIManager.getID(RuntimeEnvironment.getApplication(), id));
    }

    public static void type(Object where, String id, String text) {
        ((TextView) find(where, id)).setText(text);
    }

    public static String text(Object where, String id) {
        return ((TextView) find(where, id)).getText().toString();
    }

    public static void tap(Object where, String id) {
        find(where, id).performClick();
        idle();
    }

    /** "Enter game" on the quick sign-in of the saved account, shown over the game. */
    public static void enterWithSavedAccount(Activity game) {
        tap(((DialogFragment) game.getFragmentManager().findFragmentByTag("LoginDialog")).getDialog(), "zk_res2_btn_login");
    }

    public static boolean ballShown(Activity game) {
        View ball = find(game, "zk_view_float_ball_tv_ball");
        return ball != null && ball.isShown();
    }
}
