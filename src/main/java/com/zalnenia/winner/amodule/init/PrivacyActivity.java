/*
 * Consent screen shown before login. A sentence is built in which two bracketed titles are
 * tappable. Each title opens MainWebActivity on its own clause URL and records that it was read.
 * The agree button works only after both titles were opened. It then stores 'isAutoLogin' as true,
 * which InitActivity checks on later launches, opens LoginActivity and closes. Disagree just
 * closes, so the next launch comes back here.
 */
package com.zalnenia.winner.amodule.init;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.MyClickText;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.libs.utils.ActyUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class PrivacyActivity extends AppCompatActivity {

    private TextView tv_note;
    private Button btn_agree, btn_disagree;
    /**
     * Both flags start false and are set only by tapping the matching title. They live only in
     * this instance, so they are not written to storage.
     */
    private boolean isReadUser = false, isReadPrivate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        btn_agree = (Button) findViewById(R.id.privacy_agree);
        btn_disagree = (Button) findViewById(R.id.privacy_disagree);
        tv_note = (TextView) findViewById(R.id.privacy_note);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("请您务必仔细阅读《用户协议》 《隐私策略》，并确保您已经全部了解关于您个人信息的收集使用规则。");
        MyClickText clickText1 = new MyClickText(this);
        clickText1.setOnClick((view) -> {
            isReadUser = true;
            ActyUtil.startActivity(this, MainWebActivity.class, "url", HttpUrl.URL_GO_CLAUSE);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Indexes 8 to 14 (end exclusive) cover the first bracketed title, characters 8 through 13
        // including both brackets. The space at index 14 separates it from the second title.
        spannableStringBuilder.setSpan(clickText1, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        MyClickText clickText2 = new MyClickText(this);
        clickText2.setOnClick((view) -> {
            isReadPrivate = true;
            ActyUtil.startActivity(this, MainWebActivity.class, "url", HttpUrl.URL_GO_PRIVATE_CLAUSE);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Indexes 15 to 21 cover the second bracketed title, characters 15 through 20.
        spannableStringBuilder.setSpan(clickText2, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_note.setText(spannableStringBuilder);
        // LinkMovementMethod is what delivers taps on clickable spans in a TextView. Without it,
        // the two titles would not react.
        tv_note.setMovementMethod(LinkMovementMethod.getInstance());        //设置点击后的颜色为透明，否则会一直出现高亮
        tv_note.setHighlightColor(Color.TRANSPARENT);


        btn_agree.setOnClickListener((view) -> {
            // The checks run in order, so a user who opened neither title is first asked to read
            // the user agreement.
            if (!isReadUser) {
                ToastUtil.toastLongCenter("请点击阅读用户协议!");
            } else if (!isReadPrivate) {
                ToastUtil.toastLongCenter("请点击阅读隐私策略!");
            } else {
                // Persisting this flag is what lets InitActivity skip this screen on later
                // launches.
                SPUtil.getInstence().setBoolean("isAutoLogin", true);
                ActyUtil.startActivity(this, LoginActivity.class);
                finish();
            }
            // Tracking runs on every press, including presses that are refused with a toast.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        btn_disagree.setOnClickListener((view) -> {
            // Nothing is stored here, so 'isAutoLogin' stays false and InitActivity routes back to
            // this screen next time.
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

}
