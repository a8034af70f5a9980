/*
 * Checks that ExcelStyle returns one shared object per style kind, and that six of its styles keep
 * their formatting after the workbook is written to bytes and read back with XSSF.
 */
package ch.aldeno.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelStyleTest {

    @Test
    void stylesAreSharedAndSurviveAWrittenWorkbook() throws Exception {
        ExcelFile xls = new ExcelFile();
        ExcelStyle styles = new ExcelStyle(xls);
        // Two calls give the same object, so a style is made once per ExcelStyle and shared by
        // every cell that uses it.
        assertSame(styles.bold(), styles.bold());
        // The array order decides which cell gets which style; the checks after reloading read
        // cells 0 to 5 in the same order.
        CellStyle[] used = { styles.grayHeader(), styles.redCenter(), styles.format2(), styles.percent1(),
                styles.multiline(), styles.striked() };
        Row row = xls.getWorkbook().createSheet("data").createRow(0);
        for (int i = 0; i < used.length; i++) {
            // Every cell holds the same number, so the cells differ only in their style.
            row.createCell(i).setCellValue(1234.5);
            row.getCell(i).setCellStyle(used[i]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writing and reloading shows that the styles are stored in the file and are not only held
        // in memory.
        xls.getWorkbook().write(out);

        // The reloaded workbook is closed by try-with-resources; the one inside ExcelFile is left
        // open.
        try (XSSFWorkbook back = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
            XSSFRow r = back.getSheet("data").getRow(0);
            XSSFCellStyle header = r.getCell(0).getCellStyle();
            assertTrue(header.getFont().getBold());
            assertEquals(FillPatternType.SOLID_FOREGROUND, header.getFillPattern());
            // The header fill is compared byte by byte as the RGB of its XSSF color, not as an
            // indexed color.
            assertArrayEquals(new byte[] { (byte) 218, (byte) 232, (byte) 252 }, header.getFillForegroundXSSFColor().getRGB());
            XSSFCellStyle red = r.getCell(1).getCellStyle();
            assertEquals(HorizontalAlignment.CENTER, red.getAlignment());
            assertEquals(IndexedColors.RED.getIndex(), red.getFont().getColor());
            // The two number styles are recognised by their format strings: grouping with two
            // decimals, and a percent with one decimal.
            assertEquals("#,##0.00", r.getCell(2).getCellStyle().getDataFormatString());
            assertEquals("#,##0.0%", r.getCell(3).getCellStyle().getDataFormatString());
            assertTrue(r.getCell(4).getCellStyle().getWrapText());
            assertTrue(r.getCell(5).getCellStyle().getFont().getStrikeout());
        }
    }
}
