/*
 * Builds Apache POI cell styles for one workbook and caches each under a string key, so repeated
 * requests share one style object instead of adding a new style to the workbook for every cell.
 * Each named method passes its key and a configuring lambda to findOrCreate, which runs the lambda
 * only on the first request for that key. Every style carries one setting: a font color, weight or
 * strikeout, an alignment, a fill, text wrap, or a number format.
 */
package ch.aldeno.excel;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

public class ExcelStyle {

    /**
     * These constants are the cache keys. If a caller passes one of them to findOrCreate first,
     * that caller's style is what the matching named method returns later.
     */
    public static final String Right = "right";
    public static final String Center = "center";
    public static final String Bold = "bold";
    public static final String Striked = "striked";

    public static final String Red = "red";
    public static final String RedCenter = "red-center";
    public static final String RedRightg = "red-right";
    public static final String GrayHeader = "gray-header";
    public static final String GrayCell = "gray-cell";

    public static final String Format0 = "format0";
    public static final String Format1 = "format1";
    public static final String Format2 = "format2";
    public static final String Format3 = "format3";
    public static final String FormatScientific = "scientific";

    public static final String Percent0 = "percent0";
    public static final String Percent1 = "percent1";
    public static final String Percent2 = "percent2";
    public static final String Percent3 = "percent3";

    public static final String MultiLine = "multiline";

    private final Workbook workbook;
    /**
     * The cache belongs to this instance. Styles are shared only among callers holding the same
     * ExcelStyle, which is tied to the workbook taken at construction.
     */
    private final Map<String, CellStyle> STYLES = new HashMap<>();

    public ExcelStyle(ExcelFile xls) {
        this.workbook = xls.getWorkbook();
    }

    /**
     * Returns the cached style for key if there is one. Otherwise it creates a style in the
     * workbook, lets consumer configure it once, and stores it. A later call with a known key
     * ignores its consumer, so a key must always stand for the same look.
     */
    public CellStyle findOrCreate(String key, Consumer<CellStyle> consumer) {
        if (STYLES.containsKey(key)) {
            return STYLES.get(key);
        }
        CellStyle style = workbook.createCellStyle();
        consumer.accept(style);
        STYLES.put(key, style);
        return style;
    }

    /**
     * Fill colors as RGB values: grayHeader uses COLOR1 (218, 232, 252) and grayCell uses COLOR2
     * (245, 245, 245).
     */
    private final static XSSFColor COLOR1 = new XSSFColor(new Color(218, 232, 252));
    private final static XSSFColor COLOR2 = new XSSFColor(new Color(245, 245, 245));

    public CellStyle grayHeader() {
        return findOrCreate(GrayHeader, s -> {
            // Each style gets a fresh font, so making this one bold changes only the styles that
            // use it.
            Font font = workbook.createFont();
            font.setBold(true);
            s.setFont(font);
            ((XSSFCellStyle) s).setFillForegroundColor(COLOR1);
            s.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        });
    }

    public CellStyle grayCell() {
        return findOrCreate(GrayCell, s -> {
            ((XSSFCellStyle) s).setFillForegroundColor(COLOR2);
            s.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        });
    }

    public CellStyle redCenter() {
        return findOrCreate(RedCenter, s -> {
            Font font = workbook.createFont();
            font.setColor(IndexedColors.RED.getIndex());
            s.setFont(font);
            s.setAlignment(HorizontalAlignment.CENTER);
        });
    }

    public CellStyle redRight() {
        return findOrCreate(RedRightg, s -> {
            Font font = workbook.createFont();
            font.setColor(IndexedColors.RED.getIndex());
            s.setFont(font);
            s.setAlignment(HorizontalAlignment.RIGHT);
        });
    }

    public CellStyle red() {
        return findOrCreate(Red, s -> {
            Font font = workbook.createFont();
            font.setColor(IndexedColors.RED.getIndex());
            s.setFont(font);
        });
    }

    public CellStyle right() {
        return findOrCreate(Right, s -> {
            s.setAlignment(HorizontalAlignment.RIGHT);
        });
    }

    public CellStyle center() {
        return findOrCreate(Center, s -> {
            s.setAlignment(HorizontalAlignment.CENTER);
        });
    }

    public CellStyle bold() {
        return findOrCreate(Bold, s -> {
            Font font = workbook.createFont();
            font.setBold(true);
            s.setFont(font);
        });
    }

    public CellStyle striked() {
        return findOrCreate(Striked, s -> {
            Font font = workbook.createFont();
            font.setStrikeout(true);
            s.setFont(font);
        });
    }

    public CellStyle format0() {
        return findOrCreate(Format0, s -> {
            // "#,##0" groups thousands and shows no decimals, so 1234.56 appears as 1,235.
            format(s, "#,##0");
        });
    }

    public CellStyle format1() {
        return findOrCreate(Format1, s -> {
            format(s, "#,##0.0");
        });
    }

    public CellStyle format2() {
        return findOrCreate(Format2, s -> {
            format(s, "#,##0.00");
        });
    }

    public CellStyle format3() {
        return findOrCreate(Format3, s -> {
            format(s, "#,##0.000");
        });
    }

    public CellStyle formatScientific() {
        return findOrCreate(FormatScientific, s -> {
            // Shows three mantissa decimals, so 12340 appears as 1.234E+04.
            format(s, "0.000E+00");
        });
    }

    public CellStyle percent0() {
        return findOrCreate(Percent0, s -> {
            // The % suffix multiplies the cell value by 100, so 0.1234 shows as 12%. percent1 to
            // percent3 add one to three decimals: 12.3%, 12.34%, 12.340%.
            format(s, "#,##0%");
        });
    }

    public CellStyle percent1() {
        return findOrCreate(Percent1, s -> {
            format(s, "#,##0.0%");
        });
    }

    public CellStyle percent2() {
        return findOrCreate(Percent2, s -> {
            format(s, "#,##0.00%");
        });
    }

    public CellStyle percent3() {
        return findOrCreate(Percent3, s -> {
            format(s, "#,##0.000%");
        });
    }

    public CellStyle multiline() {
        return findOrCreate(MultiLine, s -> {
            // Wrapping lets line breaks in the cell text show on separate lines.
            s.setWrapText(true);
        });
    }

    /**
     * getFormat returns the index for the pattern and adds the pattern to the workbook's format
     * table when it is absent. The same pattern therefore gets the same index in every style.
     */
    private void format(CellStyle s, String format) {
        DataFormat f = workbook.createDataFormat();
        short fmt = f.getFormat(format);
        s.setDataFormat(fmt);
    }

}
