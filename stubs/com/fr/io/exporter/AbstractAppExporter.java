/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper): only the members they use.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

/**
 * Writes a computed report to a stream in one file format.
 */
public abstract class AbstractAppExporter {

    /**
     * Writes the header and rows of the report; the stream is left for the caller to close.
     * @param out the stream to write to
     * @param result the computed report
     * @throws Exception when writing fails
     */
    public abstract void export(OutputStream out, ResultWorkBook result) throws Exception;
}
