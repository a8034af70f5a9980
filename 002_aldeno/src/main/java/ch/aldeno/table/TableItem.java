/*
 * Base bean for table rows that exposes two boolean flags, dirty and deprecated, as property
 * objects. Each flag is a plain field wrapped by an inner property class: getWrapped reads the
 * field, and setWrapped stores it and reports the old and new value through fire. The bean's
 * getters and setters go through those objects rather than touching the fields. Both property
 * objects are transient and are rebuilt by readResolve after deserialization.
 */
package ch.aldeno.table;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.fx.property.BooleanPropertyImplTyp;
import ch.aldeno.fx.property.Fx;
import ch.aldeno.util.IDeprecated;
import ch.aldeno.validation.OnlineHelp;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Base object for table-like access.
 * 
 */
public abstract class TableItem implements IPropertySupport, IId, IDirty, IDeprecated, Serializable {

    public static final String PROP_DIRTY = "dirty";

    /** make sure JavaFX is initialized */
    private final static boolean dummy = Fx.initializePlatform();

    /**
     * Null until createPropertyChangeSupport is called, so getPropertyChangeSupport returns null
     * on a new or deserialized instance until then; being transient, it is never written out.
     */
    private transient volatile PropertyChangeSupport propertyChangeSupport;

    public static final String PROP_DEPRECATED = "deprecated";

    private transient BooleanPropertyImplTyp deprecatedProperty = new DeprecatedPropertyImpl();

    private transient BooleanPropertyImplTyp dirtyProperty = new DirtyPropertyImpl();

    /**
     * New instances start dirty; being transient, a deserialized instance comes back with false,
     * since its initializer does not run.
     */
    private transient boolean dirty = true;

    /** flag to tag instance as deleted or deprecated */
    @OnlineHelp("Do not use this item in new designs if deprecated.")
    private boolean deprecated = false;

    @Override
    public boolean isDirty() {
        return dirtyProperty.get();
    }

    @Override
    public void setDirty(boolean dirty) {
        dirtyProperty.set(dirty);
    }

    @Override
    public BooleanPropertyImplTyp dirtyProperty() {
        return dirtyProperty;
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    public void createPropertyChangeSupport() {
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    public boolean isDeprecated() {
        return deprecatedProperty.get();
    }

    public void setDeprecated(boolean deleted) {
        deprecatedProperty.set(deleted);
    }

    public BooleanPropertyImplTyp deprecatedProperty() {
        return deprecatedProperty;
    }

    /**
     * Java deserialization skips the field initializers of this class, so the properties are made
     * here when they are missing.
     */
    protected Object readResolve() {
        // Both property fields are transient and go missing together, so checking one is enough;
        // an instance built by the constructor already has them and is returned unchanged.
        if (dirtyProperty == null) {
            dirtyProperty = new DirtyPropertyImpl();
            deprecatedProperty = new DeprecatedPropertyImpl();
        }
        return this;
    }

    // --------------------- private ---------------------

    private class DirtyPropertyImpl extends BooleanPropertyImplTyp {
        public String getName() {
            return PROP_DIRTY;
        }

        public boolean getWrapped() {
            return TableItem.this.dirty;
        }

        public void setWrapped(boolean value) {
            // The old value is captured before the assignment so fire receives both states, e.g.
            // false then true when a saved item is marked dirty again.
            final boolean old = TableItem.this.dirty;
            TableItem.this.dirty = value;
            TableItem.this.fire(PROP_DIRTY, old, TableItem.this.dirty);
        }

        public Object getBean() {
            return TableItem.this;
        }
    }

    private class DeprecatedPropertyImpl extends BooleanPropertyImplTyp {
        public String getName() {
            return PROP_DEPRECATED;
        }

        public boolean getWrapped() {
            return TableItem.this.deprecated;
        }

        public void setWrapped(boolean value) {
            // Same pattern as the dirty flag, but this field is not transient, so its value
            // survives serialization while the property object wrapping it does not.
            final boolean old = TableItem.this.deprecated;
            TableItem.this.deprecated = value;
            TableItem.this.fire(PROP_DEPRECATED, old, TableItem.this.deprecated);
        }

        public Object getBean() {
            return TableItem.this;
        }
    }

}
