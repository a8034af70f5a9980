/*
 * Tests XStreamHelper's load and save calls on files and streams. Loads either build a new object
 * or fill an existing bean. The tests also cover how an unreadable file is handled and the
 * converters for dates, country codes, unit values and observable lists. They also check that
 * classes outside the allowed set are refused.
 */
package ch.aldeno.xstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.data.User;
import ch.aldeno.math.UnitValue;
import ch.aldeno.util.fx.ListUtils;

import com.neovisionaries.i18n.CountryCode;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import javafx.collections.ObservableList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XStreamHelperTest {

    @TempDir
    Path tmp;

    @Test
    void savesAndLoadsFilesStreamsAndBeans() throws Exception {
        File file = tmp.resolve("user.xml").toFile();
        XStreamHelper.xsave(file, new User("Co", "Ann", "Lee"));
        User loaded = XStreamHelper.xload(User.class, file);
        assertEquals("Ann", loaded.getFirstName());

        User target = new User();
        List<String> events = new java.util.ArrayList<>();
        // Filling an existing bean must fire no property change events: only the later email
        // setter appears in events.
        target.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        XStreamHelper.xLoadDirect(file, target);
        assertEquals("Lee", target.getSecondName());
        target.setEmail("ann@example.org");
        assertEquals(List.of("email"), events);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XStreamHelper.xsave(out, target);
        User fromStream = new User();
        XStreamHelper.xLoadDirect(new ByteArrayInputStream(out.toByteArray()), fromStream);
        assertEquals("ann@example.org", fromStream.getEmail());
        // xload with a class builds a new object, while xLoadDirect fills the given one; both read
        // the same saved bytes.
        assertEquals("Co", XStreamHelper.xload(User.class, new ByteArrayInputStream(out.toByteArray())).getCompany());
    }

    @Test
    void brokenFileIsRenamedToBak() throws Exception {
        File file = tmp.resolve("broken.xml").toFile();
        // The document stops inside an open tag, so parsing must fail.
        Files.writeString(file.toPath(), "<ch.aldeno.data.User><firstName>");
        User user = new User("Co", "Ann", "Lee");
        // The broken file is expected to be renamed with a .bak suffix, without an exception
        // reaching the caller, and the bean must keep its previous values.
        XStreamHelper.xLoadDirect(file, user);
        assertFalse(file.exists());
        assertTrue(new File(file.getPath() + ".bak").exists());
        assertEquals("Ann", user.getFirstName());
    }

    @Test
    void convertersRoundTrip() throws Exception {
        ObservableList<Object> values = ListUtils.list();
        // Fixed values let the saved text be matched exactly. Each converter is expected to write
        // one plain string, such as the ISO date, the ISO date-time, the country code and the
        // number with its unit.
        values.addAll(LocalDate.of(2023, 3, 22), LocalDateTime.of(2023, 3, 22, 10, 15, 30), CountryCode.CH,
                new UnitValue(12.5, "m"), ListUtils.list());
        File file = tmp.resolve("values.xml").toFile();
        XStreamHelper.xsave(file, values);
        String xml = Files.readString(file.toPath());
        // The root element shows that observable lists are written under an alias rather than a
        // class name.
        assertTrue(xml.startsWith("<observable-list>"), xml);
        assertTrue(xml.contains(">2023-03-22<") && xml.contains(">2023-03-22T10:15:30<") && xml.contains(">CH<")
                && xml.contains(">12.5 m<"), xml);

        ObservableList<Object> back = XStreamHelper.xload(ObservableList.class, file);
        // Only the first three values are compared with equals; the unit value and the nested list
        // are checked by type and text.
        assertEquals(values.subList(0, 3), back.subList(0, 3));
        assertTrue(back.get(3) instanceof UnitValue);
        assertEquals("12.5 m", back.get(3).toString());
        assertTrue(back.get(4) instanceof ObservableList);
    }

    @Test
    void loadsNoClassOutsideTheBeansAndPlainValues() {
        // A JavaFX property class is outside the allowed set, so loading must fail with XStream's
        // ForbiddenClassException instead of building the object.
        byte[] xml = "<javafx.beans.property.SimpleStringProperty/>".getBytes();
        assertThrows(ForbiddenClassException.class, () -> XStreamHelper.xload(Object.class, new ByteArrayInputStream(xml)));
    }
}
