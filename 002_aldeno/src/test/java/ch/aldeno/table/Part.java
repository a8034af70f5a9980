/*
 * Minimal table item used by the other tests: an id, a revision that defaults to 1 and a hide flag
 * held in a JavaFX property.
 */
package ch.aldeno.table;

import ch.aldeno.xstream.db.IRevision;
import ch.aldeno.xstream.db.XmlItem;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * A table item as the library's callers write them, for the tests.
 */
public class Part extends XmlItem implements ICanHide, IRevision {

    private String id;

    private int revision = 1;

    /**
     * Transient, so Java serialization does not write it and restores only the serialized fields.
     */
    private transient BooleanProperty hidden = new SimpleBooleanProperty();

    public Part() {
    }

    public Part(String id) {
        this.id = id;
    }

    public Part(String id, int revision) {
        this.id = id;
        this.revision = revision;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public ReadOnlyStringProperty idProperty() {
        // Builds a new property holding the current id on every call, so each call returns a
        // distinct object.
        return new SimpleStringProperty(this, "id", id);
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public boolean isHidden() {
        return hidden.get();
    }

    @Override
    public void setHidden(boolean value) {
        hidden.set(value);
    }

    @Override
    public BooleanProperty hiddenProperty() {
        return hidden;
    }

    @Override
    public String toString() {
        return id;
    }
}
