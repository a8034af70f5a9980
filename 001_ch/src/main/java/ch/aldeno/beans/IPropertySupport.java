package ch.aldeno.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A bean that fires its property changes through a {@link PropertyChangeSupport} it holds itself.
 * The support stays null until {@link #createPropertyChangeSupport()} is called.
 */
public interface IPropertySupport {

    PropertyChangeSupport getPropertyChangeSupport();

    void createPropertyChangeSupport();

    /**
     * Fires through the support; does nothing while it is still null.
     */
    default void fire(String name, Object old, Object value) {
        PropertyChangeSupport support = getPropertyChangeSupport();
        if (support != null) {
            support.firePropertyChange(name, old, value);
        }
    }

    /**
     * Creates the support first when it is still null.
     */
    default void addPropertyChangeListener(PropertyChangeListener listener) {
        if (getPropertyChangeSupport() == null) {
            createPropertyChangeSupport();
        }
        getPropertyChangeSupport().addPropertyChangeListener(listener);
    }
}
