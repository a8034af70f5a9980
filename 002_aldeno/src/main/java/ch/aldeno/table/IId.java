/*
 * Items identified by a string id. Their natural ordering compares only the ids, through
 * Tool.compareTo.
 */
package ch.aldeno.table;

import ch.aldeno.util.Tool;

import javafx.beans.property.ReadOnlyStringProperty;

public interface IId extends Comparable<IId> {

    String getId();

    ReadOnlyStringProperty idProperty();

    @Override
    default int compareTo(IId o) {
        return Tool.compareTo(getId(), o.getId());
    }
}
