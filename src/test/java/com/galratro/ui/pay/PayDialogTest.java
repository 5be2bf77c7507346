/*
 * Tests CoreSDK.pay as a game calls it, against Live.server, through the Pay helpers: sign in,
 * create an order, then check the PayDialog that UIUtils holds, its WebView page and what the
 * page's PayJsInterface calls do. Every test but the last starts from Pay.signedIn(). Live.idle()
 * follows each step so that network and main thread work settles before the asserts. Rec records
 * the callback's ok value, fail message and number of calls.
 */
package com.galratro.ui.pay;

import static com.galratro.ui.pay.Pay.pay;
import static com.galratro.ui.pay.Pay.payInfo;
import static com.galratro.ui.pay.Pay.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galratro.Live;
import com.galratro.Live.Rec;
import com.galratro.UIUtils;
import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.res.UIManager;
import com.galratro.ui.Js.PayJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** CoreSDK.pay as a game calls it: the order, its page in PayDialog, the page's calls, closing. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

    @Test
    public void signedInPayCreatesOrderAndShowsItsPage() {
        Activity activity = signedIn();
        PayInfo info = payInfo(600);
        Rec<Object> cb = new Rec<>();
        PayDialog dialog = pay(activity, info, cb);

        // info.getOrder() returns the order number that pay placed on info, and the server's copy
        // keeps the trade number and the charge of 600 given to payInfo.
        Map<String, Object> order = Live.server.order(info.getOrder());
        assertEquals(info.getOut_trade_no(), order.get("out_trade_no"));
        assertEquals(600, order.get("total_charge"));
        assertTrue(dialog.isShowing());
        ShadowWebView web = shadowOf(Pay.webView(dialog));
        // The page URL carries the order number, and the Referer header is set to the page's
        // origin.
        assertEquals("https://upload.paysdk.example/page/pay/?order_no=" + info.getOrder(), web.getLastLoadedUrl());
        assertEquals("https://upload.paysdk.example", web.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(web.getJavascriptInterface("UnionSDK") instanceof PayJsInterface);
        // Showing the page must not answer the callback yet.
        assertEquals(0, cb.calls);
    }

    @Test
    public void pageChoosingAWayOpensTheWalletAndAnswersSuccess() {
        Activity activity = signedIn();
        PayInfo info = payInfo(600);
        Rec<Object> cb = new Rec<>();
        PayDialog dialog = pay(activity, info, cb);

        // The page picks pay type 2 with an extend string; the server stores both, the wallet is
        // opened by an ACTION_VIEW intent for that order, ok receives the order number and the
        // dialog closes.
        Pay.page(dialog).pay(2, "coupon=7");
        Live.idle();

        String no = info.getOrder();
        Intent wallet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        assertEquals("alipays://platformapi/startApp?appId=20000067&order_no=" + no, wallet.getDataString());
        assertEquals(no, cb.ok);
        assertNull(cb.fail);
        assertEquals("2", Live.server.order(no).get("pay_type"));
        assertEquals("coupon=7", Live.server.order(no).get("union_extend"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serverRefusingThePayAnswersItsMessage() {
        Activity activity = signedIn();
        Rec<Object> cb = new Rec<>();
        PayDialog dialog = pay(activity, payInfo(600), cb);
        // Logging out after the order is made drops its token on the server, so the page's later
        // pay is refused and fail receives the server's message.
        CoreSDK.getInstance().logout(activity); // the server drops the token the order was made with
        Live.idle();

        Pay.page(dialog).pay(1, "");
        Live.idle();

        assertEquals("登录已失效，请重新登录", cb.fail);
        assertNull(cb.ok);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void notSignedInOnlyToasts() {
        Activity activity = signedIn();
        CoreSDK.getInstance().logout(activity);
        Live.idle();
        // Clearing the held dialog means a null return below shows that no new dialog was made,
        // not a leftover one.
        UIUtils.getInstance().setPayDialog(null);
        Rec<Object> cb = new Rec<>();

        assertNull(pay(activity, payInfo(600), cb));

        assertEquals("please login first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cb.calls);
    }

    @Test
    public void userMissingAFieldFailsNamingIt() {
        Activity activity = signedIn();
        UnionUserInfo user = new UnionUserInfo();
        user.setAccess_token("some-token");
        // A login answer with a token but no user id makes pay fail through the callback, naming
        // the missing field, and return no dialog.
        CoreSDK.getInstance().onLoginRsp(activity, user); // a login answer without the user id
        UIUtils.getInstance().setPayDialog(null);
        Rec<Object> cb = new Rec<>();

        assertNull(pay(activity, payInfo(600), cb));

        assertEquals("union_user_id can not be null", cb.fail);
    }

    @Test
    public void closeButtonAndBackCloseTheDialog() {
        Activity activity = signedIn();
        PayDialog dialog = pay(activity, payInfo(600), new Rec<>());
        assertSame(dialog, UIUtils.getInstance().getPayDialog());
        dialog.findViewById(UIManager.getID(activity, "zk_res2_btn_pay_cancel")).performClick();
        Live.idle();
        assertFalse(dialog.isShowing());
        assertNull(UIUtils.getInstance().getPayDialog());

        // After the cancel button, a second pay builds a new dialog, and back must close it and
        // clear UIUtils' reference in the same way.
        dialog = pay(activity, payInfo(600), new Rec<>());
        dialog.onBackPressed();
        Live.idle();
        assertFalse(dialog.isShowing());
        assertNull(UIUtils.getInstance().getPayDialog());
    }

    @Test
    public void showDialogShowsItAndAnAlipayPageGoesWithoutTheReferer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://openapi.alipay.example/gateway.do?order_no=1";
        // Built directly, without signing in: showDialog loads the given URL on an alipay host
        // with no extra headers, unlike the order page, which carried a Referer.
        PayDialog dialog = new PayDialog(activity, new UnionUserInfo(), payInfo(600), url);
        dialog.showDialog();
        assertTrue(dialog.isShowing());
        ShadowWebView web = shadowOf(Pay.webView(dialog));
        assertEquals(url, web.getLastLoadedUrl());
        assertNull(web.getLastAdditionalHttpHeaders());
    }
}
