package com.galratro.core.utils;

import static org.junit.Assert.assertEquals;

import com.galratro.Live;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.stub.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where requests go: to the URL as written, or to the "sdk.server" base with the URL's path and query. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private static int initState(String url) throws Exception {
        String body = HttpUtil.getInstance().requestSync(url + "/users?_action=init",
                ServiceInfo.putSign(ServiceInfo.getServerPublicParams()));
        return new JSONObject(body).getInt("state");
    }

    @Test
    public void sdkServerUnsetSendsToTheUrlAsWritten() throws Exception {
        String live = Live.server.url();
        StandInServer stranger = StandInServer.start("a-key-the-app-does-not-hold");
        String before = System.getProperty("sdk.server");
        try {
            // set: the stranger answers (it refuses the app's sign) whatever host the URL names
            System.setProperty("sdk.server", stranger.url());
            assertEquals(0, initState(live));
            // unset: the URL's own server answers
            System.clearProperty("sdk.server");
            assertEquals(1, initState(live));
        } finally {
            System.setProperty("sdk.server", before);
            stranger.stop();
        }
    }
}
