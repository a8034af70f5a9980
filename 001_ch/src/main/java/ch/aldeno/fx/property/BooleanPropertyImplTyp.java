package ch.aldeno.fx.property;

import javafx.beans.property.BooleanPropertyBase;

/**
 * A boolean property over a plain field of its bean, see {@link ObjectPropertyImpl}.
 */
public abstract class BooleanPropertyImplTyp extends BooleanPropertyBase {

    public abstract boolean getWrapped();

    public abstract void setWrapped(boolean value);

    @Override
    public boolean get() {
        return getWrapped();
    }

    @Override
    public void set(boolean value) {
        setWrapped(value);
        fireValueChangedEvent();
    }

    @Override
    protected void invalidated() {
        if (isBound()) {
            setWrapped(super.get());
        }
    }
}
