package ch.aldeno.util;

import java.util.Properties;

/**
 * Typed reads of {@link Properties}.
 */
public final class PropertyUtils {

    private PropertyUtils() {
    }

    /**
     * The value read as {@link ParseUtils#parseBool(Object)}, or the default where the key is
     * missing.
     */
    public static boolean getBoolean(Properties properties, String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        return value != null ? ParseUtils.parseBool(value) : defaultValue;
    }
}
