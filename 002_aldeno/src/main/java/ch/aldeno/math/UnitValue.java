package ch.aldeno.math;

/**
 * A number with the name of its unit, as text "12.5 m".
 */
public class UnitValue {

    private final double value;

    private final String unit;

    public UnitValue(double value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    @Override
    public String toString() {
        return value + " " + unit;
    }
}
