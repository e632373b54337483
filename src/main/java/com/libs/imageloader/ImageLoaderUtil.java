package com.libs.imageloader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide.
 */
public class ImageLoaderUtil {

    /** Shows loadingRes while the image loads, and keeps it if the load fails. */
    public static void displayImageWithLoadingPicture(String url, ImageView imageView, int loadingRes) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(loadingRes).error(loadingRes))
                .into(imageView);
    }
}
