package ch.aldeno;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: runs a class's main method in a JVM of its own (mains end with System.exit) and
 * waits for conditions that other threads fulfil.
 */
public final class MainRunner {

    private MainRunner() {
    }

    /**
     * The standard output of the main method of the given class, run with this JVM's app folders
     * and given a line on its standard input.
     */
    public static String run(Class<?> main) throws IOException, InterruptedException {
        String java = System.getProperty("java.home") + "/bin/java";
        Process p = new ProcessBuilder(java, "-Dnetbeans.user=" + System.getProperty("netbeans.user"),
                "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"), "-cp",
                System.getProperty("java.class.path"), main.getName()).start();
        p.getOutputStream().write('\n');
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IllegalStateException(main + " did not end");
        }
        return out;
    }

    /** Waits up to ten seconds for the condition; false if it never held. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
