/*
 * Checks FileUtils in a JUnit temp folder: splitting file names, naming unique, dated, timed and
 * revision files, recursive copy, clean and delete, an object round trip, byte-count text, and
 * backups pruned on another thread.
 */
package ch.aldeno.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.MainRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @TempDir
    Path tmp;

    @Test
    void namesCopiesAndFolders() throws Exception {
        File dir = tmp.toFile();
        // Only the last dot splits off the extension, so "a.tar.gz" gives "gz" and the base
        // "a.tar".
        assertEquals("gz", FileUtils.extractExtension("a.tar.gz"));
        assertEquals("a.tar", FileUtils.fileNameWithoutExtension("a.tar.gz"));
        assertEquals(new File(dir, "a.zip"), FileUtils.replaceExtension(new File(dir, "a.pdf"), "zip"));
        assertEquals(new File(dir, "a.csv"), FileUtils.changeExtension(new File(dir, "a.txt"), "csv"));
        String today = LocalDate.now().toString();
        // The name is base, today's ISO date and a three-digit counter; the second call yields
        // 002, so each call takes the next free number.
        assertEquals("report-" + today + "-001.csv", FileUtils.createUniqueFile(dir, "report", "csv").getName());
        assertEquals("report-" + today + "-002.csv", FileUtils.createUniqueFile(dir, "report", "csv").getName());
        assertEquals("n-001.txt", FileUtils.createUniqueFileShort(dir, "n", "txt").getName());
        assertEquals("d-" + today + ".txt", FileUtils.createDatedFileShort(dir, "d", "txt", false).getName());
        // The timed name adds hours, minutes and seconds as two digits each and milliseconds as
        // three after the date.
        assertTrue(FileUtils.createTimedFile(dir, "t", "log").getName().matches("t-" + today + "-\\d\\d-\\d\\d-\\d\\d-\\d{3}\\.log"));

        File src = new File(dir, "src");
        new File(src, "keep").mkdirs();
        new File(src, "skip").mkdirs();
        Files.writeString(new File(src, "keep/x.txt").toPath(), "x");
        Files.writeString(new File(src, "skip/y.txt").toPath(), "y");
        File copy = new File(dir, "copy");
        // The third argument names a subfolder that is left out of the copy.
        FileUtils.copyDir(src, copy, "skip");
        assertEquals("x", Files.readString(new File(copy, "keep/x.txt").toPath()));
        assertFalse(new File(copy, "skip").exists());
        // A file inside the base becomes a relative path; copy2 is a sibling, not a child, so its
        // file comes back canonical and absolute.
        assertEquals(new File("keep/x.txt"), FileUtils.makeRelative(copy, new File(copy, "keep/x.txt")));
        File sibling = new File(dir, "copy2/z.txt");
        assertEquals(sibling.getCanonicalFile(), FileUtils.makeRelative(copy, sibling));
        // cleanDir empties the folder but keeps the folder itself.
        FileUtils.cleanDir(copy);
        assertArrayEquals(new String[0], copy.list());
        assertTrue(FileUtils.deleteDir(src) && !src.exists());

        assertEquals("Grüezi", FileUtils.readObject(FileUtils.writeObject("Grüezi")));
        // The comma is replaced because the decimal mark follows the default locale; 1536 is 1.5 ×
        // 1024, and 999 stays in plain bytes in both modes.
        assertEquals("1.5 KiB", FileUtils.toByteCountString(1536, false).replace(',', '.'));
        assertEquals("999 B", FileUtils.toByteCountString(999, true));
    }

    @Test
    void revisionFileNamesCountOnFromTheHighest() throws Exception {
        File dir = tmp.toFile();
        new File(dir, "Numbers-001.pdf").createNewFile();
        new File(dir, "Numbers-007.pdf").createNewFile();
        new File(dir, "Numbers-x.pdf").createNewFile();
        new File(dir, "Revisions-R3.pdf").createNewFile();
        // Numbering goes on from the highest of 001 and 007, giving 008; Numbers-x.pdf carries no
        // number and is ignored.
        assertEquals("Numbers-008.pdf", FileUtils.createFileWithRevision(dir, "Numbers", "pdf", false).getName());
        // In the R form, R3 leads to R4, and a base with no files yet starts at R1.
        assertEquals("Revisions-R4.pdf", FileUtils.createFileWithRevision(dir, "Revisions", "pdf", true).getName());
        assertEquals("Other-R1.pdf", FileUtils.createFileWithRevision(dir, "Other", "pdf", true).getName());
        // The File overload splits Numbers.pdf into base and extension and gives the same next
        // number as the numeric form.
        assertEquals("Numbers-008.pdf", FileUtils.createFileWithRevision(new File(dir, "Numbers.pdf")).getName());
        // The answer is 3 and not 7, so only R revisions of files with that extension are read and
        // 001 and 007 are ignored.
        assertEquals(3, FileUtils.extractLastRevision(dir, "pdf"));
        // The rev subfolder is created beside the file, and numbering starts at 001 inside it.
        File sub = FileUtils.createFileWithRevisionInSubDir(new File(dir, "Plan.odt"), "rev");
        assertEquals(new File(dir, "rev/Plan-001.odt"), sub);
        assertTrue(sub.getParentFile().isDirectory());
    }

    @Test
    void backupCopiesAndPrunesOlderBackupsOfThisFileInTheBackground() throws Exception {
        File original = tmp.resolve("data.xml").toFile();
        Files.writeString(original.toPath(), "<data/>");
        File backupDir = tmp.resolve("Backup").toFile();
        backupDir.mkdirs();
        for (int i = 1; i <= 3; i++) {
            new File(backupDir, "data-2020-01-0" + i + "-00-00-00.xml").createNewFile();
            new File(backupDir, "database-2020-01-0" + i + "-00-00-00.xml").createNewFile();
        }
        // backup copies the file before returning; old backups are deleted on another thread, so
        // the test polls until six files remain.
        File backup = FileUtils.backup(original, 3);
        assertEquals("<data/>", Files.readString(backup.toPath()));
        assertTrue(MainRunner.await(() -> backupDir.list().length == 6));
        // The extra pause lets any late deletion finish before the folder is listed.
        Thread.sleep(300);
        String[] left = backupDir.list();
        Arrays.sort(left);
        // Only data's own backups are pruned: the oldest goes so that three remain counting the
        // new one, while the database- files that share the prefix stay.
        assertEquals(List.of("data-2020-01-02-00-00-00.xml", "data-2020-01-03-00-00-00.xml", backup.getName(),
                "database-2020-01-01-00-00-00.xml", "database-2020-01-02-00-00-00.xml",
                "database-2020-01-03-00-00-00.xml"), List.of(left));

        // With a keep count of 1, the earlier copy is deleted and the new one remains.
        File only = FileUtils.backup(original, 1);
        assertTrue(MainRunner.await(() -> !backup.exists()));
        Thread.sleep(300);
        assertTrue(only.exists());
        // A missing source gives null instead of an exception.
        assertNull(FileUtils.backup(tmp.resolve("missing.xml").toFile(), 3));
    }
}
