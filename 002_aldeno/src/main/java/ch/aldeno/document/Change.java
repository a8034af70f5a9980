package ch.aldeno.document;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.fx.property.BooleanPropertyImplTyp;
import ch.aldeno.fx.property.Fx;
import ch.aldeno.table.IDirty;

import java.beans.PropertyChangeSupport;

/**
 * The change state of a document or table: dirty after an edit, clean after a save or a load.
 * Starts clean.
 */
public class Change implements IPropertySupport, IDirty {

    public static final String PROP_DIRTY = "dirty";

    private static final boolean dummy = Fx.initializePlatform();

    private transient volatile PropertyChangeSupport propertyChangeSupport;

    private final transient BooleanPropertyImplTyp dirtyProperty = new DirtyPropertyImpl();

    private boolean dirty = false;

    /**
     * Marks the state clean, for example after a save.
     */
    public void makeClean() {
        setDirty(false);
    }

    /**
     * Puts the state back to clean after a load.
     */
    public void refresh() {
        makeClean();
    }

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

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    @Override
    public void createPropertyChangeSupport() {
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    private class DirtyPropertyImpl extends BooleanPropertyImplTyp {
        @Override
        public String getName() {
            return PROP_DIRTY;
        }

        @Override
        public boolean getWrapped() {
            return dirty;
        }

        @Override
        public void setWrapped(boolean value) {
            final boolean old = dirty;
            dirty = value;
            fire(PROP_DIRTY, old, dirty);
        }

        @Override
        public Object getBean() {
            return Change.this;
        }
    }
}
