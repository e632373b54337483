/*
 * Stores values in files named by the MD5 hex of their key, under one directory in the app cache.
 * Each directory path has one shared ACache instance, and every public method locks on it. fileFor
 * turns a key into a file and recreates the directory first, so reads and writes never depend on
 * it still existing. A key holds whichever kind was written last, and reading it with the other
 * getter fails to parse and yields null.
 */
package com.libs.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A small file cache in the app's cache directory: one file per key, holding either a serialized
 * object or the text of a JSONArray. Values have no expiry; a value that cannot be read back
 * (missing, corrupt or of another kind) is returned as null.
 */
public class ACache {

    private static final String DIR_NAME = "ACache";
    /**
     * Keyed by absolute directory path, so callers with different Context objects share one
     * instance and therefore one lock per directory.
     */
    private static final Map<String, ACache> sInstances = new HashMap<>();

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    /**
     * Static synchronized so two threads cannot both miss the map and create separate instances
     * for the same directory.
     */
    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        String path = dir.getAbsolutePath();
        ACache cache = sInstances.get(path);
        if (cache == null) {
            cache = new ACache(dir);
            sInstances.put(path, cache);
        }
        return cache;
    }

    /**
     * Stores value under key; a null value removes the key.
     */
    public synchronized void put(String key, Serializable value) {
        File file = fileFor(key);
        if (value == null) {
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            // The stream is already closed here, so a half-written file can be deleted and a later
            // read returns null rather than a truncated object.
            file.delete();
        }
    }

    public synchronized Object getAsObject(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void put(String key, JSONArray value) {
        File file = fileFor(key);
        if (value == null) {
            file.delete();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    public synchronized JSONArray getAsJSONArray(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length at open time.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends; off then limits decoding to bytes actually read.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new JSONArray(new String(data, 0, off, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private File fileFor(String key) {
        // Recreated on each access, since the system may clear the cache directory at any time.
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        return new File(mDir, md5(key));
    }

    private static String md5(String key) {
        try {
            // String.valueOf maps a null key to "null", so both share one file.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking and %02x keep two digits per byte, e.g. -1 gives "ff", for 32 characters
                // in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback name is the decimal hash code and can be negative, e.g. "-123".
            return String.valueOf(String.valueOf(key).hashCode());
        }
    }
}
