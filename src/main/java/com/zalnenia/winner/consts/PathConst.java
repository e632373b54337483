/*
 * Resolves the app's storage folders once at class load, rooted at external storage when mounted
 * and otherwise at the system root directory.
 */
package com.zalnenia.winner.consts;

import android.os.Environment;

public class PathConst {
	public static String PATH_SDCARD;

	static {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PATH_SDCARD = Environment.getExternalStorageDirectory().getPath();
		} else {
			PATH_SDCARD = Environment.getRootDirectory().getAbsolutePath();
		}
	}

	/**
	 * Declared after the static block, so PATH_SDCARD is already set here.
	 */
	public static final String PATH_APP = PATH_SDCARD + "/ergowinner";

	public static final String PATH_IMG_CACHE = PATH_APP + "/img_cache";

	public static final String PATH_PDF = PATH_APP + "/PDF/";

	public static final String PATH_LOG = PATH_APP + "/log/log.txt";
}
