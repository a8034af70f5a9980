/*
 * Checks TextFileHelper: writing and reading UTF-8 text, access by line, the '#' comment and '@
 * key = value' property syntax, and how decodeProperty stores title, revision and reference lines
 * in Properties.
 */
package ch.aldeno.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextFileHelperTest {

    @TempDir
    Path dir;

    @Test
    void writesAndReadsUtf8Text() throws Exception {
        File file = dir.resolve("a.txt").toFile();
        // Closing the writer through try-with-resources comes before any read, so no buffered text
        // is left out of the file.
        try (PrintWriter w = TextFileHelper.createWriter(file)) {
            w.println("# Grüezi");
            w.println("@ title = Plan");
            w.println("third");
        }
        String sep = System.lineSeparator();
        // loadText joins the lines with the system separator and drops the final line break that
        // println wrote.
        assertEquals("# Grüezi" + sep + "@ title = Plan" + sep + "third", TextFileHelper.loadText(file));
        assertEquals("# Grüezi", TextFileHelper.firstLine(file));
        // lines(file, 2) stops after two lines.
        assertEquals(List.of("# Grüezi", "@ title = Plan"), TextFileHelper.lines(file, 2));
        assertEquals(3, TextFileHelper.lines(file).size());
        // A comment needs '#' in the first column, so a leading space disqualifies it; a bare '@'
        // with no key is not a property.
        assertTrue(TextFileHelper.isComment("# Grüezi") && !TextFileHelper.isComment(" #"));
        assertTrue(TextFileHelper.isProperty("@ title = Plan") && !TextFileHelper.isProperty("@"));
        assertEquals("Grüezi", TextFileHelper.decodeComment("# Grüezi"));
        assertEquals("title", TextFileHelper.decodePropertyKey("@ title = Plan"));
        // Key and value come back without the spaces around '='.
        assertEquals("Plan", TextFileHelper.decodePropertyValue("@ title = Plan"));
        File empty = dir.resolve("empty.txt").toFile();
        empty.createNewFile();
        // For an empty file firstLine gives null, while loadText gives the empty string.
        assertNull(TextFileHelper.firstLine(empty));
        assertEquals("", TextFileHelper.loadText(empty));
        // A stream that has nothing buffered yet, as from a network: available() stays 0.
        ByteArrayInputStream bytes = new ByteArrayInputStream("one\ntwo".getBytes());
        // Only read() is overridden, so available() keeps the InputStream default of 0; loadText
        // must still read to the end of the stream.
        InputStream slow = new InputStream() {
            public int read() {
                return bytes.read();
            }
        };
        assertEquals("one" + sep + "two", TextFileHelper.loadText(slow));
    }

    @Test
    void decodesMasterRevisionAndReferenceLines() {
        Properties p = new Properties();
        // decodeProperty returns the key it decoded.
        assertEquals("title", TextFileHelper.decodeProperty(p, "@ title = Plan"));
        TextFileHelper.decodeProperty(p, "@ master = true");
        // The later title line does not replace Plan.
        TextFileHelper.decodeProperty(p, "@ title = Other");
        assertEquals("Plan", p.getProperty("title"));

        // Revision lines are split into version, date and comment and stored under indexed keys
        // plus a size; "1.2 short" has no date and is not counted, so the size stays 2 and
        // revision.version holds 1.1.
        TextFileHelper.decodeProperty(p, "@ revision = 1.0 2020-01-01 first draft");
        TextFileHelper.decodeProperty(p, "@ revision = 1.1 2020-02-01 second");
        TextFileHelper.decodeProperty(p, "@ revision = 1.2 short");
        assertEquals("2", p.getProperty("revision.size"));
        assertEquals("first draft", p.getProperty("revision[0].comment"));
        assertEquals("1.1", p.getProperty("revision.version"));
        assertEquals("2020-02-01", p.getProperty("revision[1].date"));

        // The same reference given twice is stored twice, so the size is 2 with indexes 0 and 1.
        TextFileHelper.decodeProperty(p, "@ reference = A");
        TextFileHelper.decodeProperty(p, "@ reference = A");
        assertEquals("2", p.getProperty("reference.size"));
        assertEquals("A", p.getProperty("reference[1]"));
        assertFalse(p.containsKey("reference[2]"));
    }
}
