/*
 * A key/value row with a key text, a horizontal container for value label views, an arrow text and
 * a bottom divider. The constructor reads the key text and two visibility flags from attributes.
 * After that, callers fill the value container through addLabelToLayout or directly through
 * getValueLayout, and empty it with clearLabel.
 */
package com.libs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.utils.DisplayUtil;
import com.libs.utils.R;

public class ZKeyValueLayoutView extends RelativeLayout {
    private Context context;
    private TextView tvKey;
    private LinearLayout llValue;
    private TextView tvArrow;

    public ZKeyValueLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZKeyValueLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_keyvaluelayout, this);
        tvKey = (TextView) findViewById(R.id.tv_key);
        llValue = (LinearLayout) findViewById(R.id.ll_value);
        tvArrow = (TextView) findViewById(R.id.tv_arrow);
        final View bottomLine = findViewById(R.id.view_bottomline);
        /*读取属性*/
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ZKeyValueViewLayout, defStyleAttr, 0);
        String key = a.getString(R.styleable.ZKeyValueView_key_text);
        boolean isArrow = a.getBoolean(R.styleable.ZKeyValueView_is_arrow, true);
        boolean isBottomLine = a.getBoolean(R.styleable.ZKeyValueView_is_bottomline, true);
        a.recycle(); //不要忘记此语句
        tvKey.setText(key);
        bottomLine.setVisibility(isBottomLine ? VISIBLE : GONE);
        // A hidden arrow is INVISIBLE rather than GONE, so it still takes up its space and the
        // row's alignment is the same with or without it.
        tvArrow.setVisibility(isArrow ? VISIBLE : INVISIBLE);
    }

    public void setKeyText(String text) {
        tvKey.setText(text);
    }

    public String getKeyText() {
        // Returns the current text as a plain String, so any styling spans are dropped.
        return tvKey.getText().toString();
    }

    public TextView getTvKey() {
        return tvKey;
    }

    public LinearLayout getValueLayout() {
        return llValue;
    }

    public void addLabelToLayout(View v) {
        // Every label gets a 5dp left margin, converted to pixels for the label's own context; for
        // example, at density 2 this is 10px, and the first label gets it too.
        int padding = DisplayUtil.dip2px(v.getContext(), 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        // Labels are added in call order; as with any addView, a view that already has a parent
        // cannot be added here.
        llValue.addView(v, params);
    }

    public void clearLabel() {
        llValue.removeAllViews();
    }
}
