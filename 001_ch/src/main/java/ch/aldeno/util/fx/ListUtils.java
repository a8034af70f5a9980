package ch.aldeno.util.fx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Factories for the lists the library keeps.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * A new observable array list.
     */
    public static <T> ObservableList<T> list() {
        return FXCollections.observableArrayList();
    }

    /**
     * A new observable array list with the given initial capacity.
     */
    public static <T> ObservableList<T> list(int capacity) {
        return FXCollections.observableList(new ArrayList<>(capacity));
    }

    /**
     * A plain list that several threads may fill and read; iterate it while holding its lock.
     */
    public static <T> List<T> listSimple() {
        return Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * The last element, or null when the list is empty.
     */
    public static <T> T tailOrNull(List<T> list) {
        synchronized (list) {
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }
}
