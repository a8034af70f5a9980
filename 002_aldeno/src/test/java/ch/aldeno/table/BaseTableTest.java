/*
 * Tests BaseTable through MemoryTable, a subclass that keeps rows in a plain list and records each
 * storage hook it is called with. The table is expected to sort on load when asked and to mark
 * added items and the table change dirty. Items removed from or replaced in the observable items
 * list should move into a separate removal list. Save, delete and status update should run inside
 * one transaction and be rolled back when a step throws. Removed items stay findable by id until a
 * save succeeds.
 */
package ch.aldeno.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.value.ChangeListener;

import org.junit.jupiter.api.Test;

class BaseTableTest {

    /** A caller's table that keeps its rows in memory and records each storage step. */
    static class MemoryTable extends BaseTable<Part> {
        /**
         * Hook names in call order; the tests compare this against the exact sequence BaseTable is
         * expected to follow.
         */
        final List<String> steps = new ArrayList<>();
        /**
         * loadTableInternal copies from this list and saveTableInternal replaces it with a copy,
         * so later edits to the table's items do not change what counts as stored.
         */
        List<Part> stored = new ArrayList<>();
        final List<Part> deleted = new ArrayList<>();
        /**
         * Name of the step that should throw; while it is null no step fails, because equals with
         * null is false.
         */
        String failAt;

        MemoryTable(boolean sortOnLoad, Part... rows) {
            super(sortOnLoad);
            stored.addAll(List.of(rows));
            // Loading is started only after the rows are in stored. The superclass constructor
            // runs before this class's field initializers, so loading from there would see the
            // lists still null.
            tryToLoadTableInConstructor();
        }

        /**
         * The name is recorded before the throw, so the step list includes the failing step
         * itself.
         */
        private void step(String name) throws Exception {
            steps.add(name);
            if (name.equals(failAt)) {
                throw new Exception(name + " failed");
            }
        }

        protected boolean canLoadTable() { return true; }

        protected List<Part> loadTableInternal() { return new ArrayList<>(stored); }

        /**
         * reset and rollback bypass step, so failAt can never make them throw.
         */
        protected void resetTableInternal() { steps.add("reset"); }

        protected void saveTableInternal(List<Part> items) throws Exception {
            step("save");
            stored = new ArrayList<>(items);
        }

        protected void deleteTableInternal(List<Part> items, File backupDir) throws Exception {
            step("delete");
            deleted.addAll(items);
        }

        protected void startTransaction() throws Exception { step("start"); }

        protected void commitTransaction() throws Exception { step("commit"); }

        protected void rollbackTransaction() { steps.add("rollback"); }

        protected void updateStatus() throws Exception { step("status"); }
    }

    @Test
    void loadsTracksChangesAndSavesInOneTransaction() throws Exception {
        // Ids b10, a and b2 load as a, b2, b10: digits are expected to compare as numbers, whereas
        // plain string order would put b10 before b2.
        MemoryTable table = new MemoryTable(true, new Part("b10"), new Part("a"), new Part("b2"));
        assertEquals(List.of("a", "b2", "b10"), table.asStringList());
        assertFalse(table.getChange().isDirty());
        assertFalse(table.getItems().get(0).isDirty());
        ReadOnlyIntegerProperty size = table.itemsProperty().sizeProperty();
        assertEquals(3, size.get());
        List<Number> heard = new ArrayList<>();
        ChangeListener<Number> listener = (o, old, value) -> heard.add(value);
        // The listener is added and removed at once; heard staying empty after the insert below
        // shows the removal took effect.
        table.itemsProperty().sizeProperty().addListener(listener);
        table.itemsProperty().sizeProperty().removeListener(listener);
        // Each accessor is expected to return the same property instance on every call, so
        // bindings made to one result stay valid.
        assertSame(table.itemsProperty().emptyProperty(), table.itemsProperty().emptyProperty());
        assertSame(table.itemsToBeRemovedProperty().sizeProperty(), table.itemsToBeRemovedProperty().sizeProperty());
        assertSame(table.itemsToBeRemovedProperty().emptyProperty(), table.itemsToBeRemovedProperty().emptyProperty());

        Part b3 = new Part("b3");
        // addHelper inserts at the sorted place, so b3 lands between b2 and b10, and both the item
        // and the table change become dirty.
        table.addHelper(b3);
        assertEquals(List.of("a", "b2", "b3", "b10"), table.asStringList());
        assertTrue(b3.isDirty() && table.getChange().isDirty());
        assertEquals(4, size.get());
        assertEquals(List.of(), heard);
        // Uppercase 'A' finds the item with id 'a', so this lookup ignores case.
        Part a = table.findByIdLowerCase("A");
        // Removing through the observable list moves the item into the removal list, so findById
        // still returns it until a save.
        table.getItems().remove(a);
        assertSame(a, table.findById("a"));
        assertEquals(1, table.itemsToBeRemovedProperty().sizeProperty().get());

        table.saveTable();
        // On success the hooks run as start, save, delete, status, commit, and rollback is still
        // called after the commit, so a subclass's rollbackTransaction must do no harm after a
        // committed transaction.
        assertEquals(List.of("start", "save", "delete", "status", "commit", "rollback"), table.steps);
        // Only the removed item reaches deleteTableInternal. After the save the removal list is
        // empty, the dirty flags are cleared and the item can no longer be found.
        assertEquals(List.of(a), table.deleted);
        assertEquals(List.of("b2", "b3", "b10"), table.stored.stream().map(Part::getId).toList());
        assertTrue(table.itemsToBeRemovedProperty().emptyProperty().get());
        assertFalse(table.getChange().isDirty() || b3.isDirty());
        assertNull(table.findById("a"));
    }

    @Test
    void failedStepRollsBackAndKeepsTheRemovals() {
        // Without sorting, rows keep the given order, so index 0 removes 'a'.
        MemoryTable table = new MemoryTable(false, new Part("a"), new Part("b"));
        table.getItems().remove(0);
        table.failAt = "delete";
        // With delete failing, neither status nor commit runs; the step list stops at delete and
        // is followed by rollback.
        assertThrows(Exception.class, table::save);
        assertEquals(List.of("start", "save", "delete", "rollback"), table.steps);
        // A failed save must keep 'a' queued for removal and the table dirty, so a later save can
        // try again.
        assertEquals("a", table.getItemsToBeRemoved().get(0).getId());
        assertTrue(table.getChange().isDirty());
    }

    @Test
    void sortedInsertKeepsArrivalOrderAmongEquals() {
        // Two items with the same id '3' must keep the order they were added in, as the assertSame
        // checks show. The single-item, list and varargs forms of addHelper all insert at the
        // sorted place.
        MemoryTable table = new MemoryTable(true, new Part("1"), new Part("5"));
        Part first = new Part("3");
        Part second = new Part("3");
        table.addHelper(first);
        table.addHelper(List.of(second, new Part("9")));
        table.addHelper(new Part("0"), new Part("4"));
        assertEquals(List.of("0", "1", "3", "3", "4", "5", "9"), table.asStringList());
        assertSame(first, table.getItems().get(2));
        assertSame(second, table.getItems().get(3));

        // Without sortOnLoad, addHelper appends at the end instead of sorting.
        MemoryTable unsorted = new MemoryTable(false, new Part("5"));
        unsorted.addHelper(new Part("1"));
        assertEquals(List.of("5", "1"), unsorted.asStringList());
    }

    @Test
    void findSimilarAndVisibleItems() {
        MemoryTable table = new MemoryTable(false, new Part("xabc"), new Part("Abc"), new Part("gone"));
        table.getItems().remove(2);
        // Expected cases: 'ab' gives 'xabc', the first id containing it. 'Abc' prefers the exact
        // id over 'xabc'. 'abcdef' gives 'Abc', whose id lies inside the query. 'GONE' still finds
        // the removed item. 'zzz' and null give null.
        assertEquals("xabc", table.findSimilar("ab").getId());
        assertEquals("Abc", table.findSimilar("Abc").getId());
        assertEquals("Abc", table.findSimilar("abcdef").getId());
        assertEquals("gone", table.findSimilar("GONE").getId());
        assertNull(table.findSimilar("zzz"));
        assertNull(table.findSimilar(null));

        // visibleList is expected to leave out the hidden item and the removed one.
        table.getItems().get(0).setHidden(true);
        assertEquals(List.of("Abc"), table.visibleList().stream().map(Part::getId).toList());
    }

    @Test
    void replacedItemIsQueuedForRemoval() throws Exception {
        MemoryTable table = new MemoryTable(false, new Part("a"), new Part("b"));
        Part a = table.getItems().get(0);
        // set replaces an item, so the old 'a' must be queued for removal, while setting an item
        // back onto its own slot must not queue it.
        table.getItems().set(0, new Part("c"));
        table.getItems().set(1, table.getItems().get(1)); // put back in place: stays
        table.saveTable();
        assertEquals(List.of(a), table.deleted);
        assertEquals(List.of("c", "b"), table.stored.stream().map(Part::getId).toList());
    }

    @Test
    void itemKeepsItsPropertiesAfterJavaSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new Part("a"));
        }
        Part back = (Part) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        back.setDirty(true);
        assertTrue(back.isDirty() && !back.isDeprecated());
    }
}
