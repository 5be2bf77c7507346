/*
 * Calls CoreSDK's public entry points the way a game does, on the started SDK that SdkCase builds
 * before each test, and checks what reaches the game's callbacks, the stored user and the floating
 * ball. The init and logout records come from SdkCase, and `Live.idle()` runs pending work so that
 * asynchronous server replies arrive before the asserts. Each test covers one job: init
 * prerequisites, getToken, checkIdentity, logout, the exit dialog and the activity lifecycle.
 */
package com.galratro.core;

import static com.galratro.Live.ballShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.galratro.Live;
import com.galratro.Live.Rec;
import com.galratro.core.common.bean.FeedbackInfo;
import com.galratro.core.common.bean.IdentityResult;
import com.galratro.core.common.bean.UnionToken;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.interfaces.ExitCallBack;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** The CoreSDK jobs without sign-in screens, called as a game calls them. */
public class CoreSdkTest extends SdkCase {
    /**
     * An 18-character identity number that the server, once bound, reports as real-name but not
     * adult, as asserted in checkIdentityAnswersFromTheServer and reused by the late bind in the
     * logout test.
     */
    private static final String MINOR_ID = "11010120150307123X";

    @Test
    public void initKeepsServiceContactsAndStartsToutiao() {
        // SdkCase already ran init in setup, so a null fail means setup's init succeeded.
        assertNull(init.fail);
        FeedbackInfo contacts = SdkServiceInfoManager.getInstance().getFeedbackInfo();
        // Init keeps the service contacts as lists, one entry each here.
        assertEquals(Collections.singletonList("800012345"), contacts.getQq());
        assertEquals(Collections.singletonList("400-800-1234"), contacts.getTel());
        // The analytics init line joins the package name with the config values, so a change to
        // any of those values breaks this match.
        assertTrue(AppLog.told().contains("init " + app.getPackageName()
                + " appId=164000,channel=standin,uriConfig=0,enablePlay=true"));
    }

    @Test
    public void initBeforeSetLogoutCallBackFails() {
        // Clearing the static inner logout callback gives the state of a game that never called
        // setLogoutCallBack before init.
        CoreSDK.sLogoutInnerCallback = null;
        Rec<Object> r = new Rec<>();
        sdk.init(game, r);
        Live.idle();
        // Init refuses with this exact message and reports no success.
        assertEquals("UnionSDK init fail,請把setLogoutCallBack放在init接口前調用", r.fail);
        assertNull(r.ok);
    }

    @Test
    public void getTokenKeepsTheUserAndShowsTheBall() {
        UnionToken t = token();
        assertNotNull(t.getUser_id());
        // The token's access token is the one UserManager now holds for the signed-in user.
        assertEquals(t.getAccess_token(), UserManager.getInstance().getUserInfo().getAccess_token());
        assertTrue(ballShown(game));

        Rec<UnionToken> none = new Rec<>();
        // A null TokenParam is refused at once, and the callback is called only once.
        sdk.getToken(game, null, none);
        Live.idle();
        assertEquals("UnionSDK getToken fail,tokenParam can not be null", none.fail);
        assertEquals(1, none.calls);
    }

    @Test
    public void checkIdentityAnswersFromTheServer() {
        Rec<IdentityResult> before = new Rec<>();
        // Before any token is taken, checkIdentity answers with a failure even though init
        // succeeded.
        sdk.checkIdentity(game, before);
        assertEquals("UnionSDK not init yet", before.fail);

        UnionToken t = token();
        // Binds name and number through AccountManager directly, so the following check can only
        // learn of it from the server.
        new AccountManager().identityBind(t.getAccess_token(), "李四", MINOR_ID, t.getUser_id(), new Rec<>());
        Live.idle();
        Rec<IdentityResult> after = new Rec<>();
        sdk.checkIdentity(game, after);
        Live.idle();
        assertTrue(after.ok.isRealName());
        assertFalse(after.ok.isAdult());
    }

    @Test
    public void logoutEndsTheSessionAndHidesTheBall() {
        // A sign-in result built from a fresh token, with -1 for both alert fields, the same
        // values SdkCase gives the server in setup.
        UnionUserInfo u = loginRsp(-1, -1);
        sdk.onLoginRsp(game, u);
        sdk.logout(game);
        Live.idle();
        // Logout reaches the game's logout callback exactly once, with no failure.
        assertEquals(1, logout.calls);
        assertNull(logout.fail);
        assertFalse(ballShown(game));
        // A resume after logout must not bring the ball back.
        sdk.onResume(game);
        Live.idle();
        assertFalse(ballShown(game));
        Rec<Object> late = new Rec<>();
        // The access token of the ended session is now refused by the server with the
        // expired-login message.
        new AccountManager().identityBind(u.getAccess_token(), "李四", MINOR_ID, u.getUnion_user_id(), late);
        Live.idle();
        assertEquals("登录已失效，请重新登录", late.fail);
    }

    @Test
    public void exitAsksToContinueOrLeave() {
        // said[0] counts continue answers and said[1] counts exit answers.
        final int[] said = new int[2];
        ExitCallBack cb = new ExitCallBack() {
            @Override
            public void onContinueGame() {
                said[0]++;
            }

            @Override
            public void onExitGame() {
                said[1]++;
            }
        };
        sdk.exit(game, cb);
        // The negative button is the continue answer; idling the main looper runs the click
        // handler before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{1, 0}, said);
        sdk.exit(game, cb);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the leave answer, and the same dialog must close.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{1, 1}, said);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lifecycleShowsTheBallOnlyWhileSignedIn() {
        // Signed in, pause hides the ball and resume shows it again.
        sdk.onLoginRsp(game, loginRsp(-1, -1));
        sdk.onPause(game);
        Live.idle();
        assertFalse(ballShown(game));
        sdk.onResume(game);
        Live.idle();
        assertTrue(ballShown(game));
        // onDestroy clears the is_login preference, so the resume after it leaves the ball hidden.
        sdk.onDestroy(game);
        sdk.onResume(game);
        Live.idle();
        assertFalse(PreferenceUtil.getBoolean(app, "is_login"));
        assertFalse(ballShown(game));
    }
}
