package com.libs.utils.base64;

import android.util.Base64;

/**
 * Standard Base64 (with padding, no line breaks).
 */
public class BASE64Encoder {

    public String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
