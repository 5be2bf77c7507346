/*
 * Replaces HTGame's platform by reflection with a recording Channel, so the test can see exactly
 * what the ANE function hands to the channel. Role reports are traced level by level to show which
 * report types each call produces and how init resets them. Other tests check that pay after
 * logout is refused with a toast, and that a new intent of the host reaches the channel.
 */
package com.soltanor.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.galratro.UIUtils;
import com.talronia.msdk.HTGame;
import com.talronia.msdk.api.DSOrderBean;
import com.talronia.msdk.api.InitBean;
import com.talronia.msdk.api.YXMResultListener;
import com.talronia.msdk.api.sdk.Platform;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the ANE function's jobs rest on: role report types and payloads, refused pay, new intents. */
public class RocketSDKFunctionRulesTest extends GameCase {
    /**
     * Report types, as strings, and intent actions are kept together in one list in the order they
     * arrived.
     */
    private final List<String> told = new ArrayList<>();
    /**
     * This list is never cleared, so its first entries always belong to the first role report of
     * the test.
     */
    private final List<Map<String, String>> reports = new ArrayList<>();

    /** The channel HTGame talks to, keeping what it is told. */
    private class Channel extends Platform {
        Channel() {
            // game is set by GameCase's @Before, so a Channel must only be built inside a test
            // method. The null init listener means this channel never answers an init.
            super(game, new InitBean("k", "2001", "1"), null);
        }

        @Override
        protected void initPlatform(YXMResultListener initListener) {
        }

        @Override
        protected void loginPlatform(YXMResultListener loginListener) {
        }

        @Override
        protected void payPlatform(Context context, DSOrderBean order, String moId, String data, YXMResultListener payListener) {
        }

        @Override
        public void reportData(int dataType, HashMap<String, String> param) {
            told.add(String.valueOf(dataType));
            // A copy is stored, so each report keeps the values it had when it was told.
            reports.add(new HashMap<>(param));
        }

        @Override
        public void onNewIntent(Intent intent) {
            told.add(intent.getAction());
        }
    }

    /**
     * Clears the recorded types, reports one role at the given level, and returns only the types
     * that this single report caused.
     */
    private List<String> roleTypes(String level) {
        told.clear();
        role(level);
        return new ArrayList<>(told);
    }

    @Test
    public void roleReportsCreateAndEnterOnceThenLevelUpUntilTheNextInit() {
        ReflectionHelpers.setField(HTGame.getInstance(), "platform", new Channel());
        // The first report at level 1 is told as type 10 and then type 12. Only the entered report
        // carries the game's roleLevelMTime; the created report has -1.
        assertEquals(List.of("10", "12"), roleTypes("1"));
        Map<String, String> created = reports.get(0), entered = reports.get(1);
        assertEquals("-1", created.get("roleLevelMTime"));
        assertEquals("1700000600", entered.get("roleLevelMTime"));
        entered.remove("roleLevelMTime");
        // In the entered report, partyName arrives empty even though "Guild" was sent, and
        // vipLevel is 0.
        assertEquals(Map.of("serverId", "s1", "serverName", "Server 1", "roleId", "r1", "roleName", "Hero",
                "roleLevel", "1", "balance", "30", "partyName", "", "vipLevel", "0", "roleCTime", "1700000000"), entered);
        // A later report at level 5 is type 11 only. Going back to level 1 then gives types 10 and
        // 11.
        assertEquals(List.of("11"), roleTypes("5"));
        assertEquals(List.of("10", "11"), roleTypes("1"));
        // Even an init with empty params starts over, so the next report, at level 6, is type 12
        // only.
        call("sdkInitializeWithParams", "{}");
        assertEquals(List.of("12"), roleTypes("6"));
    }

    @Test
    public void payAfterLogoutIsRefusedWithoutAPayPage() throws Exception {
        login();
        role("3");
        call("sdkLogout", null);
        call("sdkPayWithParams", "{\"customInfo\":\"x\",\"amount\":\"6\",\"productName\":\"60 gems\",\"cpOrderId\":\"cp-9\"}");
        // After logout, pay is refused with a toast and no pay page is created.
        assertEquals("please login first", toast());
        assertNull(UIUtils.getInstance().getPayDialog());
    }

    @Test
    public void newIntentsOfTheHostReachTheChannel() {
        ReflectionHelpers.setField(HTGame.getInstance(), "platform", new Channel());
        // A new intent delivered to the host activity must reach the channel's onNewIntent with
        // its action intact.
        entry.newIntent(new Intent("com.example.PUSH"));
        assertTrue(told.contains("com.example.PUSH"));
    }
}
