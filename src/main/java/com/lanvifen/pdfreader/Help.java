package com.lanvifen.pdfreader;

import android.os.Bundle;

/**
 * Shows how to use the app.
 */
public class Help extends ReaderBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
