/*
 * Checks BaseYXMCore's queueing with a core whose getPlatform builds recording Channels, all
 * writing to one shared log. platformInit keeps the latest init listener, so the test decides when
 * init succeeds or fails. answerAtOnce makes a channel succeed inside initPlatform. channels
 * counts the channels made, so a logged "login N" shows which channel got the call. The log
 * entries come from Live.listener, which writes entries such as "first ok".
 */
package com.talronia.msdk;

import static com.galratro.Live.listener;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.talronia.msdk.api.DSOrderBean;
import com.talronia.msdk.api.InitBean;
import com.talronia.msdk.api.YXMResultListener;
import com.talronia.msdk.api.sdk.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The facade's rules: calls before init wait for its success and run once; lifecycle calls are replayed. */
@RunWith(RobolectricTestRunner.class)
public class BaseYXMCoreTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> log = new ArrayList<>();
    private YXMResultListener platformInit;
    private boolean answerAtOnce;
    private int channels;

    /** A channel whose init answers when the test says; it logs every call it gets. */
    private class Channel extends Platform {
        private int number;

        Channel(Context context, InitBean initBean, YXMResultListener initListener) {
            super(context, initBean, initListener);
        }

        @Override
        protected void initPlatform(YXMResultListener initListener) {
            // A channel's number is assigned when its init runs, so channels are numbered in the
            // order they start.
            number = ++channels;
            log.add("init " + initBean.getGid());
            platformInit = initListener;
            // When answerAtOnce is set, success is reported before initPlatform returns, so the
            // core must cope with an answer that arrives during the init call itself.
            if (answerAtOnce) initListener.onSuccess(new Bundle());
        }

        @Override
        protected void loginPlatform(YXMResultListener loginListener) {
            log.add("login " + number);
        }

        @Override
        protected void payPlatform(Context context, DSOrderBean order, String moId, String data, YXMResultListener payListener) {
        }

        @Override
        public int openRealNameUI() {
            log.add("realName");
            return 0;
        }

        @Override
        public void setLogoutListener(YXMResultListener logoutListener) {
            log.add("logoutListener");
        }

        @Override
        public void onResume(Activity activity) {
            log.add("resume");
        }
    }

    private final BaseYXMCore core = new BaseYXMCore() {
        @Override
        public Platform getPlatform(Context context, InitBean initBean, YXMResultListener resultListener) {
            return new Channel(context, initBean, resultListener);
        }
    };

    @Test
    public void callsBeforeInitWaitForItsSuccessAndRunOnce() {
        // These four calls come before any init, and none of them may reach a channel yet.
        core.onResume(null);
        core.setLogoutListener(listener(log, "logout"));
        core.login(app, null);
        assertEquals(0, core.openRealNameUI());
        core.init(app, "key", listener(log, "first"));
        core.init(app, "key", listener(log, "second")); // while the first runs: waits for the same answer
        // Init makes a single channel, and the second init makes none. The logout listener and
        // resume are handed to the new channel right away, while login and the real-name call wait
        // for success.
        assertEquals(List.of("init 2001", "logoutListener", "resume"), log);
        log.clear();
        platformInit.onSuccess(new Bundle());
        // On success both waiting init listeners are told, in call order, and then the queued
        // login and real-name call run on channel 1.
        assertEquals(List.of("first ok", "second ok", "login 1", "realName"), log);
        log.clear();
        core.init(app, "key", listener(log, "third"));
        core.login(app, null);
        // After success, a later init answers at once without a new channel, and login goes
        // straight to channel 1.
        assertEquals(List.of("third ok", "login 1"), log);
    }

    @Test
    public void afterAFailedInitCallsWaitForTheNextInit() {
        core.login(app, null);
        core.init(app, "key", listener(log, "first"));
        platformInit.onFailture(-1, "签名错误");
        // A failed init reports its code and message, and the queued login does not run.
        assertEquals(List.of("init 2001", "first failed -1 签名错误"), log);
        log.clear();
        answerAtOnce = true; // a channel that answers inside its constructor
        core.init(app, "key", listener(log, "again"));
        // The next init builds channel 2. Its immediate success runs the login queued before the
        // failure, on channel 2.
        assertEquals(List.of("init 2001", "again ok", "login 2"), log); // the new channel, not the failed one
    }
}
