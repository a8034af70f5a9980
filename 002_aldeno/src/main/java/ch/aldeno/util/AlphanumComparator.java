package ch.aldeno.util;

import ch.aldeno.table.IId;

import java.util.Comparator;

/**
 * Natural order of texts, numbers counted as numbers: "a2" before "a10". {@link IId} items are
 * compared by their id, other objects by their toString(); null comes first.
 */
public class AlphanumComparator<T> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {
        String s1 = o1 instanceof IId ? ((IId) o1).getId() : Tool.toString(o1);
        String s2 = o2 instanceof IId ? ((IId) o2).getId() : Tool.toString(o2);
        if (s1 == null || s2 == null) {
            return Tool.compareTo(s1, s2);
        }
        int i1 = 0;
        int i2 = 0;
        while (i1 < s1.length() && i2 < s2.length()) {
            String chunk1 = chunk(s1, i1);
            String chunk2 = chunk(s2, i2);
            i1 += chunk1.length();
            i2 += chunk2.length();
            int result = Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))
                    ? compareNumbers(chunk1, chunk2)
                    : chunk1.compareTo(chunk2);
            if (result != 0) {
                return result;
            }
        }
        return (s1.length() - i1) - (s2.length() - i2);
    }

    /**
     * The run of digits or of other characters that starts at the given index.
     */
    private static String chunk(String s, int start) {
        boolean digits = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return s.substring(start, end);
    }

    /**
     * Compares two runs of digits by value, whatever their length: leading zeros are ignored.
     */
    private static int compareNumbers(String n1, String n2) {
        String a = n1.replaceFirst("^0+(?=.)", "");
        String b = n2.replaceFirst("^0+(?=.)", "");
        return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
    }
}
