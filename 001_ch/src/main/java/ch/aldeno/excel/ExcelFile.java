package ch.aldeno.excel;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An Excel file (.xlsx) held as one XSSF workbook.
 */
public class ExcelFile {

    private final XSSFWorkbook workbook = new XSSFWorkbook();

    public XSSFWorkbook getWorkbook() {
        return workbook;
    }
}
