/*
 * Marks items that can be hidden from display. BaseTable's visibleList filters out those whose
 * isHidden returns true.
 */
package ch.aldeno.table;

import javafx.beans.property.BooleanProperty;

public interface ICanHide {

    boolean isHidden();

    void setHidden(boolean hidden);

    BooleanProperty hiddenProperty();

    /**
     * Tests the argument, not this. Objects that do not implement ICanHide count as not hidden.
     */
    default boolean isNotHidden(Object i) {
        return !(i instanceof ICanHide) || !((ICanHide) i).isHidden();
    }

}
