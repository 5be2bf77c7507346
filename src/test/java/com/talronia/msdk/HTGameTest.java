/*
 * Calls HTGame directly on GameCase's host activity, besides the calls the AIR extension makes.
 * The tests cover change of account, real-name info and the real-name screen, and a call queued
 * before init. Told captures what each listener was told, while events("PayLogin") shows whether
 * the extension's own login listener was also told.
 */
package com.talronia.msdk;

import static com.galratro.Live.enterWithSavedAccount;
import static com.galratro.Live.find;
import static com.galratro.Live.idle;
import static com.galratro.Live.tap;
import static com.galratro.Live.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;

import com.galratro.Live;
import com.galratro.Live.Rec;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.ui2.activity.FragmentContainerActivity;
import com.galratro.ui2.fragment.AccountLoginFragment;
import com.galratro.ui2.fragment.BindIDCardFragment;
import com.soltanor.extension.GameCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** HTGame calls a game may make directly, besides those of the AIR extension. */
public class HTGameTest extends GameCase {

    @Test
    public void changeAccountAnswersTheSwitchListener() throws Exception {
        login();
        Told switched = new Told();
        // The switch listener is answered only once the saved account is entered on the screen
        // that changeAccount opened.
        HTGame.getInstance().changeAccount(game, switched);
        idle();
        enterWithSavedAccount(game);
        assertEquals(UserManager.getInstance().getUserInfo().getUnion_user_id(), switched.ok.getString("puid"));
        assertEquals(24, switched.ok.getString("token").length());
        assertEquals("2001", switched.ok.getString("gid"));
        // The switch goes to the switch listener alone, so the count of PayLogin events stays at
        // one.
        assertEquals(1, events("PayLogin").size()); // the game's login listener is not told again
    }

    @Test
    public void loginAfterAChangeOfAccountAnswersTheLoginListener() throws Exception {
        login();
        Told switched = new Told();
        HTGame.getInstance().changeAccount(game, switched);
        idle();
        enterWithSavedAccount(game);
        call("sdkLogout", null);
        String other = newAccount("secret123");
        call("sdkLogin", null);
        // The login dialog's other-login link opens the account sign-in screen that signIn fills
        // in.
        tap(((DialogFragment) game.getFragmentManager().findFragmentByTag("LoginDialog")).getDialog(), "zk_res2_other_login");
        signIn(other, "secret123");
        UnionUserInfo user = UserManager.getInstance().getUserInfo();
        assertEquals(other, user.getUnion_user_account());
        assertEquals(user.getUnion_user_id(), events("PayLogin").get(1).getString("userId"));
        // The later login reaches the extension's login listener as the second PayLogin, while the
        // switch listener is still counted as told only once.
        assertEquals(1, switched.calls);
    }

    @Test
    public void realNameInfoFollowsTheBoundId() throws Exception {
        login();
        Told before = new Told(), after = new Told();
        HTGame.getInstance().getRealNameInfo(before);
        idle();
        UnionUserInfo user = UserManager.getInstance().getUserInfo();
        Rec<Object> bound = new Rec<>();
        // The identity is bound on the server for the signed-in user. After this, the same call to
        // getRealNameInfo reports true for both flags.
        new AccountManager().identityBind(user.getAccess_token(), "张三", "110101199003071233", user.getUnion_user_id(), bound);
        idle();
        HTGame.getInstance().getRealNameInfo(after);
        idle();
        assertTrue(!before.ok.getBoolean("isRealName") && !before.ok.getBoolean("isAdult"));
        assertTrue(after.ok.getBoolean("isRealName") && after.ok.getBoolean("isAdult"));
    }

    @Test
    public void realNameScreenIsForTheSignedInUser() throws Exception {
        // Before login the call returns -1 and opens nothing. After login it returns 0 and starts
        // a screen that carries the user's token and id.
        assertEquals(-1, HTGame.getInstance().openRealNameUI());
        login();
        assertEquals(0, HTGame.getInstance().openRealNameUI());
        Intent intent = shadowOf(app).getNextStartedActivity();
        UnionUserInfo user = UserManager.getInstance().getUserInfo();
        assertEquals(user.getAccess_token(), intent.getStringExtra("access_token"));
        assertEquals(user.getUnion_user_id(), intent.getStringExtra("user_id"));
        ActivityController<FragmentContainerActivity> opened = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        FragmentContainerActivity screen = opened.get();
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof BindIDCardFragment);
        assertEquals(List.of("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.SEND_SMS", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"),
                HTGame.getInstance().getChannelPermissionList());

        type(screen, "zk_res2_id_card", "11010519491231002X");
        type(screen, "zk_res2_read_name", "张三");
        // Taps bind and then destroys the screen before the answer arrives. The helper must return
        // an empty list.
        assertEquals(List.of(), Live.leaveBeforeTheAnswer(() -> find(screen, "zk_res2_btn_bind_id_card").performClick(),
                () -> opened.pause().stop().destroy()));
    }

    @Test
    public void callMadeBeforeInitRunsOnceInitSucceeds() throws Exception {
        // A new process leaves HTGame uninitialised, so the login below has to wait for init.
        newProcess();
        Told login = new Told(), init = new Told();
        HTGame.getInstance().login(game, login);
        HTGame.getInstance().init(game, "standin-key-10001", init);
        // Nothing is started until the init answer comes in on the looper.
        assertNull(shadowOf(app).getNextStartedActivity());
        idle();
        assertEquals(1, init.calls);
        FragmentContainerActivity screen = (FragmentContainerActivity) open();
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof AccountLoginFragment);
        // The queued login opens a single account screen, and the SDK takes the host as its
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertSame(game, com.galratro.core.CoreSDK.getInstance().getActivity());
    }
}
