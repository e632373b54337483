/*
 * Inflates the same explanation-row layout and reads the same styleable as the icon-explain view,
 * but handles only the text, the icon resource and the bottom divider. The divider params are a
 * local variable here, so its alignment and margins can be set only through XML attributes at
 * construction.
 */
package com.libs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.utils.R;

public class ZIconExplainView_bak extends RelativeLayout {
	private Context context;
	private TextView tvExplain;
    private ImageView ivIcon;
	
	public ZIconExplainView_bak(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
    public ZIconExplainView_bak(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // Inflating with this as the root attaches the layout's views directly, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_iconexplain, this);
        tvExplain=(TextView) findViewById(R.id.tv_explain);
        ivIcon=(ImageView) findViewById(R.id.iv_icon);
        final View bottomLine=findViewById(R.id.view_bottomline);
        /*读取属性*/
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ZIconExplainView, defStyle, 0);
		String explain=a.getString(R.styleable.ZIconExplainView_explain_text);
        int icon=a.getResourceId(R.styleable.ZIconExplainView_explain_icon, 0);
		boolean isBottomLine=a.getBoolean(R.styleable.ZIconExplainView_is_bottomline, true);
		String bottomLineAlign=a.getString(R.styleable.ZIconExplainView_bottom_line_align);
		float bottomLineMarginLeft=a.getDimension(R.styleable.ZIconExplainView_bottom_line_margin_left, 0);
		float bottomLineMarginRight=a.getDimension(R.styleable.ZIconExplainView_bottom_line_margin_right, 0);
        // All values have already been copied into locals, so the array can be recycled before
        // they are applied.
        a.recycle(); //不要忘记此语句

        /*设置图标*/
        tvExplain.setText(explain);
        // A resource id of 0 means no icon attribute was given, and the layout's own drawable
        // stays in place.
        if(icon!=0){
            ivIcon.setImageResource(icon);
        }
        /*底部线*/
        LayoutParams params = (LayoutParams) bottomLine.getLayoutParams();
        // Only "1" gives left alignment; null or any other string gives right alignment.
        params.addRule(TextUtils.equals("1",bottomLineAlign)?ALIGN_PARENT_LEFT:ALIGN_PARENT_RIGHT);
        params.leftMargin= (int) bottomLineMarginLeft;
        params.rightMargin= (int) bottomLineMarginRight;
        bottomLine.setLayoutParams(params);
        bottomLine.setVisibility(isBottomLine?VISIBLE:GONE);
    }
    public void setIcon(int resId){
        ivIcon.setImageResource(resId);
    }
	public void setExplain(String explain){
		tvExplain.setText(explain);
	}
}
