package ch.aldeno.util;

import java.io.File;

/**
 * Finds the office program that opens ODF documents (LibreOffice's soffice).
 */
public final class OdfPathUtils {

    private static final String[] WINDOWS = { "C:\\Program Files\\LibreOffice\\program\\soffice.exe",
            "C:\\Program Files (x86)\\LibreOffice\\program\\soffice.exe" };

    private static final String[] MAC = { "/Applications/LibreOffice.app/Contents/MacOS/soffice" };

    private static final String[] OTHER = { "/usr/bin/soffice", "/usr/lib/libreoffice/program/soffice",
            "/opt/libreoffice/program/soffice" };

    private OdfPathUtils() {
    }

    /**
     * The first of the usual install places of this OS that exists, else the first of them; never
     * null.
     */
    public static File findOdfPath() {
        String os = System.getProperty("os.name", "").toLowerCase();
        String[] places = Tool.isWindows() ? WINDOWS : os.startsWith("mac") ? MAC : OTHER;
        for (String place : places) {
            File file = new File(place);
            if (file.exists()) {
                return file;
            }
        }
        return new File(places[0]);
    }
}
