/*
 * Checks that CodeScanner walks a folder tree for TYPE:KEY[id] tags in comments, which folders and
 * file endings it skips, that it runs both directly and through JobExecutor, and how CodeExtracter
 * cuts a snippet around a tag.
 */
package ch.aldeno.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.task.JobExecutor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodeScannerTest {

    @TempDir
    Path tmp;

    /**
     * Parent folders are created first so that nested paths such as src/main.c can be written;
     * each string becomes one line.
     */
    private File write(String name, String... lines) throws Exception {
        Path file = tmp.resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, List.of(lines));
        return file.toFile();
    }

    /**
     * Sorting makes the text independent of the order in which files are walked; an empty id shows
     * as [].
     */
    private static String keys(TagList tags) {
        return tags.getList().stream().map(t -> t.getType() + ":" + t.getKey() + "[" + t.getId() + "]")
                .sorted().collect(Collectors.joining(" "));
    }

    @Test
    void scansTagsOfSourceFiles() throws Exception {
        // Both tags on the first line are found, and the tag in the block comment carries the id
        // 7.
        write("src/main.c", "// OPR:ABCD-001[] REQ:ABCD-002[]", "int x; /* TST:ABCD-003[7] */");
        write("src/io.h", "// XMP:ABCD-004[]");
        CodeScanner scanner = new CodeScanner(tmp.toFile());
        scanner.call();
        TagList tags = scanner.getTags();
        assertEquals("OPR:ABCD-001[] REQ:ABCD-002[] TST:ABCD-003[7] XMP:ABCD-004[]", keys(tags));
        assertTrue(tags.contains(TagType.REQ, "ABCD-002"));
        assertFalse(tags.contains(TagType.OPR, "ABCD-002"));
        // findAll matches type, key and id, so asking for id 8 gives an empty list.
        TagData tst = tags.findAll(TagType.TST, "ABCD-003", 7).get(0);
        // Line numbers start at 1; toString shows the key, the id in parentheses, the file name
        // and the line.
        assertEquals(2, tst.getLineNumber());
        assertEquals("ABCD-003 (7) = main.c:2", tst.toString());
        assertTrue(tags.findAll(TagType.TST, "ABCD-003", 8).isEmpty());

        CodeScanner background = new CodeScanner(tmp.toFile());
        // submit returns a Future, and get waits up to ten seconds for the scan to finish.
        JobExecutor.getInstance().submit(background).get(10, TimeUnit.SECONDS);
        assertEquals(4, background.getTags().getList().size());
    }

    @Test
    void skipsNamedFoldersAndOtherFileEndings() throws Exception {
        // Only a.asm is taken: b.C with its upper-case ending and c.txt are skipped.
        write("kept/a.asm", "; REQ:KEEP-001[]");
        write("kept/b.C", "// REQ:SKIP-001[]");
        write("kept/c.txt", "// REQ:SKIP-002[]");
        // A tag in any of these folders is not found, including the name that ends in -old and the
        // one that starts with '#'.
        for (String dir : new String[] { "images", "Obsolete", "archive", "xxx-old", ".git", "#recycle" }) {
            write(dir + "/d.c", "// REQ:SKIP-003[]");
        }
        CodeScanner scanner = new CodeScanner(tmp.toFile());
        scanner.call();
        assertEquals("REQ:KEEP-001[]", keys(scanner.getTags()));
        // A second call on the same scanner still gives one tag, so each call starts from an empty
        // list.
        scanner.call();
        assertEquals(1, scanner.getTags().getList().size());

        // The folder's name starts with archive, but scanning begins inside it, so the tag is
        // found.
        File archived = write("archive-2020/fw/e.c", "// REQ:KEEP-002[]");
        scanner = new CodeScanner(archived.getParentFile());
        scanner.call();
        assertEquals("REQ:KEEP-002[]", keys(scanner.getTags()));
    }

    @Test
    void snippetTakesOpenCommentAndClosesBraces() throws Exception {
        File file = write("s.c",
                "/* dropped */",
                "int a;",
                "/* kept",
                " * TST:ABCD-001[1] */",
                "void f() {",
                "  if (x) {",
                "  }",
                "}",
                "int after;");
        String nl = System.lineSeparator();
        TagData tag = new TagData(TagType.TST, "ABCD-001", "1", file, 4);
        assertEquals(String.join(nl, "/* kept", " * TST:ABCD-001[1] */", "void f() {", "  if (x) {", "  }", "}"),
                CodeExtracter.extractSnipped(tag, 1).stripTrailing());
        // In a body the snippet starts at the tag line despite two lines of context and ends at
        // the brace that closes f.
        File inBody = write("t.c", "void f() {", "  x();", "  // REQ:ABCD-001[]", "  y();", "}", "", "int g1;");
        assertEquals(String.join(nl, "  // REQ:ABCD-001[]", "  y();", "}"),
                CodeExtracter.extractSnipped(new TagData(TagType.REQ, "ABCD-001", inBody, 3), 2).stripTrailing());
        // A missing file does not throw; the snippet text begins with an exception comment line.
        String missing = new TagData(TagType.REQ, "ABCD-002", tmp.resolve("none.c").toFile(), 1).extractCodeSnipped(3);
        assertTrue(missing.startsWith("// Exception: Cannot find source-code file:\n// "), missing);
    }
}
