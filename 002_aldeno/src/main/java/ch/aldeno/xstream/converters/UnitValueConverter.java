package ch.aldeno.xstream.converters;

import ch.aldeno.math.UnitValue;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * A {@link UnitValue} as its text, the number and the unit split by the first space: "12.5 m".
 */
public class UnitValueConverter extends AbstractSingleValueConverter {

    @Override
    public boolean canConvert(Class type) {
        return UnitValue.class.equals(type);
    }

    @Override
    public Object fromString(String str) {
        int space = str.indexOf(' ');
        if (space < 0) {
            return new UnitValue(Double.parseDouble(str), "");
        }
        return new UnitValue(Double.parseDouble(str.substring(0, space)), str.substring(space + 1));
    }
}
