package ch.aldeno.fx.property;

import javafx.beans.property.ObjectPropertyBase;

/**
 * An object property over a plain field of its bean: get() reads {@link #getWrapped()}, set(v)
 * calls {@link #setWrapped(Object)}, which fires the bean event, and then tells this property's own
 * listeners. While bound, each new value of the observable is handed to setWrapped; after unbind
 * the last one stays.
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

    @Override
    protected void invalidated() {
        if (isBound()) {
            setWrapped(super.get());
        }
    }
}
