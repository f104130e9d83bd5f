/*
 * Base activity that wraps its base context with CalligraphyContextWrapper, so views inflated in
 * subclasses get Calligraphy's font handling.
 */
package com.lanvifen.pdfreader;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReaderBaseActivity extends ActionBarActivity{

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
