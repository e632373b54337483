/*
 * Clickable text span drawn in colour #E51837 without an underline. A click runs the listener
 * given through setOnClick, which must be set first, and then reports the clicked view to Sensors
 * Data auto-tracking.
 */
package com.zalnenia.winner.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class MyClickText extends ClickableSpan {
    private Context context;

    private View.OnClickListener clickListener;

    public MyClickText(Context context) {
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#E51837"));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        clickListener.onClick(widget);

        // Tracking runs after the listener, so it is recorded only if the listener returns
        // normally.
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }

    public void setOnClick(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
