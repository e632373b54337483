// Stand-in for the ImageSelector library (com.yuyh.library.imgsel), which no registry serves: the app-supplied image loader.
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
