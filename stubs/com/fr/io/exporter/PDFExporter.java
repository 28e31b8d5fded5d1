/*
 * Stand-in for the outside report engine library (package com.fr), which no package registry serves.
 * Written from the project's callers (helper/ReportHelper): only the members they use.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * PDF export: A4 landscape pages, the header line in bold and one line per row, the columns of
 * equal width. A value too wide for its column is cut; characters the standard Helvetica font
 * cannot show (e.g. Chinese) are written as '?'.
 */
public class PDFExporter extends AbstractAppExporter {

    private static final float MARGIN = 36;
    private static final float FONT_SIZE = 9;
    private static final float LEADING = 13;
    private static final float PADDING = 4;

    @Override
    public void export(OutputStream out, ResultWorkBook result) throws Exception {
        PDRectangle size = new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth());
        List<Object[]> lines = new ArrayList<>();
        lines.add(result.getColumnNames());
        lines.addAll(result.getRows());
        try (PDDocument document = new PDDocument()) {
            PDPageContentStream content = null;
            float y = 0;
            for (int i = 0; i < lines.size(); i++) {
                if (content == null || y < MARGIN) {
                    if (content != null) {
                        content.close();
                    }
                    PDPage page = new PDPage(size);
                    document.addPage(page);
                    content = new PDPageContentStream(document, page);
                    y = size.getHeight() - MARGIN;
                }
                PDFont font = i == 0 ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA;
                Object[] line = lines.get(i);
                float columnWidth = (size.getWidth() - 2 * MARGIN) / Math.max(line.length, 1);
                for (int c = 0; c < line.length; c++) {
                    content.beginText();
                    content.setFont(font, FONT_SIZE);
                    content.newLineAtOffset(MARGIN + c * columnWidth, y);
                    content.showText(fit(font, line[c], columnWidth - PADDING));
                    content.endText();
                }
                y -= LEADING;
            }
            content.close();
            document.save(out);
        }
    }

    /**
     * @return the value as text the font can show, cut to the given width in points
     */
    private static String fit(PDFont font, Object value, float width) throws IOException {
        String text = value == null ? "" : value.toString();
        StringBuilder fitted = new StringBuilder();
        float used = 0;
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            if (Character.isISOControl(text.charAt(i))) {
                ch = " ";
            } else {
                try {
                    font.encode(ch);
                } catch (IllegalArgumentException e) {
                    ch = "?";
                }
            }
            used += font.getStringWidth(ch) / 1000 * FONT_SIZE;
            if (used > width) {
                break;
            }
            fitted.append(ch);
        }
        return fitted.toString();
    }
}
