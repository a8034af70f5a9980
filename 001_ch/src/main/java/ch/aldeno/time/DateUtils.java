package ch.aldeno.time;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Conversions between java.time and java.util dates.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The start of the given day in the default time zone.
     */
    public static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
