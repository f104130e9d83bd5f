/*
 * Opens the file named by the "bpath" extra and parses it as EPUB. It converts each chapter's HTML
 * into styled text and shows all chapters joined in one TextView, or shows a toast if reading
 * fails.
 */
package com.lanvifen.pdfreader;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * Shows the text of the EPUB book at the "bpath" extra, its chapters in reading order.
 */
public class MainActivity extends ReaderBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView bookText = (TextView) findViewById(R.id.book_text);

        // One try covers the file, the parse and every chapter, so a failure anywhere leaves the
        // view unset and shows only the toast.
        try (InputStream in = new FileInputStream(getIntent().getStringExtra("bpath"))) {
            Book book = new EpubReader().readEpub(in);
            StringBuilder text = new StringBuilder();
            // Spine order is the reading order, which can differ from the manifest order; a
            // newline follows each chapter.
            for (SpineReference chapter : book.getSpine().getSpineReferences()) {
                try (InputStream chapterStream = chapter.getResource().getInputStream()) {
                    text.append(Html.fromHtml(Utils.loadTextFile(chapterStream))).append('\n');
                }
            }
            bookText.setText(text);
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
        }
    }
}
