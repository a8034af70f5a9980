package ch.aldeno.xstream.converters;

import java.time.LocalDate;

/**
 * A {@link LocalDate} as ISO text, "2023-03-22", written and read by XStream's own converter.
 */
public class LocalDateConverter extends com.thoughtworks.xstream.converters.time.LocalDateConverter {
}
