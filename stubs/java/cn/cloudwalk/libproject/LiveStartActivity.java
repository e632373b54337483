// Stand-in for the CloudWalk face-liveness SDK (cn.cloudwalk.libproject), which no registry serves:
// the face-check screen. The check itself (camera and licensed model) cannot be had, so the screen
// reports a check that captured no face through the Bulider's callbacks and closes.
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.os.Bundle;

public class LiveStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bulider.reportUnavailable(this);
        }
        finish();
    }
}
