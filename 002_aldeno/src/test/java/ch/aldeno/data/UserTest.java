/*
 * Checks the per-user settings singleton end to end. A settings file is written into the user data
 * directory before the first getInstance call, so the instance starts from it. The test expects
 * missing fields to get defaults and an unusable document directory to be replaced. Setters and
 * bound properties are expected to rewrite the file in the background, which
 * XStreamConfigFile.waitFinished lets the test wait for. It ends by resetting the directories and
 * running the class's main method through MainRunner.
 */
package ch.aldeno.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.MainRunner;
import ch.aldeno.file.DirUtils;
import ch.aldeno.util.OdfPathUtils;
import ch.aldeno.xstream.XStreamConfigFile;

import java.io.File;
import java.nio.file.Files;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

import org.junit.jupiter.api.Test;

class UserTest {

    @Test
    void userIsLoadedFixedAndSavedAutomatically() throws Exception {
        File file = new File(DirUtils.usrDataDir(), "ch.aldeno.data.User.xml");
        // The file must exist before the first getInstance call; the document directory written
        // here does not exist, so the assertion below expects the default document directory in
        // its place.
        Files.writeString(file.toPath(), "<ch.aldeno.data.User><firstName>Ann</firstName>"
                + "<documentDir>/no/such/dir</documentDir></ch.aldeno.data.User>");
        User user = User.getInstance();
        assertSame(user, User.getInstance());
        assertEquals("Ann", user.getFirstName());
        assertEquals("Example Company", user.getCompany());
        assertEquals(DirUtils.getDocumentDir(), user.getDocumentDir());
        // With only a first name stored, userName is expected to be that name plus a space for the
        // empty second name, and emailOrUser falls back to the system user name because no email
        // is stored.
        assertEquals("Ann ", user.userName());
        assertEquals(System.getProperty("user.name"), user.emailOrUser());
        assertTrue(user.isEmpty());

        user.setSecondName("Lee");
        user.setEmail("ann@example.org");
        // Saving runs in the background, so the file is read only after waitFinished; reading
        // earlier could see the old content.
        XStreamConfigFile.waitFinished();
        assertTrue(Files.readString(file.toPath()).contains("<email>ann@example.org</email>"));
        assertFalse(user.isEmpty());
        assertEquals("ann@example.org", user.emailOrUser());

        SimpleStringProperty email = new SimpleStringProperty();
        SimpleBooleanProperty splash = new SimpleBooleanProperty(user.isShowSplash());
        SimpleObjectProperty<File> odf = new SimpleObjectProperty<>();
        // Each property is bound, driven through its source and unbound before the checks: values
        // pushed while bound must reach the user and the saved file, and the email set after
        // unbinding must not.
        user.emailProperty().bind(email);
        user.showSplashProperty().bind(splash);
        user.odfPathProperty().bind(odf);
        email.set("bound@example.org");
        splash.set(!splash.get());
        odf.set(new File("/bound"));
        user.emailProperty().unbind();
        user.showSplashProperty().unbind();
        user.odfPathProperty().unbind();
        email.set("late@example.org");
        assertEquals("bound@example.org", user.getEmail());
        assertEquals(splash.get(), user.isShowSplash());
        XStreamConfigFile.waitFinished();
        String saved = Files.readString(file.toPath());
        // The path is matched only by its end plus the closing tag's '<', so whatever prefix the
        // saved form of the File carries is accepted.
        assertTrue(saved.contains("<email>bound@example.org</email>") && saved.contains("/bound<"), saved);

        user.setOdfPath(new File("/elsewhere"));
        // resetDirectories is expected to drop the custom path and take the one
        // OdfPathUtils.findOdfPath returns, which must not be null here.
        user.resetDirectories();
        assertEquals(OdfPathUtils.findOdfPath(), user.getOdfPath());
        assertNotNull(user.getOdfPath());

        // MainRunner.run returns what the class's main method printed; the output must show the
        // second name after '> ' and the full name after '! '.
        String printed = MainRunner.run(User.class);
        assertTrue(printed.contains("> Lee") && printed.contains("! Ann Lee"), printed);
    }
}
