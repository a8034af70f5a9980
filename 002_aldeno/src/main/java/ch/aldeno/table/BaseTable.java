/*
 * Keeps an observable list of items backed by storage that a subclass supplies through abstract
 * hooks. A listener on the list marks the shared Change dirty on every edit, marks added items
 * dirty, and queues removed items in itemsToBeRemoved instead of deleting them. loadTable replaces
 * the list from storage and returns everything to a clean state. saveTable writes the list and
 * deletes the queued items inside a transaction, then clears the queue and the dirty flags. Id
 * lookups search live items first, then queued removals, and fall back to defaultItem. Read-only
 * JavaFX properties expose the list, the queue, the comparator, the sort flag and the Change.
 */
package ch.aldeno.table;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.document.Change;
import ch.aldeno.file.DirUtils;
import ch.aldeno.fx.property.Fx;
import ch.aldeno.util.AlphanumComparator;
import ch.aldeno.util.fx.ListUtils;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanPropertyBase;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyListPropertyBase;
import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTable<ITEM extends TableItem> implements IPropertySupport, ICanSave {
    public static final String PROP_CHANGE = "change";

    /**
     * Evaluated during class initialization, so Fx.initializePlatform runs before the first table
     * is built.
     */
    private static final boolean dummy = Fx.initializePlatform();

    private transient volatile PropertyChangeSupport propertyChangeSupport;

    public static final String PROP_ITEMS = "items";

    public static final String PROP_ITEMS_TO_BE_REMOVED = "itemsToBeRemoved";

    public static final String PROP_COMPARATOR = "comparator";

    public static final String PROP_SORT_ON_LOAD = "sortOnLoad";

    private static final Logger log = LoggerFactory.getLogger(BaseTable.class);

    private final transient ReadOnlyBooleanPropertyBase sortOnLoadProperty = new SortOnLoadPropertyImpl();

    private final transient ReadOnlyObjectPropertyBase<Comparator<ITEM>> comparatorProperty = new ComparatorPropertyImpl();

    private final transient ReadOnlyListPropertyBase<ITEM> itemsToBeRemovedProperty = new ItemsToBeRemovedPropertyImpl();

    private final transient ReadOnlyListPropertyBase<ITEM> itemsProperty = new ItemsPropertyImpl();

    private final transient ReadOnlyObjectPropertyBase<Change> changeProperty = new ChangePropertyImpl();

    /**
     * The single dirty tracker for the table: made dirty by the list listener, refreshed after a
     * load, and made clean after a save or reset.
     */
    private final Change change = new Change();

    /**
     * The listener is attached to this exact list object, so edits made through any reference to
     * it are tracked.
     */
    private final ObservableList<ITEM> items;

    private final ObservableList<ITEM> itemsToBeRemoved = ListUtils.list(1);

    private final Comparator<ITEM> comparator;

    private final boolean sortOnLoad;

    /**
     * The convenience constructors use a fresh list and AlphanumComparator. Only the second and
     * third can turn on sorted insertion.
     */
    protected BaseTable() {
        this(ListUtils.list(), false, new AlphanumComparator());
    }

    protected BaseTable(boolean sortOnLoad) {
        this(ListUtils.list(), sortOnLoad, new AlphanumComparator());
    }

    protected BaseTable(boolean sortOnLoad, Comparator<ITEM> comparator) {
        this(ListUtils.list(), sortOnLoad, comparator);
    }

    protected BaseTable(ObservableList<ITEM> items, boolean sortOnLoad, Comparator<ITEM> comparator) {
        this.sortOnLoad = sortOnLoad;
        this.comparator = comparator;
        this.items = items;

        items.addListener((ListChangeListener.Change<? extends ITEM> c) -> {
            // One makeDirty call per sub-change, whatever its kind, so even an in-place reorder of
            // the list marks the table dirty.
            while (c.next()) {
                change.makeDirty();
                if (c.wasAdded()) {
                    log.info("Added {} items to {}", c.getAddedSubList().size(), this.getClass().getSimpleName());
                    for (ITEM i : c.getAddedSubList()) {
                        // Every added item is flagged, including items added by loadTable, which
                        // is why loadTable cleans them afterwards.
                        i.setDirty(true);
                    }
                }
                if (c.wasRemoved()) {
                    log.info("Removed {} items from {}", c.getRemoved().size(), this.getClass().getSimpleName());
                    // Queued rather than deleted; storage deletion happens only in saveTable. A
                    // replaced item is queued too, unless the same change puts it back.
                    itemsToBeRemoved.addAll(c.getRemoved()); // delete item from storage:)
                    itemsToBeRemoved.removeAll(c.getAddedSubList());
                }
            }

        });
    }

    /**
     * With sortOnLoad, this scans for the first item that compares greater than the new one and
     * inserts before it, so equal items land after existing equals. For example, with [a1, a3] and
     * new item a2, compare(a1, a2) is not above 0 but compare(a3, a2) is, so a2 goes in at index
     * 1. This keeps order only if the list is already sorted.
     */
    public void addHelper(ITEM item) {
        if (sortOnLoad) {
            synchronized (items) {
                for (int i = 0; i < items.size(); i++) {
                    if (comparator.compare(items.get(i), item) > 0) {
                        items.add(i, item);
                        return;
                    }
                }
            }
            // no larger item found, append at the end
            items.add(item);
        } else {
            items.add(item);
        }
    }

    /**
     * With sortOnLoad, items are inserted one by one, firing one list change each. Otherwise
     * addAll appends them in a single change. The lock is taken on the argument list, not on
     * items.
     */
    public void addHelper(List<ITEM> list) {
        if (sortOnLoad) {
            synchronized (list) {
                for (ITEM i : list) {
                    addHelper(i);
                }
            }
        } else {
            items.addAll(list);
        }
    }

    /**
     * Varargs form with the same sorted and unsorted behaviour as the list overload.
     */
    public void addHelper(ITEM... list) {
        if (sortOnLoad) {
            for (ITEM i : list) {
                addHelper(i);
            }
        } else {
            items.addAll(list);
        }
    }

    /**
     * Returning false makes loadTable do nothing, leaving the current items and queue untouched.
     */
    protected abstract boolean canLoadTable();

    /**
     * The returned list is sorted in place when sortOnLoad is set, so it must be modifiable.
     */
    protected abstract List<ITEM> loadTableInternal() throws Exception;

    protected abstract void resetTableInternal() throws Exception;

    /**
     * Receives the live items list itself.
     */
    protected abstract void saveTableInternal(List<ITEM> items) throws Exception;

    /**
     * Receives the live removal queue and the user backup directory from DirUtils.usrBackupDir.
     */
    protected abstract void deleteTableInternal(List<ITEM> itemsToDelete, File backupDir) throws Exception;

    protected abstract void startTransaction() throws Exception;

    protected abstract void commitTransaction() throws Exception;

    protected abstract void rollbackTransaction() throws Exception;

    protected abstract void updateStatus() throws Exception;

    /**
     * Any failure from loadTable is logged with its cause and rethrown as an unchecked exception
     * that carries only a message.
     */
    protected final void tryToLoadTableInConstructor() {
        try {
            loadTable();
        } catch (Exception e) {
            log.error("Cannot load items", e);
            throw new RuntimeException("Cannot load items, Contact support");
        }
    }

    /**
     * items is cleared first, which fires the listener and queues every old item for removal.
     * Clearing itemsToBeRemoved afterwards discards those entries, because a reload must not
     * delete anything from storage.
     */
    public void loadTable() throws Exception {
        if (canLoadTable()) {
            items.clear();
            itemsToBeRemoved.clear();
            List<ITEM> l = loadTableInternal();
            log.info("{} items loaded from {}", l.size(), this.getClass().getSimpleName());
            if (sortOnLoad) {
                Collections.sort(l, comparator);
            }
            // A single addAll produces one change event. That event marks every loaded item and
            // the Change dirty, which the next two calls undo.
            items.addAll(l); // will mark everything dirty!
            makeAllItemsClean();
            change.refresh(); // set change to clean state
        }
    }

    /**
     * Runs in this order: open the transaction, write items, delete queued items, update status,
     * then commit. If any step throws, makeClean is skipped, so the queue and the dirty flags
     * remain for a later attempt.
     */
    public void saveTable() throws Exception {
        try {
            startTransaction();
            saveTableInternal(items);
            deleteTableInternal(itemsToBeRemoved, DirUtils.usrBackupDir());
            updateStatus();
            commitTransaction();
            makeClean();
        } finally {
            // Runs on every path, including after a successful commit, so rollbackTransaction has
            // to be harmless once a commit has happened.
            rollbackTransaction();
        }
    }

    /**
     * Resets storage and then clears the queue and all flags. The items list itself is not
     * reloaded here.
     */
    public void resetTable() throws Exception {
        resetTableInternal();
        makeCleanSilent();
    }

    @Override
    public void save() throws Exception {
        saveTable();
    }

    /**
     * Clears pending removals, item dirty flags and the table Change, in that order.
     */
    public void makeClean() {
        itemsToBeRemoved.clear();
        makeAllItemsClean();
        change.makeClean();
    }

    /**
     * Runs the same three steps as makeClean.
     */
    public void makeCleanSilent() {
        itemsToBeRemoved.clear();
        makeAllItemsClean();
        change.makeClean();
    }

    /**
     * Only items that are currently dirty get setDirty(false), so clean items receive no call.
     */
    private void makeAllItemsClean() {
        synchronized (items) {
            for (ITEM i : items) {
                if (i.isDirty()) {
                    i.setDirty(false);
                }
            }
        }
    }

    /**
     * Always returns the same Change object, and nothing in this class calls
     * fireValueChangedEvent, so observers should watch the Change itself rather than this
     * property.
     */
    private class ChangePropertyImpl extends ReadOnlyObjectPropertyBase<Change> {
        @Override
        public String getName() {
            return PROP_CHANGE;
        }

        @Override
        public Change get() {
            return change;
        }

        @Override
        public Object getBean() {
            return BaseTable.this;
        }
    }

    private class ItemsPropertyImpl extends ReadOnlyListPropertyBase<ITEM> {
        @Override
        public String getName() {
            return PROP_ITEMS;
        }

        @Override
        public ObservableList<ITEM> get() {
            return items;
        }

        @Override
        public Object getBean() {
            return BaseTable.this;
        }

        /**
         * One shared tracking property per wrapper. Each call re-points it at the list and returns
         * the same empty and size properties.
         */
        private final SimpleListProperty<ITEM> tracking = new SimpleListProperty<>();

        @Override
        public ReadOnlyBooleanProperty emptyProperty() {
            tracking.set(get());
            return tracking.emptyProperty();
        }

        @Override
        public ReadOnlyIntegerProperty sizeProperty() {
            tracking.set(get());
            return tracking.sizeProperty();
        }
    }

    /**
     * Each call returns a new FilteredList over the live items, keeping only those that showItem
     * accepts.
     */
    public FilteredList<ITEM> visibleList() {
        return new FilteredList<>(items, i -> showItem(i));
    }

    /**
     * Items that do not implement ICanHide are always shown.
     */
    private boolean showItem(ITEM i) {
        return !(i instanceof ICanHide) || !((ICanHide) i).isHidden();
    }

    public ObservableList<ITEM> getItems() {
        return itemsProperty.get();
    }

    public ReadOnlyListPropertyBase<ITEM> itemsProperty() {
        return itemsProperty;
    }

    private class ItemsToBeRemovedPropertyImpl extends ReadOnlyListPropertyBase<ITEM> {
        @Override
        public String getName() {
            return PROP_ITEMS_TO_BE_REMOVED;
        }

        @Override
        public ObservableList<ITEM> get() {
            return itemsToBeRemoved;
        }

        @Override
        public Object getBean() {
            return BaseTable.this;
        }

        /**
         * Same tracking approach as ItemsPropertyImpl, applied to the removal queue.
         */
        private final SimpleListProperty<ITEM> tracking = new SimpleListProperty<>();

        @Override
        public ReadOnlyBooleanProperty emptyProperty() {
            tracking.set(get());
            return tracking.emptyProperty();
        }

        @Override
        public ReadOnlyIntegerProperty sizeProperty() {
            tracking.set(get());
            return tracking.sizeProperty();
        }
    }

    public ObservableList<ITEM> getItemsToBeRemoved() {
        return itemsToBeRemovedProperty.get();
    }

    public ReadOnlyListPropertyBase<ITEM> itemsToBeRemovedProperty() {
        return itemsToBeRemovedProperty;
    }

    private class ComparatorPropertyImpl extends ReadOnlyObjectPropertyBase<Comparator<ITEM>> {
        @Override
        public String getName() {
            return PROP_COMPARATOR;
        }

        @Override
        public Comparator<ITEM> get() {
            return comparator;
        }

        @Override
        public Object getBean() {
            return BaseTable.this;
        }
    }

    public Comparator<ITEM> getComparator() {
        return comparatorProperty.get();
    }

    public ReadOnlyObjectPropertyBase<Comparator<ITEM>> comparatorProperty() {
        return comparatorProperty;
    }

    private class SortOnLoadPropertyImpl extends ReadOnlyBooleanPropertyBase {
        @Override
        public String getName() {
            return PROP_SORT_ON_LOAD;
        }

        @Override
        public boolean get() {
            return sortOnLoad;
        }

        @Override
        public Object getBean() {
            return BaseTable.this;
        }
    }

    public boolean isSortOnLoad() {
        return sortOnLoadProperty.get();
    }

    public ReadOnlyBooleanPropertyBase sortOnLoadProperty() {
        return sortOnLoadProperty;
    }

    /**
     * Returns null here. Every finder falls back to this method, so an override changes what a
     * miss or a null id yields.
     */
    public ITEM defaultItem() {
        return null;
    }

    /**
     * Uses exact, case-sensitive equals. Queued removals are searched after live items, so an item
     * deleted but not yet saved still resolves.
     */
    public ITEM findById(String id) {
        if (id == null) {
            return defaultItem();
        }
        synchronized (items) {
            Iterator<ITEM> iterator = items.iterator();
            while (iterator.hasNext()) {
                ITEM i = iterator.next();
                if (id.equals(i.getId())) {
                    return i;
                }
            }
        }
        synchronized (itemsToBeRemoved) {
            Iterator<ITEM> iterator = itemsToBeRemoved.iterator();
            while (iterator.hasNext()) {
                ITEM i = iterator.next();
                if (id.equals(i.getId())) {
                    return i;
                }
            }
        }
        return defaultItem();
    }

    /**
     * The caller must pass an already lowercased id, since only the item's id is lowercased here.
     * Both sides use the default locale.
     */
    private ITEM lowerCase(List<ITEM> items, String id) {
        synchronized (items) {
            Iterator<ITEM> iterator = items.iterator();
            while (iterator.hasNext()) {
                ITEM i = iterator.next();
                if (id.equals(i.getId().toLowerCase())) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Lowercases the query once and searches live items, then queued removals.
     */
    public ITEM findByIdLowerCase(String id) {
        if (id == null) {
            return defaultItem();
        }
        ITEM i = lowerCase(items, id.toLowerCase());
        if (i != null) {
            return i;
        }
        i = lowerCase(itemsToBeRemoved, id.toLowerCase());
        if (i != null) {
            return i;
        }
        return defaultItem();
    }

    /**
     * Picks the first item by list order. For query "Bern" against ids ["Zurich-Bern", "bern"], no
     * id equals "Bern", but "zurich-bern" contains "bern", so Zurich-Bern is returned.
     */
    private ITEM similar(List<ITEM> items, String id) {
        synchronized (items) {
            // An exact match wins over a partial match of an earlier item.
            for (ITEM i : items) {
                if (id.equals(i.getId())) {
                    return i;
                }
            }
            Iterator<ITEM> iterator = items.iterator();
            while (iterator.hasNext()) {
                ITEM i = iterator.next();

                String search = id.toLowerCase().trim();
                String item = i.getId().toLowerCase().trim();
                if (id.equals(i.getId())) {
                    return i;
                }
                // A query made only of spaces trims to empty, and every id contains the empty
                // string, so the first item is returned.
                if (item.contains(search)) {
                    return i;
                }
                // Also matches when the query extends an item id. For example, query "bern-ost"
                // matches item "bern".
                if (search.startsWith(item)) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Falls back to queued removals and then to defaultItem, the same as findById.
     */
    public ITEM findSimilar(String id) {
        if (id == null) {
            return defaultItem();
        }
        ITEM i = similar(items, id);
        if (i != null) {
            return i;
        }
        i = similar(itemsToBeRemoved, id);
        if (i != null) {
            return i;
        }
        return defaultItem();
    }

    /**
     * Returns a new snapshot of the ids in list order. Later changes to items are not reflected in
     * it.
     */
    public ObservableList<String> asStringList() {
        ObservableList<String> list = ListUtils.list();
        synchronized (items) {
            for (ITEM s : items) {
                list.add(s.getId());
            }
        }
        return list;
    }

    public Change getChange() {
        return changeProperty.get();
    }

    public ReadOnlyObjectPropertyBase<Change> changeProperty() {
        return changeProperty;
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    @Override
    public void createPropertyChangeSupport() {
        propertyChangeSupport = new PropertyChangeSupport(this);
    }
}
