/*
 * Launches InitActivity from the package's launch intent, as the launcher does, and follows where
 * it sends the user depending on what SPUtil holds. It then drives PrivacyActivity: its agree
 * button stays refused until both clickable clauses have been opened, and its disagree button only
 * finishes the screen. Preferences persist across launches within one test, which is why later
 * launches take a different path than the first.
 */
package com.zalnenia.winner.amodule.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1 (splash and first-run guide) and J2 (privacy consent), started as the launcher starts the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /**
     * Also asserts that the manifest's launch intent targets InitActivity.
     */
    private static InitActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalnenia.winner");
        assertEquals(InitActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(InitActivity.class, launcher).setup().get();
    }

    private static String next(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only starts made
        // since the previous call; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTheGuideThenPrivacyAndLaterRunsSkipIt() {
        InitActivity first = launch();
        assertFalse(first.isFinishing());
        // The guide pager is the first child of contentFrameLayout. Reaching page 1 starts
        // nothing, while reaching page 2 starts PrivacyActivity and finishes the guide.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) first.findViewById(R.id.contentFrameLayout)).getChildAt(0);
        pager.setCurrentItem(1);
        assertNull(next(first));
        pager.setCurrentItem(2);
        assertEquals(PrivacyActivity.class.getName(), next(first));
        assertTrue(first.isFinishing());

        // Nothing is changed between launches, so the state stored by the first run is what makes
        // this launch finish at once and skip the guide.
        InitActivity second = launch();
        assertTrue(second.isFinishing());
        assertEquals(PrivacyActivity.class.getName(), next(second));

        // Once isAutoLogin is true, a launch goes straight to LoginActivity.
        SPUtil.getInstence().setBoolean("isAutoLogin", true);
        assertEquals(LoginActivity.class.getName(), next(launch()));
    }

    @Test
    public void agreeTakesEffectOnlyAfterBothClausesWereOpened() throws Exception {
        // Pointing HttpUrl at the backend lets fetch load the clause pages that the clauses open.
        HttpUrl.getInstance().loadURL(backend.head());
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView note = privacy.findViewById(R.id.privacy_note);
        ClickableSpan[] clauses = ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class);
        // Span 0 opens the page titled with the first clause and span 1 opens the second; the
        // titles are checked below.
        assertEquals(2, clauses.length);

        // Before either clause is opened, agree only shows a toast and starts nothing.
        privacy.findViewById(R.id.privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请点击阅读用户协议!", ShadowToast.getTextOfLatestToast());
        assertNull(next(privacy));

        clauses[0].onClick(note);
        Intent clause = shadowOf(privacy).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), clause.getComponent().getClassName());
        assertEquals(HttpUrl.URL_GO_CLAUSE, clause.getStringExtra("url"));
        assertTrue(fetch(clause.getStringExtra("url")).contains("<title>用户协议</title>"));
        // Opening only the first clause is not enough: agree shows the other clause's toast and
        // isAutoLogin stays false.
        privacy.findViewById(R.id.privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请点击阅读隐私策略!", ShadowToast.getTextOfLatestToast());
        assertFalse(SPUtil.getInstence().getBoolean("isAutoLogin", false));

        clauses[1].onClick(note);
        clause = shadowOf(privacy).getNextStartedActivity();
        assertEquals(HttpUrl.URL_GO_PRIVATE_CLAUSE, clause.getStringExtra("url"));
        assertTrue(fetch(clause.getStringExtra("url")).contains("<title>隐私策略</title>"));
        // With both clauses opened, agree starts LoginActivity, stores isAutoLogin, and finishes
        // the screen.
        privacy.findViewById(R.id.privacy_agree).performClick();
        assertEquals(LoginActivity.class.getName(), next(privacy));
        assertTrue(SPUtil.getInstence().getBoolean("isAutoLogin", false));
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void disagreeOnlyFinishes() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Disagree finishes the screen without starting anything and leaves isAutoLogin unset.
        privacy.findViewById(R.id.privacy_disagree).performClick();
        assertTrue(privacy.isFinishing());
        assertNull(next(privacy));
        assertFalse(SPUtil.getInstence().getBoolean("isAutoLogin", false));
    }
}
