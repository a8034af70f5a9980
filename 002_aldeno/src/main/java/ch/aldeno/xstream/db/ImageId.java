package ch.aldeno.xstream.db;

import ch.aldeno.file.FileUtils;

import java.io.File;

import javafx.scene.image.Image;

/**
 * The image of one file, known by the file's name without extension.
 */
public class ImageId extends Image {

    private final String id;

    /**
     * Loads the image scaled to fit into size x size, keeping its proportions.
     */
    public ImageId(File file, int size) {
        super(file.toURI().toString(), size, size, true, true);
        this.id = FileUtils.fileNameWithoutExtension(file.getName());
    }

    /**
     * Loads the image at full size.
     */
    public ImageId(File file) {
        super(file.toURI().toString());
        this.id = FileUtils.fileNameWithoutExtension(file.getName());
    }

    public String getId() {
        return id;
    }
}
