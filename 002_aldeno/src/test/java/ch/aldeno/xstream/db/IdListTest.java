/*
 * Tests IdList, which keeps all its items in one file. Items saved unsorted are expected to come
 * back sorted by id, with digits compared as numbers. find returns the subclass's defaultItem when
 * no id matches.
 */
package ch.aldeno.xstream.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.aldeno.table.Part;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IdListTest {

    /**
     * Shared default item; find must return this very instance, as assertSame checks.
     */
    static final Part UNKNOWN = new Part("unknown");

    static class PartList extends IdList<Part> {
        PartList(File file) {
            super(file);
        }

        @Override
        public Part defaultItem() {
            return UNKNOWN;
        }
    }

    @TempDir
    Path tmp;

    @Test
    void itemsAreSavedToOneFileAndLoadedSorted() throws Exception {
        File file = tmp.resolve("parts.xml").toFile();
        PartList list = new PartList(file);
        // Added as p10, p9, p1. Hiding p10 leaves p9, p1 in insertion order, so the list is not
        // sorted before it is loaded again.
        list.getItems().addAll(new Part("p10"), new Part("p9"), new Part("p1"));
        list.getItems().get(0).setHidden(true);
        assertEquals(List.of("p9", "p1"), list.visibleList().stream().map(Part::getId).toList());
        assertEquals(3, list.itemsProperty().sizeProperty().get());
        assertSame(list.itemsProperty().sizeProperty(), list.itemsProperty().sizeProperty());
        assertSame(list.itemsProperty().emptyProperty(), list.itemsProperty().emptyProperty());
        list.save();

        PartList loaded = new PartList(file);
        // p9 comes before p10 only if the digits are compared as numbers.
        assertEquals(List.of("p1", "p9", "p10"), loaded.getItems().stream().map(Part::getId).toList());
        assertEquals("p9", loaded.find("p9").getId());
        // No item has id p2, so the default item is returned instead of null.
        assertSame(UNKNOWN, loaded.find("p2"));
    }
}
