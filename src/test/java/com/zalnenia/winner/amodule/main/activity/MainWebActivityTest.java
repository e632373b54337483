/*
 * Drives MainWebActivity, the screen that hosts a ZWebView page, and the native handlers its page
 * calls through JsBridge. It covers agent data and recordings, title-bar rules by address, back
 * and close, links and finishing, camera and album pictures, crops, sharing, speech, calls, face
 * checks, location and recreation. Before each test HttpUrl is pointed at the backend's head
 * address, and a PNG from backend.web.files is loaded; photoFile copies it into the cache for
 * pickers and crops. pageCalls simulates a page call and collects the callback's replies. Some
 * handlers reply later, so tests poll with waitUntil or idle the main looper before reading the
 * list. Platform pieces the screen needs are registered on Robolectric's shadows first: media
 * store rows, an app that takes text shares and a speech recognition service.
 */
package com.zalnenia.winner.amodule.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnelia.takephoto.activity.CameraActivity;
import com.libs.views.ZWebView;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.main.bean.eventbus.MainTabIndex;
import com.zalnenia.winner.amodule.main.bean.eventbus.RefreshEvent;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.VoiceDialog;
import com.zlw.main.recorderlib.RecordManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.cloudwalk.libproject.LiveStartActivity;

/** J22: the web page screen and its native bridge, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainWebActivityTest extends AppTestSupport {

    /**
     * These PNG bytes are reused as the camera output, the album files and the crop output.
     */
    private byte[] photo;

    @Before
    public void pointAtTheStandIn() {
        HttpUrl.getInstance().loadURL(backend.head());
        photo = backend.web.files.get("proposal-cover.png");
    }

    @Test
    public void aPageReadsTheSignedInAgentAndUploadsARecording() throws Exception {
        Activity login = launchToLogin();
        typeLogin(login, "1001", "pass1001");
        nextStarted(login);
        ActyUtils.toWeb("interview/multi/index?agentCode=1001");
        MainWebActivity web = open(nextStarted(login));
        // A relative path given to ActyUtils.toWeb is loaded with URLHEAD_HTTP in front.
        assertEquals(HttpUrl.URLHEAD_HTTP + "interview/multi/index?agentCode=1001", page(web).getLastLoadedUrl());

        // getLoginUserInfo answers with JSON holding the agent code. notifyAgentInfo changes the
        // name both in later answers and in the user_name preference.
        assertEquals("1001", new JSONObject(pageCalls(web, "getLoginUserInfo", "").get(0)).getString("agentcode"));
        pageCalls(web, "notifyAgentInfo", "{\"name\":\"王晓明\",\"mobile\":\"13900000000\",\"profilePhoto\":\"a.png\"}");
        assertEquals("王晓明", new JSONObject(pageCalls(web, "getLoginUserInfo", "").get(0)).getString("name"));
        assertEquals("王晓明", SPUtil.getInstence().getString("user_name", ""));
        assertEquals(List.of("01"), pageCalls(web, "getAppType", ""));
        web.getUserInfoV2("onAgent");
        shadowOf(Looper.getMainLooper()).idle();
        // getUserInfoV2 calls the named page function with the user JSON passed as a quoted
        // string, so its inner quotes arrive escaped.
        String agentForPage = page(web).getLastEvaluatedJavascript();
        assertTrue(agentForPage, agentForPage.startsWith("onAgent(") && agentForPage.contains("\\\"agentcode\\\":\\\"1001\\\""));
        web.getVersionId("onVersion");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onVersion(\"1.0\")", page(web).getLastEvaluatedJavascript());

        pageCalls(web, "startAudio", "visit-1001");
        byte[] captured = {7, 1, 0, 0, 1};
        // startAudio names the recording after its data. The test writes five bytes into the
        // recorder's directory under that name, and closeAudio uploads them; the answer must have
        // code "0", and the backend must hold exactly those bytes.
        Files.write(new File(RecordManager.getInstance().getRecordConfig().getRecordDir() + "visit-1001.mp3").toPath(), captured);
        List<String> uploaded = pageCalls(web, "closeAudio", "visit-1001");
        waitUntil(() -> !uploaded.isEmpty());
        assertEquals(uploaded.get(0), "0", new JSONObject(uploaded.get(0)).getString("code"));
        assertArrayEquals(captured, backend.web.recordings.get("visit-1001"));
    }

    @Test
    public void theTitleBarFollowsThePageAddress() {
        MainWebActivity points = loaded(HttpUrl.MINE_POINT + "?agentCode=1001");
        // The title bar is chosen when the page finishes loading, which is why loaded() fires
        // onPageFinished. The points page swaps rl_title_bar for rl_title_bar2.
        assertEquals(View.GONE, points.findViewById(R.id.rl_title_bar).getVisibility());
        assertEquals(View.VISIBLE, points.findViewById(R.id.rl_title_bar2).getVisibility());
        assertEquals(View.GONE, loaded(HttpUrl.DEMAND_ANALYSIS + "?agentCode=1001").findViewById(R.id.rl_title_bar).getVisibility());
        assertEquals(View.VISIBLE, loaded(HttpUrl.SHARE + "1001").findViewById(R.id.toolbar_btn_right).getVisibility());
        assertEquals("编辑", rightText(loaded(HttpUrl.URLHEAD_HTTP + "user/functionList")));
        MainWebActivity speech = loaded(HttpUrl.SPEECHCRAFT_LIST);
        assertEquals(View.VISIBLE, speech.findViewById(R.id.tv_post).getVisibility());
        assertEquals(View.GONE, speech.findViewById(R.id.toolbar_btn_right).getVisibility());

        String next = HttpUrl.URLHEAD_HTTP + "claims/list";
        // With claimRightButton=true the right text reads "完成", and tapping it loads the address
        // given in the url parameter; without that parameter the same address is loaded again.
        MainWebActivity claim = loaded(HttpUrl.URLHEAD_HTTP + "claims/select?claimRightButton=true&url=" + next);
        assertEquals("完成", rightText(claim));
        claim.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals(next, page(claim).getLastLoadedUrl());
        String bare = HttpUrl.URLHEAD_HTTP + "claims/select?claimRightButton=true";
        MainWebActivity noNext = loaded(bare);
        noNext.findViewById(R.id.toolbar_tv_right).performClick();
        assertEquals(bare, page(noNext).getLastLoadedUrl());

        // topBarRightButton sets the right text from the page's JSON, and closeVisible false hides
        // the close button.
        pageCalls(speech, "topBarRightButton", "{\"type\":\"text\",\"text\":\"保存\",\"visible\":true,\"closeVisible\":false}");
        assertEquals("保存", rightText(speech));
        assertEquals(View.GONE, speech.findViewById(R.id.toolbar_btn_close).getVisibility());
    }

    @Test
    public void backAndCloseAskThePageFirst() {
        MainWebActivity web = loaded(HttpUrl.VISIT_MINE);
        web.onBackPressed();
        // Back first runs backBtn() in the page; the answer "true" means the page handled it and
        // the screen stays open.
        assertEquals("backBtn()", page(web).getLastEvaluatedJavascript());
        page(web).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(web.isFinishing());
        page(web).setCanGoBack(true);
        web.onBackPressed();
        // The answer "null" falls back to the web view, which goes back once because it can.
        page(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals(1, page(web).getGoBackInvocations());
        web.findViewById(R.id.toolbar_btn_close).performClick();
        assertEquals("closeBtn()", page(web).getLastEvaluatedJavascript());
        // Close runs closeBtn() the same way, and a "null" answer finishes the screen.
        page(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(web.isFinishing());
    }

    @Test
    public void linksOpenTheirScreensAndFinishingJumpsToTheTab() {
        MainWebActivity web = openWeb(HttpUrl.VISIT_MINE);
        pageCalls(web, "goLink", "{\"url\":\"app://talent\"}");
        assertEquals(TalentActivity.class.getName(), nextStarted(web).getComponent().getClassName());
        pageCalls(web, "goLink", "{\"url\":\"" + HttpUrl.VISIT_CREATE + "\"}");
        assertEquals(HttpUrl.VISIT_CREATE, nextStarted(web).getStringExtra("url"));
        pageCalls(web, "goLink", "{\"url\":\"https://a.example/act?id=7\"}");
        Intent outside = nextStarted(web);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://a.example/act?id=7", outside.getDataString());
        MainWebActivity points = openWeb(HttpUrl.MINE_POINT + "?agentCode=1001");
        // The points page also sends outside addresses that it navigates to over to the system.
        page(points).getWebViewClient().shouldOverrideUrlLoading(points.findViewById(R.id.webview), "https://a.example/shop");
        assertEquals(Intent.ACTION_VIEW, nextStarted(points).getAction());
        // downloadImage starts an intent whose data is the image address.
        pageCalls(web, "downloadImage", HttpUrl.URLHEAD_HTTP + "files/proposal-cover.png");
        assertEquals(HttpUrl.URLHEAD_HTTP + "files/proposal-cover.png", nextStarted(web).getDataString());

        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        // finishPage finishes the screen it runs on, so each jump uses a fresh screen. The jumps
        // post tab indexes 0, 1, 2 and 4, in the order asserted below.
        for (String jump : new String[]{"toShowWeb", "toCustomer", "toLearn", "toMine"}) {
            pageCalls(openWeb(HttpUrl.VISIT_MINE), "finishPage", jump);
        }
        for (String list : new String[]{"talentList", "talentVisitRecord", "other"}) {
            // Refresh names map to 1 and 2, and any other name maps to -1.
            pageCalls(web, "refreshEvent", list);
        }
        EventBus.getDefault().unregister(posted);
        assertEquals(List.of(0, 1, 2, 4), posted.tabs);
        assertEquals(List.of(1, 2, -1), posted.refreshes);
        // finishPage with "1" returns RESULT_OK with refresh set to true to the screen that opened
        // it.
        pageCalls(web, "finishPage", "1");
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(shadowOf(web).getResultIntent().getBooleanExtra("refresh", false));

        MainWebActivity other = openWeb(HttpUrl.VISIT_MINE);
        pageCalls(other, "goLink", "{\"url\":\"app://logout\"}");
        assertTrue(other.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(other).getComponent().getClassName());
    }

    @Test
    public void cameraAndAlbumPicturesReachThePageAsBase64() throws Exception {
        // The storage state is set before the screen opens, and the camera flow below runs with
        // storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainWebActivity web = openWeb(HttpUrl.VISIT_MINE);
        List<String> shot = pageCalls(web, "NativeHandlerCamera", "");
        tapRow("拍照");
        // The "拍照" row starts CameraActivity for a result. The test then runs that activity from
        // the same intent so it can hand the captured photo back.
        Intent toCamera = shadowOf(web).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo bytes are served as the content of the capture's output Uri, so CameraActivity
        // reads a real image when the capture returns.
        shadowOf(camera.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(photo));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(web).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        waitUntil(() -> !shot.isEmpty());
        assertTrue(Base64.decode(shot.get(0), Base64.DEFAULT).length > 0);

        List<String> many = pageCalls(web, "getMorePic", "");
        Intent picker = shadowOf(web).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>(List.of(photoFile("a.png"), photoFile("b.png")));
        // The multi-picker returns its paths in the "result" extra. The page's answer is an empty
        // string, and the two pictures are then read through getMultiPhoto.
        shadowOf(web).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        waitUntil(() -> !many.isEmpty());
        assertEquals(List.of(""), many);
        assertEquals(2, new JSONArray(web.getMultiPhoto()).length());
    }

    @Test
    public void cropsTakeThePageSizesAndAnswerOnce() throws Exception {
        // Registering this provider under the media store's authority gives the screen a Uri for
        // each insert it makes while preparing a crop.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreRows());
        MainWebActivity web = openWeb(HttpUrl.VISIT_MINE);
        // The square crop asks for an aspect of 1000 by 1001 and an output of 300 by 300.
        assertCrop(cropRequest(web, "getSquarePicture", "", null), 1000, 1001, 300, 300);
        // A custom 3:2 request is passed on with its page sizes unchanged.
        assertCrop(cropRequest(web, "getPictureCustomize", "{\"aspectX\":3,\"aspectY\":2,\"outputX\":600,\"outputY\":400}", null), 3, 2, 600, 400);
        List<String> answers = new ArrayList<>();
        // A custom 1:1 request is not passed on as given: the crop asks for the same aspect as the
        // square request, with the page's output size.
        Intent crop = cropRequest(web, "getPictureCustomize", "{\"aspectX\":1,\"aspectY\":1,\"outputX\":200,\"outputY\":200}", answers);
        assertCrop(crop, 1000, 1001, 200, 200);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result is read from the output file, so the photo is written there before the
        // result is delivered.
        Files.write(new File(output.getPath()).toPath(), photo);
        shadowOf(web).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitUntil(() -> !answers.isEmpty());
        // After the first reply the looper is idled, so a second reply would have time to arrive;
        // the count must stay at 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
    }

    @Test
    public void sharingGoesToTheChosenWeChatTarget() throws Exception {
        MainWebActivity web = openWeb(HttpUrl.VISIT_MINE);
        String content = "{\"title\":\"开门红\",\"text\":\"活动详情\",\"titleUrl\":\"https://a.example/act?id=7\",\"url\":\"https://a.example/act?id=7\"}";
        List<String> missing = pageCalls(web, "doShare", content);
        // With no app installed that takes the share, choosing target 0 answers "0".
        pickShareTarget(0);
        assertEquals(List.of("0"), missing);

        // Registers an activity that takes plain-text ACTION_SEND, so the share can resolve to
        // that package.
        installApp("com.tencent.mm", Intent.ACTION_SEND);
        List<String> shared = pageCalls(web, "doShare", content);
        pickShareTarget(0);
        assertEquals(List.of("1"), shared);
        Intent sent = nextStarted(web);
        assertEquals("com.tencent.mm", sent.getPackage());
        // The shared text joins title, text and address with newlines.
        assertEquals("开门红\n活动详情\nhttps://a.example/act?id=7", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Without url the share still succeeds and starts an intent, which is consumed so it is
        // not read by the next step.
        List<String> linkOnly = pageCalls(web, "doShare", "{\"title\":\"开门红\",\"text\":\"活动详情\",\"titleUrl\":\"https://a.example/act?id=7\"}");
        pickShareTarget(0);
        assertEquals(List.of("1"), linkOnly);
        nextStarted(web);

        pageCalls(web, "directShare", "{\"scence\":1,\"title\":\"朋友圈海报\",\"imageUrl\":\"https://a.example/p.png\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // directShare sends no list dialog; its text joins the title and the image address with a
        // newline.
        assertEquals("朋友圈海报\nhttps://a.example/p.png", nextStarted(web).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void spokenTextGoesBackToThePage() throws Exception {
        // Registering a RecognitionService lets the screen's speech recognizer be created.
        installRecognizer();
        MainWebActivity web = openWeb(HttpUrl.VISIT_MINE);
        List<String> answers = pageCalls(web, "startRecord", "");
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((VoiceDialog) web.getFragmentManager().findFragmentByTag("voiceDialog")).getView();
        View hold = dialog.findViewById(R.id.cb_voice);
        // Holding the voice button down starts listening. The result is delivered while it is
        // held, and the release ends the session before the OK tap sends the text.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("明天拜访张先生")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(List.of("明天拜访张先生"), answers);
    }

    @Test
    public void callFaceCheckAndLocationAnswerThePageOnce() throws Exception {
        MainWebActivity web = openWeb(HttpUrl.VISIT_MINE);
        // An empty number answers "0" and starts nothing; a number answers "1" and starts a tel:
        // intent.
        assertEquals(List.of("0"), pageCalls(web, "doCall", ""));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals(List.of("1"), pageCalls(web, "doCall", "10086"));
        assertEquals("tel:10086", nextStarted(web).getDataString());

        // Empty id and name are refused with a message, and no face-check screen starts.
        assertEquals(List.of("{\"msg\":\"无效数据 \"}"), pageCalls(web, "checkFace", "{\"idNo\":\"\",\"name\":\"\"}"));
        assertNull(shadowOf(web).getNextStartedActivity());
        List<String> face = pageCalls(web, "checkFace", "{\"idNo\":\"310101199001011234\",\"name\":\"王小明\"}");
        Intent check = nextStarted(web);
        assertEquals(LiveStartActivity.class.getName(), check.getComponent().getClassName());
        // Running LiveStartActivity from the started intent produces the failure reply, code 500,
        // that the page receives.
        Robolectric.buildActivity(LiveStartActivity.class, check).setup();
        assertEquals(List.of("{\"code\":\"500\",\"msg\":\"人脸检测失败\"}"), face);

        List<String> where = pageCalls(web, "getLocation", "");
        waitUntil(() -> !where.isEmpty());
        // The location answer arrives later, and its latitude must lie within 0.01 of 31.23.
        assertEquals(31.23, new JSONObject(where.get(0)).getDouble("lat"), 0.01);
    }

    @Test
    public void aRecreatedScreenReloadsItsPage() {
        ActivityController<MainWebActivity> controller = Robolectric.buildActivity(MainWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainWebActivity.class).putExtra("url", HttpUrl.VISIT_MINE)).setup();
        // Recreating the activity must load the same url extra again.
        controller.recreate();
        assertEquals(HttpUrl.VISIT_MINE, page(controller.get()).getLastLoadedUrl());
    }

    @Test
    public void aScreenWithoutAnAddressCloses() {
        ActivityController<MainWebActivity> controller = Robolectric.buildActivity(MainWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainWebActivity.class)).create();
        // Without a url extra the screen finishes during onCreate; destroy then completes its
        // lifecycle.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    /** The device's media store, as far as the screen uses it: every insert gets a new row. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Counts inserts so that each returned Uri gets a new id, starting at 1.
         */
        private int rows;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Pre-increment makes the first id 1, and no two inserts share an id.
            return ContentUris.withAppendedId(uri, ++rows);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // No query result is offered; the screen only needs insert Uris.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** What the screen posts to the other screens: tab jumps and list refreshes. */
    public static class Posted {
        /**
         * Tab indexes from MainTabIndex, in the order they were posted.
         */
        final List<Integer> tabs = new ArrayList<>();
        /**
         * Refresh codes from RefreshEvent, in the order they were posted.
         */
        final List<Integer> refreshes = new ArrayList<>();

        @Subscribe
        public void on(MainTabIndex index) {
            tabs.add(index.getIndex());
        }

        @Subscribe
        public void on(RefreshEvent event) {
            refreshes.add(event.getRefresh());
        }
    }

    private static MainWebActivity openWeb(String url) {
        // setup() runs create, start and resume, so the page is already loading when the helper
        // returns.
        return Robolectric.buildActivity(MainWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainWebActivity.class).putExtra("url", url)).setup().get();
    }

    private static MainWebActivity loaded(String url) {
        MainWebActivity web = openWeb(url);
        // Robolectric's web view loads nothing by itself, so onPageFinished is called by hand to
        // apply the screen's per-address setup.
        page(web).getWebViewClient().onPageFinished(web.findViewById(R.id.webview), url);
        return web;
    }

    private static ShadowWebView page(Activity web) {
        return shadowOf((ZWebView) web.findViewById(R.id.webview));
    }

    /** The page calls a bridge handler, as the JsBridge delivers it; the answers are collected. */
    private static List<String> pageCalls(Activity web, String handler, String data) {
        List<String> answers = new ArrayList<>();
        ((ZWebView) web.findViewById(R.id.webview)).handleMessageFromPage(handler, data, answers::add);
        return answers;
    }

    private static String rightText(Activity web) {
        TextView right = web.findViewById(R.id.toolbar_tv_right);
        // Returns null when the right text is hidden, so comparing the text also checks that it is
        // visible.
        return right.getVisibility() == View.VISIBLE ? right.getText().toString() : null;
    }

    /** Taps the row of the picture source sheet that shows this text. */
    private static void tapRow(String text) {
        // The picture source sheet is the latest dialog; the assertion fails clearly if none was
        // shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        findText(sheet.getWindow().getDecorView(), text).performClick();
        // Idling runs whatever the row's click posted, such as starting the picker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        // Searches depth-first in child order and returns the first TextView whose text equals the
        // given one; contentEquals also matches styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Asks for a cropped picture from the album and returns the crop request that follows the pick. */
    private Intent cropRequest(MainWebActivity web, String handler, String data, List<String> answers) throws Exception {
        ((ZWebView) web.findViewById(R.id.webview)).handleMessageFromPage(handler, data,
                answers == null ? a -> { } : answers::add);
        tapRow("从相册中选择");
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        // The album returns a file Uri of the shared photo, after which the screen starts the crop
        // request that is returned.
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photoFile("album.png")))));
        return shadowOf(web).getNextStartedActivityForResult().intent;
    }

    private static void assertCrop(Intent crop, int aspectX, int aspectY, int outputX, int outputY) {
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The four extras are compared as one list so that a failure shows all of them; a missing
        // extra reads as 0.
        assertEquals(List.of(aspectX, aspectY, outputX, outputY), List.of(crop.getIntExtra("aspectX", 0),
                crop.getIntExtra("aspectY", 0), crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0)));
    }

    private String photoFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Each call overwrites the cache file with the same photo bytes and returns its absolute
        // path.
        Files.write(file.toPath(), photo);
        return file.getAbsolutePath();
    }

    private static void pickShareTarget(int which) {
        // Idling before the click lets the share list dialog appear; idling after it runs the work
        // for the chosen target.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void installApp(String packageName, String action) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName target = new ComponentName(packageName, packageName + ".ShareActivity");
        // The activity is added once, and its filter for plain-text ACTION_SEND with the DEFAULT
        // category lets intent resolution find it.
        pm.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(target, filter);
    }

    private static void installRecognizer() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName service = new ComponentName("com.example.asr", "com.example.asr.RecognizerService");
        pm.addServiceIfNotPresent(service);
        // The service filter for SERVICE_INTERFACE is what makes a recognition service available.
        pm.addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }
}
