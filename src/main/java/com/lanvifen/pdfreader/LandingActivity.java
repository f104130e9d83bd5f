/*
 * Scans external storage for PDF files and lets the user pick one to read. A background task walks
 * the storage tree and collects every .pdf file over 20 KB into fileList, then copies their names
 * into fileName so that the list adapter can show them. Row positions therefore index both arrays
 * in the same order. Tapping a PDF row opens a speed dialog whose Start button launches ReadWrite
 * with the file path and chosen speed. A row whose name ends in ".epub" goes to MainActivity
 * instead. Swipe-to-refresh clears fileList and runs the scan again.
 */
package com.lanvifen.pdfreader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class LandingActivity extends Activity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Names of the files in fileList, in the same order. The adapter and MyAdapter.getView both
     * read from this array, and each scan replaces it with a new one.
     */
    private String[] fileName;
    /**
     * Shared by every level of the recursive getFile walk. Only onRefresh clears it, so any other
     * rescan would add to the entries already here.
     */
    private ArrayList<File> fileList = new ArrayList<>();
    /**
     * Static, so it holds the last EPUB file chosen after this activity instance is gone.
     */
    static File selected;
    private File root;
    private ListView mFileList;
    private Toolbar toolbar;
    private TextView speed;
    private SeekBar setSpeed;
    private SwipeRefreshLayout mSwipeLayout;
    private ProgressDialog mDialog;
    private String path;
    private Animation bottomToTop,topToBottom;
    /**
     * Follows the bar on every change but is used only for the label. The value sent to ReadWrite
     * is progress.
     */
    private int mSeekBarProgress;
    /**
     * This is the speed sent to ReadWrite. It takes the bar's value when a dialog opens and changes
     * when a drag starts or ends, so an untouched seek bar sends 50, the same default ReadWrite uses.
     */
    private int progress = 50;
    private TextView noPDF;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        init();
    }

    private void init() {


        toolbar = (Toolbar) findViewById(R.id.screen_default_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_landing);
        mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        noPDF = (TextView)findViewById(R.id.empty);
        mFileList = (ListView) findViewById(R.id.mPdfList);
        // The "empty" view shows whenever the adapter has no rows, including before the first scan
        // finishes.
        mFileList.setEmptyView(findViewById(R.id.empty));

        bottomToTop = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_to_top);
        topToBottom = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                switch (item.getItemId()) {
                    case R.id.action_help:
                        Intent i = new Intent(LandingActivity.this,Help.class);
                        startActivity(i);
                        handled = true;
                        break;
                }
                return handled;
            }
        });





        // Not cancelable. LoadFilesFromPhone shows it before the scan and dismisses it afterwards,
        // so the list can't be touched while fileList is being rebuilt.
        mDialog = new ProgressDialog(this);

        mDialog.setMessage(getString(R.string.loadingFiles));
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);

        new LoadFilesFromPhone().execute();
        mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                // For an ArrayAdapter the row id equals the position, so it indexes fileList
                // directly, in step with fileName.
                path = fileList.get((int) id).getAbsolutePath();
                TextView filename = (TextView)view.findViewById(R.id.file_name);
                String pathName = filename.getText().toString();
                // Picks the branch from the name shown in the row. The test is for "pdf" with no
                // dot, while the EPUB test below needs ".epub".
                if (pathName.endsWith("pdf")){
                    final Dialog dialog = new Dialog(LandingActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.circle_popup);
                    dialog.show();
                    final Button start = (Button)dialog.findViewById(R.id.start);
                    speed = (TextView) dialog.findViewById(R.id.seek_bar_progress);
                    setSpeed = (SeekBar) dialog.findViewById(R.id.set_reading_speed);
                    // Seeds progress from the bar's starting value, so Start sends that value even
                    // if the user never drags.
                    progress = setSpeed.getProgress();

                    setSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                            // Only updates the label. progress changes in the two touch callbacks,
                            // so the value sent is where the drag stopped.
                            mSeekBarProgress = progressValue;
                            showReadingSpeed(mSeekBarProgress, speed);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            progress = seekBar.getProgress();
                            showReadingSpeed(progress, speed);
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            progress = seekBar.getProgress();
                            showReadingSpeed(progress, speed);
                        }
                    });
                    start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses the dialog before leaving. ReadWrite reads the "path" and
                            // "progress" extras, falling back to 50 if "progress" is absent.
                            dialog.dismiss();
                            Intent i = new Intent(LandingActivity.this,ReadWrite.class);
                            i.putExtra("path",path);
                            i.putExtra("progress",progress);
                            startActivity(i);

                        }
                    });


                }else if (pathName.endsWith(".epub")){
                    Intent intent = new Intent(LandingActivity.this,MainActivity.class);
                    // Kept in the static field as well as being passed as the "bpath" extra.
                    selected = fileList.get(position);
                    intent.putExtra("bpath", selected.getAbsolutePath());
                    startActivity(intent);
                }


            }
        });





    }



    /**
     * Walks the directory tree depth-first and appends matching files to the shared fileList.
     * Recursive calls ignore their return value, because they all fill the same list. The suffix
     * test is case-sensitive, so "A.PDF" is skipped. A null from listFiles, as for an unreadable
     * directory, just ends that branch.
     */
    private ArrayList<File> getFile(File dir){
        String pdfPattern = ".pdf";

        File listFile[] = dir.listFiles();
        if (listFile !=null && listFile.length>0){
            for (int i=0;i<listFile.length;i++){
                if (listFile[i].isDirectory()){
                    getFile(listFile[i]);
                }else{
                    if (listFile[i].getName().endsWith(pdfPattern)){
                        // Files of 20 KB or less are skipped
                        if (listFile[i].length() <= 20*1024){
                            Log.d("Length",String.valueOf(listFile[i].length()));
                        }else {

                            fileList.add(listFile[i]);
                        }
                    }
                }

            }
        }
        return fileList;
    }

    /**
     * Labels the speed by range. The ranges overlap at their ends, so the first match wins: 150
     * gives "Average", 151 and 500 give "Good", 501 gives "Excellent". A negative value leaves the
     * text unchanged.
     */
    private void showReadingSpeed(int progress, TextView mText) {

        if (progress >= 0 && progress <= 150){
            mText.setText(progress + getString(R.string.word) + " Average");

        }else if (progress >=150 && progress <= 500){
            mText.setText(progress + getString(R.string.word) + " Good");
        }else if (progress >=500){
            mText.setText(progress +getString(R.string.word) +" Excellent");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    @Override
    public void onRefresh() {
        // Waits 3 seconds on the main thread, then rescans. The swipe spinner is stopped at once,
        // and the task's own dialog covers the scan.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Needed because getFile only appends. Without this, every refresh would list each
                // file again.
                fileList.clear();
                new LoadFilesFromPhone().execute();
                mSwipeLayout.setRefreshing(false);
            }
        }, 3000);
    }

    /**
     * Runs the storage scan off the UI thread. fileList and fileName are only rebuilt here, and
     * the adapter is replaced in onPostExecute once both are complete.
     */
    private final class LoadFilesFromPhone extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Always scans from the top of external storage, not from any folder chosen earlier.
            root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            getFile(root);
            // Sized after the scan, so the adapter's row count equals fileList.size().
            fileName = new String[fileList.size()];

            for (int i=0;i<fileList.size();i++){
                fileName[i] = fileList.get(i).getName();

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mDialog.dismiss();
         if (mFileList != null){
             // A new adapter on each run replaces the old rows with the fresh scan.
             MyAdapter myAdapter = new MyAdapter(LandingActivity.this,R.layout.item_layout,fileName);
             mFileList.setAdapter(myAdapter);
         }   else
         {
             Toast.makeText(getApplicationContext(),getString(R.string.no_file_found),Toast.LENGTH_SHORT).show();
         }

        }
    }
    /**
     * Row adapter whose text comes from the fileName field, the same array passed to super, so
     * getCount and the rows agree.
     */
    class MyAdapter extends ArrayAdapter<String>{

        public MyAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call rather than reusing convertView. Only the file_name
            // text is filled in, so the icon keeps its layout default.
            View row = getLayoutInflater().inflate(R.layout.item_layout,null);
            TextView name = (TextView) row.findViewById(R.id.file_name);
            name.setText(fileName[position]);

            ImageView image = (ImageView) row.findViewById(R.id.row);
            return  row;
        }
    }



}
