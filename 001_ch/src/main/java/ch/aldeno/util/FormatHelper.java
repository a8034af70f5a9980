package ch.aldeno.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text forms of values shown to the user.
 */
public final class FormatHelper {

    private FormatHelper() {
    }

    /**
     * The date as "dd.MM.yyyy", for example "01.03.2012".
     */
    public static String dateShort(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy").format(date);
    }
}
