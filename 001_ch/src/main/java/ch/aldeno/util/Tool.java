package ch.aldeno.util;

import ch.qos.logback.classic.Level;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for null-tolerant comparison, string checks, parsing of OS names, desktop
 * actions, logging level and process launching.
 */
public class Tool {

    private static final Logger log = LoggerFactory.getLogger(Tool.class);
    public static final char DOTS = '\u2026';

    /**
     * Compare function to avoid NPE on null objects. A null object is always
     * less than any other object.
     */
    public static <E extends Comparable> int compareTo(E obj1, E obj2) {
        if (obj1 == obj2) {
            // both are null or both same object
            return 0;
        }
        if (obj1 == null) {
            return -1;
        }
        if (obj2 == null) {
            return 1;
        }
        // Uses a raw Comparable, so objects of unrelated types can reach compareTo and fail there
        // at runtime.
        return obj1.compareTo(obj2);
    }

    /**
     * Equals function to avoid NPE on null objects
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            // both are null or both same object
            return true;
        }
        if (obj1 == null) {
            return false;
        }
        if (obj2 == null) {
            return false;
        }
        return obj1.equals(obj2);
    }

    /**
     * Works ignoring case and trims spaces (also in middle) before compare.
     */
    public static boolean isSimilar(String s1, String s2) {
        if (s1 == s2) {
            // both are null or both same object
            return true;
        }
        if (s1 == null) {
            return false;
        }
        if (s2 == null) {
            return false;
        }
        s1 = s1.trim().replaceAll("\\s", "");
        s2 = s2.trim().replaceAll("\\s", "");
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * Equals function ignoring case to avoid NPE on null objects.
     */
    @SuppressWarnings("StringEquality")
    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == s2) { // intended identical reference check to detect null
            // both are null or both same object
            return true;
        }
        if (s1 == null) {
            return false;
        }
        if (s2 == null) {
            return false;
        }
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * Equals function to avoid NPE on null objects. Similar to base method
     * but name is used here for disambiguation.
     */
    @SuppressWarnings("StringEquality")
    public static boolean equals(String s1, String s2) {
        if (s1 == s2) { // intended identical reference check to detect null
            // both are null or both same object
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        return s1.equals(s2);
    }
    
    /**
     * Compare function to avoid NPE on null objects through using compare the
     * toString() object. Strings comparing might need aligning before compare.
     */
    public static int compareToByToString(Object s1, Object s2) {
        // Null ordering here is the reverse of compareTo(E, E): null sorts after every non-null
        // value.
        if (s1 == s2) {
            // both are null or both same object
            return 0;
        }
        if (s1 == null) { // by definition null is always greater
            return 1;
        }
        if (s2 == null) { // by definition null is always greater
            return -1;
        }
        return compareTo(s1.toString(), s2.toString());
    }

    /**
     * Compare function ignoring case to avoid NPE on null objects through
     * using compare the toString() object.
     */
    public static int compareToByToStringIgnoreCase(Object s1, Object s2) {
        if (s1 == s2) {
            // both are null or both same object
            return 0;
        }
        if (s1 == null) { // by definition null is always greater 
            return 1;
        }
        if (s2 == null) { // by definition null is always greater
            return -1;
        }
        // Lower-casing uses the default locale.
        return compareTo(s1.toString().toLowerCase(), s2.toString().toLowerCase());
    }

    /**
     * Equals function to avoid NPE on null objects through using compare the
     * toString() object. Strings comparing might need aligning before compare.
     */
    public static boolean equalsByToString(Object o1, Object o2) {
        if (o1 == o2) {
            // both are null or both same object
            return true;
        }
        if (o1 == null) {
            return false;
        }
        if (o2 == null) {
            return false;
        }
        // Delegates to equals(String, String), so equal text matches even when the types differ:
        // "1" equals a StringBuilder holding "1".
        return equals(o1.toString(), o2.toString());
    }

    // Null safe strings
    public static String toString(Object obj) {
        return obj != null ? obj.toString() : null;
    }
    
    public static String toString(Object obj, String defaultValue) {
        return obj != null ? obj.toString() : defaultValue;
    }

    public static boolean isNull(Object str) {
        return str == null;
    }
    
    public static boolean isNotNull(Object str) {
        return str != null;
    }
    
    /**
     * Null counts as zero. Number types not listed below return false.
     */
    public static boolean isZero(Number number) {
        if (number == null) {
            return true;
        } else if (number instanceof Float) {
            return number.floatValue() == 0f;
        } else if (number instanceof Double) {
            return number.doubleValue() == 0d;
        } else if (number instanceof Byte) {
            return number.byteValue() == 0;
        } else if (number instanceof Short) {
            return number.shortValue() == 0;
        } else if (number instanceof Integer) {
            return number.intValue() == 0;
        } else if (number instanceof Long) {
            return number.longValue() == 0l;
        } else if (number instanceof BigDecimal) {
            return number.doubleValue() == 0d;
        } else if (number instanceof BigInteger) {
            return number.longValue() == 0l;
        }
        return false;
    }

    public static boolean isEmpty(Object str) {
        // Uses toString(), so an object whose string form is "" counts as empty.
        return str == null || str.toString().length() == 0;
    }

    public static boolean isNotEmpty(Object str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(Object str) {
        // An object whose toString() is only whitespace counts as blank.
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(Object str) {
        return !isBlank(str);
    }
    
    /**
     * Removes every whitespace character, including inner ones: " a b " gives "ab". Null gives "",
     * never null.
     */
    public static String trimAll(String str) {
        if (str != null) {
            return str.replaceAll("[\\s]", "");
        }
        return "";
    }

    public static boolean isValid(double number) {
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return false;
        }
        return true;
    }

    // OS
    public static boolean isWindows() {
        // Decided by the os.name prefix alone, ignoring case.
        String osName = System.getProperty("os.name");
        if (osName != null) {
            osName = osName.toLowerCase();
            if (osName.startsWith("win")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLinux() {
        String osName = System.getProperty("os.name");
        if (osName != null) {
            osName = osName.toLowerCase();
            if (osName.startsWith("linux")) {
                return true;
            }
        }
        return false;
    }
    
    // Util common
    public static String makeShortText(Object txt, int len) {
        if (txt == null) {
            return null;
        }
        String str = txt.toString();
        if (str.length() <= len) {
            return str;
        }
        return str.substring(0, len) + DOTS;
    }

    /**
     * Returns true only if interrupted; millis <= 0 returns false without sleeping.
     */
    public static boolean sleep(long millis) {
        try {
            if (millis > 0) {
                Thread.sleep(millis);
            }
            return false;
        } catch (InterruptedException ex) {
            log.warn("Sleep {}ms interrupted: {}", millis, ex.getMessage());
            return true;
        }
    }
    
    public static boolean sleep(long millis, int nanos) {
        try {
            if (millis > 0 || nanos > 0) {
                Thread.sleep(millis, nanos);
            }
            return false;
        } catch (InterruptedException ex) {
            log.warn("Sleep {}ms interrupted: {}", millis, ex.getMessage());
            return true;
        }
    }

    // Util Desktop, linux and others
    /**
     * Opening an URI in the default browser on the current platform. On Linux,
     * this is not standard supported by JVM. A workaround is provides by the
     * MultiDesktop class.
     */
    public static void browse(final URI uri) {
        // Failures are logged, not thrown, so callers cannot tell whether the browser opened.
        try {
            if (isWindows()) {
                Desktop.getDesktop().browse(uri);
            } else {
                MultiDesktop.browse(uri);
            }
        } catch (IOException ex) {
            log.error("Cannot browse {}", uri, ex);
        }
    }

    /**
     * Opening a file in the default editor on the current platform. On Linux,
     * this is not standard supported by JVM. A workaround is provides by the
     * MultiDesktop class.
     */
    public static void edit(final File file) {
        try {
            if (isWindows()) {
                Desktop.getDesktop().edit(file);
            } else {
                MultiDesktop.edit(file);
            }
        } catch (IOException ex) {
            log.error("Cannot edit {}", file, ex);
        }
    }

    /**
     * Opening a file in the associated editor on the current platform. On
     * Linux, this is not standard supported by JVM. A workaround is provides by
     * the MultiDesktop class.
     */
    public static void open(final File file) {
        try {
            if (isWindows()) {
                Desktop.getDesktop().open(file);
            } else {
                MultiDesktop.open(file);
            }
        } catch (IOException ex) {
            log.error("Cannot open {}", file, ex);
        }
    }

    /**
     * Open the mail client on the current platform. On Linux, this is not
     * standard supported by JVM. A workaround is provides by the MultiDesktop
     * class.
     */
    public static void mail(final URI mailto) {
        try {
            if (isWindows()) {
                Desktop.getDesktop().mail(mailto);
            } else {
                // On non-Windows systems the mailto URI goes through MultiDesktop.browse.
                MultiDesktop.browse(mailto);
            }
        } catch (IOException ex) {
            log.error("Cannot mail {}", mailto, ex);
        }
    }

    // Util html
    public static String removeHtmlTags(final String html) {
        // Non-greedy matching removes each tag separately: "<b>x</b> y" gives "x y". Null gives
        // "".
        return html != null ? html.replaceAll("\\<.*?>", "").trim() : "";
    }

    // Test & Main
    public static void main(String[] args) {
        System.out.println("isNull = " + isZero( Double.valueOf(0d) ) );
        System.out.println("isNull = " + isZero( Integer.valueOf(0) ) );
        System.out.println("isNull = " + isZero( Long.valueOf(0) ) );
        System.out.println("isNull = " + isZero( BigDecimal.ZERO ) );
        System.out.println("isNull = " + isZero( BigInteger.ZERO ) );
        System.out.println("isNull = " + isZero( BigInteger.ONE ) );
        
        System.out.println("(abc==abc) => " + equalsByToString("abc", "abc"));
        System.out.println("(abc==def) => " + equalsByToString("abc", "def"));
        System.out.println("(null==null) => " + equals(null, null));
        System.out.println("(null==null) => " + isSimilar(null, null));
        System.out.println("(null==null) => " + isSimilar(null, ""));
        System.out.println("(null==null) => " + isSimilar("", null));
        System.out.println("(null==null) => " + isSimilar("ABC", "ABC"));
        System.out.println("(null==null) => " + isSimilar(" ABC ", "abc"));
        System.out.println("(null==null) => " + isSimilar(" A B\tC ", "abc"));
        System.out.println("(null==null) => " + isSimilar(" A   a b ", "abc"));
        System.out.println("tempdir = " + System.getProperty("java.io.tmpdir"));
        System.out.println("");
        String n = "name";
        for (int i = 0; i < 20; i++) {
            n = rename(n);
            System.out.println(n);
        }
        System.exit(0);
    }

    /**
     * Suffix for counter i is "_" + (i + 1), so i = 0 gives "_1".
     */
    private static String end(int i) {
        return "_" + (i + 1);
    }

    private static int len(int i) {
        return end(i).length();
    }

    /**
     * Increments a trailing "_1" to "_100" counter: "name" gives "name_1", and "name_9" gives
     * "name_10". Any other ending, including "_101", gets "_1" appended.
     */
    public static String rename(String n) {
        for (int i = 0; i < 100; i++) {
            if (n.endsWith(end(i))) {
                return n.substring(0, n.length() - len(i)) + end(i + 1);
            }
        }
        return n + end(0);
    }

    public static void enableDebug() {
        // The cast requires logback to be the SLF4J binding; the level change applies to the root
        // logger and therefore to every logger that inherits it.
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        root.setLevel(Level.ALL);
    }

    public static void disableDebug() {
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        root.setLevel(Level.INFO);
    }

    public static int powershell(String command) throws IOException {
        // exec splits the whole string on whitespace, so arguments containing spaces are split
        // too.
        Process p = Runtime.getRuntime().exec("powershell.exe " + command);
        // Closing stdin lets PowerShell see end of input instead of waiting for it.
        p.getOutputStream().close();
        // Output and error are drained on separate threads so the child process cannot block on a
        // full pipe buffer.
        Thread out = new Thread(() -> {
            try (BufferedReader outReader = new BufferedReader(new InputStreamReader(p.getInputStream()));) {
                String line;
                while (((line = outReader.readLine()) != null)) {
                    log.info("OUT: {}", line);
                }
            } catch (IOException e) {
                log.error("Cannot output process data", e);
            }
        }, "out");
        // Daemon threads, so they never keep the JVM alive on their own.
        out.setDaemon(true);
        out.start();
        Thread err = new Thread(() -> {
            try (BufferedReader errReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));) {
                String line;
                while (((line = errReader.readLine()) != null)) {
                    log.error("ERR: {}", line);
                }
            } catch (IOException e) {
                log.error("Cannot output process data", e);
            }
        }, "err");
        err.setDaemon(true);
        err.start();
        // Polls every 250 ms until the process exits and its output is read; an interrupt only ends
        // the current sleep, not the wait.
        while (p.isAlive() || out.isAlive() || err.isAlive()) {
            sleep(250);
        }
        log.info("Done with {}", makeShortText(command, 32));
        return p.exitValue();
    }
    
    public static boolean isUnknown(Object selection) {
        // Null, blank and common placeholder words count as unknown, compared case-insensitively
        // after trimming: " N/A " is unknown.
        String str = selection != null ? selection.toString().trim().toLowerCase() : "";
        return str.isEmpty() || str.equals("unknown") || str.equals("none") || str.equals("undefined")
                || str.equals("n/a") || str.equals("nn")  || str.equals("missing") || str.equals("no-lot") ;
    }
    
    public static boolean isNotUnknown(Object str) {
        return !isUnknown(str);
    }
    
}
