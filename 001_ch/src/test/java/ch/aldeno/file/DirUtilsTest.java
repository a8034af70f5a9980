/*
 * Exercises DirUtils: the folder layout under the netbeans.user system property, folders
 * remembered per key, the move of a legacy .icasim folder, and pruning of files in name order.
 */
package ch.aldeno.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirUtilsTest {

    @TempDir
    Path tmp;

    @Test
    void applicationFoldersAndRememberedFolders() {
        // The roaming folder is expected to be .aldeno under netbeans.user, with UserData and
        // AppData directly inside it.
        File home = new File(System.getProperty("netbeans.user"), ".aldeno");
        assertEquals(home, DirUtils.roamingDir());
        assertEquals(new File(home, "UserData"), DirUtils.usrDataDir());
        assertEquals(new File(home, "AppData"), DirUtils.appDataDir());
        assertTrue(DirUtils.tmpDir().isDirectory() && DirUtils.reportDir().isDirectory());
        // STORE_APP_LOCAL is a static switch that every test in the JVM shares; the finally block
        // sets it back to false so later tests are not affected.
        DirUtils.STORE_APP_LOCAL = true;
        try {
            assertEquals(DirUtils.appDir(), DirUtils.localDir());
        } finally {
            DirUtils.STORE_APP_LOCAL = false;
        }

        File fallback = tmp.resolve("fallback").toFile();
        File chosen = tmp.resolve("chosen").toFile();
        // With nothing stored for the key, defaultDir answers the fallback it was given.
        assertEquals(fallback, DirUtils.defaultDir("reports", fallback));
        DirUtils.updateDir("reports", fallback, chosen);
        assertEquals(chosen, DirUtils.defaultDir("reports", fallback));
        // Updating the key back to the fallback makes defaultDir answer the fallback again.
        DirUtils.updateDir("reports", fallback, fallback);
        assertEquals(fallback, DirUtils.defaultDir("reports", fallback));
        // A null key gives the document folder and ignores the fallback.
        assertEquals(DirUtils.getDocumentDir(), DirUtils.defaultDir(null, fallback));
    }

    @Test
    void oldIcasimFolderBecomesTheAldenoFolder() {
        File conf = tmp.toFile();
        assertTrue(new File(conf, ".icasim/UserData").mkdirs());
        // The local-config-dir preference points roamingDir at the temp folder; removing it in
        // finally sends other tests back to netbeans.user.
        DirUtils.preferences().put("local-config-dir", conf.getPath());
        try {
            // UserData now sits under .aldeno and .icasim no longer exists, so the old folder is
            // moved rather than copied.
            assertEquals(new File(conf, ".aldeno"), DirUtils.roamingDir());
            assertTrue(new File(conf, ".aldeno/UserData").isDirectory());
            assertFalse(new File(conf, ".icasim").exists());
        } finally {
            DirUtils.preferences().remove("local-config-dir");
        }
    }

    @Test
    void reduceFileCountDeletesTheSmallestNamesLeavingRoomForOne() throws Exception {
        for (String name : new String[] { "log-3.txt", "log-1.txt", "log-5.txt", "log-2.txt", "log-4.txt", "other.dat" }) {
            tmp.resolve(name).toFile().createNewFile();
        }
        // Five .txt files with a limit of 3 leave only the two greatest names, one below the limit
        // so a new file fits; other.dat stays because the filter rejects it.
        DirUtils.reduceFileCount(tmp.toFile(), (d, n) -> n.endsWith(".txt"), 3);
        String[] left = tmp.toFile().list();
        Arrays.sort(left);
        assertArrayEquals(new String[] { "log-4.txt", "log-5.txt", "other.dat" }, left);
        // A missing folder with a null filter must return without throwing.
        DirUtils.reduceFileCount(tmp.resolve("missing").toFile(), null, 1);
    }
}
