/*
 * Pins the request-signing rule for server calls by computing the expected MD5 hex string on its
 * own and comparing it with ServiceInfo.getSign and with the "sign" entry that putSign adds.
 */
package com.galratro.core.common.bean;

import static org.junit.Assert.assertEquals;

import com.galratro.Live;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/** The sign rule every server call rests on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoTest {

    /**
     * BigInteger(1, d) reads the digest as a positive number, and %032x pads leading zeros back,
     * so a digest starting with a zero byte still gives 32 hex characters.
     */
    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signIsMd5OfSortedPairsThenTheAppKey() throws Exception {
        // Keys go in out of alphabetical order, so a match proves that getSign sorts them itself.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("time", "1700000000");
        params.put("ad_id", 1);
        params.put("user_name", "玩家_01");
        // A null value must drop its pair, since the expected string has no "extend".
        params.put("extend", null);
        params.put("app_id", "10001");

        // Pairs joined with & in key order, values as plain text (1 as "1"), then the app key
        // appended with no separator; the Chinese text is hashed as UTF-8.
        String expected = md5("ad_id=1&app_id=10001&time=1700000000&user_name=玩家_01" + Live.APP_KEY);
        assertEquals(expected, ServiceInfo.getSign(params));
        // putSign stores the same value under "sign".
        assertEquals(expected, ServiceInfo.putSign(params).get("sign"));
    }
}
