/*
 * Pins how ParseUtils reads loose text: brace-delimited key=value params, weighted random picks,
 * hex strings, numbers, dates and JSON turned into a Bundle. Bad, empty or null input gives an
 * empty string, zero, the caller's default or an empty result, never an exception.
 */
package com.alvelix.plugin.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilsTest {

    @Test
    public void onlineParams() {
        // Traced: the later {debug=2} overrides {debug=1}, and {a= x=y } is trimmed and split at
        // its first '=' only. {noValue} has no '=' and {open=3 no closing brace, so both are
        // dropped.
        Map<String, String> params = ParseUtils.parseParams(" {debug=1}{a= x=y }{noValue}{debug=2}{open=3");
        Map<String, String> expected = new HashMap<>();
        expected.put("debug", "2");
        expected.put("a", "x=y");
        assertEquals(expected, params);
        assertEquals(Collections.emptyMap(), ParseUtils.parseParams(" "));
        assertEquals("x=y", ParseUtils.getParam("{a=x=y}", "a"));
        assertEquals("", ParseUtils.getParam("{a=1}", "b"));
    }

    @Test
    public void weightedPickSkipsZeroAndNegativeWeights() {
        Map<String, String> weights = new LinkedHashMap<>();
        weights.put("none", "0");
        weights.put("minus", "-2");
        weights.put("seven", "7.9");
        weights.put("bad", "x");
        for (int i = 0; i < 20; i++) {
            // 7.9 is the only usable weight, since zero, negative and non-numeric weights are
            // skipped, so every draw must give seven.
            assertEquals("seven", ParseUtils.getWeightItem(weights));
        }
        Map<String, String> two = new LinkedHashMap<>();
        two.put("one", "1");
        two.put("three", "3");
        Map<String, String> even = new LinkedHashMap<>();
        even.put("a", "1");
        even.put("b", "1");
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            picked.add(ParseUtils.getWeightItem(two));
            picked.add(ParseUtils.getWeightItem(even));
        }
        // With weights 1:3 and 1:1, 100 draws miss a key only with chance about (3/4)^100, so
        // every key must appear.
        assertEquals(new HashSet<>(Arrays.asList("one", "three", "a", "b")), picked); // the last weight unit is drawn too
        weights.remove("seven");
        assertEquals("", ParseUtils.getWeightItem(weights));
        assertEquals("", ParseUtils.getWeightItem(new HashMap<>()));
        assertEquals("", ParseUtils.getWeightItem(null));
    }

    @Test
    public void hexNumbersDatesAndBundles() {
        // Each character becomes two hex digits: 'H' 48, 'i' 69, '!' 21; an odd trailing digit is
        // ignored on the way back.
        assertEquals("486921", ParseUtils.str2HexStr("Hi!"));
        assertEquals("", ParseUtils.str2HexStr(""));
        assertEquals("Hi!", ParseUtils.hexStr2Str("4869210"));

        // The fraction is dropped toward zero: 3.9 gives 3 and -2.5 gives -2.
        assertEquals(3, ParseUtils.parseInt("3.9"));
        assertEquals(-2, ParseUtils.parseInt("-2.5"));
        assertEquals(0, ParseUtils.parseInt(null) + ParseUtils.parseInt("x"));
        // 7x is not a number, so the given default comes back; the long, double and float parsers
        // fall back the same way.
        assertEquals(7, ParseUtils.parseInt("7x", 7));
        assertEquals(Long.valueOf(5), ParseUtils.parseLong("z", 5L));
        assertEquals(1.5, ParseUtils.parseDouble("1.5", 0) + ParseUtils.parseDouble("q", 0), 0);
        assertEquals(2.5f, ParseUtils.parseFloat("2.5", 0) + ParseUtils.parseFloat("q", 0), 0);

        // GregorianCalendar counts months from 0, so this is January 2 in the default time zone;
        // another layout or null gives 0.
        long expected = new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis();
        assertEquals(expected, ParseUtils.parseData("2024-01-02 03:04:05"));
        assertEquals(0, ParseUtils.parseData("2024/01/02") + ParseUtils.parseData(null));

        // Values are typed by content: the string "5" becomes the int 5, the number 2.5 the string
        // "2.5", and "x" stays a string.
        Bundle bundle = ParseUtils.parseBundle("{\"a\":\"5\",\"b\":2.5,\"c\":\"x\"}");
        assertEquals(5, bundle.get("a"));
        assertEquals("2.5", bundle.get("b"));
        assertEquals("x", bundle.get("c"));
        assertTrue(ParseUtils.parseBundle("not json").isEmpty());
    }
}
