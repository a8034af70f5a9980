package ch.aldeno.math;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.fx.property.DoublePropertyImpTyp;
import ch.aldeno.fx.property.Fx;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.beans.PropertyChangeSupport;

/**
 * This is a simple data-structure for storing two values: min and max. Both do not depend on each other! Negative and
 * positive values might be stored.
 */
@XStreamAlias("MinMax")
public class MinMax implements IPropertySupport {

    public static final String PROP_MIN = "min";

    /**
     * Kept only for its side effect: Fx.initializePlatform() runs when the class is loaded, before
     * any property instance is built.
     */
    private static final boolean dummy = Fx.initializePlatform();

    /**
     * Stays null until createPropertyChangeSupport() is called.
     */
    private volatile transient PropertyChangeSupport propertyChangeSupport;

    public static final String PROP_MAX = "max";

    /**
     * Transient, so only the plain min and max fields are serialized.
     */
    private final transient DoublePropertyImpTyp maxProperty = new MaxPropertyImpl();

    private final transient DoublePropertyImpTyp minProperty = new MinPropertyImpl();

    private double min;

    private double max;

    /**
     * Create a new minmax instance with invalid default values ({@link Double#NaN}).
     */
    public MinMax() {
        // NaN marks both bounds as unset; every comparison with NaN is false, so isInRange returns
        // false for any x.
        this.min = Double.NaN;
        this.max = Double.NaN;
    }

    /**
     * Create a new minmax instance with specified values.
     */
    public MinMax(double min, double max) {
        // No order is enforced, so min may exceed max. The constructors write the fields directly,
        // so no change event is fired.
        this.min = min;
        this.max = max;
    }

    /**
     * Return the difference between {@link #getMax()} and {@link #getMin()}.
     */
    public double getDelta() {
        // Signed: min 2, max 5 gives 3; min 5, max 2 gives -3.
        return max - min;
    }

    /**
     * Return the absolute value of the difference between {@link #getMax()} and {@link #getMin()}.
     */
    public double getDistance() {
        return Math.abs(max - min);
    }

    /**
     * Return the biggest absolute value of either {@link #getMax()} and {@link #getMin()}.
     */
    public double getRange() {
        // Example: min -7, max 3 gives 7.
        return Math.max(Math.abs(max), Math.abs(min));
    }

    /**
     * Return the arithmetic mean of {@link #getMax()} and {@link #getMin()}.
     */
    public double getMean() {
        // Example: min -7, max 3 gives -2.0.
        return (min + max) / 2.0;
    }

    /**
     * Check if the given value x is within the range of {@link #getMin()} and {@link #getMax()}.
     */
    public boolean isInRange(double x, boolean includeBorder) {
        // When min exceeds max no x is in range, with or without borders.
        if (includeBorder)
            return x >= min && x <= max;
        else
            return x > min && x < max;
    }

    /**
     * Check if min and max are valid values.
     */
    public boolean isValid() {
        return MathUtils.isValid(min, max);
    }

    /**
     * Get the min value property value. <br/>
     * 最小値。
     * 
     * @return the min value
     * @category property.getter
     */
    public double getMin() {
        return this.minProperty.get();
    }

    /**
     * Set the min value property value. <br/>
     * 最小値。
     * 
     * @param value the new min value
     * @category property.setter
     */
    public void setMin(double value) {
        this.minProperty.set(value);
    }

    /**
     * Get the min value property. <br/>
     * 最小値。
     * 
     * @return the min value property
     * @category property
     */
    public DoublePropertyImpTyp minProperty() {
        return this.minProperty;
    }

    /**
     * Return the property-change support used to fire events to the listeners of this instance.
     * 
     * @return the <code>propertyChangeSupport</code> of this instance.
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return this.propertyChangeSupport;
    }

    /**
     * This method must be called once in the Constructor or somewhere in the class to enable the event-fireing.
     * 
     * @see #getPropertyChangeSupport()
     */
    public void createPropertyChangeSupport() {
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Get the max value property value. <br/>
     * 最大値。
     * 
     * @return the max value
     * @category property.getter
     */
    public double getMax() {
        return this.maxProperty.get();
    }

    /**
     * Set the max value property value. <br/>
     * 最大値。
     * 
     * @param value the new max value
     * @category property.setter
     */
    public void setMax(double value) {
        this.maxProperty.set(value);
    }

    /**
     * Get the max value property. <br/>
     * 最大値。
     * 
     * @return the max value property
     * @category property
     */
    public DoublePropertyImpTyp maxProperty() {
        return this.maxProperty;
    }

    @Override
    public String toString() {
        return "MinMax(min=" + getMin() + ", max=" + getMax() + ")";
    }

    private class MinPropertyImpl extends DoublePropertyImpTyp {

        @Override
        public String getName() {
            return PROP_MIN;
        }

        @Override
        public double getWrapped() {
            return MinMax.this.min;
        }

        @Override
        public void setWrapped(double value) {
            // The old value is read before the write so the event carries both.
            double old = MinMax.this.min;
            MinMax.this.min = value;
            MinMax.this.fire(PROP_MIN, old, MinMax.this.min);
        }

        @Override
        public Object getBean() {
            return MinMax.this;
        }

    }

    private class MaxPropertyImpl extends DoublePropertyImpTyp {

        @Override
        public String getName() {
            return PROP_MAX;
        }

        @Override
        public double getWrapped() {
            return MinMax.this.max;
        }

        @Override
        public void setWrapped(double value) {
            // The old value is read before the write so the event carries both.
            double old = MinMax.this.max;
            MinMax.this.max = value;
            MinMax.this.fire(PROP_MAX, old, MinMax.this.max);
        }

        @Override
        public Object getBean() {
            return MinMax.this;
        }

    }

}
