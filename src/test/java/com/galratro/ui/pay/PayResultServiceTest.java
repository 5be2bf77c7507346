/*
 * Drives the payment-result flow end to end on Robolectric. An order reaches PayResultService
 * either by closing the payment page or by starting the service directly with the order as its
 * "order" extra. Progress is seen only from outside, through answers(), polls() and the fake
 * tracking server's reports, so each test waits with await() and a timeout sized to the 8 s
 * polling interval. Setting an order's pay_status on the fake server partway through a test moves
 * the service from waiting to reporting.
 */
package com.galratro.ui.pay;

import static com.galratro.ui.pay.Pay.answers;
import static com.galratro.ui.pay.Pay.await;
import static com.galratro.ui.pay.Pay.pay;
import static com.galratro.ui.pay.Pay.payInfo;
import static com.galratro.ui.pay.Pay.polls;
import static com.galratro.ui.pay.Pay.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.applog.AppLog;
import com.galratro.Live;
import com.galratro.Live.Rec;
import com.galratro.core.common.bean.PayInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The page closing itself hands the order to PayResultService, which polls its state every 8 s and
 * reports a paid one to the attribution SDK and the tracking server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayResultServiceTest {

    /** The toutiao purchase report the tracking server got for the order, or null. */
    private static JSONObject purchaseReport(String orderNo) {
        // Returns the reportData of the first matching report. JSON errors from any recorded
        // report, such as one without reportData, are rethrown unchecked so callers need not
        // handle JSONException.
        try {
            for (Map<String, String> report : Live.server.reports()) {
                JSONObject params = new JSONObject(report.get("params"));
                JSONObject data = params.getJSONObject("reportData");
                if ("toutiao".equals(report.get("channel")) && "purchase".equals(params.getString("action"))
                        && orderNo.equals(data.optString("order"))) {
                    return data;
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void startService(PayInfo order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayResultService.class).putExtra("order", order);
        // Flags 0 and start id 1 mimic a single first start. The service is built here because
        // Robolectric only records started-service intents and does not run them.
        Robolectric.buildService(PayResultService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void closedPageIsPolledUntilPaidThenThePurchaseIsReported() {
        Activity activity = signedIn();
        PayInfo info = payInfo(1800);
        PayDialog dialog = pay(activity, info, new Rec<>());
        String no = info.getOrder();

        // Closing the page must both dismiss the dialog and request the service. The recorded
        // request is then replayed into a service built by hand.
        Pay.page(dialog).closeCurrentPage();
        Live.idle();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PayResultService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PayResultService.class, started).create().startCommand(0, 1);

        // One unpaid answer comes first, and only then is pay_status set to 1. The next poll is
        // therefore the one that finds the order paid, which makes the total of two answers
        // checked below.
        await("the first answer", 15000, () -> answers(no) == 1);
        Live.server.order(no).put("pay_status", 1);
        await("the purchase report", 15000, () -> purchaseReport(no) != null);

        assertEquals(2, answers(no));
        assertEquals("gems60", purchaseReport(no).optString("product_id"));
        // The AppLog line ends in 18 while payInfo was given 1800, the same factor of 100 that the
        // next test checks.
        assertTrue(AppLog.told().contains("onEventPurchase 游戏商品 60 gems gems60 60 0 CNY true 18"));
    }

    @Test
    public void priceReportedIsWhatTheServerChargedInYuan() {
        Activity activity = signedIn();
        PayInfo info = payInfo(1800);
        pay(activity, info, new Rec<>());
        String no = info.getOrder();
        Live.server.order(no).put("pay_status", 1);
        info.setTotal_charge(1); // the game's own figure; the report takes the server's

        // Started directly, skipping the dialog, since only the reported figure matters here.
        startService(info);
        await("the purchase report", 15000, () -> purchaseReport(no) != null);

        // Expects 18, the server's figure for payInfo(1800), rather than the total_charge of 1 set
        // above.
        assertEquals("18", purchaseReport(no).optString("price"));
    }

    @Test
    public void pollingStopsAfterFiveUnpaidAnswersAndAtOnceForAnUnknownOrder() {
        Activity activity = signedIn();
        PayInfo unpaid = payInfo(600);
        pay(activity, unpaid, new Rec<>());
        PayInfo unknown = payInfo(600);
        // Borrowing the real order's access token makes the unknown order differ only in its
        // number. Its single poll shows that an unknown order ends polling at once.
        unknown.setOrder("UO99999999");
        unknown.setAccess_token(unpaid.getAccess_token());
        startService(unpaid);
        startService(unknown);

        // 60 s covers five answers 8 s apart, with margin.
        await("five answers", 60000, () -> answers(unpaid.getOrder()) == 5);
        Live.server.order(unpaid.getOrder()).put("pay_status", 1);
        // The order is marked paid after the fifth answer. A sixth poll still happens, but it
        // yields no answer and no purchase report.
        await("the order dropped", 15000, () -> polls(unpaid.getOrder()) == 6);
        long end = System.currentTimeMillis() + 9000; // one more interval: nothing asks again
        await("an interval", 10000, () -> System.currentTimeMillis() > end);

        assertEquals(5, answers(unpaid.getOrder()));
        assertEquals(6, polls(unpaid.getOrder()));
        assertNull(purchaseReport(unpaid.getOrder()));
        assertEquals(1, polls("UO99999999"));
    }
}
