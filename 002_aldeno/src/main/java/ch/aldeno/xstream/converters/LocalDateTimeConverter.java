package ch.aldeno.xstream.converters;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

import java.time.LocalDateTime;

/**
 * A {@link LocalDateTime} as ISO text, "2023-03-22T10:15:30".
 */
public class LocalDateTimeConverter extends AbstractSingleValueConverter {

    @Override
    public boolean canConvert(Class type) {
        return LocalDateTime.class.equals(type);
    }

    @Override
    public Object fromString(String str) {
        return LocalDateTime.parse(str);
    }
}
