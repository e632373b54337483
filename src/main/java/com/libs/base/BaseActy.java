package com.libs.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;
import com.libs.utils.ActyUtil;

/**
 * Base screen: registers itself in ActyUtil's activity stack while alive, and releases the
 * immersion (status) bar a subclass set up.
 */
public class BaseActy extends AppCompatActivity {

    protected ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActyUtil.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
            mImmersionBar = null;
        }
        ActyUtil.removeActivity(this);
    }

    /**
     * Starts the app again from its launcher activity in a fresh task and closes this screen. Used
     * when the process was killed and this screen was restored without the login state.
     */
    protected void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }
}
