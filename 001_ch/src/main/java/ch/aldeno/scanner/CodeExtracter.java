package ch.aldeno.scanner;

import ch.aldeno.file.TextFileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import javafx.application.Platform;

public class CodeExtracter {

    /**
     * Extract the source lines starting at the line of the given tag, including a directly preceding block comment
     * and all lines up to the closing of any bracket opened within the snippet.
     * 
     * @param tag
     * @param count
     * @return
     * @throws IOException
     */
    public static String extractSnipped(TagData tag, int count) throws IOException {
        boolean insideComment = false;
        boolean foundTag = false;
        int openBrackets = 0;
        int lineNumber = 0;

        int tagLine = tag.getLineNumber();
        StringBuilder snipped = new StringBuilder();
        try (BufferedReader r = TextFileHelper.createReader(tag.getFile())) {
            while (r.ready()) {
                lineNumber++;
                String line = r.readLine();
                String trim = line.trim();
                if (trim.startsWith("/*"))
                    insideComment = true;

                if ((lineNumber >= tagLine && lineNumber <= tagLine + count) || openBrackets != 0) {
                    // Each line counts at most one opening and one closing brace, however many it
                    // holds.
                    if (line.contains("{"))
                        openBrackets++;

                    foundTag = true;
                    snipped.append(line);
                    snipped.append(System.lineSeparator());

                    // A brace that closes one opened before the snippet is not counted.
                    if (line.contains("}") && openBrackets > 0)
                        openBrackets--;

                    if (trim.endsWith("*/"))
                        insideComment = false;
                }
                if (insideComment && foundTag == false) {
                    snipped.append(line);
                    snipped.append(System.lineSeparator());
                }
                // A block comment that closes before the tag line is discarded. One that is still
                // open at the tag line is kept from its opening line.
                if (trim.endsWith("*/") && foundTag == false) {
                    snipped.setLength(0);
                    insideComment = false;
                }
            }
        }

        // Removes the final separator; an empty snippet stays empty.
        snipped.setLength(Math.max(0, snipped.length() - System.lineSeparator().length()));
        return snipped.toString();
    }

    public static void main(String[] args) throws Exception {
        Platform.startup(() -> {
        });
        TagData tag = new TagData(TagType.REQ, "REQ-0001", new File("E:\\Data\\firmware\\ads\\adc14\\source\\sys_main.c"), 16);
        System.err.println(tag);

        tag = new TagData(TagType.XMP, "XMP-0001", new File("E:\\Data\\firmware\\ads\\adc14\\source\\sys_main.c"), 40);
        System.err.println(tag);

        tag = new TagData(TagType.TST, "TST-0001", "performance", new File("E:\\Data\\firmware\\ads\\adc14\\source\\sys_main.c"), 20);
        System.err.println(tag);
        System.err.println(extractSnipped(tag, 10));
        System.exit(0);
    }

}
