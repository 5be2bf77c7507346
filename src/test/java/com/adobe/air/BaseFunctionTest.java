/*
 * Checks that a BaseFunction routes an AIR call by action name: args[0] picks the method, and the
 * optional args[1] JSON becomes its params map. Echo answers with the name plus the params and
 * also dispatches an event, and the test Context exposes it under ANEUtils. The test then reads
 * both the returned strings and the events the context recorded.
 */
package com.adobe.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** call() runs the method named by args[0] with args[1] (JSON) as params. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFunctionTest {
    /** Answers with the action's name and its params, and sends them back as an event too. */
    static class Echo extends BaseFunction {
        /**
         * The return value relies on HashMap.toString, which is why the assertions expect text
         * such as "pay{amount=6}".
         */
        private String echo(String name, HashMap<String, Object> params) {
            disPatchEventWithParams(name, params);
            return name + params;
        }
        protected String sdkInitializeWithParams(HashMap<String, Object> p) { return echo("init", p); }
        protected String sdkLogin(HashMap<String, Object> p) { return echo("login", p); }
        protected String sdkLogout(HashMap<String, Object> p) { return echo("logout", p); }
        protected String sdkSetRoleWithParams(HashMap<String, Object> p) { return echo("role", p); }
        protected String sdkCreateRole(HashMap<String, Object> p) { return echo("create", p); }
        protected String openRenZheng(HashMap<String, Object> p) { return echo("renzheng", p); }
        protected String openTempSession(HashMap<String, Object> p) { return echo("session", p); }
        protected String openSVIP(HashMap<String, Object> p) { return echo("svip", p); }
        protected String sdkPayWithParams(HashMap<String, Object> p) { return echo("pay", p); }
        /**
         * Returns null so the test can check that a null result reaches the caller of call as
         * null.
         */
        protected String sdkExitGame(HashMap<String, Object> p) { return null; }
        protected String openQuestion(HashMap<String, Object> p) { return echo("question", p); }
    }

    static class Context extends BaseContext {
        @Override
        public Map<String, FREFunction> getFunctions() {
            Map<String, FREFunction> map = new HashMap<>();
            map.put("ANEUtils", new Echo());
            return map;
        }
    }

    @Test
    public void dispatchByActionName() {
        Robolectric.buildActivity(AppEntry.class).setup();
        FREContext ctx = new Context();
        FREFunction f = ctx.getFunctions().get("ANEUtils");
        // Without a params argument the method gets an empty map, which prints as {}.
        assertEquals("login{}", f.call(ctx, new FREObject[]{FREObject.newObject("sdkLogin")}).getAsString());
        FREObject[] withParams = {FREObject.newObject("sdkPayWithParams"), FREObject.newObject("{\"amount\":\"6\"}")};
        // The JSON string "6" becomes the map value 6, shown without quotes.
        assertEquals("pay{amount=6}", f.call(ctx, withParams).getAsString());
        // Index 1 is the second event, because sdkLogin dispatched the first. The event carries
        // the params as JSON text, not as the map's toString.
        assertEquals("pay {\"amount\":\"6\"}", ctx.getEvents().get(1));
        // sdkExitGame returns null, and call hands back null instead of an FREObject.
        assertNull(f.call(ctx, new FREObject[]{FREObject.newObject("sdkExitGame")}));
        // An action with no matching method also answers null.
        assertNull(f.call(ctx, new FREObject[]{FREObject.newObject("noSuchAction")}));
    }
}
