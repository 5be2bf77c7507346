/*
 * Checks the lower-level rules the sign-in jobs rest on, each test on its own: the UserDao account
 * store and its "cur" row, the ID-card and phone validators, the stars that stand for a saved
 * password, and how screen results are routed to CoreSDK's inner callbacks. Setup comes from
 * SdkCase, so the SDK is already initialised and server accounts are made through Live.
 */
package com.galratro.core;

import static com.galratro.Live.tap;
import static com.galratro.Live.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.galratro.Live.Rec;
import com.galratro.core.common.CommonCallbacks;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.server.account.AccountManager;
import com.galratro.core.utils.ValidatorUtil;
import com.galratro.ui2.activity.FragmentContainerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the sign-in jobs rest on: account store, validators, saved password, callback routing. */
public class RulesTest extends SdkCase {

    @Test
    public void accountStoreKeepsCurrentAndListsNewestFirst() {
        // The "cur" row keeps the current account's name in its password column, and the listing
        // leaves it out.
        UserDao dao = UserDao.getInstance(app);
        dao.add("alpha1", "p1");
        dao.add("bravo2", "p2");
        dao.add("cur", "bravo2");
        // Updating alpha1 after bravo2 was added puts alpha1 first in the time order, and its
        // password becomes p3.
        dao.update("alpha1", "p3");
        List<String> names = new ArrayList<>();
        for (UserInfo u : dao.findAllByTimeOrder()) names.add(u.getUserAccount());
        assertEquals(Arrays.asList("alpha1", "bravo2"), names);
        assertEquals("p3", dao.findPassword("alpha1"));
        assertEquals("bravo2", dao.findPassword("cur"));
        // An unknown account gives false from findUserAccount and null from findPassword.
        assertFalse(dao.findUserAccount("nobody"));
        assertNull(dao.findPassword("nobody"));
    }

    @Test
    public void idCardCheckDigitAndPhoneRule() {
        // These cases agree with the mod-11 check digit: for 110101199003071233 the weighted sum
        // of the first 17 digits is 174, and 174 mod 11 = 9, which maps to 3, so the variant
        // ending in 4 fails.
        assertTrue(ValidatorUtil.isIDCard("110101199003071233"));
        // For 11010519491231002X the weighted sum is 167, and 167 mod 11 = 2 maps to X, accepted
        // in either case; ending in 1 fails.
        assertTrue(ValidatorUtil.isIDCard("11010519491231002X"));
        assertTrue(ValidatorUtil.isIDCard("11010519491231002x"));
        assertFalse(ValidatorUtil.isIDCard("110101199003071234")); // wrong check digit
        assertFalse(ValidatorUtil.isIDCard("110105194912310021"));
        assertFalse(ValidatorUtil.isIDCard("11010119900307123"));  // 17 characters
        // An X anywhere but the last place fails.
        assertFalse(ValidatorUtil.isIDCard("1101011990030712X3"));
        assertFalse(ValidatorUtil.isIDCard(null));
        // Numbers of 11 digits starting 13 or 19 pass; a second digit of 2, 10 digits, 12 digits
        // and null all fail.
        assertTrue(ValidatorUtil.validatePhoneNum("13800138000"));
        assertTrue(ValidatorUtil.validatePhoneNum("19912345678"));
        assertFalse(ValidatorUtil.validatePhoneNum("12800138000"));
        assertFalse(ValidatorUtil.validatePhoneNum("1380013800"));
        assertFalse(ValidatorUtil.validatePhoneNum("138001380001"));
        assertFalse(ValidatorUtil.validatePhoneNum(null));
    }

    @Test
    public void starsStandForTheSavedPassword() {
        String saved = newAccount("secret1"), unsaved = newAccount("secret2");
        // The first sign-in with the real password saves that password on the device.
        signIn(saved, "secret1");
        // Six stars are taken as the device's saved password for that account, so the saved
        // account signs in.
        assertEquals(saved, signIn(saved, "★★★★★★").ok.getUnionUserAccount());
        // An account with no saved password gets the wrong-credentials failure for the same stars.
        assertEquals("账号或密码错误", signIn(unsaved, "★★★★★★").fail);
        // The failed attempt leaves the current account unchanged.
        assertEquals(saved, UserDao.getInstance(app).findPassword("cur"));
    }

    @Test
    public void screenResultsGoToTheLatestCallerWithTheWaitingDialogHidden() {
        String name = newAccount("secret1");
        Rec<AuthorizeResult> first = new Rec<>(), latest = new Rec<>();
        // The first request opens the sign-in screen; the second arrives while that screen is up.
        sdk.getAuthorizeCode(game, first);
        FragmentContainerActivity s = screen();
        sdk.getAuthorizeCode(game, latest);
        type(s, "zk_res2_etx_account", name);
        type(s, "zk_res2_etx_pwd", "secret1");
        tap(s, "zk_res2_btn_login");
        // Only the latest caller hears the result; the earlier one is never called.
        assertEquals(0, first.calls);
        assertEquals(name, latest.ok.getUnionUserAccount());
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The waiting dialog shown during sign-in is a ProgressDialog and is closed once the
        // result is out.
        assertEquals("android.app.ProgressDialog", waiting.getClass().getName());
        assertFalse(waiting.isShowing());
        // CommonCallbacks hands results to CoreSDK's inner callbacks, so screens reach the game
        // only through CoreSDK.
        assertSame(CoreSDK.sGetAuthorizeCodeInnerCallback, CommonCallbacks.getInstance().getLoginCallBack());
        assertSame(CoreSDK.sLogoutInnerCallback, CommonCallbacks.getInstance().getLogoutCallBack());
    }
}
