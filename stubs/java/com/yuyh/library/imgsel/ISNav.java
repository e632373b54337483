// Stand-in for the ImageSelector library (com.yuyh.library.imgsel), which no registry serves: entry point of the image picker.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

/**
 * toListActivity starts ISListActivity for a result; it hands the system picker's choice back
 * as the extra "result", an ArrayList<String> of local file paths.
 */
public class ISNav {

    private static final ISNav INSTANCE = new ISNav();
    private ImageLoader mImageLoader;

    public static ISNav getInstance() {
        return INSTANCE;
    }

    /** Keeps the loader the app uses for thumbnails; the system picker draws its own. */
    public void init(ImageLoader loader) {
        mImageLoader = loader;
    }

    /** source is an Activity or an androidx Fragment; the result goes to its onActivityResult. */
    public void toListActivity(Object source, ISListConfig config, int requestCode) {
        Context context = source instanceof Activity ? (Activity) source
                : source instanceof Fragment ? ((Fragment) source).getActivity() : null;
        if (context == null) {
            throw new IllegalArgumentException("source must be an Activity or an attached Fragment");
        }
        Intent intent = new Intent(context, ISListActivity.class)
                .putExtra(ISListActivity.EXTRA_MULTI, config.multiSelect)
                .putExtra(ISListActivity.EXTRA_MAX, config.multiSelect ? config.maxNum : 1);
        if (source instanceof Activity) {
            ((Activity) source).startActivityForResult(intent, requestCode);
        } else {
            ((Fragment) source).startActivityForResult(intent, requestCode);
        }
    }
}
