/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper): only the members they use.
 */
package com.fr.io.exporter;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel 2007 (.xlsx) export, laid out like {@link ExcelExporter}.
 */
public class Excel2007Exporter extends ExcelExporter {

    @Override
    protected Workbook createWorkbook() {
        return new XSSFWorkbook();
    }
}
