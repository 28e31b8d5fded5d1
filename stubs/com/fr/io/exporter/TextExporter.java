/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper): only the members they use.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Text export: UTF-8, one line per row (header first), values separated by tabs. Tabs and line
 * breaks inside a value become spaces; null is written as nothing.
 */
public class TextExporter extends AbstractAppExporter {

    @Override
    public void export(OutputStream out, ResultWorkBook result) throws Exception {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writeLine(writer, result.getColumnNames());
        for (Object[] row : result.getRows()) {
            writeLine(writer, row);
        }
        writer.flush();
    }

    private void writeLine(Writer writer, Object[] values) throws Exception {
        for (int c = 0; c < values.length; c++) {
            if (c > 0) {
                writer.write(separator());
            }
            writer.write(field(values[c] == null ? "" : values[c].toString()));
        }
        writer.write("\r\n");
    }

    /**
     * @return the character between two values of a line
     */
    protected char separator() {
        return '\t';
    }

    /**
     * @param value the value as text
     * @return the value as written in the file
     */
    protected String field(String value) {
        return value.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }
}
