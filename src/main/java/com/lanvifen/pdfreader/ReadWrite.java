/*
 * Shows the text of a PDF as a vertically scrolling marquee whose speed the user controls. The
 * path and starting speed come from intent extras, and ReadTask reads the text off the UI thread
 * through FileOperation before starting the scroll. A tap toggles scrolling, and the volume keys
 * change the speed, briefly showing an arc gauge with the new value. The gauge's progress is the
 * current speed: each key press reads it back, changes it, and pushes it to the marquee, while
 * isScroll tracks whether the marquee is running.
 */
package com.lanvifen.pdfreader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.ArcProgress;

public class ReadWrite extends Activity implements View.OnClickListener,Animation.AnimationListener {

    private VerticalMarqueeTextView scrollText;
    private Animation fadeOut,fadeIn;
    private Toolbar toolbar;
    private ArcProgress progressSpeed;
    /**
     * Working copy of the speed. It starts from the intent extra, and each volume press reloads it
     * from the gauge.
     */
    private int mSeekProgress;
    private ProgressDialog dialog;
    /**
     * The marquee has no running flag in the shown calls, so toggleScroll relies on this one.
     * Every path that starts or stops the marquee sets it too.
     */
    private boolean isScroll = false;
    private String text,myText,path;
    private String toSpeak;
    private static final String TAG = "ReadWrite";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_write);
        init();
    }

    public void HideStatusBar(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            View view = this.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    private void init() {



        myText = getIntent().getStringExtra("text");
        // Defaults to 50, the same value LandingActivity sends for an untouched seek bar.
        mSeekProgress = getIntent().getIntExtra("progress",50);
        path = getIntent().getStringExtra("path");


        scrollText = (VerticalMarqueeTextView)findViewById(R.id.scrollable_text);
        toolbar = (Toolbar)findViewById(R.id.screen_default_toolbar);
        progressSpeed = (ArcProgress) findViewById(R.id.progress);







        // Gauge range 0 to 700. ProgressUp caps speed at the same 700.
        progressSpeed.setMax(700);
        progressSpeed.setTextColor(getResources().getColor(R.color.black));
        progressSpeed.setUnfinishedStrokeColor(getResources().getColor(R.color.theme_dialer_accent));
        progressSpeed.setFinishedStrokeColor(getResources().getColor(R.color.theme_dialer_high));
        progressSpeed.setSuffixText(getString(R.string.suffix_text));




        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fadeIn.setAnimationListener(this);

        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        dialog = new ProgressDialog(this);

        dialog.setMessage(getString(R.string.dilaog_text));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);

        // The marquee gets the speed first, and the gauge then copies what the marquee reports
        // back. The two start equal even if the marquee adjusts the value.
        scrollText.setMarqueeSpeed(mSeekProgress);
        progressSpeed.setProgress(scrollText.getMarqueeSpeed());
        new ReadTask().execute();


        // Only ACTION_DOWN toggles, so one tap gives one start or stop. Returning true consumes
        // every touch on the text.
        scrollText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleScroll();
                }
                return true;
            }
        });


    }

    private void toggleScroll() {
        if (!isScroll){
            scrollText.startMarquee();
            isScroll = true;
        }else if (isScroll){
            scrollText.stopMarquee();
            isScroll = false;
        }
    }

    /**
     * Volume keys return true, so the press changes reading speed instead of system volume. All
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            ProgressUp();

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ProgressDown();

        } else {
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }

    /**
     * Lowers speed by 10, never below 10. From 50 it goes to 40. From 15 the drop would give 5, so
     * it becomes 10. At 10 or below only the gauge is reset to 10 and the marquee's speed is left
     * as is.
     */
    private void ProgressDown() {
        progressSpeed.setVisibility(View.VISIBLE);
        scrollText.stopMarquee();
        mSeekProgress = progressSpeed.getProgress();

        if (mSeekProgress <= 10){
            mSeekProgress = 10;
            progressSpeed.setProgress(mSeekProgress);
        }else {
            int loweredSpeed = mSeekProgress - 10;
            if (loweredSpeed <= 10) {
                mSeekProgress = 10;
            } else {
                mSeekProgress -= 10;
            }
            progressSpeed.setProgress(mSeekProgress);
            scrollText.setMarqueeSpeed(progressSpeed.getProgress());
        }

        // The marquee is restarted 70 ms after being stopped, so it resumes at the new speed.
        // isScroll becomes true even if scrolling was paused before the key press.
        scrollText.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollText.startMarquee();
                isScroll = true;
                Log.d(TAG,String.valueOf(scrollText.getMarqueeSpeed()));

            }
        }, 70);

        // The gauge stays visible for 2 seconds, then fades out and is hidden.
        progressSpeed.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressSpeed.startAnimation(fadeOut);
                progressSpeed.setVisibility(View.GONE);

            }
        }, 2000);
    }

    /**
     * Raises speed by 20 and caps it at 700. The cap is tested on the value before the step, so
     * 640 goes to 660, and the next press finds 660 above 650 and sets 700. Restart and gauge
     * timing match ProgressDown.
     */
    private void ProgressUp() {

        progressSpeed.setVisibility(View.VISIBLE);
        scrollText.stopMarquee();
        mSeekProgress = progressSpeed.getProgress();
        progressSpeed.setProgress(mSeekProgress);
        progressSpeed.setProgress(mSeekProgress+20);
        scrollText.setMarqueeSpeed(progressSpeed.getProgress());
        if (mSeekProgress > 650){
            mSeekProgress =700;
            progressSpeed.setProgress(mSeekProgress);
            scrollText.setMarqueeSpeed(progressSpeed.getProgress());
        }
        scrollText.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollText.startMarquee();
                isScroll = true;
                Log.d(TAG,String.valueOf(scrollText.getMarqueeSpeed()));
            }
        }, 70);

        progressSpeed.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressSpeed.startAnimation(fadeOut);
                progressSpeed.setVisibility(View.GONE);

            }
        }, 2000);


    }

    @Override
    protected void onResume() {
        super.onResume();   
        // Hides the toolbar each time the activity comes to the front, so only the text and gauge
        // are visible.
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Sets the text to the speed plus the word string. All three ranges give the same text, and a
     * negative value leaves it unchanged.
     */
    private void showReadingSpeed(int progress, TextView readingSpeed) {

        if (progress >= 0 && progress <= 150){
            readingSpeed.setText(progress + getString(R.string.word));

        }else if (progress >=150 && progress <= 500){
            readingSpeed.setText(progress + getString(R.string.word));
        }else if (progress >=500){
            readingSpeed.setText(progress +getString(R.string.word));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_read_write,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // The home button closes the activity, and the item still goes to the default
            // handling.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Only fadeIn has this listener. When it ends, the gauge is hidden and fadeOut runs.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == fadeIn){

            progressSpeed.setVisibility(View.GONE);
            progressSpeed.startAnimation(fadeOut);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    /**
     * Loads the PDF text behind a non-cancelable dialog, then hands it to the marquee on the UI
     * thread.
     */
    private final class ReadTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            FileOperation fop = new FileOperation();

            // Only paths ending in ".pdf" are read. Any other path leaves text null, which takes
            // the toast branch below.
            if (path.endsWith(".pdf")){
                text = fop.read(path);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            if (text != null){
                scrollText.setText(text);
                // Scrolling starts as soon as text is shown, so isScroll is set to match, and the
                // first tap pauses.
                scrollText.startMarquee();
                isScroll = true;
                // Takes its copy from the view, not from text, so it holds exactly what is
                // displayed.
                toSpeak = scrollText.getText().toString();
            }
            else {
                Toast.makeText(getApplicationContext(),getString(R.string.file_not_found),Toast.LENGTH_SHORT).show();
                scrollText.setText(null);
            }
        }
    }

}
