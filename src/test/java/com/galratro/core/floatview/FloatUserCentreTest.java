/*
 * Drives the floating user centre end to end through its real screens. Before each test, signIn
 * registers a fresh account on the test server, saves it as the device's current account in
 * UserDao and signs it in through HuoJian_SDK, so CoreSDK attaches the ball to the AppEntry
 * activity. Tests then open FloatDialog from the ball, tap views by resource name through Live's
 * helpers, and check texts, toasts, started intents and the server's own records read back through
 * FloatHttpUtil. FloatManager and its FloatInfo are shared singletons, which is why setup resets
 * the info and teardown closes any open dialog and resets the server URL.
 */
package com.galratro.core.floatview;

import static com.galratro.Live.find;
import static com.galratro.Live.listener;
import static com.galratro.Live.text;
import static com.galratro.Live.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.air.AppEntry;
import com.galratro.Live;
import com.galratro.core.CoreSDK;
import com.galratro.core.common.CommonCallbacks;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.IdentityResult;
import com.galratro.core.common.bean.TokenParam;
import com.galratro.core.common.bean.UnionToken;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.floatview.common.IntegralAdapter;
import com.galratro.core.floatview.common.IntegralBean;
import com.galratro.core.floatview.common.WaresAdapter;
import com.galratro.core.floatview.common.WaresBean;
import com.galratro.core.floatview.common.WaresOwnAdapter;
import com.galratro.core.floatview.common.WaresOwnBean;
import com.galratro.core.floatview.dialog.FloatDialog;
import com.galratro.core.floatview.dialog.integral.IntegralRuleDialog;
import com.galratro.core.floatview.dialog.mall.GainWaresDialog;
import com.galratro.core.floatview.dialog.user.IntegralDetailDialog;
import com.galratro.core.floatview.page.FloatUser;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.res.UIManager;
import com.galratro.core.server.account.AccountManager;
import com.galratro.ui2.activity.FragmentContainerActivity;
import com.talronia.msdk.api.InitBean;
import com.talronia.msdk.platform.HuoJian_SDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The floating user centre after a real sign-in: the channel adapter HuoJian_SDK signs a saved
 * account in through CoreSDK (LoginDialog, union login, msdk token check, onLoginRsp) against the
 * stand-in server; then the ball, the float dialog, its pages and dialogs are tapped as a player
 * taps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatUserCentreTest {
    /**
     * Appended to generated account names so that two names made within the same nanosecond window
     * still differ; it is static, so it keeps counting across the new test instance JUnit makes
     * for each test.
     */
    private static int seq;
    /**
     * Listener outcomes as "tag ok" strings, in the order they arrive.
     */
    private final List<String> heard = new ArrayList<>();
    private AppEntry activity;
    private HuoJian_SDK platform;
    private String name;

    @Before
    public void signIn() {
        CoreSDK.getInstance().onApplicationCreated(RuntimeEnvironment.getApplication()); // as GameApp does
        activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        Live.idle(); // also points "sdk.server" at the stand-in
        // The account must be saved as current before login, because tapLogin answers the quick
        // sign-in dialog that CoreSDK shows for the saved account.
        name = savedAccount(false)[0];
        // The app key passed here is the same Live.APP_KEY that ServiceInfoTest appends when
        // checking signs.
        platform = new HuoJian_SDK(activity, new InitBean(Live.APP_KEY, "2001", "1"), listener(heard, "init"));
        platform.setLogoutListener(listener(heard, "logout"));
        Live.idle();
        // login only shows the sign-in dialog; tapLogin completes it.
        platform.login(activity, listener(heard, "login"));
        tapLogin();
        // Exactly two events, init before login, both successful.
        assertEquals(Arrays.asList("init ok", "login ok"), heard);
        // What an earlier test left in the float info must not pass for this user's.
        FloatInfo info = FloatManager.getInstance().getFloatInfo();
        // -1 points means any "200" shown later can only come from this user's points call.
        info.setPlatformScore(-1);
        info.setBindPhone(false);
        info.setBindIdentity(false);
        info.setServiceQQ(null);
        info.setServicePhone(null);
        info.setServiceWX(null);
        info.setServiceTime(null);
    }

    @After
    public void closeCentre() {
        // Dismiss only when a dialog is open, since getFloatDialog returns null once it is
        // dismissed.
        if (FloatManager.getInstance().getFloatDialog() != null) {
            FloatManager.getInstance().dismissFloatDialog();
        }
        // Clears the identity callback that the real-name test sets, so it does not outlive that
        // test.
        CommonCallbacks.getInstance().setIdentityCallBack(null);
        // Undoes the closed-port URL that one test sets, so the next test talks to the working
        // server.
        System.setProperty("sdk.server", Live.server.url());
    }

    @Test
    public void ballOpensTheCentreOnTheUserTabAndFollowsTheActivity() {
        assertTrue(ball().isShown());
        FloatDialog d = open();
        assertTrue(d.isShowing());
        assertFalse(ball().isShown());
        assertTab(d, 0);
        // The repeated 2 checks that selecting the tab already shown keeps it selected.
        for (int tab : new int[]{3, 1, 2, 2, 0}) {
            tab(d, tab);
            assertTab(d, tab);
        }
        // The convert button on the user tab jumps to the mall tab, index 2.
        tap(d, "zk_view_float_user_btn_integral_convert"); // "兑换" on the user tab
        assertTab(d, 2);
        // Dismissing releases the dialog held by FloatManager and brings the ball back.
        d.dismiss();
        Live.idle();
        assertNull(FloatManager.getInstance().getFloatDialog());
        assertTrue(ball().isShown());
        // The ball follows the game activity: hidden on pause and shown again on resume.
        platform.onPause(activity); // the channel hands the game activity's lifecycle to CoreSDK
        assertFalse(ball().isShown());
        platform.onResume(activity);
        assertTrue(ball().isShown());
    }

    @Test
    public void userTabShowsTheAccountPointsAndTheServerContacts() {
        FloatDialog d = open();
        assertEquals(name, text(d, "zk_view_float_user_tv_account"));
        // With no phone bound, the phone line shows the bind prompt instead of a number.
        assertEquals("绑定手机", text(d, "zk_view_float_user_tv_phone"));
        // The balance comes from the server's points call after the dialog opens.
        assertEquals("200", text(d, "zk_view_float_user_tv_integral"));
        // init's lists (each entry followed by two spaces), replaced by the points call's contacts
        assertEquals("QQ : 800012345", text(d, "zk_view_float_user_tv_service_qq"));
        assertEquals("电话 : 400-800-1234", text(d, "zk_view_float_user_tv_service_phone"));
        assertEquals("微信公众号 : game_service", text(d, "zk_view_float_user_tv_service_wx"));
        assertEquals("服务时间 : 09:00-22:00", text(d, "zk_view_float_user_tv_service_time"));
    }

    @Test
    public void withoutThePointsServerTheUserTabKeepsInitContactsAndTheDetailShowsNone() throws Exception {
        // Port 0 binds a free port, and try-with-resources closes it before any request, so
        // connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("sdk.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        FloatDialog d = open();
        // The trailing double spaces from init's list format remain, which proves no contacts call
        // succeeded.
        assertEquals("QQ : 800012345  ", text(d, "zk_view_float_user_tv_service_qq"));
        assertEquals("电话 : 400-800-1234  ", text(d, "zk_view_float_user_tv_service_phone"));
        Dialog detail = tap(d, "zk_view_float_user_btn_integral_detail");
        assertTrue(detail instanceof IntegralDetailDialog);
        // With the detail call failed, the list gets no adapter and the empty-state view is shown.
        assertNull(Live.<ListView>find(detail, "zk_dialog_float_integral_detail_lv").getAdapter());
        assertEquals(View.VISIBLE, find(detail, "zk_dialog_float_integral_detail_tv_none").getVisibility());
    }

    @Test
    public void switchAccountCancelReportsAFailureAndConfirmLogsOut() {
        // This is the file's own Rec, so ok is a flag and failure holds the message.
        Rec<Object> game = new Rec<>();
        CoreSDK.getInstance().setLogoutCallBack(game); // the game's logout callback
        FloatDialog d = open();
        Dialog ask = tap(d, "zk_view_float_user_tv_switch");
        tap(ask, "zk_dialog_float_switch_account_tv_cancel");
        // Cancel reports a failure to the game's logout callback, closes only the confirm dialog
        // and leaves the centre open.
        assertEquals("切换账号取消", game.failure);
        assertFalse(ask.isShowing());
        assertTrue(d.isShowing());
        // Confirm reports a successful logout, closes the centre and hides the ball.
        tap(tap(d, "zk_view_float_user_tv_switch"), "zk_dialog_float_switch_account_tv_confirm");
        assertTrue(game.ok);
        assertFalse(d.isShowing());
        assertNull(FloatManager.getInstance().getFloatDialog());
        assertFalse(ball().isShown());
        platform.onResume(activity); // signed out: the ball stays away
        assertFalse(ball().isShown());
    }

    @Test
    public void bindPhoneChecksTheInputCountsDownAndShowsTheNumberMasked() {
        FloatDialog d = open();
        Dialog bind = tap(d, "zk_view_float_user_tv_phone");
        // The checks come in order: an empty phone on confirm, then a malformed phone on the code
        // button, then confirm before any code was asked for.
        tap(bind, "zk_dialog_float_bind_phone_btn_confirm");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(bind, "zk_dialog_float_bind_phone_et_phone", "12345");
        tap(bind, "zk_dialog_float_bind_phone_tv_code");
        assertEquals("手机号码不正确～", ShadowToast.getTextOfLatestToast());
        // Four middle digits taken from the clock so that each run binds a number the server has
        // not seen; for example, a nanoTime of 123456789000 gives 123456789 microseconds, mod
        // 10000 gives 6789, and the phone is 13867895678.
        String middle = String.format("%04d", (int) (System.nanoTime() / 1000 % 10000));
        String phone = "138" + middle + "5678";
        type(bind, "zk_dialog_float_bind_phone_et_phone", phone);
        tap(bind, "zk_dialog_float_bind_phone_btn_confirm");
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        tap(bind, "zk_dialog_float_bind_phone_tv_code");
        TextView code = find(bind, "zk_dialog_float_bind_phone_tv_code");
        // After a code request the button is disabled and counts down from 60 seconds with a
        // suffix and no prefix.
        assertFalse(code.isClickable());
        assertTicks(code, "", "秒后重发", 60);
        // The code the server issued for this phone.
        type(bind, "zk_dialog_float_bind_phone_et_code", Live.server.smsCode(phone));
        tap(bind, "zk_dialog_float_bind_phone_btn_confirm");
        assertEquals("绑定手机号码成功", ShadowToast.getTextOfLatestToast());
        // Once bound, the number shows masked in the same form that dealPhoneNumber gives.
        assertEquals("138 **** 5678", text(d, "zk_view_float_user_tv_phone"));
    }

    @Test
    public void realNameChecksTheInputBindsAndReportsAClose() {
        FloatDialog d = open();
        Dialog real = tap(d, "zk_view_float_user_btn_real_name");
        tap(real, "zk_dialog_float_real_name_btn_confirm");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(real, "zk_dialog_float_real_name_et_name", "张三");
        tap(real, "zk_dialog_float_real_name_btn_confirm");
        assertEquals("身份证不能为空", ShadowToast.getTextOfLatestToast());
        // Same wrong check digit as in RulesTest, so the format check rejects it before any server
        // call.
        type(real, "zk_dialog_float_real_name_et_id", "110105194912310021"); // wrong check digit
        tap(real, "zk_dialog_float_real_name_btn_confirm");
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        Rec<IdentityResult> identity = new Rec<>();
        CommonCallbacks.getInstance().setIdentityCallBack(identity);
        // Closing the dialog reports a cancel to the identity callback and hides the dialog.
        tap(real, "zk_dialog_float_real_name_iv_close");
        assertEquals("实名认证取消", identity.failure);
        assertFalse(real.isShowing());

        passRealName(d);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        // After success the button shows the done state and can no longer be tapped.
        assertEquals("已经实名", text(d, "zk_view_float_user_btn_real_name"));
        assertFalse(find(d, "zk_view_float_user_btn_real_name").isClickable());
    }

    @Test
    public void boundPhoneAndRealNameStayOnReopeningUntilAnotherAccountSignsIn() {
        FloatDialog d = open();
        Dialog bind = tap(d, "zk_view_float_user_tv_phone");
        // "139" plus eight clock digits padded with zeros makes 11 digits that pass the 13x/19x
        // rule, e.g. a nanoTime ending 00012345 gives 13900012345.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        type(bind, "zk_dialog_float_bind_phone_et_phone", phone);
        tap(bind, "zk_dialog_float_bind_phone_tv_code");
        type(bind, "zk_dialog_float_bind_phone_et_code", Live.server.smsCode(phone));
        tap(bind, "zk_dialog_float_bind_phone_btn_confirm");
        passRealName(d);
        d.dismiss();
        Live.idle();
        // Reopened, the phone line shows the bound number exactly as typed, and the real-name
        // state is still done.
        d = open();
        assertEquals(phone, text(d, "zk_view_float_user_tv_phone"));
        assertEquals("已经实名", text(d, "zk_view_float_user_btn_real_name"));
        d.dismiss();

        // Saving a new current account first makes the quick sign-in after changeAccount pick it.
        String changed = savedAccount(false)[0]; // a change of account signs it in without a sign-out
        platform.changeAccount(activity, listener(heard, "switch"));
        tapLogin();
        assertEquals("switch ok", heard.get(heard.size() - 1));
        d = open();
        assertEquals(changed, text(d, "zk_view_float_user_tv_account"));
        // A change of account resets both bound states for the new user.
        assertEquals("绑定手机", text(d, "zk_view_float_user_tv_phone"));
        assertEquals("实名认证", text(d, "zk_view_float_user_btn_real_name"));

        passRealName(d);
        // Signs out through the switch dialog, then signs a third account in with login, and that
        // account also starts with nothing bound.
        tap(tap(d, "zk_view_float_user_tv_switch"), "zk_dialog_float_switch_account_tv_confirm");
        String other = savedAccount(false)[0];
        platform.login(activity, listener(heard, "login"));
        tapLogin();
        d = open();
        assertEquals(other, text(d, "zk_view_float_user_tv_account"));
        assertEquals("绑定手机", text(d, "zk_view_float_user_tv_phone"));
        assertEquals("实名认证", text(d, "zk_view_float_user_btn_real_name"));
    }

    @Test
    public void changePasswordChecksTheFieldsAndSavesTheAcceptedPassword() {
        Dialog pwd = tap(open(), "zk_view_float_user_btn_modify_pwd");
        tap(pwd, "zk_dialog_float_modify_password_btn_confirm");
        assertEquals("请输入密码～", ShadowToast.getTextOfLatestToast());
        // The new fields differ, so the mismatch is reported before the old password is checked.
        type(pwd, "zk_dialog_float_modify_password_et_pwd_old", "pass1234");
        type(pwd, "zk_dialog_float_modify_password_et_pwd_new", "newpass1");
        type(pwd, "zk_dialog_float_modify_password_et_pwd_new_confirm", "newpass2");
        tap(pwd, "zk_dialog_float_modify_password_btn_confirm");
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(pwd, "zk_dialog_float_modify_password_et_pwd_old", "wrongold");
        type(pwd, "zk_dialog_float_modify_password_et_pwd_new_confirm", "newpass1");
        tap(pwd, "zk_dialog_float_modify_password_btn_confirm");
        // A wrong old password is refused, and the saved password stays as it was.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("pass1234", UserDao.getInstance(activity).findPassword(name));
        type(pwd, "zk_dialog_float_modify_password_et_pwd_old", "pass1234");
        tap(pwd, "zk_dialog_float_modify_password_btn_confirm");
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // On success the device's saved password becomes the new one.
        assertEquals("newpass1", UserDao.getInstance(activity).findPassword(name));
    }

    @Test
    public void pointsDetailListsTheServerRowsAndContactOpensAQqChat() {
        FloatDialog d = open();
        Dialog detail = tap(d, "zk_view_float_user_btn_integral_detail");
        ListView rows = find(detail, "zk_dialog_float_integral_detail_lv");
        // The server holds one points row for a fresh account, the 200 starting points.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("200", text(row(rows, 0), "zk_dialog_float_integral_detail_lv_item_integral"));
        assertEquals(View.GONE, find(detail, "zk_dialog_float_integral_detail_tv_none").getVisibility());
        tap(detail, "zk_dialog_float_integral_detail_iv_close");

        tap(tap(d, "zk_view_float_user_btn_service_contact"), "zk_dialog_float_contact_qq_tv_cofirm");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The contact opens a QQ chat URI of crm type for init's QQ number; the assertion message
        // prints the full URI.
        assertTrue(chat.getDataString(), chat.getDataString().startsWith("mqqwpa://im/chat?chat_type=crm&uin=800012345&"));
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // app falls back to its no-QQ toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a phone without QQ
        tap(tap(d, "zk_view_float_user_btn_service_contact"), "zk_dialog_float_contact_qq_tv_cofirm");
        assertEquals("您还未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pointsTabShowsTheReportedRoleCountdownShareRulesAndTheServersTasks() {
        // The role must be reported before opening, since the points tab shows the reported role
        // and uses it for claims.
        reportRole();
        FloatDialog d = open();
        tab(d, 1);
        assertEquals("剑客", text(d, "zk_view_float_integral_tv_role_name"));
        // "LV" plus the role level, a space, then the server name.
        assertEquals("LV12 一区", text(d, "zk_view_float_integral_tv_role_info"));
        // The countdown has a fixed day-hour-minute prefix and ticks the seconds down from 40.
        assertTicks(find(d, "zk_view_float_integral_cdt_integral_time"), "剩下  1天02:46:", "", 40);

        tap(d, "zk_view_float_integral_btn_share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser that wraps the text intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://upload.paysdk.example/page/service", share.getStringExtra(Intent.EXTRA_TEXT));
        Dialog rules = tap(d, "zk_view_float_integral_btn_rule");
        assertTrue(rules instanceof IntegralRuleDialog && rules.isShowing());
        tap(rules, "zk_dialog_float_integral_rule_iv_close");

        ListView tasks = find(d, "zk_view_float_integral_lv");
        View none = find(d, "zk_view_float_integral_tv_none");
        // The default task category lists these three tasks, each claimable.
        String[][] rows = {{"10积分", "每日签到"}, {"50积分", "创建角色"}, {"100积分", "角色等级达到30级"}};
        assertEquals(rows.length, tasks.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(row(tasks, i), "zk_view_float_integral_lv_item_integral"));
            assertEquals(rows[i][1], text(row(tasks, i), "zk_view_float_integral_lv_item_des"));
            assertEquals("立即领取", text(row(tasks, i), "zk_view_float_integral_lv_item_status"));
        }
        // The pay and combat categories have no tasks: the adapter is removed and the empty view
        // is shown.
        for (String empty : new String[]{"zk_view_float_integral_tv_aim_pay", "zk_view_float_integral_tv_aim_combat"}) {
            tap(d, empty);
            assertNull(tasks.getAdapter());
            assertEquals(View.VISIBLE, none.getVisibility());
        }
        // Back on the level category the list returns and the empty view hides.
        tap(d, "zk_view_float_integral_tv_aim_level");
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void claimTakesTheTappedTaskForTheReportedRoleAndShowsARefusal() throws Exception {
        reportRole();
        FloatDialog d = open();
        tab(d, 1);
        ListView tasks = find(d, "zk_view_float_integral_lv");
        // A view bound before the claim keeps its old state, so it can be used to try the same
        // claim again.
        View stale = row(tasks, 1); // 创建角色, as bound before the claim
        TextView claim = find(row(tasks, 1), "zk_view_float_integral_lv_item_status");
        claim.performClick();
        assertEquals("已领取", claim.getText().toString());
        assertFalse(claim.isClickable());
        // A freshly bound row shows the claimed state, so the adapter's data changed, not only the
        // tapped view.
        assertEquals("已领取", text(row(tasks, 1), "zk_view_float_integral_lv_item_status"));
        // The server's claim record carries the task's 50 points and the reported role and server
        // ids.
        JSONObject record = FloatHttpUtil.getInstance().getOwnGoodDetail(1, 1).getJSONObject(0);
        assertEquals("50 r7 s3", record.getInt("num") + " " + record.getString("role_id") + " " + record.getString("server_id"));
        tab(d, 0);
        // 200 + 50 = 250 on the user tab.
        assertEquals("250", text(d, "zk_view_float_user_tv_integral"));

        tab(d, 1);
        // Tapping the stale row asks the server again; the server refuses, and the row keeps its
        // old text.
        find(stale, "zk_view_float_integral_lv_item_status").performClick();
        assertEquals("该奖励已领取", ShadowToast.getTextOfLatestToast());
        assertEquals("立即领取", text(stale, "zk_view_float_integral_lv_item_status"));
        // The refusal leaves the balance at 250.
        assertEquals(250, FloatManager.getInstance().getFloatInfo().getPlatformScore());
    }

    @Test
    public void mallExchangeShowsTheGainedCardFollowsBalanceAndStockAndShowsARefusal() throws Exception {
        reportRole();
        FloatDialog d = open();
        tab(d, 2);
        assertEquals("200", text(d, "zk_view_float_mall_tv_integral"));
        ListView goods = find(d, "zk_view_float_mall_lv");
        assertEquals(3, goods.getAdapter().getCount());
        View card = row(goods, 0);
        assertEquals("京东E卡10元", text(card, "zk_view_float_mall_lv_wares_item_title"));
        assertEquals(drawable("zk_float_ic_jd_card"), icon(card, "zk_view_float_mall_lv_wares_item_icon"));
        // The stock number is read by dropping every non-digit, e.g. "剩余7份" gives 7.
        int stock = Integer.parseInt(text(card, "zk_view_float_mall_lv_wares_item_count").replaceAll("\\D", ""));
        Dialog gained = tap(card, "zk_view_float_mall_lv_wares_item_convert");
        JSONObject record = FloatHttpUtil.getInstance().getOwnGoodList(1).getJSONObject(0);
        // The exchange is recorded against the reported role and server.
        assertEquals("r7 s3", record.getString("role_id") + " " + record.getString("server_id"));
        assertTrue(gained instanceof GainWaresDialog);
        assertEquals("京东E卡10元", text(gained, "zk_dialog_float_gain_wares_tv_title"));
        assertEquals(record.getString("card"), text(gained, "zk_dialog_float_gain_wares_tv_card"));
        assertEquals(record.getString("pwd"), text(gained, "zk_dialog_float_gain_wares_tv_card_pwd"));
        // 200 - 100 = 100, so the first good costs 100 points, and its stock drops by one.
        assertEquals("100", text(d, "zk_view_float_mall_tv_integral"));
        assertEquals("剩余" + (stock - 1) + "份", text(row(goods, 0), "zk_view_float_mall_lv_wares_item_count"));
        tap(gained, "zk_dialog_float_gain_wares_iv_close");

        tap(tap(row(goods, 1), "zk_view_float_mall_lv_wares_item_convert"), "zk_dialog_float_gain_wares_iv_close");
        // 100 - 60 = 40, so the second good costs 60.
        assertEquals("40", text(d, "zk_view_float_mall_tv_integral"));
        tap(row(goods, 0), "zk_view_float_mall_lv_wares_item_convert");
        // 40 is under the first good's 100, so the exchange is refused, and balance and stock stay
        // unchanged.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertEquals("40", text(d, "zk_view_float_mall_tv_integral"));
        assertEquals("剩余" + (stock - 1) + "份", text(row(goods, 0), "zk_view_float_mall_lv_wares_item_count"));
    }

    @Test
    public void exchangedTabListsTheServersRecordsAndShowsEachOnesCard() throws Exception {
        // Buys good 2 on the server directly before opening, so the centre can only learn of it
        // from the server.
        JSONObject bought = FloatHttpUtil.getInstance().convert(2, "r7", "s3").getJSONObject("data");
        FloatDialog d = open(); // the centre opens with the server's balance and records
        // 200 - 60 = 140.
        assertEquals("140", text(d, "zk_view_float_user_tv_integral"));
        tab(d, 2);
        assertTrue(tap(d, "zk_view_float_mall_btn_integral_rule") instanceof IntegralRuleDialog);
        Dialog detail = tap(d, "zk_view_float_mall_btn_integral_detail");
        ListView rows = find(detail, "zk_dialog_float_integral_detail_lv");
        // The newest detail row is the purchase, -60.
        assertEquals("-60", text(row(rows, 0), "zk_dialog_float_integral_detail_lv_item_integral"));
        tap(detail, "zk_dialog_float_integral_detail_iv_close");

        // The exchanged tab lists the records in the same list view; the not-exchanged tab brings
        // the three goods back.
        tap(d, "zk_view_float_mall_tv_convert");
        ListView exchanged = find(d, "zk_view_float_mall_lv");
        assertEquals(1, exchanged.getAdapter().getCount());
        View record = row(exchanged, 0);
        // Title, cost and wording come from the record of good 2.
        assertEquals("话费充值卡5元，消耗60积分兑换", text(record, "zk_view_float_mall_lv_wares_own_item_title"));
        Dialog card = tap(record, "zk_view_float_mall_lv_wares_own_item_detail");
        assertTrue(card instanceof GainWaresDialog);
        assertEquals("话费充值卡5元", text(card, "zk_dialog_float_gain_wares_tv_title"));
        assertEquals(bought.getString("card"), text(card, "zk_dialog_float_gain_wares_tv_card"));
        assertEquals(bought.getString("pwd"), text(card, "zk_dialog_float_gain_wares_tv_card_pwd"));
        tap(card, "zk_dialog_float_gain_wares_iv_close");
        tap(d, "zk_view_float_mall_tv_not_convert");
        assertEquals(3, Live.<ListView>find(d, "zk_view_float_mall_lv").getAdapter().getCount());
    }

    @Test
    public void giftTabGainsACodeThatConfirmCopies() {
        FloatDialog d = open();
        tab(d, 3);
        ListView gifts = find(d, "zk_view_float_gift_lv");
        // Four gifts; row 1 is used below.
        assertEquals(4, gifts.getAdapter().getCount());
        View gift = row(gifts, 1);
        assertEquals("进价礼包", text(gift, "zk_view_float_gift_lv_item_title"));
        find(gift, "zk_view_float_gift_lv_item_gain").performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        // Gaining shows the code in a dialog.
        assertEquals("礼包码：mhhdfvx", text(code, "zk_dialog_float_gain_gift_code"));
        // Confirm closes the dialog, copies the bare code to the clipboard and toasts.
        tap(code, "zk_dialog_float_gain_gift_btn_cofirm");
        assertFalse(code.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("mhhdfvx", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestBecomesAFullMemberAndTheCentreShowsTheNewName() {
        // A server-generated guest account, saved as current.
        String[] guest = savedAccount(true);
        Rec<AuthorizeResult> code = new Rec<>();
        CoreSDK.getInstance().getAuthorizeCode(activity, code);
        tapLogin();
        TokenParam param = new TokenParam();
        // The authorize code is exchanged for a token, as the game does after getAuthorizeCode.
        param.setAuthorize_code(code.value.getAuthorizeCode());
        Rec<UnionToken> token = new Rec<>();
        CoreSDK.getInstance().getToken(activity, param, token);
        Live.idle();
        // A guest token asks for the VIP button, which the ball then shows.
        assertTrue(token.value.isShow_vip_button());
        View vip = find(activity, "zk_view_float_ball_tv_vip");
        assertTrue(vip.isShown());
        vip.performClick();
        // The VIP button starts the container screen for a result, which the channel later gets in
        // onActivityResult.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(FragmentContainerActivity.class, started.intent).setup().get();
        // "w6m" plus clock digits plus seq gives a name that is new on the server.
        String member = "w6m" + System.nanoTime() % 100000000 + seq++;
        // Checks run in order: the name rule first ("ab" is too short), then the repeated
        // password.
        type(screen, "zk_full_member_name_et", "ab");
        type(screen, "zk_become_full_member_pw_et", "member12");
        type(screen, "zk_become_full_member_pw_repeat_et", "member13");
        find(screen, "zk_become_full_member_submit_btn").performClick();
        assertEquals("账号为6-20位字母、数字或下划线～", ShadowToast.getTextOfLatestToast());
        type(screen, "zk_full_member_name_et", member);
        find(screen, "zk_become_full_member_submit_btn").performClick();
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(screen, "zk_become_full_member_pw_repeat_et", "member12");
        find(screen, "zk_become_full_member_submit_btn").performClick();
        Live.idle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        UserDao dao = UserDao.getInstance(activity);
        // The guest's account is removed from the store; the member becomes current with its
        // password.
        assertFalse(dao.findUserAccount(guest[0]));
        assertEquals(member, dao.findPassword("cur"));
        assertEquals("member12", dao.findPassword(member));

        // Handing the screen's result to the channel hides the VIP button and updates the shown
        // account.
        platform.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertFalse(vip.isShown());
        assertEquals(member, text(open(), "zk_view_float_user_tv_account"));
    }

    @Test
    public void phoneNumbersAreMaskedFromTheFourthToTheSeventhDigit() {
        FloatUser user = new FloatUser(activity);
        // Eleven digits give the first three, " **** " and the last four; seven give "138 ****";
        // three stay as they are; empty and null give "".
        String[][] cases = {{"13812345678", "138 **** 5678"}, {"1381234", "138 ****"}, {"138", "138"}, {"", ""}, {null, ""}};
        for (String[] c : cases) {
            assertEquals(c[1], ReflectionHelpers.callInstanceMethod(user, "dealPhoneNumber",
                    ClassParameter.from(String.class, c[0])));
        }
    }

    @Test
    public void adaptersDrawEachTaskStatusAndEachGoodType() {
        List<IntegralBean> beans = new ArrayList<>();
        for (int status = 0; status < 4; status++) {
            // Task id status+1 with the status as text and 60 as the remaining count, so statuses
            // 0 to 3 each get one row.
            beans.add(new IntegralBean(status + 1, 1, "10积分", "每日签到", String.valueOf(status), "60"));
        }
        ListView tasks = new ListView(activity);
        tasks.setAdapter(new IntegralAdapter(activity, beans, UIManager.getLayout(activity, "zk_view_float_integral_lv_item")));
        // Status 0 is claimed (gray), 1 claimable (red), 2 pending (blue), 3 shows the remaining
        // 60 (white).
        String[][] rows = {{"已领取", "gray"}, {"立即领取", "red"}, {"待完成", "blue"}, {"剩余60个", "white"}};
        for (int i = 0; i < rows.length; i++) {
            TextView status = find(row(tasks, i), "zk_view_float_integral_lv_item_status");
            assertEquals(rows[i][0], status.getText().toString());
            assertEquals(drawable("zk_float_button_bg_" + rows[i][1]), shadowOf(status.getBackground()).getCreatedFromResId());
        }
        // Taps on rows that are not claimable change nothing.
        for (int i : new int[]{0, 2, 3}) { // only a claimable row claims
            TextView status = find(row(tasks, i), "zk_view_float_integral_lv_item_status");
            status.performClick();
            assertEquals(rows[i][0], status.getText().toString());
        }
        // No claim reached the server, since the fresh account still has 200 points.
        assertEquals(200, FloatHttpUtil.getInstance().getIntegral());

        // Good types 1 to 5 map to these icons, 3 and 4 sharing one; type 6 has none.
        String[] icons = {"jd", "bill", "ingot", "ingot", "toy"};
        List<WaresBean> goods = new ArrayList<>();
        List<WaresOwnBean> owned = new ArrayList<>();
        for (int type = 1; type <= 6; type++) {
            WaresBean g = new WaresBean();
            g.setType(String.valueOf(type));
            // An icon with no "http" makes the adapter use the type's bundled drawable, and type 6
            // also gets an empty icon, so its expected id is 0.
            g.setIcon(type == 6 ? "" : "icon-" + type); // no "http": the type's own icon
            g.setRemainNum("5");
            goods.add(g);
            WaresOwnBean o = new WaresOwnBean();
            o.setType(String.valueOf(type));
            o.setIcon("");
            owned.add(o);
        }
        ListView list = new ListView(activity);
        WaresAdapter wares = new WaresAdapter(activity, goods, UIManager.getLayout(activity, "zk_view_float_mall_lv_wares_item"));
        WaresOwnAdapter own = new WaresOwnAdapter(activity, owned, UIManager.getLayout(activity, "zk_view_float_mall_lv_wares_own_item"));
        for (int i = 0; i < 6; i++) {
            int expected = i < 5 ? drawable("zk_float_ic_" + icons[i] + "_card") : 0;
            assertEquals(expected, icon(wares.getView(i, null, list), "zk_view_float_mall_lv_wares_item_icon"));
            assertEquals(expected, icon(own.getView(i, null, list), "zk_view_float_mall_lv_wares_own_item_icon"));
        }
        // The remaining count is shown as "剩余" + count + "份".
        assertEquals("剩余5份", text(wares.getView(0, null, list), "zk_view_float_mall_lv_wares_item_count"));
    }

    /** The countdown shows prefix + seconds + suffix, from start (or a second less) down by one a second. */
    private static void assertTicks(TextView view, String prefix, String suffix, int start) {
        String text = view.getText().toString();
        assertTrue(text, text.startsWith(prefix) && text.endsWith(suffix));
        // The seconds are whatever lies between the prefix and the suffix.
        int seconds = Integer.parseInt(text.substring(prefix.length(), text.length() - suffix.length()));
        // One second may already have passed before the read, so start or start - 1 is accepted.
        assertTrue(text, seconds == start || seconds == start - 1);
        // Advances the main looper one second so that exactly one tick runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(prefix + (seconds - 1) + suffix, view.getText().toString());
    }

    /** A new account on the stand-in, saved on this device as the current one, as after an earlier sign-in. */
    private String[] savedAccount(boolean guest) {
        AccountManager accounts = new AccountManager();
        UserInfo user = new UserInfo();
        // "w6u" plus up to eight clock digits plus seq, unique per call.
        user.setUserAccount("w6u" + System.nanoTime() % 100000000 + seq++);
        user.setPassword("pass1234");
        if (guest) { // a generated account, as the one-key register screen takes it
            Rec<UserInfo> generated = new Rec<>();
            // The guest name and password come from the server's generated-register reply.
            accounts.getRegisterInfo(generated);
            Live.idle();
            user = generated.value;
        }
        Rec<Object> registered = new Rec<>();
        accounts.register(user, registered);
        Live.idle();
        // The failure message is the assertion message if registration fails.
        assertTrue(registered.failure, registered.ok);
        UserDao dao = UserDao.getInstance(activity);
        // Saving the account and then the "cur" row makes it the current account, as RulesTest
        // shows for the store.
        dao.add(user.getUserAccount(), user.getPassword());
        dao.add("cur", user.getUserAccount());
        return new String[]{user.getUserAccount(), user.getPassword()};
    }

    private void passRealName(FloatDialog d) {
        Dialog real = tap(d, "zk_view_float_user_btn_real_name");
        type(real, "zk_dialog_float_real_name_et_name", "张三");
        // A number with a valid X check digit, so the bind goes to the server.
        type(real, "zk_dialog_float_real_name_et_id", "11010519491231002X");
        tap(real, "zk_dialog_float_real_name_btn_confirm");
    }

    /** Taps "enter game" on the quick sign-in dialog that CoreSDK shows for the saved account. */
    private void tapLogin() {
        // Idle first so that the sign-in dialog CoreSDK posts is up before it is answered.
        Live.idle();
        Live.enterWithSavedAccount(activity);
    }

    private FloatDialog open() {
        ball().performClick();
        // Idle lets the dialog open and its first server calls finish before it is read.
        Live.idle();
        return FloatManager.getInstance().getFloatDialog();
    }

    /** Each tab is selected alone and its page alone is in the pager. */
    private void assertTab(FloatDialog d, int tab) {
        String[] pages = {"zk_view_float_user_tv_account", "zk_view_float_integral_tv_role_name",
                "zk_view_float_mall_lv", "zk_view_float_gift_lv"};
        ViewGroup bar = find(d, "zk_dialog_float_main_nb");
        for (int i = 0; i < 4; i++) {
            assertEquals(i == tab, bar.getChildAt(i).isSelected());
            // Only the selected page's marker view is found, so the pager holds that page alone.
            assertEquals(pages[i], i == tab, find(d, pages[i]) != null);
        }
    }

    private void tab(FloatDialog d, int tab) {
        Live.<ViewGroup>find(d, "zk_dialog_float_main_nb").getChildAt(tab).performClick();
        Live.idle();
    }

    /** The game's role report, as the channel gets it. */
    private void reportRole() {
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r7");
        role.put("serverId", "s3");
        role.put("roleName", "剑客");
        role.put("roleLevel", "12");
        role.put("serverName", "一区");
        // Passes the role map to the channel with type code 3; roleId r7 and serverId s3 are what
        // the claim and exchange records are checked against.
        platform.reportData(3, role);
    }

    /** Taps the view and answers the dialog on top afterwards. */
    private Dialog tap(Object d, String view) {
        Live.tap(d, view);
        // Returns whatever dialog is latest, so callers that expect a new dialog rely on the tap
        // having shown one.
        return ShadowDialog.getLatestDialog();
    }

    private View ball() {
        return find(activity, "zk_view_float_ball_tv_ball");
    }

    private int drawable(String name) {
        return UIManager.getDrawable(activity, name);
    }

    private int icon(View row, String view) {
        ImageView icon = find(row, view);
        // Maps a missing drawable to 0, so a row with no icon compares equal to an expected 0.
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        // Binds a fresh view with no convertView, so each call shows the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Callback record for this file: ok and value are set on success, failure on failure, and both
     * keep only the latest call.
     */
    private static class Rec<T> implements UnionCallBack<T> {
        T value;
        boolean ok;
        String failure;

        @Override
        public void onSuccess(T result) {
            ok = true;
            value = result;
        }

        @Override
        public void onFailure(String msg) {
            failure = msg;
        }
    }
}
