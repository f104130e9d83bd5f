package com.lanvifen.pdfreader;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.IOException;

/**
 * Reads the text of a PDF file with OpenPDF.
 */
public class FileOperation {

    /**
     * Returns the text of every page, in page order, or null when the file cannot be read as a
     * PDF.
     */
    public String read(String path) {
        try (PdfReader reader = new PdfReader(path)) {
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            StringBuilder text = new StringBuilder();
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(extractor.getTextFromPage(page)).append('\n');
            }
            return text.toString();
        } catch (IOException e) {
            return null;
        }
    }
}
