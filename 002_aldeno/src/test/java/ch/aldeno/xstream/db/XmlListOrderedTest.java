/*
 * Tests XmlListOrdered, which stores one XML file per item in a directory and keeps the list order
 * in a separate order.xml. File names come from the id, with spaces replaced by '_' and, for a
 * revision other than 1, a dash and the revision appended. deleteItem moves a saved file into an
 * obsolete subdirectory. Without the order file the items still load, in no fixed order.
 */
package ch.aldeno.xstream.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.table.Part;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlListOrderedTest {

    static class OrderedParts extends XmlListOrdered<Part> {
        OrderedParts(File dir) {
            super(dir);
        }
    }

    @TempDir
    Path tmp;

    private static List<String> ids(XmlListAbstract<Part> list) {
        return list.getItems().stream().map(Part::getId).toList();
    }

    @Test
    void keepsTheSavedOrderInOneFilePerItem() throws Exception {
        File dir = tmp.toFile();
        OrderedParts list = new OrderedParts(dir);
        list.getItems().addAll(new Part("b"), new Part("a", 2), new Part("c d"));
        list.save();
        // 'a' at revision 2 becomes a-2.xml, and 'c d' at revision 1 becomes c_d.xml with no
        // suffix.
        assertTrue(new File(dir, "a-2.xml").exists() && new File(dir, "c_d.xml").exists());

        OrderedParts loaded = new OrderedParts(dir);
        assertEquals(List.of("b", "a", "c d"), ids(loaded));
        assertEquals(2, loaded.getItems().get(1).getRevision());
        // Loaded items must start clean, not dirty.
        assertFalse(loaded.getItems().get(0).isDirty());
        assertEquals("a", loaded.findSimilar("A").getId());

        assertSame(loaded.itemsProperty().sizeProperty(), loaded.itemsProperty().sizeProperty());
        assertSame(loaded.itemsProperty().emptyProperty(), loaded.itemsProperty().emptyProperty());

        // Moves 'c d' to the front and then deletes 'a', so the in-memory order becomes c d, b and
        // a's file goes to obsolete.
        loaded.getItems().add(0, loaded.getItems().remove(2));
        loaded.deleteItem(loaded.find("a"));
        assertEquals(List.of("c d", "b"), ids(loaded));
        assertTrue(new File(dir, "obsolete/a-2.xml").exists());
        assertFalse(new File(dir, "a-2.xml").exists());
        // A fresh load gives b, c d: the deleted item is gone, but the move made in memory is not
        // in the stored order at this point.
        assertEquals(List.of("b", "c d"), ids(new OrderedParts(dir)));

        // An item that was never saved can be deleted, and saveList must then write no file for
        // it.
        Part unsaved = new Part("n");
        loaded.getItems().add(unsaved);
        loaded.deleteItem(unsaved);
        loaded.saveList();
        assertEquals(List.of("c d", "b"), ids(loaded));
        assertFalse(new File(dir, "n.xml").exists());
    }

    @Test
    void loadsUnorderedWithoutOrderFile() throws Exception {
        File dir = tmp.toFile();
        OrderedParts list = new OrderedParts(dir);
        list.getItems().addAll(new Part("x"), new Part("y"));
        list.save();
        // With order.xml gone only the item files remain, so the ids are compared after sorting to
        // accept any load order.
        assertTrue(new File(dir, "order.xml").delete());
        assertEquals(List.of("x", "y"), ids(new OrderedParts(dir)).stream().sorted().toList());
    }
}
