/*
 * Tests ReadWrite. It loads a PDF's text on a paused background executor and shows it in a
 * VerticalMarqueeTextView that scrolls at the speed from the "progress" extra. A tap pauses or
 * resumes, volume keys change the speed shown on an ArcProgress, an unreadable file gives a toast,
 * and back closes the screen.
 */
package com.lanvifen.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadWriteTest {

    private final PausedExecutorService background = new PausedExecutorService();
    private ReadWrite activity;
    private VerticalMarqueeTextView text;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /**
     * Order matters: build the activity, run the queued load, then idle the main looper so the
     * result reaches the views before the text view is read.
     */
    private void open(File file, int progress) {
        Intent intent = new Intent().putExtra("path", file.getAbsolutePath()).putExtra("progress", progress);
        activity = Robolectric.buildActivity(ReadWrite.class, intent).setup().get();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        text = activity.findViewById(R.id.scrollable_text);
    }

    /**
     * Writes a real two-page PDF with OpenPDF so page order can be checked in the shown text.
     */
    private File twoPagePdf() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "two.pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph("First page words"));
        document.newPage();
        document.add(new Paragraph("Second page words"));
        document.close();
        return file;
    }

    /**
     * Moves the main clock on five seconds so posted marquee steps run. For example, if a line
     * were 20 px high, speed 120 gives 240 px a minute, so one step every 250 ms and 20 px in five
     * seconds.
     */
    private int scrollAfterFiveSeconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return text.getScrollY();
    }

    /**
     * Down and up are sent at the same time and place, so they count as a single tap.
     */
    private void tap() {
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Asserts the key is consumed and that the arc and the marquee agree on the speed, then
     * returns that speed.
     */
    private int press(int keyCode) {
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        ArcProgress arc = activity.findViewById(R.id.progress);
        assertEquals(arc.getProgress(), text.getMarqueeSpeed());
        return arc.getProgress();
    }

    @Test
    public void pdfTextScrollsUpAtTheChosenSpeed() throws Exception {
        open(twoPagePdf(), 120);

        // The loading dialog must be gone once the text is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String shown = text.getText().toString();
        int first = shown.indexOf("First page words");
        assertTrue(shown, first >= 0 && first < shown.indexOf("Second page words"));
        assertEquals(120, ((ArcProgress) activity.findViewById(R.id.progress)).getProgress());
        assertTrue(scrollAfterFiveSeconds() > 0);
    }

    @Test
    public void tapPausesAndTapAgainGoesOn() throws Exception {
        open(twoPagePdf(), 120);

        tap();
        int stopped = text.getScrollY();
        // A paused marquee posts no steps, so the scroll stays where it stopped.
        assertEquals(stopped, scrollAfterFiveSeconds());
        tap();
        assertTrue(scrollAfterFiveSeconds() > stopped);

        // After a pause, a speed change starts scrolling again, so the next tap pauses it rather
        // than resumes it.
        tap();
        press(KeyEvent.KEYCODE_VOLUME_UP);
        stopped = scrollAfterFiveSeconds();
        tap();
        assertEquals(stopped, scrollAfterFiveSeconds());
    }

    @Test
    public void volumeKeysChangeTheSpeedWithinTenAndSevenHundred() throws Exception {
        open(twoPagePdf(), 120);

        // Volume up adds 20, so starting from 120 the loop lands exactly on 660. The next press
        // gives 700, the top. Volume down then takes 10, landing on 20 and then 10, where further
        // presses stay.
        int speed = press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(140, speed);
        while (speed < 660) {
            speed = press(KeyEvent.KEYCODE_VOLUME_UP);
        }
        assertEquals(660, speed);
        assertEquals(700, press(KeyEvent.KEYCODE_VOLUME_UP));
        speed = press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(690, speed);
        while (speed > 20) {
            speed = press(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals(20, speed);
        assertEquals(10, press(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(10, press(KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    @Test
    public void unreadableFileShowsTheToastAndNoText() throws Exception {
        // Covers a wrong extension and a .pdf name holding non-PDF bytes; the toast is reset so
        // each pass checks its own toast.
        for (String name : new String[] {"notes.txt", "fake.pdf"}) {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            Files.write(file.toPath(), "not a PDF".getBytes());
            ShadowToast.reset();
            open(file, 120);

            assertEquals(activity.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
            // A failed load leaves the text empty rather than showing the raw bytes.
            assertEquals("", text.getText().toString());
        }
    }

    @Test
    public void backKeyClosesTheScreen() throws Exception {
        open(twoPagePdf(), 120);

        // Both down and up are sent, since a back press is completed by the key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
