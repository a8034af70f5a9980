/*
 * A dirty flag exposed both as plain accessors and as a JavaFX property.
 */
package ch.aldeno.table;

import javafx.beans.property.BooleanProperty;

public interface IDirty {

    boolean isDirty();

    void setDirty(boolean dirty);

    BooleanProperty dirtyProperty();

    default void makeDirty() {
        setDirty(true);
    }

}
