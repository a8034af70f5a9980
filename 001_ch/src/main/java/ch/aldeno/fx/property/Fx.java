package ch.aldeno.fx.property;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once, so that properties and tasks can be used outside a JavaFX
 * application.
 */
public final class Fx {

    private static boolean initialized = false;

    private Fx() {
    }

    /**
     * Starts the toolkit unless it runs already, for example started by a main method.
     *
     * @return always true
     */
    public static synchronized boolean initializePlatform() {
        if (!initialized) {
            try {
                Platform.startup(() -> {
                });
            } catch (IllegalStateException alreadyStarted) {
                // the toolkit was started elsewhere
            }
            initialized = true;
        }
        return true;
    }
}
