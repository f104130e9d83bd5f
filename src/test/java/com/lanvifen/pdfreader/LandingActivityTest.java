/*
 * Tests LandingActivity's scan of external storage for PDFs, its list and empty view, refresh, the
 * reading-speed dialog that opens ReadWrite, and the help menu item. The scan runs as an AsyncTask
 * on a paused executor, so each test decides when the background work and its main-thread results
 * happen.
 */
package com.lanvifen.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /**
     * Holds AsyncTask work until runAll, so a test can check the screen while a scan is still
     * pending.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /**
     * Writes zero bytes of the given size under external storage, creating any parent folders. For
     * example, 30 gives 30720 bytes, above the 20 KB cutoff the scan test checks.
     */
    private File file(String name, int kilobytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[kilobytes * 1024]);
        return file;
    }

    /**
     * The background run must come before idling the main looper, because the task's result is
     * posted to the main thread only once its work finishes.
     */
    private void finishScan() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity and drains its first scan, for tests that don't need to see the progress
     * dialog.
     */
    private LandingActivity start() {
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        finishScan();
        return activity;
    }

    /**
     * Sorted because the assertions should not depend on the order the scan finds files.
     */
    private List<String> listed(LandingActivity activity) {
        ListView list = activity.findViewById(R.id.mPdfList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void scanListsPdfsOverTwentyKilobytesWhileTheProgressDialogShows() throws Exception {
        // Each file covers one case: a top-level match, a match two folders down, a PDF under the
        // size cutoff, and a large file that is not a PDF.
        file("a.pdf", 30);
        file("books/old/b.pdf", 25);
        file("tiny.pdf", 1);
        file("notes.txt", 30);
        // Built without finishScan so the progress dialog can be seen before the scan completes.
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        finishScan();
        assertFalse(progress.isShowing());
        // The list shows bare file names, not paths.
        assertEquals(Arrays.asList("a.pdf", "b.pdf"), listed(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void noPdfShowsTheEmptyView() {
        LandingActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void refreshRescansWithoutRepeats() throws Exception {
        file("a.pdf", 30);
        file("books/b.pdf", 25);
        LandingActivity activity = start();
        file("c.pdf", 30);

        activity.onRefresh();
        // Lets delayed main-thread work posted by onRefresh run before the new scan is drained;
        // each PDF must then appear once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        finishScan();
        assertEquals(Arrays.asList("a.pdf", "b.pdf", "c.pdf"), listed(activity));
    }

    @Test
    public void tapAskForASpeedAndStartOpensTheReader() throws Exception {
        File pdf = file("a.pdf", 30);
        LandingActivity activity = start();
        ListView list = activity.findViewById(R.id.mPdfList);

        // The first tap presses start without touching the seek bar, so 50 is the speed the dialog
        // starts at.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.start).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadWrite.class.getName(), intent.getComponent().getClassName());
        assertEquals(pdf.getAbsolutePath(), intent.getStringExtra("path"));
        assertEquals(50, intent.getIntExtra("progress", -1));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog = ShadowDialog.getLatestDialog();
        SeekBar seekBar = dialog.findViewById(R.id.set_reading_speed);
        TextView label = dialog.findViewById(R.id.seek_bar_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Each drag is paired with the band the label must end with: 120 and 150 are Average, 300
        // and 500 Good, 600 Excellent.
        int[] drags = {120, 150, 300, 500, 600};
        String[] bands = {"Average", "Average", "Good", "Good", "Excellent"};
        for (int i = 0; i < drags.length; i++) {
            // The listener is called directly around setProgress to mimic a drag, since the label
            // is only checked after the drag ends.
            listener.onStartTrackingTouch(seekBar);
            seekBar.setProgress(drags[i]);
            listener.onStopTrackingTouch(seekBar);
            assertTrue(label.getText().toString(), label.getText().toString().endsWith(bands[i]));
        }
        dialog.findViewById(R.id.start).performClick();
        // The speed passed on is the last value dragged to.
        assertEquals(600, shadowOf(activity).getNextStartedActivity().getIntExtra("progress", -1));
    }

    @Test
    public void helpMenuItemOpensTheHelpText() {
        LandingActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.screen_default_toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.action_help, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Help.class.getName(), intent.getComponent().getClassName());
        // Help is built from the started intent to check that the screen it opens shows the help
        // string.
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
        // Reads the first child of the layout's root view as the help TextView.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
    }
}
