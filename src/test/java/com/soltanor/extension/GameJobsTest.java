/*
 * Drives the game's jobs through the extension's ANEUtils function, each test starting from
 * GameCase's new process, host activity and loaded extension. A test calls an action by name with
 * JSON params and then checks what came back: the ActionScript events the extension sent, the SDK
 * singletons, the orders stored on Live.server, and Robolectric's records of toasts, dialogs and
 * started activities. Order matters in most tests: login() comes first and role() next, because
 * pay and the points tab both use the reported role's ids. GameCase switches server alerts off
 * before each test, and one test turns them back on to see the prompts.
 */
package com.soltanor.extension;

import static com.galratro.Live.ballShown;
import static com.galratro.Live.enterWithSavedAccount;
import static com.galratro.Live.find;
import static com.galratro.Live.idle;
import static com.galratro.Live.tap;
import static com.galratro.Live.text;
import static com.galratro.Live.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.webkit.WebView;

import com.adobe.fre.FREObject;
import com.galratro.Live;
import com.galratro.UIUtils;
import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.floatview.FloatHttpUtil;
import com.galratro.core.floatview.FloatManager;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.stub.StandInServer;
import com.galratro.ui.Js.PayJsInterface;
import com.galratro.ui.pay.PayDialog;
import com.galratro.ui2.activity.FragmentContainerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Collections;
import java.util.Map;

/** The game's jobs through the AIR extension ("ANEUtils"), as ActionScript calls them. */
public class GameJobsTest extends GameCase {
    /**
     * These are the params ActionScript passes to sdkInitializeWithParams. The refused-init test
     * sends the same params to a server started with a different key, so the server answers with a
     * signature error there.
     */
    private static final String INIT = "{\"gameAppId\":\"10001\",\"appKey\":\"standin-key-10001\"}";

    /** The host activity of a game whose package holds no config.txt. */
    public static class AppEntry extends com.adobe.air.AppEntry {
        /**
         * This returns the system's assets rather than the app's, so the host finds no config.txt
         * and skips its start-up init. Inside this class the name AppEntry means this nested
         * class, not com.adobe.air.AppEntry, which GameCase builds.
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    /**
     * Takes key and value pairs and requires the event to hold exactly that many keys, so an extra
     * key fails the test; for example, four strings mean two keys. Each value is read with
     * getString, so a numeric code such as 1 compares equal to "1".
     */
    private void assertEvent(JSONObject event, String... keyValues) throws Exception {
        assertEquals(keyValues.length / 2, event.length());
        for (int i = 0; i < keyValues.length; i += 2) assertEquals(keyValues[i + 1], event.getString(keyValues[i]));
    }

    @Test
    public void startInitialisesFromConfigSoInitAnswersAtOnce() throws Exception {
        // Creating the host activity in GameCase has already started the SDK from config.txt, so
        // CoreSDK holds the game and the feedback info is loaded before ActionScript calls
        // anything.
        assertSame(game, CoreSDK.getInstance().getActivity());
        assertEquals(Collections.singletonList("800012345"), SdkServiceInfoManager.getInstance().getFeedbackInfo().getQq());
        // This calls ane directly instead of through call(), so nothing is idled. The PayInit
        // event must therefore be sent inside the call itself, which is the "answers at once" of
        // the test name.
        ane.call(context, new FREObject[]{FREObject.newObject("sdkInitializeWithParams"), FREObject.newObject(INIT)});
        assertEvent(events("PayInit").get(0), "code", "1", "msg", "初始化成功!");
    }

    @Test
    public void withoutStartUpInitTheCallInitialisesItself() throws Exception {
        // Drops the singletons again so that the start-up init from GameCase's host no longer
        // counts.
        newProcess();
        game = Robolectric.buildActivity(AppEntry.class).setup().get(); // nothing initialised at start-up
        // With nothing initialised, the call has to start init itself. The reply arrives only
        // after the looper runs, so right after the call there is no event yet.
        ane.call(context, new FREObject[]{FREObject.newObject("sdkInitializeWithParams"), FREObject.newObject(INIT)});
        assertTrue(events("PayInit").isEmpty());
        idle();
        assertEvent(events("PayInit").get(0), "code", "1", "msg", "初始化成功!");
        // Init run from the call also registers the newest host activity as the SDK's activity.
        assertSame(game, CoreSDK.getInstance().getActivity());
    }

    @Test
    public void initRefusedByTheServerSendsCodeZero() throws Exception {
        // A new process is needed so that init actually contacts the server instead of reusing the
        // success from start-up.
        newProcess();
        StandInServer other = StandInServer.start("another-key");
        // The sdk.server property is pointed at the other server only for this one call. The
        // finally block restores it and stops the other server even if the call throws, so later
        // tests reach Live.server again.
        System.setProperty("sdk.server", other.url());
        try {
            call("sdkInitializeWithParams", INIT);
        } finally {
            System.setProperty("sdk.server", Live.server.url());
            other.stop();
        }
        // On refusal the event carries code 0, and its msg embeds the server's code and message.
        assertEvent(events("PayInit").get(0), "code", "0", "msg", "初始化失败!code:-1 ,msg签名错误");
    }

    @Test
    public void loginThroughTheScreensSendsPayLoginThenBallAndPrompts() throws Exception {
        // Turns on the server's alerts, which GameCase switches off, so that the bind-phone and
        // ID-card prompts appear after login.
        Live.server.setAlerts(1, 1);
        String name = newAccount("secret123");
        call("sdkLogin", null);
        Activity screen = open();
        type(screen, "zk_res2_etx_account", name);
        type(screen, "zk_res2_etx_pwd", "wrong-pass");
        tap(screen, "zk_res2_btn_login");
        assertEquals("账号或密码错误", toast());
        // A wrong password is reported with a toast on the same screen, and no PayLogin is sent.
        assertTrue(events("PayLogin").isEmpty());
        // Only the password is retyped; the account name typed earlier stays in its field.
        type(screen, "zk_res2_etx_pwd", "secret123");
        tap(screen, "zk_res2_btn_login");
        UnionUserInfo user = UserManager.getInstance().getUserInfo();
        JSONObject login = events("PayLogin").get(0);
        // The token is compared with itself because its value varies between runs. Listing it
        // still makes the exact-key-count check expect six keys.
        assertEvent(login, "code", "1", "msg", "登录成功", "token", login.getString("token"),
                "userId", user.getUnion_user_id(), "gid", "2001", "pid", "1");
        assertEquals(24, login.getString("token").length()); // the msdk token, not the union one
        assertNotEquals(user.getAccess_token(), login.getString("token"));
        assertEquals(name, user.getUnion_user_account());
        // Only a successful login shows the floating ball, and so do the two prompts found below
        // by their fragment tags.
        assertTrue(ballShown(game));
        for (String prompt : new String[]{"BindPhoneDialog", "BindIDCardDialog"}) {
            assertTrue(((DialogFragment) game.getFragmentManager().findFragmentByTag(prompt)).getDialog().isShowing());
        }
    }

    @Test
    public void roleReportShowsTheRoleOnThePointsTabAndItsIdsGoWithAClaim() throws Exception {
        login();
        // Two reports for the same role leave the level from the latest one, which is why the tab
        // shows LV2.
        role("1");
        role("2");
        // Opens the float centre on tab index 1, the points tab that the assertions read.
        FloatManager.getInstance().showFloat(game, 1);
        idle();
        Dialog centre = ShadowDialog.getLatestDialog();
        assertEquals("Hero", text(centre, "zk_view_float_integral_tv_role_name"));
        assertEquals("LV2 Server 1", text(centre, "zk_view_float_integral_tv_role_info"));
        tap(centre, "zk_view_float_integral_lv_item_status"); // the first task's claim
        // Reads back from the server the claim just made. It must carry the role id r1 and zone id
        // s1 from the role report.
        JSONObject claim = FloatHttpUtil.getInstance().getOwnGoodDetail(1, 1).getJSONObject(0);
        assertEquals("10 r1 s1", claim.getInt("num") + " " + claim.getString("role_id") + " " + claim.getString("server_id"));
    }

    @Test
    public void payCreatesBothOrdersThenThePagePaysInTheWallet() throws Exception {
        login();
        role("3");
        // Pay needs the login and the role report above, since the order takes the role and the
        // access token from them.
        call("sdkPayWithParams", "{\"customInfo\":\"ext-1\",\"amount\":\"6\",\"productName\":\"60 gems\",\"cpOrderId\":\"cp-1\"}");
        PayDialog page = UIUtils.getInstance().getPayDialog();
        assertTrue(page.isShowing());
        // The page keeps its PayInfo in a private field, so the order number is read by reflection
        // and used to fetch the stored order.
        String no = ((PayInfo) ReflectionHelpers.getField(page, "mPayInfo")).getOrder();
        Map<String, Object> order = Live.server.order(no);
        assertTrue(String.valueOf(order.get("out_trade_no")).startsWith("MO")); // the msdk order id
        // The amount goes to the server in hundredths: "6" times 100 is 600. The rate of 10 gives
        // the product amount, 6 times 10, which is 60.
        assertEquals(600, order.get("total_charge"));
        String[] fields = {"rate", "10", "currency_code", "CNY", "product_id", "coin_60", "product_name", "60 gems",
                "product_amount", "60", "product_desc", "60钻石", "async_callback_url", "https://msdkapi.example/msdk/order/notify",
                "role_id", "r1", "role_name", "Hero", "server_id", "s1", "server_name", "Server 1", "extend", "ext-1",
                "access_token", UserManager.getInstance().getUserInfo().getAccess_token()};
        // Each pair is a field name and its expected value, and the field name doubles as the
        // assertion message.
        for (int i = 0; i < fields.length; i += 2) assertEquals(fields[i], fields[i + 1], order.get(fields[i]));

        WebView web = find(page, "zk_res2_common_webview");
        ((PayJsInterface) shadowOf(web).getJavascriptInterface("UnionSDK")).pay(1, "");
        // The wallet choice made through the page's JavaScript bridge completes on the looper, so
        // the page closes and the wallet intent is started only after idle.
        idle();
        assertFalse(page.isShowing());
        // Choice 1 starts a weixin URL that carries the order number twice.
        assertEquals("weixin://wap/pay?prepayid=wx" + no + "&order_no=" + no, shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("成功发起充值请求(充值结果以服务端为准)", toast());

        // A second pay with a decimal amount: 2.1 times 100 must give exactly 210.
        call("sdkPayWithParams", "{\"customInfo\":\"ext-2\",\"amount\":\"2.1\",\"productName\":\"21 gems\",\"cpOrderId\":\"cp-2\"}");
        PayInfo fen = ReflectionHelpers.getField(UIUtils.getInstance().getPayDialog(), "mPayInfo");
        assertEquals(210, Live.server.order(fen.getOrder()).get("total_charge"));
    }

    @Test
    public void logoutFromTheGameOrTheUserCentreSendsPayLogout() throws Exception {
        login();
        call("sdkLogout", null);
        assertEvent(events("PayLogout").get(0), "code", "1", "msg", "用户注销登录！");
        // Logging out hides the floating ball.
        assertFalse(ballShown(game));

        call("sdkLogin", null); // the saved account's quick sign-in
        // The saved account's quick sign-in sends a second PayLogin without going through the
        // account screen.
        enterWithSavedAccount(game);
        assertEquals(2, events("PayLogin").size());
        // Switching account from the user centre, by tapping the ball, then switch, then confirm,
        // must send a second PayLogout and hide the ball again.
        tap(game, "zk_view_float_ball_tv_ball");
        tap(ShadowDialog.getLatestDialog(), "zk_view_float_user_tv_switch");
        tap(ShadowDialog.getLatestDialog(), "zk_dialog_float_switch_account_tv_confirm");
        assertEquals(2, events("PayLogout").size());
        assertFalse(ballShown(game));
    }

    /** Thrown instead of ending the JVM: a test must not let System.exit(0) through. */
    private static class ExitTrapped extends SecurityException {
    }

    @Test
    public void exitPromptContinuesOrFinishesAndEndsTheProcess() throws Exception {
        call("sdkExitGame", null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button keeps the game running.
        assertFalse(game.isFinishing());

        call("sdkExitGame", null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission but turns exit status 0 into ExitTrapped, so the
        // positive button's process exit can be observed without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                if (status == 0) throw new ExitTrapped();
            }
        });
        try {
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Reached only if neither the click nor the idle tried to exit. fail throws an
            // AssertionError, which the RuntimeException catch below does not swallow.
            fail("no exit");
        } catch (RuntimeException e) {
            Throwable t = e;
            while (!(t instanceof ExitTrapped)) {
                if ((t = t.getCause()) == null) throw e;
            }
        } finally {
            // Restoring the previous manager is needed even on failure, or later tests would keep
            // the trap.
            System.setSecurityManager(before);
        }
        // The activity is finished before the exit is tried.
        assertTrue(game.isFinishing());
    }

    @Test
    public void activityResultsReachTheUserCentreThroughHTGame() throws Exception {
        login();
        // The host's activity result for TYPE_BECOME_A_FULL_MEMBER carries a new account name.
        // After it, the user tab, opened as float index 0, must show that name.
        shadowOf(game).callOnActivityResult(FragmentContainerActivity.TYPE_BECOME_A_FULL_MEMBER, Activity.RESULT_OK,
                new Intent().putExtra("newUserName", "member_007"));
        FloatManager.getInstance().showFloat(game, 0);
        idle();
        assertEquals("member_007", text(ShadowDialog.getLatestDialog(), "zk_view_float_user_tv_account"));
    }
}
