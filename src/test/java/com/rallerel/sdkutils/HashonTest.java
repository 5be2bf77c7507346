/*
 * Round-trips a nested map through Hashon to JSON and back, and checks that an empty map becomes
 * "{}".
 */
package com.rallerel.sdkutils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HashonTest {
    @Test
    public void bothWays() {
        HashMap<String, Object> inner = new HashMap<>();
        inner.put("level", 3);
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", "张三");
        map.put("role", inner);
        map.put("tags", Arrays.asList("a", "b"));
        String json = new Hashon().fromHashMap(map);
        HashMap<String, Object> back = new Hashon().fromJson(json);
        // Equality needs the 3 to come back as an Integer and the list as any List with the same
        // elements, since List.equals compares elements only.
        assertEquals(map, back);
        assertEquals("{}", new Hashon().fromHashMap(new HashMap()));
    }
}
