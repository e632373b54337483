/*
 * Hides the soft keyboard for an activity using its decor view's window token. Nothing happens
 * when the decor view has not been created yet.
 */
package com.zalnenia.winner.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class IMEUtils {
	/**隐藏键盘*/
	public static void hideInput(Activity activity) {
    	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);    
    	View v = activity.getWindow().peekDecorView();
    	if (v != null)
    	  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
