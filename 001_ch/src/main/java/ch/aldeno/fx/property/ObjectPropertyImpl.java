package ch.aldeno.fx.property;

import javafx.beans.property.ObjectPropertyBase;

/**
 * An object property over a plain field of its bean: get() reads {@link #getWrapped()}, set(v)
 * calls {@link #setWrapped(Object)}, which fires the bean event, and then tells this property's own
 * listeners.
 */
public abstract class ObjectPropertyImpl<T> extends ObjectPropertyBase<T> {

    public abstract T getWrapped();

    public abstract void setWrapped(T value);

    @Override
    public T get() {
        return getWrapped();
    }

    @Override
    public void set(T value) {
        setWrapped(value);
        fireValueChangedEvent();
    }
}
