package com.galratro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galratro.core.utils.HttpUtil;
import com.galratro.stub.StandInServer;

import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;

/**
 * Shared by the tests: the stand-in server, which the "sdk.server" setting points at, and waiting
 * until the SDK has nothing pending (no HttpUtil call queued or running, nothing due on the main
 * thread). A test class that starts the app touches Live in its @BeforeClass, so that the app's
 * first requests already go to the stand-in.
 */
public final class Live {
    public static final String APP_KEY = "standin-key-10001";
    public static final StandInServer server = StandInServer.start(APP_KEY);

    static {
        System.setProperty("sdk.server", server.url());
    }

    private Live() {
    }

    public static void idle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet = httpBusy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call counts from the moment it is queued until its callback has returned. */
    private static boolean httpBusy() {
        OkHttpClient client = ReflectionHelpers.getField(HttpUtil.getInstance(), "mClient");
        return client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0;
    }
}
