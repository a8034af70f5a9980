package ch.aldeno.xstream.converters;

import java.time.LocalDateTime;

/**
 * A {@link LocalDateTime} as ISO text, "2023-03-22T10:15:30", written and read by XStream's own
 * converter.
 */
public class LocalDateTimeConverter extends com.thoughtworks.xstream.converters.time.LocalDateTimeConverter {
}
