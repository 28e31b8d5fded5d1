/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper, core/report/BaseReportDto): only the members they use.
 */
package com.fr.data;

/**
 * A data set the engine reads by columns and rows.
 */
public interface TableData {

    int getColumnCount();

    String getColumnName(int columnIndex);

    int getRowCount();

    Object getValueAt(int rowIndex, int columnIndex);
}
