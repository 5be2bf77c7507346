package com.galratro.ui.pay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.galratro.Live;
import com.galratro.Live.Rec;
import com.galratro.UIUtils;
import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.UnionToken;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.ui.Js.PayJsInterface;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** Shared by the pay tests: a game activity whose player signed in, an order, the page, waiting. */
final class Pay {

    private Pay() {
    }

    /** A new account registered, logged in and its token taken through CoreSDK, as a game does. */
    static Activity signedIn() {
        Live.idle(); // first use of Live starts the stand-in server and points "sdk.server" at it
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreSDK sdk = CoreSDK.getInstance();
        sdk.setLogoutCallBack(new Rec<>());
        sdk.init(activity, new Rec<>());
        Live.idle();
        Rec<UnionToken> signedIn = Live.token(activity, "pay", "secret123");
        assertNotNull(signedIn.fail, signedIn.ok);
        return activity;
    }

    static PayInfo payInfo(int totalCharge) {
        PayInfo info = new PayInfo();
        info.setOut_trade_no("cp" + System.nanoTime());
        info.setTotal_charge(totalCharge);
        info.setAsync_callback_url("https://game.example/notify");
        info.setProduct_id("gems60");
        info.setProduct_name("60 gems");
        info.setProduct_amount(60);
        info.setProduct_desc("60 gems");
        info.setRate(10);
        info.setRole_id("r1");
        info.setRole_name("Hero");
        info.setServer_id("s1");
        info.setServer_name("Server 1");
        info.setExtend("ext-1");
        info.setCurrency_code("CNY");
        return info;
    }

    /** CoreSDK.pay as the game calls it; the PayDialog it left in UIUtils. */
    static PayDialog pay(Activity activity, PayInfo info, UnionCallBack<?> cb) {
        CoreSDK.getInstance().pay(activity, info, cb);
        Live.idle();
        return UIUtils.getInstance().getPayDialog();
    }

    static WebView webView(PayDialog dialog) {
        return Live.find(dialog, "zk_res2_common_webview");
    }

    /** What the page reaches as "UnionSDK". */
    static PayJsInterface page(PayDialog dialog) {
        return (PayJsInterface) shadowOf(webView(dialog)).getJavascriptInterface("UnionSDK");
    }

    /** Turns PayResultService took with the order so far (one a poll, and the one dropping it). */
    static int polls(String orderNo) {
        return logged("queryOrderInner:", "order='" + orderNo + "'");
    }

    /** Order-state answers PayResultService got for the order so far. */
    static int answers(String orderNo) {
        return logged("result:", "\"order_no\":\"" + orderNo + "\"");
    }

    private static int logged(String start, String part) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnionSDK")) {
            if (item.msg.startsWith(start) && item.msg.contains(part)) n++;
        }
        return n;
    }

    /** Runs the main thread until the condition holds. */
    static void await(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Live.idle();
    }
}
