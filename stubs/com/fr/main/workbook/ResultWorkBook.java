/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.main.workbook;

import java.util.List;

/**
 * A computed report: the column names and the rows, each row holding one value per column.
 */
public class ResultWorkBook {

    private final String[] columnNames;
    private final List<Object[]> rows;

    public ResultWorkBook(String[] columnNames, List<Object[]> rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
