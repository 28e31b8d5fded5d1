/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper): only the members they use.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel 97-2003 (.xls) export: one sheet, the header in row 0 and one row per report row.
 * Numbers and booleans keep their type; other values are written as text, null as an empty cell.
 */
public class ExcelExporter extends AbstractAppExporter {

    @Override
    public void export(OutputStream out, ResultWorkBook result) throws Exception {
        Workbook workbook = createWorkbook();
        Sheet sheet = workbook.createSheet();
        String[] header = result.getColumnNames();
        Row headerRow = sheet.createRow(0);
        for (int c = 0; c < header.length; c++) {
            headerRow.createCell(c).setCellValue(header[c]);
        }
        int r = 1;
        for (Object[] values : result.getRows()) {
            Row row = sheet.createRow(r++);
            for (int c = 0; c < values.length; c++) {
                setValue(row.createCell(c), values[c]);
            }
        }
        workbook.write(out);
    }

    /**
     * @return the empty workbook of this format
     */
    protected Workbook createWorkbook() {
        return new HSSFWorkbook();
    }

    private static void setValue(Cell cell, Object value) {
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (value != null) {
            cell.setCellValue(value.toString());
        }
    }
}
