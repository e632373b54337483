/*
 * Tests the mini-program share end to end against the backend that AppTestSupport provides. One
 * test starts from a message sent by a web page and checks the intent sent to WeChat, the recorded
 * share and the card's title, thumbnail and URL. The others call ShareClient directly through the
 * share helper: some inputs fail with a code before any request, and others fail with 2004 after
 * the server refuses. installWeChat must run before any share that is expected to get past the
 * install check.
 */
package com.calvatra.syncit.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.activity.ComponentActivity;

import com.calvatra.syncit.share.api.model.ProposalMetadata;
import com.calvatra.syncit.share.callback.ShareCallback;
import com.calvatra.syncit.share.callback.ShareResult;
import com.libs.views.ZWebView;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J29: the mini-program share, against the share endpoint of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareClientTest extends AppTestSupport {

    private static final String PROPOSAL = "P2024000101";

    @Test
    public void aProposalSharedFromThePageReachesWeChatAsAMiniProgramCard() throws Exception {
        // Without an installed WeChat the share would stop with code 1003.
        installWeChat();
        // Points the app's URL head at the test backend, so the page URL and the share request
        // both reach it.
        HttpUrl.getInstance().loadURL(backend.head());
        // The logged-in account 1001 is the user the backend allows to share this proposal; user
        // 1002 is refused below.
        SPUtil.getInstence().setString("user_account", "1001");
        String page = HttpUrl.URLHEAD_HTTP + "proposal/detail?proposalNo=" + PROPOSAL;
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainWebActivity.class).putExtra("url", page)).setup().get();
        List<String> answers = new ArrayList<>();
        ((ZWebView) web.findViewById(R.id.webview)).handleMessageFromPage("feiPing",
                "{\"baseUrl\":\"" + backend.head() + "\",\"proposalNo\":\"" + PROPOSAL + "\"}", answers::add);

        // nextStarted returns the intent that the share started, which should be aimed at WeChat.
        Intent toWeChat = nextStarted(web);
        assertEquals(List.of("success"), answers);
        // The backend logs each share as user, proposal and page URL joined by spaces; exactly one
        // share was made.
        assertEquals(List.of("1001 " + PROPOSAL + " " + page), backend.web.shares);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The card is rebuilt from the intent's extras, so the checks below see what WeChat would
        // receive.
        WXMediaMessage card = WXMediaMessage.Builder.fromBundle(toWeChat.getExtras());
        assertEquals("王小明为您定制的保障计划", card.title);
        assertArrayEquals(backend.web.files.get("proposal-cover.png"), card.thumbData);
        assertEquals(page, ((WXMiniProgramObject) card.mediaObject).webpageUrl);
    }

    @Test
    public void eachMissingPartEndsWithItsCodeBeforeAnyRequest() throws Exception {
        ComponentActivity host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        String head = backend.head();
        // The application context, rather than an activity, fails first with 1001, even before
        // WeChat is installed.
        assertEquals(List.of("1001"), codes(share(RuntimeEnvironment.getApplication(), "wx1", head, "1001", PROPOSAL, "https://p/1")));
        // An activity host without WeChat installed fails with 1003.
        assertEquals(List.of("1003"), codes(share(host, "wx1", head, "1001", PROPOSAL, "https://p/1")));
        installWeChat();
        // After installing, each blank or empty field fails with its own code: app id 1002, base
        // URL 1004, user 1005, proposal 1008, share URL 1007. Each list holds only the finish,
        // with no start.
        assertEquals(List.of("1002"), codes(share(host, " ", head, "1001", PROPOSAL, "https://p/1")));
        assertEquals(List.of("1004"), codes(share(host, "wx1", "", "1001", PROPOSAL, "https://p/1")));
        assertEquals(List.of("1005"), codes(share(host, "wx1", head, "", PROPOSAL, "https://p/1")));
        assertEquals(List.of("1008"), codes(share(host, "wx1", head, "1001", "", "https://p/1")));
        assertEquals(List.of("1007"), codes(share(host, "wx1", head, "1001", PROPOSAL, " ")));
        // None of these failures reached the backend.
        assertTrue(backend.web.shares.isEmpty());
    }

    @Test
    public void refusedSharesAndAnOversizedThumbnailEndAsServerFailures() throws Exception {
        installWeChat();
        ComponentActivity host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        String head = backend.head();
        // These shares get past the local checks, so the start is reported and the finish arrives
        // after share returns; finished waits for both.
        assertEquals(List.of("start", "2004 计划书不存在"), finished(share(host, "wx1", head, "1001", "P404", "https://p/1")));
        assertEquals(List.of("start", "2004 无权分享该计划书"), finished(share(host, "wx1", head, "1002", PROPOSAL, "https://p/1")));
        // The cover is made one byte larger than 128 KB to hit the thumbnail size limit.
        backend.web.addFile("proposal-cover.png", new byte[128 * 1024 + 1]);
        assertEquals(List.of("start", "2004 小程序消息封面图片大于128K"), finished(share(host, "wx1", head, "1001", PROPOSAL, "https://p/1")));
        // None of the failed shares opened WeChat.
        assertTrue(shadowOf(host).getNextStartedActivity() == null);
    }

    /** Installs a WeChat signed with the certificate the OpenSDK checks, so it counts as installed. */
    private static void installWeChat() throws Exception {
        String classFile;
        // ISO-8859-1 maps each byte to one character, so the class bytes pass through the regex
        // unchanged.
        try (InputStream in = IWXAPI.class.getResourceAsStream("WXApiImplComm.class")) {
            classFile = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        // Takes the first run of more than a thousand hex digits of this shape from the SDK class.
        // The test fails at once if there is none.
        Matcher certificate = Pattern.compile("308[0-9a-f]{1000,}").matcher(classFile);
        assertTrue(certificate.find());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(certificate.group())};
        // The package is added to Robolectric's shadow package manager, so the SDK's lookup finds
        // it with that signature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    private static List<String> share(Context context, String appId, String baseUrl, String userId,
                                      String proposalNo, String shareUrl) {
        List<String> seen = new ArrayList<>();
        ShareClient.shareWxMiniProgram(context, new ShareParams.Builder(appId, baseUrl, userId)
                .proposalMetadata(new ProposalMetadata(proposalNo, shareUrl)).buildProposalParams(), new ShareCallback() {
            @Override
            public void onShareStart() {
                seen.add("start");
            }

            @Override
            public void onShareFinish(ShareResult result) {
                // The code and message are joined by a space, so codes can split off the code as
                // the first word.
                seen.add(result.getCode() + " " + result.getMessage());
            }
        });
        return seen;
    }

    private static List<String> codes(List<String> seen) {
        List<String> codes = new ArrayList<>();
        seen.forEach(s -> codes.add(s.split(" ")[0]));
        return codes;
    }

    private static List<String> finished(List<String> seen) {
        // Blocks until both the start and the finish have been recorded.
        waitUntil(() -> seen.size() == 2);
        return seen;
    }
}
