package ch.aldeno.task;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;

/**
 * A view of the one active job, registered with {@link JobExecutor#register(IJobUISingle)}. The
 * executor sets its properties on the JavaFX thread.
 */
public interface IJobUISingle {

    DoubleProperty progressProperty();

    StringProperty messageProperty();

    BooleanProperty cancelVisibleProperty();

    void onError(String message, Throwable t);
}
