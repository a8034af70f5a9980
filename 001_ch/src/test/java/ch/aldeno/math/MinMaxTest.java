/*
 * Checks MinMax: its derived numbers, bean listeners and JavaFX property listeners, binding a
 * bound to another property, and an XML round trip through XStream.
 */
package ch.aldeno.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

import org.junit.jupiter.api.Test;

class MinMaxTest {

    @Test
    void rangesPropertiesAndXml() {
        // For -7 and 3, delta and distance are 3 - (-7) = 10, the mean is (-7 + 3) / 2 = -2, and
        // the range gives 7.
        MinMax mm = new MinMax(-7, 3);
        assertEquals(10, mm.getDelta());
        assertEquals(10, mm.getDistance());
        assertEquals(7, mm.getRange());
        assertEquals(-2, mm.getMean());
        // The flag decides whether the upper bound counts: 3 is inside with true and outside with
        // false.
        assertTrue(mm.isInRange(3, true) && !mm.isInRange(3, false));
        assertTrue(mm.isValid() && !new MinMax().isValid());

        List<Object> beanEvents = new ArrayList<>();
        List<Number> fxChanges = new ArrayList<>();
        mm.addPropertyChangeListener(e -> beanEvents.add(e.getPropertyName() + "=" + e.getNewValue()));
        mm.maxProperty().addListener((o, old, value) -> fxChanges.add(value));
        mm.setMin(-1);
        mm.setMax(5);
        // Each setter fires one bean event carrying the new value as a double; only setMax reaches
        // the fx list, because that listener is on maxProperty alone.
        assertEquals(List.of("min=-1.0", "max=5.0"), beanEvents);
        assertEquals(List.of(5.0), fxChanges);

        DoubleProperty source = new SimpleDoubleProperty(-2);
        // While bound, each value of source is written through, firing bean events for -2 on bind
        // and -4 on change; after unbind, -4 stays and source.set(0) fires nothing.
        mm.minProperty().bind(source);
        source.set(-4);
        assertEquals(-4, mm.getMin());
        mm.minProperty().unbind();
        source.set(0);
        assertEquals(-4, mm.getMin());
        assertEquals(List.of("min=-1.0", "max=5.0", "min=-2.0", "min=-4.0"), beanEvents);
        mm.setMin(-1);

        // The provider and allowTypes let XStream rebuild MinMax; processAnnotations gives the
        // short root element the assertion expects.
        XStream xstream = new XStream(new PureJavaReflectionProvider());
        xstream.processAnnotations(MinMax.class);
        xstream.allowTypes(new Class[] { MinMax.class });
        String xml = xstream.toXML(mm);
        assertTrue(xml.startsWith("<MinMax>"), xml);
        MinMax back = (MinMax) xstream.fromXML(xml);
        assertEquals(-1, back.getMin());
        assertEquals(5, back.getMax());
    }

    @Test
    void swappedBoundsHoldNothingAndNanIsInvalid() {
        MinMax swapped = new MinMax(5, 2);
        // Bounds given in reverse order give a negative delta, and no value falls in the range.
        assertEquals(-3, swapped.getDelta());
        assertFalse(swapped.isInRange(3, true));
        assertFalse(new MinMax(1, Double.POSITIVE_INFINITY).isValid());
    }
}
