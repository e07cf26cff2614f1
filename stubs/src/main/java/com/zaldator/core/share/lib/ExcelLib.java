package com.zaldator.core.share.lib;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Stand-in for the platform's ExcelLib: .xlsx workbooks and the platform's cell styles.
 */
public class ExcelLib {
    public static final int row_header_code = 1;
    public static final int row_footer_row1 = 2;

    public static Workbook newWorkbook() {
        return new XSSFWorkbook();
    }

    public static Sheet createSheet(Workbook wb, String name) {
        return wb.createSheet(WorkbookUtil.createSafeSheetName(name));
    }

    /**
     * A header style is bold on grey; any other is plain; both have thin borders. A null font
     * takes the workbook's default.
     */
    public static CellStyle createCellStyle(Workbook wb, Font font, boolean wrapText, int styleCode) {
        CellStyle style = wb.createCellStyle();
        Font f = font;
        if (f == null) {
            f = wb.createFont();
            f.setBold(styleCode == row_header_code);
        }
        style.setFont(f);
        style.setWrapText(wrapText);
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        if (styleCode == row_header_code) {
            style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        return style;
    }

    /** Sets a column's width in characters. */
    public static void setColumnWidth(Sheet sheet, int column, int width) {
        sheet.setColumnWidth(column, width * 256);
    }
}
