/*
 * A compound row that inflates a layout with an explanation text, an icon, a small dot and a
 * bottom divider, and applies XML attributes to them in the constructor. The divider's layout
 * params are kept in a field and shared by the margin setters. Each setter edits that same object
 * and re-applies it. Icons come either from a resource id or, through Glide, from a URL.
 */
package com.libs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.libs.utils.R;

public class ZIconExplainView extends RelativeLayout {
	private Context context;
	private TextView tvExplain;
    private ImageView ivIcon;
    private View bottomLine;
    private RelativeLayout.LayoutParams bottomLineParams;
	private View viewPoint;
	private boolean isShowPoint;

	public ZIconExplainView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context=context;
	}
    public ZIconExplainView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
		this.context=context;
        LayoutInflater.from(context).inflate(R.layout.view_iconexplain, this);
        tvExplain=(TextView) findViewById(R.id.tv_explain);
        ivIcon=(ImageView) findViewById(R.id.iv_icon);
        bottomLine=findViewById(R.id.view_bottomline);
		viewPoint=findViewById(R.id.view_point);
        /*读取属性*/
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ZIconExplainView, defStyle, 0);
		isShowPoint=a.getBoolean(R.styleable.ZIconExplainView_show_point, false);
		// If the text color attribute is unset, the fixed fallback color is used.
		int textColor = a.getColor(R.styleable.ZIconExplainView_text_color, Color.parseColor("#666666"));
		String explain=a.getString(R.styleable.ZIconExplainView_explain_text);
        int icon=a.getResourceId(R.styleable.ZIconExplainView_explain_icon, 0);
		boolean isBottomLine=a.getBoolean(R.styleable.ZIconExplainView_is_bottomline, true);
		String bottomLineAlign=a.getString(R.styleable.ZIconExplainView_bottom_line_align);
		float bottomLineMarginLeft=a.getDimension(R.styleable.ZIconExplainView_bottom_line_margin_left, 0);
		float bottomLineMarginRight=a.getDimension(R.styleable.ZIconExplainView_bottom_line_margin_right, 0);
		// A dimension read as 0 means the attribute is unset; the branches below then keep the
		// layout's own text and icon sizes.
		float textSize=a.getDimension(R.styleable.ZIconExplainView_text_size, 0);
		float iconWidth=a.getDimension(R.styleable.ZIconExplainView_icon_width, 0);
		float iconHeight=a.getDimension(R.styleable.ZIconExplainView_icon_height, 0);
        a.recycle(); //不要忘记此语句

		showPoint(isShowPoint);
		tvExplain.setText(explain);
		tvExplain.setTextColor(textColor);
		if(textSize!=0) {
			// The size is set on the paint in pixels, because getDimension has already converted
			// it; for example, 14sp on a 3x screen arrives as 42px and is applied as 42px.
			tvExplain.getPaint().setTextSize(textSize);
		}
        if(icon!=0){
            ivIcon.setImageResource(icon);
        }
		// Both the width and the height must be nonzero; if only one is given, the icon's layout
		// size stays as it is.
		if(iconWidth!=0&&iconHeight!=0){
			LayoutParams params = (LayoutParams) ivIcon.getLayoutParams();
			params.width= (int) iconWidth;
			params.height= (int) iconHeight;
			ivIcon.setLayoutParams(params);
		}
        //*底部线*//*
        bottomLineParams= (LayoutParams) bottomLine.getLayoutParams();
        // Only the string "1" aligns the line to the parent's left edge; any other value,
        // including an absent attribute, aligns it right.
        bottomLineParams.addRule(TextUtils.equals("1",bottomLineAlign)?ALIGN_PARENT_LEFT:ALIGN_PARENT_RIGHT);
        // The float margins are truncated by the int cast, so 10.6px becomes 10.
        bottomLineParams.leftMargin= (int) bottomLineMarginLeft;
        bottomLineParams.rightMargin= (int) bottomLineMarginRight;
        bottomLine.setLayoutParams(bottomLineParams);
        bottomLine.setVisibility(isBottomLine?VISIBLE:GONE);
    }

	public void showPoint(boolean show){
		this.isShowPoint=show;
		viewPoint.setVisibility(isShowPoint?VISIBLE:GONE);
	}

    public void setIcon(int resId){
        ivIcon.setImageResource(resId);
    }

	public void setIconUrl(String url){
		// Loads with no animation and no transformation, using the context saved by the
		// constructor.
		Glide.with(context)
				.load(url)
				.apply(new RequestOptions().dontAnimate().dontTransform())
				.into(ivIcon);
	}

	public void setExplain(String explain){
		tvExplain.setText(explain);
	}

    /**
     * The params are kept, so a later margin setter changes these.
     */
    public void setBottomLineParams(final LayoutParams bottomLineParams){
        this.bottomLineParams = bottomLineParams;
        bottomLine.setLayoutParams(bottomLineParams);
    }

	/**
	 * Takes any View visibility constant and returns this for chaining, unlike the boolean
	 * overload, which only toggles between VISIBLE and GONE.
	 */
	public ZIconExplainView setBottomLineVisible(final int visibleState){
	    bottomLine.setVisibility(visibleState);
	    return this;
	}

	/**
	 * Changes the stored params, which may be the ones passed to setBottomLineParams, and sets
	 * them again so the divider is laid out anew.
	 */
	public ZIconExplainView setBottomLineLeftMargin(float bottomLineLeft){
	    bottomLineParams.leftMargin= (int) bottomLineLeft;
        bottomLine.setLayoutParams(bottomLineParams);
	    return this;
	}

	public ZIconExplainView setBottomLineRightMargin(float bottomLineRight){
	    bottomLineParams.rightMargin= (int) bottomLineRight;
        bottomLine.setLayoutParams(bottomLineParams);
	    return this;
	}

	public void setBottomLineVisible(boolean isVisible){
		bottomLine.setVisibility(isVisible?VISIBLE:GONE);
	}
}
