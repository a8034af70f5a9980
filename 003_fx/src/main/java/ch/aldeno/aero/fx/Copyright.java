package ch.aldeno.aero.fx;

import ch.aldeno.fx.FxNotify;
import ch.aldeno.util.Tool;

import java.net.URI;
import java.net.URISyntaxException;

import org.controlsfx.control.HyperlinkLabel;

public class Copyright extends HyperlinkLabel {

    public Copyright() {
        // Only the bracketed text is rendered as a link, and clicking it runs the action below.
        super("Copyright 2023 by [Example Corp], V2.3 (22.03.2023)");
        setOnAction(event -> {
            // The link's skin calls this handler and the link's event then bubbles up to this label,
            // which would call it a second time: consumed, it stops here.
            event.consume();
            try {
                Tool.browse(new URI("https://www.vendor.example"));
            } catch (URISyntaxException e) {
                // A malformed address is reported to the user rather than propagated.
                FxNotify.error("Cannot browse link", e);
            }
        });
    }

}
