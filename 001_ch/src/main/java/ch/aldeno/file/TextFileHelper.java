/*
 * Reads and writes UTF-8 text and decodes a line format in which lines starting with '#', '!' or
 * '%' are comments and lines starting with '@' carry "key = value" properties. decodeProperty
 * stores each property in a caller-supplied Properties object. It also keeps numbered lists for
 * the "revision" and "reference" keys, using a ".size" counter entry that each call reads and
 * increments. The loadText overloads all funnel into the BufferedReader version, which closes the
 * reader it is given.
 */
package ch.aldeno.file;

import ch.aldeno.util.PropertyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TextFileHelper {

    public static final String PROPERTY_REVISION = "revision";

    public static final String PROPERTY_REFERENCE = "reference";

    /**
     * The reader wraps the caller's stream, so closing the reader also closes that stream.
     */
    public static BufferedReader createReader(InputStream is) throws IOException {
        return new BufferedReader(new InputStreamReader(is, "UTF8"));
    }

    public static BufferedReader createReader(File file) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
    }

    public static PrintWriter createWriter(OutputStream os) throws IOException {
        // Auto-flush is on, so each println reaches the stream at once.
        return new PrintWriter(new OutputStreamWriter(os, "UTF8"), true);
    }

    public static PrintWriter createWriter(File file) throws IOException {
        return new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"), true);
    }

    /**
     * Check the first characters of the given text-line for comment chars.
     * 
     * @param line
     * @return
     */
    public static boolean isComment(String line) {
        if (line == null)
            return false;
        // An empty line is never a comment, and neither is a line whose marker comes after leading
        // whitespace, since only the first character is tested.
        if (line.length() < 1)
            return false;
        char c = line.charAt(0);
        if (c == '#')
            return true;
        if (c == '!')
            return true;
        if (c == '%')
            return true;
        return false;
    }

    /**
     * Check the first characters of the given text-line for properties.
     * 
     * @param line
     * @return
     */
    public static boolean isProperty(String line) {
        if (line == null)
            return false;
        // A lone "@" is rejected because at least one character must follow the marker.
        if (line.length() < 2)
            return false;
        char c = line.charAt(0);
        return (c == '@');
    }

    public static String decodeComment(String line) {
        // Only the first "# " is removed; a line such as "#note" without a space comes back
        // unchanged, '#' included.
        return line.replaceFirst("# ", "");
    }

    public static String decodeProperty(Properties properties, String line) {
        String key = "";
        String val = "";
        // The key is the text before the first '=' with every "@ " removed and then trimmed, and
        // the value is the trimmed text between the first and second '='. For example, "@ title =
        // Foo" gives key "title" and value "Foo"; without any '=' the value stays "".
        String[] tokens = line.split("=");
        if (tokens.length >= 1)
            key = tokens[0].replaceAll("@ ", "").trim();
        if (tokens.length >= 2)
            val = tokens[1].trim();

        // store property
        if (PropertyUtils.getBoolean(properties, "master", false)) {
            if (properties.getProperty(key) == null)
                properties.setProperty(key, val);
        } else {
            properties.setProperty(key, val);
        }

        // check if add revision
        if (PROPERTY_REVISION.equals(key)) {
            // The revision value is split on whitespace: the first token is the version, the
            // second the date, and the rest is rejoined as the comment. For example, "1.2 d1 fixed
            // parser" gives version "1.2", date "d1" and comment "fixed parser". With fewer than
            // three tokens, no revision entries are written.
            tokens = val.split("\\s+");
            if (tokens.length >= 3) {
                String comment = "";
                for (int i = 2; i < tokens.length; i++) {
                    comment += tokens[i] + " ";
                }
                comment = comment.trim();
                // The current ".size" value is used as this entry's index and then incremented, so
                // entries are numbered 0, 1, 2 in the order of the lines. The unindexed
                // ".version", ".date" and ".comment" entries always hold the latest revision.
                int idx = Integer.parseInt(properties.getProperty(PROPERTY_REVISION + ".size", "0"));
                properties.setProperty(PROPERTY_REVISION + ".size", Integer.toString(idx + 1));

                properties.setProperty(PROPERTY_REVISION + ".version", tokens[0]);
                properties.setProperty(PROPERTY_REVISION + ".date", tokens[1]);
                properties.setProperty(PROPERTY_REVISION + ".comment", comment);

                properties.setProperty(PROPERTY_REVISION + "[" + idx + "].version", tokens[0]);
                properties.setProperty(PROPERTY_REVISION + "[" + idx + "].date", tokens[1]);
                properties.setProperty(PROPERTY_REVISION + "[" + idx + "].comment", comment);
            }
        }

        // check if add reference
        if (PROPERTY_REFERENCE.equals(key)) {
            // Each reference line is appended under the next free index, and duplicate values are
            // kept.
            int idx = Integer.parseInt(properties.getProperty(PROPERTY_REFERENCE + ".size", "0"));
            properties.setProperty(PROPERTY_REFERENCE + ".size", Integer.toString(idx + 1));

            properties.setProperty(PROPERTY_REFERENCE + "[" + idx + "]", val);
        }

        return key;
    }

    public static Object decodePropertyKey(String line) {
        String[] tokens = line.split("=");
        return tokens[0].replaceAll("@ ", "").trim();
    }

    /**
     * The line must contain '=', because element 1 of the split is read without a check.
     */
    public static Object decodePropertyValue(String line) {
        String[] tokens = line.split("=");
        return tokens[1].trim();
    }

    /**
     * Read the plain text from the current position to the end of the file and close the reader. The lines of the
     * returned text are joined with the system line separator.
     * 
     * @param reader
     * @return
     * @throws IOException
     */
    public static String loadText(BufferedReader reader) throws IOException {
        String sep = System.getProperty("line.separator");
        StringBuilder b = new StringBuilder();
        try {
            // An empty stream returns "". Separators go only between lines, so the text has no
            // trailing separator. Lines are read up to the end of the stream, not only while data
            // is buffered. The reader is closed even when reading fails.
            String line = reader.readLine();
            if (line != null)
                b.append(line);
            while (line != null && (line = reader.readLine()) != null) {
                b.append(sep);
                b.append(line);
            }
        } finally {
            if (reader != null)
                reader.close();
        }
        return b.toString();
    }

    public static String loadText(InputStream stream) throws IOException {
        // The reader built here is closed by loadText, which also closes the given stream.
        return loadText(TextFileHelper.createReader(stream));
    }

    public static String loadText(File file) throws IOException {
        return loadText(createReader(file));
    }

    public static String loadText(URL url) throws IOException {
        // The stream opened from the URL is closed by loadText once reading ends or fails.
        return loadText(createReader(url.openStream()));
    }

    public static String firstLine(File file) throws IOException {
        try (BufferedReader r = createReader(file)) {
            // The result is null for an empty file.
            return r.readLine();
        }
    }

    public static List<String> lines(File file, int maxCount) throws IOException {
        // A maxCount of 0 gives an empty list. Reading also stops as soon as ready() reports
        // false, so fewer than maxCount lines may come back.
        List<String> lines = new ArrayList<>(maxCount);
        try (BufferedReader r = createReader(file)) {
            while (r.ready() && maxCount != 0) {
                lines.add(r.readLine());
                maxCount--;
            }
        }
        return lines;
    }

    public static List<String> lines(File file) throws IOException {
        // 256 is only the starting capacity; the list grows as needed, and lines are read while
        // ready() reports buffered or available input.
        List<String> lines = new ArrayList<>(256);
        try (BufferedReader r = createReader(file)) {
            while (r.ready()) {
                lines.add(r.readLine());
            }
        }
        return lines;
    }

}
