/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper): only the members they use.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Word export as an RTF document (Word opens it under the .doc name): one bordered table, the
 * header row in bold. Characters outside ASCII are written as RTF Unicode escapes.
 */
public class WordExporter extends AbstractAppExporter {

    /** Width of the table in twips (about 16 cm). */
    private static final int TABLE_WIDTH = 9000;

    @Override
    public void export(OutputStream out, ResultWorkBook result) throws Exception {
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\fs20\n");
        appendRow(rtf, result.getColumnNames(), true);
        for (Object[] row : result.getRows()) {
            appendRow(rtf, row, false);
        }
        rtf.append("\\pard\\par\n}");
        out.write(rtf.toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static void appendRow(StringBuilder rtf, Object[] cells, boolean bold) {
        if (cells.length == 0) {
            return;
        }
        int width = TABLE_WIDTH / cells.length;
        rtf.append("\\trowd\\trgaph60");
        for (int c = 1; c <= cells.length; c++) {
            rtf.append("\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrb\\brdrs\\clbrdrr\\brdrs\\cellx").append(width * c);
        }
        rtf.append('\n');
        for (Object cell : cells) {
            rtf.append("\\pard\\intbl").append(bold ? "\\b " : "\\b0 ");
            appendText(rtf, cell == null ? "" : cell.toString());
            rtf.append("\\cell\n");
        }
        rtf.append("\\row\n");
    }

    private static void appendText(StringBuilder rtf, String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\' || ch == '{' || ch == '}') {
                rtf.append('\\').append(ch);
            } else if (ch == '\n') {
                rtf.append("\\line ");
            } else if (ch == '\t') {
                rtf.append("\\tab ");
            } else if (ch == '\r') {
                continue;
            } else if (ch < 0x80) {
                rtf.append(ch);
            } else {
                // RTF takes a signed 16-bit number, then a fallback character for old readers.
                rtf.append("\\u").append((int) (short) ch).append('?');
            }
        }
    }
}
