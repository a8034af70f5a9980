package ch.aldeno.xstream.converters;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

import java.time.LocalDate;

/**
 * A {@link LocalDate} as ISO text, "2023-03-22".
 */
public class LocalDateConverter extends AbstractSingleValueConverter {

    @Override
    public boolean canConvert(Class type) {
        return LocalDate.class.equals(type);
    }

    @Override
    public Object fromString(String str) {
        return LocalDate.parse(str);
    }
}
