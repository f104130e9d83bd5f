package com.lanvifen.pdfreader;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text scrolls upward, one pixel a step, at a reading speed in words a minute.
 */
public class VerticalMarqueeTextView extends TextView {

    /** Roughly how many words one line holds, to turn words a minute into lines a minute. */
    private static final int WORDS_PER_LINE = 10;

    private int marqueeSpeed;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            scrollBy(0, 1);
            postDelayed(this, stepDelay());
        }
    };

    public VerticalMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarqueeSpeed(int speed) {
        marqueeSpeed = speed;
    }

    public int getMarqueeSpeed() {
        return marqueeSpeed;
    }

    /** Scrolls on from where the text stands. */
    public void startMarquee() {
        removeCallbacks(step);
        postDelayed(step, stepDelay());
    }

    public void stopMarquee() {
        removeCallbacks(step);
    }

    /** Milliseconds a pixel, so that a line passes in the time it takes to read its words. */
    private long stepDelay() {
        long pixelsPerMinute = (long) Math.max(marqueeSpeed, 1) * Math.max(getLineHeight(), 1)
                / WORDS_PER_LINE;
        return Math.max(DateUtils.MINUTE_IN_MILLIS / Math.max(pixelsPerMinute, 1), 1);
    }
}
