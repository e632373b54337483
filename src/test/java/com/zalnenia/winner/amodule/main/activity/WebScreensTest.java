/*
 * Drives the speech-script web screens, the PDF viewer, the URL tester and the WeChat entry screen
 * under Robolectric, with HttpUrl pointed at the test backend before each test. Screens are built
 * through start with their address in the "url" extra. Assertions then read back what the shadows
 * recorded: the ZWebView's last loaded URL or evaluated JavaScript, the latest toast, and the next
 * activity started. Some tests rebuild a screen with recreate to check that its address survives
 * the rebuild. The PDF and tester cases poll with waitUntil from AppTestSupport until the views
 * settle after their downloads.
 */
package com.zalnenia.winner.amodule.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelia.takephoto.activity.MainActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.libs.views.ZWebView;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.demo.activity.TestActivity;
import com.zalnenia.winner.amodule.init.InitActivity;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.uat.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J23, J24 and J25: the speech-script web screens, the PDF viewer and the small screens. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends AppTestSupport {

    @Before
    public void pointAtTheStandIn() {
        // Runs before each test so that the addresses the screens load, and the HttpUrl values
        // compared below, are built on the test backend's head.
        HttpUrl.getInstance().loadURL(backend.head());
    }

    @Test
    public void speechScreensSwitchTabsAndOpenTheAddAndDetailPages() {
        String list = HttpUrl.SPEECHCRAFT_LIST + "?agentCode=1001";
        // The same steps run for all three activity classes, so each must host R.id.webview,
        // rb_me, tv_post and webview_error and react to them alike.
        for (Class<? extends Activity> type : List.of(SpeechcraftActivity.class, X5WebActivity.class, X5TBSWebActivity.class)) {
            Activity screen = start(type, list);
            ZWebView page = screen.findViewById(R.id.webview);
            assertEquals(list, shadowOf(page).getLastLoadedUrl());

            ((RadioButton) screen.findViewById(R.id.rb_me)).setChecked(true);
            // Checking the "me" tab sends a changeTab call to the page through the bridge. The
            // JavaScript carries the handler name, the tab index "1" as data, and a callback id of
            // the form native_cb_ followed by digits.
            String sent = shadowOf(page).getLastEvaluatedJavascript();
            assertTrue(sent, sent.contains("\"handlerName\":\"changeTab\"") && sent.contains("\"data\":\"1\""));
            Matcher callback = Pattern.compile("native_cb_\\d+").matcher(sent);
            assertTrue(callback.find());
            // Replying to that callback id as the page would completes the round trip, and the
            // screen then shows a toast naming the chosen tab.
            page.handleResponseFromPage(callback.group(), "");
            assertEquals("与我相关", ShadowToast.getTextOfLatestToast());

            screen.findViewById(R.id.tv_post).performClick();
            // nextStarted comes from AppTestSupport; the add page opens in a new activity with its
            // address in the "url" extra.
            assertEquals(HttpUrl.SPEECH_ADD, nextStarted(screen).getStringExtra("url"));
            // A toDetail message from the page with data "12" opens the detail address with the id
            // appended after a slash, giving SPEECH_DETAIL + "/12".
            page.handleMessageFromPage("toDetail", "12", null);
            assertEquals(HttpUrl.SPEECH_DETAIL + "/12", nextStarted(screen).getStringExtra("url"));

            // A page whose title is its own address is an error page; a proper title clears it.
            shadowOf(page).getWebViewClient().onPageFinished(page, list);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.webview_error).getVisibility());
            shadowOf(page).getWebChromeClient().onReceivedTitle(page, "话术库");
            assertEquals(View.GONE, screen.findViewById(R.id.webview_error).getVisibility());
        }
    }

    @Test
    public void aRecreatedSpeechScreenReloadsItsPage() {
        String list = HttpUrl.SPEECHCRAFT_LIST + "?agentCode=1001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), X5WebActivity.class).putExtra("url", list);
        // setup then recreate destroys the activity and rebuilds it from the same intent. The
        // rebuilt web view must load the list address again.
        ActivityController<X5WebActivity> screen = Robolectric.buildActivity(X5WebActivity.class, intent).setup().recreate();
        assertEquals(list, shadowOf((ZWebView) screen.get().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void thePdfViewerDownloadsAndShowsTheDocument() {
        // The backend serves this path; the title and page count asserted below come from the file
        // as served.
        PdfViewerActivity viewer = (PdfViewerActivity) start(PdfViewerActivity.class, HttpUrl.URLHEAD_HTTP + "files/clause-2024.pdf");
        // The progress view hides once the document has been downloaded and opened, so its
        // visibility is the signal to go on.
        waitUntil(() -> viewer.findViewById(R.id.tv_progress).getVisibility() == View.GONE);
        assertEquals("保险条款", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        PDFView pdf = viewer.findViewById(R.id.pdfView);
        // PDFView's first child is the RecyclerView that holds one item per page; the served file
        // has 3 pages.
        RecyclerView pages = (RecyclerView) pdf.getChildAt(0);
        assertEquals(3, pages.getAdapter().getItemCount());
        // Each page is a sheet of its own shape, A4 here.
        shadowOf(Looper.getMainLooper()).idle();
        Drawable first = ((ImageView) pages.getChildAt(0)).getDrawable();
        // An A4 sheet is 595 by 842 points, so a page rendered in its own shape has height over
        // width of about 1.415, checked within 0.01.
        assertEquals(842f / 595, (float) first.getIntrinsicHeight() / first.getIntrinsicWidth(), 0.01);
    }

    @Test
    public void aRecreatedPdfViewerKeepsItsDocument() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class)
                .putExtra("url", HttpUrl.URLHEAD_HTTP + "files/clause-2024.pdf");
        // recreate must not finish the viewer, and the rebuilt viewer still loads the document
        // named in its url extra.
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().recreate().get();
        assertFalse(viewer.isFinishing());
        waitUntil(() -> viewer.findViewById(R.id.tv_progress).getVisibility() == View.GONE);
    }

    @Test
    public void aFileThatIsNotAPdfShowsTheError() {
        String picture = HttpUrl.URLHEAD_HTTP + "files/proposal-cover.png";
        PdfViewerActivity viewer = (PdfViewerActivity) start(PdfViewerActivity.class, picture);
        TextView progress = viewer.findViewById(R.id.tv_progress);
        // A PNG cannot be opened as a PDF. The progress view then shows text starting with the
        // address and ",err:", and stays visible instead of hiding.
        waitUntil(() -> progress.getText().toString().startsWith(picture + ",err:"));
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void theUrlTesterKeepsItsHistoryAndOpensTheAddress() {
        // backend.head() ends with a slash; dropping the last character gives the bare server
        // address that the tester keeps in its IP field.
        String server = backend.head().substring(0, backend.head().length() - 1);
        ForTestActivity tester = (ForTestActivity) start(ForTestActivity.class, null);
        // "abc" is not a usable server, so pressing Go starts nothing, as the null check below
        // shows.
        type(tester, "abc", "speechcraft/list");
        tester.findViewById(R.id.btn_go).performClick();
        assertNull(shadowOf(tester).getNextStartedActivity());
        type(tester, server, "speechcraft/list");
        tester.findViewById(R.id.btn_go).performClick();
        // The tester joins the server, "/mapp-web/" and the api path into the address it opens.
        assertEquals(server + "/mapp-web/speechcraft/list", nextStarted(tester).getStringExtra("url"));

        // A fresh tester fills both fields from the last address opened, so the history outlives
        // the first instance.
        ForTestActivity again = (ForTestActivity) start(ForTestActivity.class, null);
        assertEquals(server, ((TextView) again.findViewById(R.id.et_ip)).getText().toString());
        assertEquals("speechcraft/list", ((TextView) again.findViewById(R.id.et_api)).getText().toString());

        // The demo TestActivity also has a Go button, and the takephoto package's MainActivity
        // must reach RESUMED after setup.
        assertNotNull(start(TestActivity.class, null).findViewById(R.id.btn_go));
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().getLifecycle().getCurrentState()
                .isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED));
    }

    @Test
    public void weChatMessagesOpenTheAppOrShowTheirText() {
        // Command 3 goes with a GetMessageFromWX request. The entry screen answers by starting
        // InitActivity and finishing itself.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(3, new GetMessageFromWX.Req())).setup().get();
        assertEquals(InitActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
        assertTrue(entry.isFinishing());

        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        // The null is cast to String to choose the WXAppExtendObject constructor that takes
        // extInfo and a file path. Command 4 shows the extInfo text as a toast.
        show.message = new WXMediaMessage(new WXAppExtendObject("客户王先生的计划书", (String) null));
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(4, show)).setup();
        assertEquals("客户王先生的计划书", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes the activity through create, start and resume. A null url leaves the extra out,
     * because the tester and demo screens take none.
     */
    private static Activity start(Class<? extends Activity> type, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills the server and api fields of the tester without pressing Go, so callers choose when
     * the address is opened.
     */
    private static void type(Activity tester, String server, String api) {
        ((TextView) tester.findViewById(R.id.et_ip)).setText(server);
        ((TextView) tester.findViewById(R.id.et_api)).setText(api);
    }

    /** A request as WeChat sends it to the app: token, sender and the checksum the OpenSDK checks. */
    private static Intent fromWeChat(int command, com.tencent.mm.opensdk.modelbase.BaseReq request) {
        // The request writes its own fields into the bundle first; the routing extras are added on
        // top. The checksum is computed over the same content, SDK version and package that go
        // into the intent, so changing any one of them without the others breaks the check.
        Bundle extras = new Bundle();
        request.toBundle(extras);
        String content = "weixin://sendreq?appid=wx0000000000000000";
        int sdkVersion = 0x26000000;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", command)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
    }
}
