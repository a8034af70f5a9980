package ch.aldeno.fx.property;

import javafx.beans.property.DoublePropertyBase;

/**
 * A double property over a plain field of its bean, see {@link ObjectPropertyImpl}.
 */
public abstract class DoublePropertyImpTyp extends DoublePropertyBase {

    public abstract double getWrapped();

    public abstract void setWrapped(double value);

    @Override
    public double get() {
        return getWrapped();
    }

    @Override
    public void set(double value) {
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
