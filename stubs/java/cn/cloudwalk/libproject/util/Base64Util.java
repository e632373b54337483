// Stand-in for the CloudWalk face-liveness SDK (cn.cloudwalk.libproject), which no registry serves:
// Base64 text of image bytes (line-wrapped; callers strip the newlines).
package cn.cloudwalk.libproject.util;

import android.util.Base64;

public class Base64Util {

    /** Empty for null (no image was captured). */
    public static String encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.DEFAULT);
    }
}
