/*
 * Builds a small EPUB zip at run time and checks that MainActivity shows its chapters as plain
 * text in spine order. It also checks that a path with no file behind it shows the file-not-found
 * toast.
 */
package com.lanvifen.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Entry names and contents for the zip. The spine lists "two" before "one" while the manifest
     * lists "one" first, so the order of the shown text proves the spine is followed. One chapter
     * has a bold tag to show that markup is turned into text.
     */
    private static final String[][] BOOK = {
        {"mimetype", "application/epub+zip"},
        {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
            + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
            + "<rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/>"
            + "</rootfiles></container>"},
        {"content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
            + " version=\"2.0\"><metadata/><manifest>"
            + "<item id=\"one\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"two\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "</manifest><spine><itemref idref=\"two\"/><itemref idref=\"one\"/></spine></package>"},
        {"one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Chapter <b>stored first</b></p></body></html>"},
        {"two.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Chapter read first</p></body></html>"},
    };

    /**
     * The book path travels in the "bpath" extra that MainActivity reads.
     */
    private MainActivity open(File book) {
        Intent intent = new Intent().putExtra("bpath", book.getAbsolutePath());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheChaptersInSpineOrderAsText() throws Exception {
        File book = new File(Environment.getExternalStorageDirectory(), "book.epub");
        // Entries are written in array order, which puts mimetype first in the archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            for (String[] entry : BOOK) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes("UTF-8"));
            }
        }

        String text = ((TextView) open(book).findViewById(R.id.book_text)).getText().toString();
        int readFirst = text.indexOf("Chapter read first");
        // indexOf gives -1 for missing text, so this passes only if both chapters appear and the
        // spine's first chapter comes earlier.
        assertTrue(text, readFirst >= 0 && readFirst < text.indexOf("Chapter stored first"));
        // No angle bracket may remain once the HTML has been converted.
        assertTrue(text, !text.contains("<"));
    }

    @Test
    public void missingFileShowsTheToast() {
        // This file is never created, so opening it fails and the toast is shown.
        MainActivity activity = open(new File(Environment.getExternalStorageDirectory(), "none.epub"));
        assertEquals(activity.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
    }
}
