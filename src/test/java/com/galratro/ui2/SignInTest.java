/*
 * Exercises the sign-in screens the way a game would: it calls CoreSDK methods (getAuthorizeCode,
 * autoLoginAtFirstTime, login, getToken) and then types and taps in the activity or dialog they
 * open. Results are read from three places. The first is the Rec callback given to the SDK (ok,
 * fail and calls). The second is the account stored under "cur" in UserDao. The third is the
 * recorded calls of the GDTAction and AppLog stubs together with the fake server's reports.
 * Screens open as FragmentContainerActivity instances taken with screen(), while quick sign-in
 * uses a LoginDialog fragment. Accounts come from newAccount or unique, so tests do not share
 * users.
 */
package com.galratro.ui2;

import static com.galratro.Live.find;
import static com.galratro.Live.tap;
import static com.galratro.Live.text;
import static com.galratro.Live.type;
import static com.galratro.Live.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bytedance.applog.AppLog;
import com.galratro.Live;
import com.galratro.Live.Rec;
import com.galratro.core.SdkCase;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.TokenParam;
import com.galratro.core.db.UserDao;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.ui2.activity.FragmentContainerActivity;
import com.galratro.ui2.activity.dialog.LoginDialog;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Sign-in, register and quick sign-in screens, reached through CoreSDK as a game calls it. */
public class SignInTest extends SdkCase {
    /**
     * Shared callback for most tests; calls counts its answers, so a test can assert that there
     * was no answer or only one.
     */
    private final Rec<AuthorizeResult> cb = new Rec<>();

    private String cur() {
        // Compared in each test with the name of the account that just signed in.
        return UserDao.getInstance(app).findPassword("cur");
    }

    private FragmentContainerActivity accountLogin() {
        sdk.getAuthorizeCode(game, cb);
        return screen();
    }

    private String page(Activity screen) {
        // The page hosts a WebView as the first child of its main frame, and its last loaded URL
        // names the page.
        WebView web = (WebView) ((ViewGroup) find(screen, "zk_container_layout_main_frame")).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private LoginDialog quickDialog() {
        // Idles so the dialog fragment is committed; returns null once it has been dismissed.
        Live.idle();
        return (LoginDialog) game.getFragmentManager().findFragmentByTag("LoginDialog");
    }

    @Test
    public void accountLoginWrongPasswordThenSignedInAndSaved() {
        String name = newAccount("secret1");
        FragmentContainerActivity s = accountLogin();
        type(s, "zk_res2_etx_account", name);
        type(s, "zk_res2_etx_pwd", "wrong99");
        tap(s, "zk_res2_btn_login");
        // A wrong password answers through fail but leaves the screen open for another try.
        assertEquals("账号或密码错误", cb.fail);
        assertFalse(s.isFinishing());

        type(s, "zk_res2_etx_pwd", "secret1");
        tap(s, "zk_res2_btn_login");
        assertEquals(name, cb.ok.getUnionUserAccount());
        assertEquals(name, cur());
        // Success answers ok, saves the account as current and finishes the screen.
        assertTrue(s.isFinishing());
    }

    @Test
    public void accountLoginChecksInputShowsPasswordAndDebugInfo() {
        FragmentContainerActivity s = accountLogin();
        type(s, "zk_res2_etx_account", "ab");
        type(s, "zk_res2_etx_pwd", "secret1");
        tap(s, "zk_res2_btn_login");
        // "ab" falls below the six-character minimum named in the toast.
        assertEquals("账号为6-20位字母、数字或下划线～", ShadowToast.getTextOfLatestToast());

        EditText pwd = find(s, "zk_res2_etx_pwd");
        // Tapping the eye box twice flips the field from shown text back to masked text.
        tap(s, "zk_res2_chk_password");
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tap(s, "zk_res2_chk_password");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // "######" in both fields shows a debug dialog with the app id and SDK version instead of
        // signing in, and cb is never called.
        type(s, "zk_res2_etx_account", "######");
        type(s, "zk_res2_etx_pwd", "######");
        tap(s, "zk_res2_btn_login");
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .startsWith("AppId = 10001\nSdkVersion = "));
        assertEquals(0, cb.calls);
    }

    @Test
    public void registerFromAccountLoginSignsInAndReports() {
        FragmentContainerActivity login = accountLogin();
        tap(login, "zk_res2_ll_account_register");
        FragmentContainerActivity reg = screen();
        String name = unique("w4r");
        type(reg, "zk_res2_etx_account", name);
        type(reg, "zk_res2_etx_pwd", "secret1");
        tap(reg, "zk_res2_btn_reg");
        // Registering without ticking the agreement is refused and cb is not called.
        assertEquals("必须同意用户协议哦～", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cb.calls);

        // Sizes are taken before registering so that later checks look only at what this
        // registration added. The stubs and the server keep everything recorded so far.
        int gdt = GDTAction.told().size(), tt = AppLog.told().size(), reports = Live.server.reports().size();
        tap(reg, "zk_res2_chk_agreement");
        tap(reg, "zk_res2_btn_reg");
        assertEquals(name, cb.ok.getUnionUserAccount());
        assertEquals(name, cur());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertTrue(reg.isFinishing());
        assertTrue(GDTAction.told().subList(gdt, GDTAction.told().size()).contains("onRegister account true"));
        assertTrue(AppLog.told().subList(tt, AppLog.told().size()).contains("onEventRegister account true"));
        List<Map<String, String>> sent = Live.server.reports();
        String channels = "";
        for (Map<String, String> r : sent.subList(reports, sent.size())) {
            // Keeps the channel of each new report whose params carry action register; both gdt
            // and toutiao must appear.
            if (r.get("params").contains("\"action\":\"register\"")) channels += r.get("channel") + " ";
        }
        assertTrue(channels, channels.contains("gdt") && channels.contains("toutiao"));

        // Exchanging the authorize code for a token is what produces the login events checked
        // next.
        sdk.getToken(game, tokenParam(cb.ok), new Rec<>());
        Live.idle();
        assertTrue(GDTAction.told().subList(gdt, GDTAction.told().size()).contains("onLogin account true"));
        assertTrue(AppLog.told().subList(tt, AppLog.told().size()).contains("onEventLogin account true"));

        // A second registration is started and its fragment removed before the answer arrives; the
        // helper must then return an empty list.
        tap(accountLogin(), "zk_res2_ll_account_register");
        FragmentContainerActivity left = screen();
        type(left, "zk_res2_etx_account", unique("w4r"));
        type(left, "zk_res2_etx_pwd", "secret1");
        tap(left, "zk_res2_chk_agreement");
        assertEquals(List.of(), Live.leaveBeforeTheAnswer(() -> find(left, "zk_res2_btn_reg").performClick(),
                () -> left.getSupportFragmentManager().beginTransaction().remove(left.getSupportFragmentManager().getFragments().get(0)).commitNow()));
    }

    /**
     * Only the authorize code is set, from the code the registration returned.
     */
    private static TokenParam tokenParam(AuthorizeResult code) {
        TokenParam p = new TokenParam();
        p.setAuthorize_code(code.getAuthorizeCode());
        return p;
    }

    @Test
    public void agreementServiceAndForgotPasswordPagesOpen() {
        FragmentContainerActivity login = accountLogin();
        // Each link opens a new screen whose WebView page path is checked. The register screen's
        // protocol link opens the agreement page with its own title.
        tap(login, "zk_res2_ll_forget_pwd");
        assertTrue(page(screen()).endsWith("/page/forget_password"));
        tap(login, "zk_res2_iv_service");
        assertTrue(page(screen()).endsWith("/page/service"));
        tap(login, "zk_res2_ll_account_register");
        tap(screen(), "zk_res2_tv_protocol");
        FragmentContainerActivity agreement = screen();
        assertTrue(page(agreement).endsWith("/page/agreement"));
        assertEquals("用户协议", text(agreement, "zk_res2_title"));
    }

    @Test
    public void quickSignInOtherLoginThenSavedAccountsNewestFirst() {
        // Signing in older and then newer makes newer the latest saved account.
        String older = newAccount("secret1"), newer = newAccount("secret2");
        signIn(older, "secret1");
        signIn(newer, "secret2");

        sdk.getAuthorizeCode(game, cb);
        LoginDialog dialog = quickDialog();
        // Other login starts the account-login activity and dismisses the quick dialog.
        find(dialog, "zk_res2_other_login").performClick();
        assertEquals(FragmentContainerActivity.TYPE_ACCOUNT_LOGIN, shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));
        assertNull(quickDialog());

        sdk.getAuthorizeCode(game, cb);
        dialog = quickDialog();
        // The dialog pre-fills the newest account, and its dropdown lists both saved accounts with
        // the newest first.
        assertEquals(newer, text(dialog, "zk_res2_etx_account"));
        tap(dialog, "zk_res2_llyt_login_account");
        ListView list = find(shadowOf(app).getLatestPopupWindow().getContentView(), "zk_res2_lv_account");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(newer, list.getAdapter().getItem(0));
        // Picking row 1 selects the older account, which then signs in and becomes current.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        tap(dialog, "zk_res2_btn_login");
        assertEquals(older, cb.ok.getUnionUserAccount());
        assertEquals(older, cur());
        assertNull(quickDialog());
    }

    @Test
    public void quickSignInWithoutAnActivityUsesLoginFragment() {
        String name = newAccount("secret1");
        signIn(name, "secret1");
        // Given the application rather than an activity, the SDK starts the login screen itself.
        // That start needs FLAG_ACTIVITY_NEW_TASK because it comes from a non-activity context.
        // peek leaves the intent queued.
        sdk.getAuthorizeCode(app, cb);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertEquals(FragmentContainerActivity.TYPE_LOGIN, intent.getIntExtra("type", 0));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        FragmentContainerActivity s = screen();
        assertEquals(name, text(s, "zk_res2_etx_account"));
        tap(s, "zk_res2_btn_login");
        assertEquals(name, cb.ok.getUnionUserAccount());
        assertTrue(s.isFinishing());
    }

    @Test
    public void backCancelsAndALaterSignInWorks() {
        FragmentContainerActivity s = accountLogin();
        // Back answers fail with the cancel message and closes the screen.
        s.onBackPressed();
        assertEquals("取消登录", cb.fail);
        assertTrue(s.isFinishing());

        String name = newAccount("secret1");
        // A separate callback for the second attempt shows that the success goes only to the new
        // request, while cb keeps its single cancel answer.
        Rec<AuthorizeResult> again = new Rec<>();
        sdk.getAuthorizeCode(game, again);
        s = screen();
        type(s, "zk_res2_etx_account", name);
        type(s, "zk_res2_etx_pwd", "secret1");
        tap(s, "zk_res2_btn_login");
        assertEquals(name, again.ok.getUnionUserAccount());
        assertEquals(1, cb.calls);
    }

    @Test
    public void autoLoginAtFirstTimeRegistersOnlyOnFirstOpen() {
        sdk.autoLoginAtFirstTime(game, cb);
        FragmentContainerActivity s = screen();
        Live.idle();
        // The screen fills in a generated account and password. Registering with them signs in,
        // saves the account as current and, per the toast, saves the pair as a picture.
        String name = text(s, "zk_res2_tx_one_key_register_account");
        assertFalse(text(s, "zk_res2_etx_one_key_register_pwd").isEmpty());
        tap(s, "zk_res2_chk_agreement");
        tap(s, "zk_res2_btn_at_once_register");
        assertEquals(name, cb.ok.getUnionUserAccount());
        assertEquals(name, cur());
        assertEquals("账号密码已截图保存至相册", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());

        // A second call after the first-open registration is refused through fail.
        Rec<AuthorizeResult> later = new Rec<>();
        sdk.autoLoginAtFirstTime(game, later);
        assertEquals("auto login is unsupported", later.fail);
    }

    @Test
    public void deprecatedLoginAnswersWithTheToken() {
        String name = newAccount("secret1");
        signIn(name, "secret1");
        Rec<LoginResponse> r = new Rec<>();
        // The older login call answers with a LoginResponse that carries both the authorize result
        // and the token, each for the same account.
        sdk.login(game, r);
        tap(quickDialog(), "zk_res2_btn_login");
        assertEquals(name, r.ok.getAuthorizeResult().getUnionUserAccount());
        assertEquals(name, r.ok.getUnionToken().getUser_name());
    }
}
