/*
 * Tests XmlListSorted, which keeps items in natural id order. saveItem is expected to update the
 * in-memory list in the background, hence the polling wait. A fresh load must give the same order.
 */
package ch.aldeno.xstream.db;

import static ch.aldeno.MainRunner.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.table.Part;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlListSortedTest {

    static class SortedParts extends XmlListSorted<Part> {
        SortedParts(File dir) {
            super(dir);
        }
    }

    @TempDir
    Path tmp;

    @Test
    void keepsItemsInNaturalOrder() throws Exception {
        File dir = tmp.toFile();
        SortedParts list = new SortedParts(dir);
        // Saved as a10, b, a2; the expected order a2, a10, b compares the digits as numbers.
        for (String id : new String[] { "a10", "b", "a2" }) {
            list.saveItem(new Part(id));
        }
        // await polls until the list matches; the message supplier shows the last list seen if it
        // never does.
        assertTrue(await(() -> ids(list).equals(List.of("a2", "a10", "b"))), () -> ids(list).toString());
        assertEquals(List.of("a2", "a10", "b"), ids(new SortedParts(dir)));

        // An unsaved item deleted before saveList must leave neither a file nor an entry.
        Part unsaved = new Part("n");
        list.getItems().add(unsaved);
        list.deleteItem(unsaved);
        list.saveList();
        assertEquals(List.of("a2", "a10", "b"), ids(list));
        assertFalse(new File(dir, "n.xml").exists());
    }

    private static List<String> ids(XmlListAbstract<Part> list) {
        // The list is read under its own lock because saveItem updates it in the background.
        synchronized (list.getItems()) {
            return list.getItems().stream().map(Part::getId).toList();
        }
    }
}
