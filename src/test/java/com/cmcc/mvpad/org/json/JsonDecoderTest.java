/*
 * Tests JsonDecoder.decode, which turns JSON text into nested Maps and Lists whose leaf values
 * come back as strings, and gives null for text it cannot parse.
 */
package com.cmcc.mvpad.org.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonDecoderTest {

    @Test
    public void objectsAndArraysBecomeMapsAndListsOfStrings() {
        Map map = JsonDecoder.decode("{\"result\":true,\"count\":7,\"big\":12345678901,"
                + "\"rate\":1.5,\"none\":null,"
                + "\"urls\":[{\"url\":\"http://127.0.0.1/a.mp4\",\"n\":2},\"x\",3,false]}");

        assertEquals("true", map.get("result"));
        assertEquals("7", map.get("count"));
        // A number beyond int range keeps all of its digits.
        assertEquals("12345678901", map.get("big"));
        // The fraction 1.5 and the null are left out of the map altogether rather than turned into
        // strings.
        assertFalse(map.containsKey("rate"));
        assertFalse(map.containsKey("none"));
        List urls = (List) map.get("urls");
        Map first = (Map) urls.get(0);
        assertEquals("http://127.0.0.1/a.mp4", first.get("url"));
        assertEquals("2", first.get("n"));
        // Strings, numbers and booleans inside an array also become strings, and they keep their
        // order.
        assertEquals(Arrays.asList("x", "3", "false"), urls.subList(1, 4));
    }

    @Test
    public void topLevelArrayGoesUnderDefault() {
        Map map = JsonDecoder.decode("[{\"keyword\":\"news\"}]");

        // A top-level array has no key of its own, so decode puts it under default.
        assertEquals("news", ((Map) ((List) map.get("default")).get(0)).get("keyword"));
    }

    @Test
    public void invalidTextGivesNull() {
        // Truncated text and non-JSON text both give null rather than an exception or a partial
        // map.
        assertNull(JsonDecoder.decode("{\"a\":"));
        assertNull(JsonDecoder.decode("[1,"));
        assertNull(JsonDecoder.decode("<html></html>"));
    }
}
