package com.belnelia.takephoto.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes one photo with the system camera and saves it as the file named by the extras "path"
 * (folder) and "name" (file name). The saved file's path comes back in the result extra "path";
 * a cancelled or failed capture returns RESULT_CANCELED.
 * The camera writes into a MediaStore entry, which needs no FileProvider; the picture is then
 * copied to the requested file and the entry removed.
 */
public class CameraActivity extends Activity {

    private static final String TAG = "CameraActivity";
    private static final int REQUEST_CAPTURE = 1;
    private static final String STATE_TARGET = "target";
    private static final String STATE_OUTPUT = "output";

    private File mTarget;
    private Uri mOutputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera was in front: the capture is already under way.
            mTarget = new File(savedInstanceState.getString(STATE_TARGET));
            mOutputUri = savedInstanceState.getParcelable(STATE_OUTPUT);
            return;
        }
        String dir = getIntent().getStringExtra("path");
        String name = getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(dir))
            dir = getPictureDir().getAbsolutePath();
        if (TextUtils.isEmpty(name))
            name = System.currentTimeMillis() + ".jpg";
        mTarget = new File(dir, name);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            mOutputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            Log.e(TAG, "no MediaStore entry, falling back to the thumbnail", e);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (mOutputUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no camera app", e);
            deleteOutput();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TARGET, mTarget.getAbsolutePath());
        outState.putParcelable(STATE_OUTPUT, mOutputUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE)
            return;
        String saved = null;
        if (resultCode == RESULT_OK) {
            saved = save(data, mTarget);
            if (saved == null)
                // The requested folder may not be writable (shared storage on newer Android).
                saved = save(data, new File(getPictureDir(), mTarget.getName()));
        }
        deleteOutput();
        if (saved != null) {
            Intent result = new Intent();
            result.putExtra("path", saved);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Writes the captured picture to target. Returns its path, or null when nothing was written.
     */
    private String save(Intent data, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            if (mOutputUri != null) {
                try (InputStream in = getContentResolver().openInputStream(mOutputUri)) {
                    if (in == null)
                        return null;
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        total += read;
                    }
                    if (total == 0)
                        return null;
                }
            } else {
                // Without EXTRA_OUTPUT the camera returns only a small bitmap in "data".
                Object thumb = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
                if (!(thumb instanceof Bitmap))
                    return null;
                ((Bitmap) thumb).compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot save photo to " + target, e);
            target.delete();
            return null;
        }
    }

    private void deleteOutput() {
        if (mOutputUri == null)
            return;
        try {
            getContentResolver().delete(mOutputUri, null, null);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot remove " + mOutputUri, e);
        }
        mOutputUri = null;
    }

    private File getPictureDir() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir != null ? dir : getFilesDir();
    }
}
