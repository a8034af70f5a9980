/*
 * Tests ImageList on a directory holding a PNG, a BMP with an uppercase name and extension, and a
 * text file. Images are expected to be found by file name without extension and scaled to the
 * given size. The text file should be ignored, and getUnknown should give a fallback image flagged
 * as an error.
 */
package ch.aldeno.xstream.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageListTest {

    @TempDir
    Path tmp;

    @Test
    void findsScaledImagesByName() throws Exception {
        // A 64 by 32 image at size 16 becomes 16 by 8: the longer side is fitted and the aspect
        // ratio kept.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", tmp.resolve("logo.png").toFile());
        // The uppercase extension checks that image files are recognised regardless of the case of
        // the extension.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "bmp", tmp.resolve("Icon.BMP").toFile());
        tmp.resolve("notes.txt").toFile().createNewFile();
        ImageList images = new ImageList(tmp.toFile(), 16);
        Image logo = images.find("logo");
        assertEquals(16, logo.getWidth());
        assertEquals(8, logo.getHeight());
        // Two entries, so the text file is left out of the list.
        assertEquals(2, images.listProperty().sizeProperty().get());
        assertSame(images.listProperty().sizeProperty(), images.listProperty().sizeProperty());
        assertSame(images.listProperty().emptyProperty(), images.listProperty().emptyProperty());
        assertTrue(images.find("Icon") instanceof ImageId);
        assertNull(images.find("notes"));

        ImageId unknown = images.getUnknown();
        assertEquals("Unknown", unknown.getId());
        assertTrue(unknown.isError());
    }
}
