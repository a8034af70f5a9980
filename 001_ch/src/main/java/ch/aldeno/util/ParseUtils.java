/*
 * Converts arbitrary objects to numbers, booleans and integer lists by parsing their trimmed
 * toString, returning NaN, null, false or a caller default instead of throwing. The range parser
 * compiles its pattern on first use and keeps it in a static field shared by all later calls.
 */
package ch.aldeno.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseUtils {

    private static Pattern REGEX_RANGE;

    /**
     * Strips the default locale's grouping separator, then parses with '.' as the decimal point.
     * Where the separator is an apostrophe, "123'456.7" gives 123456.7. A '.' separator is kept,
     * since it is the decimal point here. Null or unparsable input gives NaN.
     */
    public static double parseDouble(Object text) {
        if (text == null) {
            return Double.NaN;
        }
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        char sep = formatter.getDecimalFormatSymbols().getGroupingSeparator();
        // With a ',' grouping locale, "1,5" becomes "15" and parses as 15.0.
        String str = sep == '.' ? text.toString().trim() : text.toString().trim().replace("" + sep, "");
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException ex) {
            return Double.NaN;
        }
    }

    /**
     * Unlike parseDouble, no grouping separator is removed, so "1'000" gives NaN.
     */
    public static float parseFloat(Object text) {
        if (text == null) {
            return Float.NaN;
        }
        try {
            return Float.parseFloat(text.toString().trim());
        } catch (NumberFormatException ex) {
            return Float.NaN;
        }
    }

    public static int parseInt(Object text, int defaultValue) {
        return parseInt(text, 10, defaultValue);
    }

    /**
     * Any failure, including overflow, returns defaultValue, so ("ff", 16, -1) gives 255 while
     * ("3000000000", 10, -1) gives -1.
     */
    public static int parseInt(Object text, int radix, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.toString().trim(), radix);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Integer parseIntOrNull(Object text) {
        return parseIntOrNull(text, 10);
    }

    /**
     * Returning null on failure lets callers tell failure apart from any int, which a default
     * value cannot do.
     */
    public static Integer parseIntOrNull(Object text, int radix) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.parseInt(text.toString().trim(), radix);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static long parseLong(Object text, long defaultValue) {
        return parseLong(text, 10, defaultValue);
    }

    /**
     * Same as the int variant over the long range, so ("3000000000", 10, -1) here gives
     * 3000000000.
     */
    public static long parseLong(Object text, int radix, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.toString().trim(), radix);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Only "true" in any case after trimming gives true; "1", "yes" and null give false, and a
     * Boolean works through its toString.
     */
    public static boolean parseBool(Object text) {
        if (text == null) {
            return false;
        }
        return Boolean.parseBoolean(text.toString().trim());
    }

    /**
     * True on {@code true}, {@code TRUE}, {@code True} and otherwise false.
     * Object may also be a boolean (Boolean type).
     */
    public static boolean isTrue(Object value) {
        return parseBool(value);
    }

    /**
     * Parses comma separated integers and integer ranges (e.g. "1-3,5").
     * Collects at most 999 values.
     */
    public static List<Integer> parseRange(final String rangeStr, final boolean icludeAll ) {
        List<Integer> list = new ArrayList<Integer>();
        if (REGEX_RANGE == null) {
            REGEX_RANGE = Pattern.compile("# extract next integers/integer range value.   \n"
                    + "([0-9]+)      # $1: 1st integer (Base).      \n"
                    + "(?:           # Range for value (optional).  \n"
                    + "[\\s]*-[\\s]* # Dash separates range integer.\n"
                    + "  ([0-9]+)    # $2: 2nd integer (Range)      \n"
                    + ")?            # Range for value (optional).  \n"
                    + "(?:,|$)       # End on comma or string end.", Pattern.COMMENTS);
        }
        int counter = 0;
        final int MAX = 999; // max 999 values
        Matcher m = REGEX_RANGE.matcher(rangeStr);
        while (m.find() && ((counter < MAX))) {
            // Digits too long for an int parse to -1, which skips that entry and its range.
            int first = parseInt(m.group(1), -1);
            if (first >= 0) {
                ++counter;
                list.add(first);
            }
            if (m.group(2) != null) {
                int second = parseInt(m.group(2), -1);
                // A second number not above the first is ignored, so "5-3" gives [5] and "4-4"
                // gives [4].
                if ((first >= 0) && (second >= 0) && (second > first)) {
                    // With icludeAll every number after first through second is added, "1-3"
                    // giving [1, 2, 3]; otherwise only the end point is, "1-9" giving [1, 9].
                    if (icludeAll) {
                        // The cap is checked per value, so "1-1000" stops after 999 values at 999.
                        for (int i = first + 1; (i <= second) && (counter < MAX); ++i) {
                            ++counter;
                            list.add(i);
                        }
                    } else if (counter < MAX) {
                        ++counter;
                        list.add(second);
                    }
                }
            }
        }
        return list;
    }
    
    public static List<Integer> parseRange(final String rangeStr) {
        return parseRange(rangeStr, true);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("parseDouble('null') => " + parseDouble(null));
        System.out.println("parseDouble('abcd') => " + parseDouble("abcd"));
        System.out.println("parseDouble('9.12345678') => " + parseDouble("9.12345678"));
        System.out.println("parseDouble('+9.12345678E+01') => " + parseDouble("+9.12345678E+01"));
        System.out.println("parseBool('TRUE') => " + parseBool("TRUE"));
        System.out.println("parseBool('true') => " + parseBool("true"));
        System.out.println("parseBool('1') => " + parseBool("1"));
        System.out.println("parseBool('0') => " + parseBool("0"));
        System.out.println("parseBool('x') => " + parseBool("x"));
        System.out.println(parseDouble("+9.81160E+02"));
        System.out.println(parseDouble("123'456'789.123456789000000"));
        System.out.println(parseDouble("x123'456'789.123456789000000"));
        // With includeAll false the demo prints only range end points, e.g. [1, 9] for "1-9".
        boolean includeAll = false;
        System.out.println(parseRange("1", includeAll));
        System.out.println(parseRange("1,2,3", includeAll));
        System.out.println(parseRange("1-9", includeAll));
        System.out.println(parseRange("1-9,10-19,20-29", includeAll));
        System.out.println(parseRange("1-8,9,10-18,19,20-29", includeAll));
        System.out.println(parseRange("1000-1020", includeAll));
        System.out.println(parseRange("1  -  9", includeAll));
        System.out.println(parseRange("6666-6667", includeAll));
        System.out.println(parseRange("A", includeAll));
        System.out.println(parseRange("1,2,", includeAll));
        System.out.println(parseRange("1x  -  x9", includeAll));
        System.out.println(parseRange(" ", includeAll));
        System.out.println(parseRange("", includeAll));
        System.out.println(parseRange("1-999", includeAll));
    }
}
