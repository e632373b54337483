/*
 * Bare activity that only inflates the activity_test layout and keeps no logic or state of its
 * own.
 */
package com.zalnenia.winner.amodule.demo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zalnenia.winner.R;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
