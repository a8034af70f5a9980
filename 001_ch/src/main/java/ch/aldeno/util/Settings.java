package ch.aldeno.util;

import ch.aldeno.file.DirUtils;

import java.util.prefs.Preferences;

/**
 * Access to the application's stored preferences.
 */
public final class Settings {

    private Settings() {
    }

    /**
     * The preferences node of the given name under {@link DirUtils#preferences()}.
     */
    public static Preferences preference(String name) {
        return DirUtils.preferences().node(name);
    }

    /**
     * Preferences hold text, so a value of the given type must be stored only when its text differs
     * from the default's.
     */
    public static boolean mustPut(Class<?> type, Object value, Object defaultValue) {
        return !Tool.equalsByToString(value, defaultValue);
    }
}
