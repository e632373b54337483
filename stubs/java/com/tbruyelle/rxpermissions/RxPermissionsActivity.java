// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions, RxJava 1 line), which no registry serves: the invisible activity that shows the system permission dialog.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Started by RxPermissions with the permissions to ask for; hands the answer back and finishes.
 * Declare it in the manifest with a translucent, title-less theme.
 */
public class RxPermissionsActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_REQUEST_ID = "request_id";

    private String[] mPermissions;
    private int mRequestId;
    private boolean mAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        mRequestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
        if (mPermissions == null || mPermissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            answer(new int[0]);
            return;
        }
        // After a configuration change the system still delivers the pending answer here.
        if (savedInstanceState == null) {
            requestPermissions(mPermissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        answer(grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed without an answer: RxPermissions falls back to the current grant state.
        if (isFinishing() && !mAnswered) {
            answer(new int[0]);
        }
    }

    private void answer(int[] grantResults) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        RxPermissions.onResult(mRequestId, mPermissions == null ? new String[0] : mPermissions, grantResults);
        finish();
    }
}
