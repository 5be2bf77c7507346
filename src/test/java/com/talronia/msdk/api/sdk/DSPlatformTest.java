/*
 * Exercises DSPlatform directly on the host activity. start() inits it, then signs a new account
 * in through the account screen and returns the login Told; the tests then pay, change account,
 * log out and exit on the same ds. Unlike the msdk login token, the token given here is the union
 * user's access token.
 */
package com.talronia.msdk.api.sdk;

import static com.galratro.Live.enterWithSavedAccount;
import static com.galratro.Live.find;
import static com.galratro.Live.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.galratro.Live;
import com.galratro.UIUtils;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.usercenter.UserManager;
import com.galratro.ui.Js.PayJsInterface;
import com.galratro.ui.pay.PayDialog;
import com.soltanor.extension.GameCase;
import com.talronia.msdk.api.DSOrderBean;
import com.talronia.msdk.api.DSRoleBean;
import com.talronia.msdk.api.InitBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The second channel adapter: DSPlatform over the channel SDK YXSDK (itself over CoreSDK). */
public class DSPlatformTest extends GameCase {
    private DSPlatform ds;

    /** Initialised and signed in through the account sign-in screen. */
    private Told start() throws Exception {
        Told init = new Told(), login = new Told();
        ds = new DSPlatform(game, new InitBean("standin-key-10001", "2001", "1"), init);
        idle();
        // A failure message is used as the assertion message, so a failed init shows why.
        assertNotNull(init.fail, init.ok);
        String name = newAccount("secret123");
        ds.login(game, login);
        idle();
        signIn(name, "secret123");
        return login;
    }

    @Test
    public void loginGivesTheUnionUserAndPayOpensTheWallet() throws Exception {
        Told login = start();
        UnionUserInfo user = UserManager.getInstance().getUserInfo();
        // DSPlatform hands over the union access token itself, where HTGame gives its own
        // 24-character token.
        assertEquals(user.getAccess_token(), login.ok.getString("token"));
        assertEquals(user.getUnion_user_id(), login.ok.getString("puid"));
        assertEquals("2001", login.ok.getString("gid"));

        DSRoleBean role = new DSRoleBean();
        role.setServerId("s2");
        role.setServerName("Server 2");
        role.setRoleId("r2");
        role.setRoleName("Mage");
        role.setRoleLevel(12);
        DSOrderBean order = new DSOrderBean();
        order.setCpOrderID("cp-2");
        order.setProductName("300 gems");
        order.setCoinName("钻石");
        // Price 30 with ratio 10 should be stored as 3000 hundredths, because 30 times 100 is
        // 3000. The product amount is 30 times 10, which is 300.
        order.setPrice(30F);
        order.setRatio(10);
        order.setCpExt("ext-2");
        order.setRoleInfo(role);
        Told paid = new Told();
        ds.pay(game, order, paid);
        idle();
        PayDialog page = UIUtils.getInstance().getPayDialog();
        String no = ((PayInfo) ReflectionHelpers.getField(page, "mPayInfo")).getOrder();
        Map<String, Object> created = Live.server.order(no);
        assertTrue(String.valueOf(created.get("out_trade_no")).startsWith("MO"));
        assertEquals(3000, created.get("total_charge"));
        assertEquals("300", created.get("product_amount"));
        assertEquals("Mage", created.get("role_name"));
        ((PayJsInterface) shadowOf((WebView) find(page, "zk_res2_common_webview")).getJavascriptInterface("UnionSDK")).pay(2, "");
        idle();
        // Wallet choice 2 starts an alipays URL ending in the order number, and the pay listener
        // is answered once, with success.
        assertEquals("alipays://platformapi/startApp?appId=20000067&order_no=" + no,
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, paid.calls);
        assertNotNull(paid.ok);
    }

    @Test
    public void changeAccountLogoutAndExit() throws Exception {
        String firstToken = start().ok.getString("token");
        Told switched = new Told(), out = new Told(), exit = new Told();
        ds.changeAccount(game, switched);
        idle();
        enterWithSavedAccount(game);
        // After the switch, the token matches the newly entered account's access token and differs
        // from the first one.
        assertEquals(UserManager.getInstance().getUserInfo().getAccess_token(), switched.ok.getString("token"));
        assertNotEquals(firstToken, switched.ok.getString("token"));

        ds.setLogoutListener(out);
        ds.logout(game);
        idle();
        // The logout listener set beforehand is answered by logout(); if it fails, its message is
        // shown.
        assertNotNull(out.fail, out.ok);

        ds.exitGame(game, exit);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button answers the exit listener with failure 604.
        assertEquals("604 user cancel.", exit.fail);
        // The same Told is reused, so fail keeps the earlier text. The positive button must then
        // also set ok.
        ds.exitGame(game, exit);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(exit.ok);
    }
}
