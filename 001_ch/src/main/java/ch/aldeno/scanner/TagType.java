package ch.aldeno.scanner;

import java.util.regex.Pattern;

/**
 * Type of tags parsed from source-code files. <br/>
 * ソースコードファイルの解析結果のタイプ。
 */
public enum TagType {

    /**
     * OPR, REQ and XMP tags must end in empty brackets "[]"; the lazy +? stops at the first "[]".
     */
    OPR(Pattern.compile("OPR:[\\w\\s-\\,]+?\\[\\]")),
    REQ(Pattern.compile("REQ:[\\w\\s-\\,]+?\\[\\]")),
    XMP(Pattern.compile("XMP:[\\w\\s-\\,]+?\\[\\]")),
    /**
     * TST needs at least one character between the brackets, as in "TST:ABCD-123[perf]".
     */
    TST(Pattern.compile("TST:[\\w\\s-\\,]+?\\[[\\w\\s-\\,]+?\\]"));

    private final Pattern pattern;

    private TagType(Pattern pattern) {
        this.pattern = pattern;
    }

    /**
     * Return the regex pattern used by this tag type.
     */
    public Pattern getPattern() {
        return this.pattern;
    }

}
