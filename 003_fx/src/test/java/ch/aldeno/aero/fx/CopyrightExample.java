package ch.aldeno.aero.fx;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

/**
 * The README's example: a window that shows the Copyright label, as a host application would.
 */
public class CopyrightExample {

    public static void main(String[] args) {
        Platform.startup(() -> {
            StackPane root = new StackPane(new Copyright());
            root.setPadding(new Insets(20));
            Stage stage = new Stage();
            stage.setTitle("Copyright");
            stage.setScene(new Scene(root));
            stage.show();
        });
    }
}
