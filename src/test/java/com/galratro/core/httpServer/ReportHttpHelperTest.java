package com.galratro.core.httpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galratro.Live;
import com.galratro.stub.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Tracking reports as the SDK sends them: signed JSON to the tracking endpoint, retried when refused. */
@RunWith(RobolectricTestRunner.class)
public class ReportHttpHelperTest {

    /** Points "sdk.server" at the stand-in before the app starts (its start sends GDT's "active" report). */
    @BeforeClass
    public static void server() {
        Live.server.url();
    }

    /** Sends a "register" report as JrttUtil does. */
    private static void report(String marker) {
        Map channelParam = new HashMap();
        channelParam.put("tt_app_id", "164000");
        Map data = ReportHttpHelper.getInstance().getData();
        data.put("method", marker);
        ReportHttpHelper.getInstance().report("register", "toutiao", channelParam, data);
    }

    /** Waits (up to 20 s) until done holds, then until nothing is pending. */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Live.idle();
        }
        Live.idle();
    }

    /** The accepted reports that carry marker. */
    private static List<Map<String, String>> accepted(String marker) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : Live.server.reports()) {
            if (r.get("params").contains(marker)) found.add(r);
        }
        return found;
    }

    @Test
    public void reportReachesTheServerOnce() throws Exception {
        String marker = UUID.randomUUID().toString();
        report(marker);
        await(() -> !accepted(marker).isEmpty());
        List<Map<String, String>> found = accepted(marker);

        assertEquals(1, found.size());
        Map<String, String> report = found.get(0);
        assertEquals("toutiao", report.get("channel"));
        assertTrue(report.get("timestamp").matches("\\d{10}"));
        JSONObject params = new JSONObject(report.get("params"));
        assertEquals("register", params.getString("action"));
        assertEquals(marker, params.getJSONObject("reportData").getString("method"));
        assertEquals("164000", params.getJSONObject("channelParam").getString("tt_app_id"));
        assertEquals("10001", params.getJSONObject("publicParam").getString("app_id"));
    }

    @Test
    public void refusedReportIsRetriedThreeTimesThenDropped() {
        // let the app's own reports finish first
        await(() -> logged("上报成功") > 0);
        StandInServer stranger = StandInServer.start("a-key-the-app-does-not-hold");
        String before = System.getProperty("sdk.server");
        System.setProperty("sdk.server", stranger.url());
        String marker = UUID.randomUUID().toString();
        try {
            report(marker);
            await(() -> logged("上报失败") >= 4);
        } finally {
            System.setProperty("sdk.server", before);
            stranger.stop();
        }
        // the first post and three retries, each refused ("签名错误"), then no more
        assertEquals(4, logged("上报失败"));
        assertEquals(0, accepted(marker).size());
    }

    private static int logged(String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnionSDK")) {
            if (item.msg.equals(msg)) n++;
        }
        return n;
    }
}
