/*
 * Tests how XStreamConfigFile names files and keeps beans and files in step. Loading into a
 * missing file is expected to create the file from the bean's current state and to save later
 * edits in the background. File names come from the class name, optionally with an id suffix, or
 * from a custom name. The file sits in a given directory or in the app or user data directory.
 */
package ch.aldeno.xstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.data.User;
import ch.aldeno.file.DirUtils;
import ch.aldeno.math.MinMax;
import ch.aldeno.xstream.XStreamConfigFile.SaveType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XStreamConfigFileTest {

    @TempDir
    Path tmp;

    @Test
    void missingFileIsCreatedAndEditsAreSavedLater() throws Exception {
        File file = tmp.resolve("user.xml").toFile();
        User user = new User("Co", "Ann", "Lee");
        // The file does not exist yet, so loading must write it from the current values; the later
        // setter call is saved again once waitFinished returns.
        XStreamConfigFile.xloadFile(user, file);
        assertTrue(file.exists());
        user.setEmail("ann@example.org");
        XStreamConfigFile.waitFinished();
        assertTrue(Files.readString(file.toPath()).contains("ann@example.org"));

        User again = new User();
        XStreamConfigFile.xloadFile(again, file);
        assertEquals("ann@example.org", again.getEmail());
    }

    @Test
    void filesNamedByClassIdAndPlace() throws Exception {
        // The first load writes max 2 to the class-named file, and the second load into a default
        // MinMax must read that value back.
        MinMax range = new MinMax(1, 2);
        XStreamConfigFile.xloadCustom(range, tmp.toFile());
        File file = new File(tmp.toFile(), "ch.aldeno.math.MinMax.xml");
        assertTrue(file.exists());
        MinMax loaded = new MinMax();
        XStreamConfigFile.xloadCustom(loaded, tmp.toFile());
        assertEquals(2, loaded.getMax());

        // The id is appended to the class name after a dash, giving ch.aldeno.data.User-second.xml
        // in the app data directory.
        XStreamConfigFile.xsave(new User("Co", "Ann", "Lee"), "second", SaveType.App);
        User second = new User();
        XStreamConfigFile.xload(second, "second", SaveType.App);
        assertEquals("Ann", second.getFirstName());
        assertTrue(new File(DirUtils.appDataDir(), "ch.aldeno.data.User-second.xml").exists());

        User named = new User("Co", "Bea", "Lee");
        // With a custom name the class name is not used: the file is people.xml in the user data
        // directory.
        XStreamConfigFile.xloadCustom(named, "people", SaveType.Usr);
        assertTrue(new File(DirUtils.usrDataDir(), "people.xml").exists());
    }
}
