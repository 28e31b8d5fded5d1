/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper): only the members they use.
 */
package com.fr.io.exporter;

/**
 * CSV export (RFC 4180): UTF-8, comma-separated, lines ended by CRLF. A value holding a comma, a
 * quote or a line break is put in double quotes, with its quotes doubled.
 */
public class CSVExporter extends TextExporter {

    @Override
    protected char separator() {
        return ',';
    }

    @Override
    protected String field(String value) {
        if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\r') < 0 && value.indexOf('\n') < 0) {
            return value;
        }
        return '"' + value.replace("\"", "\"\"") + '"';
    }
}
