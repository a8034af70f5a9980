package ch.aldeno.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Desktop actions where java.awt.Desktop does not serve: the address or file is handed to the
 * desktop's opener, started as its own process ("open" on macOS, "xdg-open" elsewhere).
 */
public final class MultiDesktop {

    private MultiDesktop() {
    }

    public static void browse(URI uri) throws IOException {
        start(uri.toString());
    }

    public static void edit(File file) throws IOException {
        start(file.getAbsolutePath());
    }

    public static void open(File file) throws IOException {
        start(file.getAbsolutePath());
    }

    private static void start(String target) throws IOException {
        String os = System.getProperty("os.name", "").toLowerCase();
        String opener = os.startsWith("mac") ? "open" : "xdg-open";
        new ProcessBuilder(opener, target).inheritIO().start();
    }
}
