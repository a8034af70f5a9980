package ch.aldeno.aero.fx;

import static ch.aldeno.MainRunner.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.aldeno.fx.property.Fx;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

class CopyrightTest {

    @Test
    void clickingTheLinkBrowsesTheVendorsSite() throws Exception {
        // The log is deleted first, so a record left by an earlier run cannot satisfy the check.
        Path log = Path.of(System.getenv("STUB_OPEN_LOG"));
        Files.deleteIfExists(log);
        Fx.initializePlatform();
        Platform.runLater(() -> {
            Copyright label = new Copyright();
            new Scene(new StackPane(label));
            // CSS and layout are applied so the node tree is complete before lookup searches it
            // for the hyperlink style class.
            label.applyCss();
            label.layout();
            Hyperlink link = (Hyperlink) label.lookup(".hyperlink");
            link.fire();
        });
        assertTrue(await(() -> Files.exists(log) && read(log).contains("https://www.vendor.example")));
        // After the address appears, the pause leaves time for any further opening to be logged;
        // the file must then hold the address exactly once.
        Thread.sleep(500);
        assertEquals("https://www.vendor.example\n", read(log));
    }

    private static String read(Path log) {
        try {
            return Files.readString(log);
        } catch (Exception e) {
            return "";
        }
    }
}
