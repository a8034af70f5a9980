/*
 * Checks how ParseUtils reads numbers, booleans and ranges such as "1-3,5". Bad input gives NaN, a
 * given default or null, and a range is cut off at 999 entries.
 */
package ch.aldeno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.MainRunner;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ParseUtilsTest {

    @Test
    void parsesNumbersBooleansAndRanges() throws Exception {
        // The text is built with the default locale's grouping separator, so the first check holds
        // whatever locale runs the test.
        char sep = ((DecimalFormat) NumberFormat.getInstance()).getDecimalFormatSymbols().getGroupingSeparator();
        assertEquals(123456.7, ParseUtils.parseDouble("123" + sep + "456.7"));
        assertTrue(Double.isNaN(ParseUtils.parseDouble("abcd")));
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY); // '.' groups digits there
            assertEquals(1.5, ParseUtils.parseDouble("1.5"));
        } finally {
            // Restored in finally so that the German locale never leaks into other tests.
            Locale.setDefault(locale);
        }
        assertTrue(Float.isNaN(ParseUtils.parseFloat("1,5")));
        assertEquals(12, ParseUtils.parseInt(" 12 ", 0));
        assertEquals(-1, ParseUtils.parseInt("x", -1));
        assertEquals(255, ParseUtils.parseInt("ff", 16, 0));
        // 9999999999 is greater than the int maximum of 2147483647, so the result is null rather
        // than a wrapped number.
        assertEquals(null, ParseUtils.parseIntOrNull("9999999999"));
        assertEquals(7L, ParseUtils.parseLong(null, 7L));
        assertTrue(ParseUtils.parseBool(" TRUE ") && ParseUtils.isTrue(Boolean.TRUE));
        // Only the word true counts, ignoring case and surrounding spaces; "1" is false.
        assertFalse(ParseUtils.parseBool("1"));
        assertEquals(List.of(1, 2, 3, 5), ParseUtils.parseRange("1-3,5"));
        // With false, "1 - 9" yields only its two ends, and the spaces around the dash are
        // ignored.
        assertEquals(List.of(1, 9), ParseUtils.parseRange("1  -  9", false));
        String main = MainRunner.run(ParseUtils.class);
        assertTrue(main.contains("parseBool('TRUE') => true") && main.contains("parseBool('1') => false"), main);
    }

    @Test
    void rangeCapsAtMaxAndKeepsOnlyFirstOfReversedRange() {
        List<Integer> capped = ParseUtils.parseRange("1-2000");
        // "1-2000" stops at 999 entries, the last being 999.
        assertEquals(999, capped.size());
        assertEquals(999, capped.get(998));
        String singles = "1,".repeat(998);
        // The 998 repeated ones are kept as duplicates; adding the 2000 to 3000 range fills only
        // the 999th place.
        assertEquals(999, ParseUtils.parseRange(singles + "2000-3000", false).size());
        // A reversed range such as 5-3 keeps only its first number.
        assertEquals(List.of(5, 7), ParseUtils.parseRange("5-3,7"));
        assertEquals(List.of(), ParseUtils.parseRange("A"));
    }
}
