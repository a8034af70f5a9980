/*
 * Checks Tool's null-tolerant comparisons and text helpers, its desktop actions, its switch of the
 * logging root level, and its PowerShell runner. The runner's exit code and logged output are both
 * checked.
 */
package ch.aldeno.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.MainRunner;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class ToolTest {

    @Test
    void nullSafeHelpers() throws Exception {
        // compareTo sorts null first (-1), while compareToByToString sorts it last (1).
        assertEquals(-1, Tool.compareTo(null, "a"));
        assertEquals(1, Tool.compareToByToString(null, "a"));
        assertTrue(Tool.compareToByToStringIgnoreCase("B", "a") > 0);
        assertTrue(Tool.equals((Object) null, null));
        assertTrue(Tool.equalsIgnoreCase("ABC", "abc"));
        assertTrue(Tool.equalsByToString("1", new StringBuilder("1")));
        // isSimilar ignores case and whitespace, but null is never similar to "", not even to the
        // empty text.
        assertTrue(Tool.isSimilar(" A B\tC ", "abc"));
        assertFalse(Tool.isSimilar(null, ""));
        // isEmpty treats " " as not empty, while isBlank accepts whitespace only.
        assertTrue(Tool.isEmpty(null) && Tool.isBlank(" \t") && !Tool.isEmpty(" "));
        assertTrue(Tool.isZero(null) && Tool.isZero(BigDecimal.ZERO) && !Tool.isZero(BigInteger.ONE));
        assertTrue(Tool.isUnknown(" N/A ") && Tool.isUnknown(null) && !Tool.isUnknown("known"));
        assertEquals("ab", Tool.trimAll(" a b "));
        assertEquals("abc" + Tool.DOTS, Tool.makeShortText("abcdef", 3));
        assertEquals("x y", Tool.removeHtmlTags("<b>x</b> y"));
        assertEquals("name_1", Tool.rename("name"));
        // The trailing number is increased as a number: 9 becomes 10, not "91".
        assertEquals("name_10", Tool.rename("name_9"));
        assertFalse(Tool.sleep(1));
        long start = System.nanoTime();
        assertFalse(Tool.sleep(120, 0));
        // The timed sleep must block for at least 120 ms, which is 120_000_000 ns.
        assertTrue(System.nanoTime() - start >= 120_000_000L);
        assertTrue(MainRunner.run(Tool.class).contains("(null==null) => true"));
    }

    @Test
    void desktopActionsReachTheOpener() throws Exception {
        // The file named by STUB_OPEN_LOG gets one line per desktop action; it is deleted first so
        // that lines from earlier runs do not count.
        Path log = Path.of(System.getenv("STUB_OPEN_LOG"));
        Files.deleteIfExists(log);
        File file = new File("pom.xml");
        Tool.browse(new URI("https://example.org/page"));
        Tool.open(file);
        Tool.edit(file);
        Tool.mail(new URI("mailto:someone@example.org"));
        // Four lines are expected, but only three distinct texts are listed, because open and edit
        // both write the file's absolute path.
        assertTrue(MainRunner.await(() -> lines(log).size() == 4));
        assertTrue(lines(log).containsAll(List.of("https://example.org/page", file.getAbsolutePath(),
                "mailto:someone@example.org")));
    }

    /**
     * Returns an empty list while the file is missing or unreadable, so the polling in await never
     * throws.
     */
    private static List<String> lines(Path log) {
        try {
            return Files.exists(log) ? Files.readAllLines(log) : List.of();
        } catch (Exception e) {
            return List.of();
        }
    }

    @Test
    void debugSwitchesTheRootLevel() {
        Logger root = (Logger) LoggerFactory.getLogger("ROOT");
        Tool.enableDebug();
        // enableDebug opens the root logger to ALL levels, and disableDebug puts it back to INFO.
        assertEquals(Level.ALL, root.getLevel());
        Tool.disableDebug();
        assertEquals(Level.INFO, root.getLevel());
    }

    @Test
    void powershellLogsOutputAndReturnsExitCode() throws Exception {
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        // A logback appender that is not started ignores events, so it is started before being
        // attached.
        appender.start();
        ((Logger) LoggerFactory.getLogger(Tool.class)).addAppender(appender);
        // The script's exit code, 3, is the return value; standard output lines are logged with
        // "OUT: " and error lines with "ERR: ".
        assertEquals(3, Tool.powershell("echo alpha; echo beta; echo gamma 1>&2; exit 3"));
        List<String> messages = appender.list.stream().map(ILoggingEvent::getFormattedMessage).toList();
        assertTrue(messages.containsAll(List.of("OUT: alpha", "OUT: beta", "ERR: gamma")), messages::toString);
    }
}
