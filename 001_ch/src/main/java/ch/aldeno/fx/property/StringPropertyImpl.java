package ch.aldeno.fx.property;

import javafx.beans.property.StringPropertyBase;

/**
 * A string property over a plain field of its bean, see {@link ObjectPropertyImpl}.
 */
public abstract class StringPropertyImpl extends StringPropertyBase {

    public abstract String getWrapped();

    public abstract void setWrapped(String value);

    @Override
    public String get() {
        return getWrapped();
    }

    @Override
    public void set(String value) {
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
