package ch.aldeno.scanner;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.fx.property.Fx;
import ch.aldeno.util.Tool;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;

import javafx.beans.property.ReadOnlyIntegerPropertyBase;
import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.beans.property.ReadOnlyStringPropertyBase;

/**
 * Tag as found label in a source-code file. <br/>
 * ソースコードファイル内で見つかったタグ。
 */
public class TagData implements IPropertySupport {

    public static final String PROP_TYPE = "type";

    /**
     * Kept only for its side effect: Fx.initializePlatform() runs when the class is loaded, before
     * any property instance is built.
     */
    private static final boolean dummy = Fx.initializePlatform();

    /**
     * Stays null until createPropertyChangeSupport() is called.
     */
    private volatile transient PropertyChangeSupport propertyChangeSupport;

    public static final String PROP_KEY = "key";

    public static final String PROP_ID = "id";

    public static final String PROP_FILE = "file";

    public static final String PROP_LINE_NUMBER = "lineNumber";

    /**
     * The wrapped fields are final, so these read-only properties never change after construction.
     */
    private final transient ReadOnlyIntegerPropertyBase lineNumberProperty = new LineNumberPropertyImpl();

    private final transient ReadOnlyObjectPropertyBase<File> fileProperty = new FilePropertyImpl();

    private final transient ReadOnlyStringPropertyBase idProperty = new IdPropertyImpl();

    private final transient ReadOnlyStringPropertyBase keyProperty = new KeyPropertyImpl();

    private final transient ReadOnlyObjectPropertyBase<TagType> typeProperty = new TypePropertyImpl();

    /**
     * Only these plain fields are serialized; the property wrappers are transient.
     */
    private final TagType type;

    private final String key;

    private final String id;

    private final File file;

    private final int lineNumber;

    /**
     * Leaves the id empty, so toString uses the short form.
     */
    public TagData(TagType type, String key, File file, int lineNumber) {
        this.type = type;
        this.key = key;
        this.id = "";
        this.file = file;
        this.lineNumber = lineNumber;
    }

    /**
     * CodeScanner passes the 8-character tag key as key and the bracket text as id.
     */
    public TagData(TagType type, String key, String id, File file, int lineNumber) {
        this.type = type;
        this.key = key;
        this.id = id;
        this.file = file;
        this.lineNumber = lineNumber;
    }

    public String extractCodeSnipped(int minLineCount) {
        try {
            // minLineCount becomes the count of the extracter: the tag line plus that many lines
            // are copied, more while a brace stays open.
            return CodeExtracter.extractSnipped(this, minLineCount);
        } catch (IOException e) {
            // Only IOException is turned into text. The result reads as two "//" lines joined with
            // "\n", not the system separator; other exceptions propagate.
            return "// Exception: Cannot find source-code file:\n// " + e.getMessage();
        }
    }

    @Override
    public String toString() {
        if (Tool.isEmpty(this.id)) {
            return this.key + " = " + this.file.getName() + ":" + this.lineNumber;
        } else {
            return this.key + " (" + this.id + ") = " + this.file.getName() + ":" + this.lineNumber;
        }
    }

    /**
     * Get the type property value. <br/>
     * タイプ。
     * 
     * @return the type
     * @category property.getter
     */
    public TagType getType() {
        // Reads through the property, which returns the final field.
        return this.typeProperty.get();
    }

    /**
     * Get the type property. <br/>
     * タイプ。
     * 
     * @return the type property
     * @category property
     */
    public ReadOnlyObjectPropertyBase<TagType> typeProperty() {
        return this.typeProperty;
    }

    /**
     * Return the property-change support used to fire events to the listeners of this instance.
     * 
     * @return the <code>propertyChangeSupport</code> of this instance.
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return this.propertyChangeSupport;
    }

    /**
     * This method must be called once in the Constructor or somewhere in the class to enable the event-fireing.
     * 
     * @see #getPropertyChangeSupport()
     */
    public void createPropertyChangeSupport() {
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Get the key property value. <br/>
     * キー。
     * 
     * @return the key
     * @category property.getter
     */
    public String getKey() {
        return this.keyProperty.get();
    }

    /**
     * Get the key property. <br/>
     * キー。
     * 
     * @return the key property
     * @category property
     */
    public ReadOnlyStringPropertyBase keyProperty() {
        return this.keyProperty;
    }

    /**
     * Get the id property value. <br/>
     * ｉｄ。
     * 
     * @return the id
     * @category property.getter
     */
    public String getId() {
        return this.idProperty.get();
    }

    /**
     * Get the id property. <br/>
     * ｉｄ。
     * 
     * @return the id property
     * @category property
     */
    public ReadOnlyStringPropertyBase idProperty() {
        return this.idProperty;
    }

    /**
     * Get the file property value. <br/>
     * ファイル。
     * 
     * @return the file
     * @category property.getter
     */
    public File getFile() {
        return this.fileProperty.get();
    }

    /**
     * Get the file property. <br/>
     * ファイル。
     * 
     * @return the file property
     * @category property
     */
    public ReadOnlyObjectPropertyBase<File> fileProperty() {
        return this.fileProperty;
    }

    /**
     * Get the lineNumber property value. <br/>
     * ライン番号。
     * 
     * @return the lineNumber
     * @category property.getter
     */
    public int getLineNumber() {
        return this.lineNumberProperty.get();
    }

    /**
     * Get the lineNumber property. <br/>
     * ライン番号。
     * 
     * @return the lineNumber property
     * @category property
     */
    public ReadOnlyIntegerPropertyBase lineNumberProperty() {
        return this.lineNumberProperty;
    }

    private class LineNumberPropertyImpl extends ReadOnlyIntegerPropertyBase {

        @Override
        public String getName() {
            return PROP_LINE_NUMBER;
        }

        @Override
        public int get() {
            return TagData.this.lineNumber;
        }

        @Override
        public Object getBean() {
            return TagData.this;
        }

    }

    private class FilePropertyImpl extends ReadOnlyObjectPropertyBase<File> {

        @Override
        public String getName() {
            return PROP_FILE;
        }

        @Override
        public File get() {
            return TagData.this.file;
        }

        @Override
        public Object getBean() {
            return TagData.this;
        }

    }

    private class IdPropertyImpl extends ReadOnlyStringPropertyBase {

        @Override
        public String getName() {
            return PROP_ID;
        }

        @Override
        public String get() {
            return TagData.this.id;
        }

        @Override
        public Object getBean() {
            return TagData.this;
        }

    }

    private class KeyPropertyImpl extends ReadOnlyStringPropertyBase {

        @Override
        public String getName() {
            return PROP_KEY;
        }

        @Override
        public String get() {
            return TagData.this.key;
        }

        @Override
        public Object getBean() {
            return TagData.this;
        }

    }

    private class TypePropertyImpl extends ReadOnlyObjectPropertyBase<TagType> {

        @Override
        public String getName() {
            return PROP_TYPE;
        }

        @Override
        public TagType get() {
            return TagData.this.type;
        }

        @Override
        public Object getBean() {
            return TagData.this;
        }

    }

}
