package ch.aldeno.fx;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells the user of a failure in a dialog on the JavaFX thread, and logs it.
 */
public final class FxNotify {

    private static final Logger log = LoggerFactory.getLogger(FxNotify.class);

    private FxNotify() {
    }

    /**
     * Logs the failure and shows an error dialog with the given title and the exception's message.
     */
    public static void error(String title, Throwable e) {
        log.error(title, e);
        Runnable show = () -> {
            Alert alert = new Alert(AlertType.ERROR, e.getMessage());
            alert.setTitle(title);
            alert.setHeaderText(title);
            alert.show();
        };
        if (Platform.isFxApplicationThread()) {
            show.run();
        } else {
            Platform.runLater(show);
        }
    }
}
