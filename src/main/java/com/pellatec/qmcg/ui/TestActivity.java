/*
 * Bare activity that only inflates layout_test and has no behaviour of its own.
 */
package com.pellatec.qmcg.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pellatec.qmcg.R;

public class TestActivity extends SherlockFragmentActivity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_test);
    }
}
