/*
 * Checks the two prompts CoreSDK opens after a login response, each found by its fragment tag in
 * the game activity: bind-phone and real-name (ID card). The alter values in UnionUserInfo choose
 * the mode: -1 opens nothing, 0 opens a forced dialog without a back button that cannot be
 * cancelled, and 1 opens an optional one with a back button. The SMS test advances the main
 * looper's clock to walk the 60 s resend countdown. The ID-card test reads the broadcast that
 * carries the real-name result.
 */
package com.galratro.ui2;

import static com.galratro.Live.find;
import static com.galratro.Live.tap;
import static com.galratro.Live.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.galratro.Live;
import com.galratro.core.SdkCase;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.ui2.activity.dialog.BaseDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The bind-phone and real-name prompts that CoreSDK.onLoginRsp opens after a sign-in. */
public class BindPromptsTest extends SdkCase {

    /**
     * Replays the login response and idles so the fragment transaction commits. Returns null when
     * no dialog with that tag was added.
     */
    private BaseDialog prompt(UnionUserInfo user, String tag) {
        sdk.onLoginRsp(game, user);
        Live.idle();
        return (BaseDialog) game.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The dismissal is idled through too, so a later prompt() with the same tag starts without the
     * old fragment.
     */
    private void close(BaseDialog dialog) {
        dialog.dismiss();
        Live.idle();
    }

    /**
     * The back button's visibility is how the forced and optional modes are told apart.
     */
    private int back(BaseDialog dialog) {
        return find(dialog, "zk_res2_back").getVisibility();
    }

    @Test
    public void bindPhonePromptFollowsTheAlertAndTheRemindBox() {
        UnionUserInfo user = loginRsp(-1, -1);
        assertNull(prompt(user, "BindPhoneDialog"));
        assertNull(game.getFragmentManager().findFragmentByTag("BindIDCardDialog"));

        user.setBind_phone_alter(0);
        BaseDialog forced = prompt(user, "BindPhoneDialog");
        assertEquals(View.GONE, back(forced));
        assertFalse(forced.isCancelable());
        close(forced);

        user.setBind_phone_alter(1);
        BaseDialog optional = prompt(user, "BindPhoneDialog");
        assertEquals(View.VISIBLE, back(optional));
        // Ticking the no-remind box and backing out suppresses the optional prompt on the next
        // login. The forced mode set after it still opens the dialog.
        find(optional, "zk_res2_chk_next_remind").performClick(); // do not remind next time
        tap(optional, "zk_res2_back");
        assertNull(game.getFragmentManager().findFragmentByTag("BindPhoneDialog"));

        assertNull(prompt(user, "BindPhoneDialog"));
        user.setBind_phone_alter(0);
        assertNotNull(prompt(user, "BindPhoneDialog"));
    }

    @Test
    public void bindPhoneWithSmsCode() {
        BaseDialog dialog = prompt(loginRsp(1, -1), "BindPhoneDialog");
        // "139" plus the last eight digits of nanoTime, zero-padded, gives an 11-digit number that
        // changes from run to run. For example, nanoTime ending 00012345 gives 13900012345.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        type(dialog, "zk_res2_etx_phone", phone);
        tap(dialog, "zk_res2_btn_get_verify_code");
        Button resend = find(dialog, "zk_res2_btn_get_verify_code");
        assertEquals("60秒后重发", resend.getText().toString());
        assertFalse(resend.isClickable());
        // Advancing one simulated second moves the countdown from 60 to 59 without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重发", resend.getText().toString());

        type(dialog, "zk_res2_etx_verify_code", "000000");
        tap(dialog, "zk_res2_btn_bind_phone");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        // Another 60 simulated seconds runs the countdown out and makes the button clickable
        // again; the wrong code left the dialog open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", resend.getText().toString());
        assertTrue(resend.isClickable());

        // The fake server hands out the code it issued for this phone.
        type(dialog, "zk_res2_etx_verify_code", Live.server.smsCode(phone));
        tap(dialog, "zk_res2_btn_bind_phone");
        assertEquals("绑定手机号码成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void bindIdCardPromptChecksInOrderAndBroadcastsTheResult() {
        UnionUserInfo user = loginRsp(-1, 1);
        BaseDialog optional = prompt(user, "BindIDCardDialog");
        assertEquals(View.VISIBLE, back(optional));
        // Cancelling still broadcasts action_submit_real_name, with isRealName false.
        tap(optional, "zk_res2_back"); // cancelled
        assertFalse(optional.isAdded());
        assertEquals("action_submit_real_name", lastBroadcast().getAction());
        assertFalse(lastBroadcast().getBooleanExtra("isRealName", true));

        user.setBind_idcard_alter(0);
        BaseDialog dialog = prompt(user, "BindIDCardDialog");
        assertEquals(View.GONE, back(dialog));
        // Each row holds an ID number, a name and the expected toast. Row by row the first failing
        // check moves one step on: empty ID, an ID rejected as invalid, a missing name, then a
        // name rejected as invalid.
        String[][] steps = {
                {"", "", "请输入身份证号"},
                {"110105194912310021", "", "请输入合法的身份证号"},
                {"11010519491231002X", "", "请输入真实姓名"},
                {"11010519491231002X", "Tom", "请输入合法的姓名"}};
        for (String[] step : steps) {
            type(dialog, "zk_res2_id_card", step[0]);
            type(dialog, "zk_res2_read_name", step[1]);
            tap(dialog, "zk_res2_btn_bind_id_card");
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // Only the name changes from the last row, so the ID accepted there is now submitted with
        // a valid name.
        type(dialog, "zk_res2_read_name", "张三");
        tap(dialog, "zk_res2_btn_bind_id_card");
        // Idled so the server's answer and the broadcast arrive before they are read.
        Live.idle();
        Intent result = lastBroadcast();
        assertEquals("action_submit_real_name", result.getAction());
        assertTrue(result.getBooleanExtra("isRealName", false));
        assertTrue(result.getBooleanExtra("isAdult", false));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());

        // A fresh optional dialog is submitted and then closed by its back button before the
        // server answers; the helper must then return an empty list.
        BaseDialog left = prompt(loginRsp(-1, 1), "BindIDCardDialog");
        type(left, "zk_res2_id_card", "11010519491231002X");
        type(left, "zk_res2_read_name", "张三");
        assertEquals(List.of(), Live.leaveBeforeTheAnswer(() -> find(left, "zk_res2_btn_bind_id_card").performClick(),
                () -> find(left, "zk_res2_back").performClick()));
    }

    /**
     * Takes the most recent broadcast recorded by the shadow application. With none sent, get(-1)
     * throws.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
