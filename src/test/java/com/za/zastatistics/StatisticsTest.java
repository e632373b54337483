package com.za.zastatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.za.data.CrashData;
import com.za.data.NetData;
import com.za.deviceinfo.EventManager;
import com.za.hook.HookUtil;
import com.za.util.FragmentFilterUtil;
import com.za.util.LogUtil;
import com.za.visual.SDKLogActivity;
import com.za.visual.VisualManagerDialog;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.consts.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** J27: the statistics SDK the App initialises, through EventManager to the collector of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends AppTestSupport {

    /**
     * The shared singleton; anything set on it stays set between tests, hence the resets in
     * switchOff.
     */
    private final ZAStatisticsManager za = ZAStatisticsManager.getInstance();
    private String session;

    @Before
    public void pointTheAppAtTheStandIn() {
        HttpUrl.getInstance().loadURL(backend.head());
        // Records are matched on this id, so data from other sessions is ignored.
        session = EventManager.getInstance().getAutoPointInfo().getSession_id();
    }

    @After
    public void switchOff() {
        za.setNetMonitorSwitch(false);
        za.setLogSwitch(false);
        FragmentFilterUtil.FILTER_NAME = null;
        FragmentFilterUtil.currentActivity = null;
    }

    @Test
    public void theAppsDeviceReportAndPointsReachTheCollector() {
        // The expected sequence is: login adds an event 97 "eventid:5" for account 1001; each
        // custom point is an event 97 carrying the current account; after logout the account is
        // empty.
        za.login("1001");
        za.setCustomPoint("未成交客户");
        za.logout();
        za.setCustomPoint("已成交客户");
        // Waits for all three event 97 records, at least one event 1 and this session's device
        // report before checking any of them.
        waitUntil(() -> events(97).size() == 3 && !events(1).isEmpty() && device() != null);
        List<String> points = new ArrayList<>();
        events(97).forEach(e -> points.add(e.get("extra_info").getAsString() + "/" + e.get("account_id").getAsString()));
        // Logout itself adds no event 97; only these three arrive, in the order sent.
        assertEquals(List.of("eventid:5/1001", "未成交客户/1001", "已成交客户/"), points);
        String app = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(app, device().get("app_key").getAsString());
        assertEquals(app, device().get("package_name").getAsString());
        // Both app_key and package_name carry the package name, and market_id is "android".
        assertEquals("android", device().get("market_id").getAsString());
    }

    @Test
    public void theDeviceReportNamesTheRadioNetworkTheAccessAndACoarseFix() {
        Context app = RuntimeEnvironment.getApplication();
        // Telephony reports LTE while the active connection is a mobile HSPA one, and the report
        // is expected to use each source for a different field.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, NetworkInfo.State.CONNECTED));
        // Fine location was granted in AppTestSupport's setup; denying it leaves only the network
        // provider's fix, whose latitude is 30.5.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location cell = new Location(LocationManager.NETWORK_PROVIDER);
        cell.setLatitude(30.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, cell);
        // init runs again so the device report is built from the shadowed services set above.
        EventManager.getInstance().init(app);
        // The session id is read again after init so that device() matches the report from this
        // init.
        session = EventManager.getInstance().getAutoPointInfo().getSession_id();
        waitUntil(() -> device() != null);
        // "network" comes from the telephony type (LTE) and "access" from the active connection's
        // HSPA subtype ("3g").
        assertEquals("LTE", device().get("network").getAsString());
        assertEquals("3g", device().get("access").getAsString());
        assertEquals("30.5", device().get("latitude").getAsString());
    }

    @Test
    public void performanceDataGoesOutInBatchesOfTwentyOnlyWhileMonitoringIsOn() {
        EventManager manager = EventManager.getInstance();
        // Performance data is only uploaded while this switch is on.
        za.setNetMonitorSwitch(true);
        CrashData crash = new CrashData();
        crash.name = "NullPointerException";
        manager.setExceptionData(crash);
        // A crash goes out right away as its own upload.
        waitUntil(() -> backend.main.perfs.size() == 1);
        assertEquals("NullPointerException", backend.main.perfs.get(0).getAsJsonObject("crashData").get("name").getAsString());
        // Nineteen net records stay below the batch size of twenty, so nothing more is uploaded.
        for (int i = 0; i < 19; i++) {
            manager.setNetData(new NetData());
        }
        // The custom point is a marker: once its event arrives, perfs is checked, so a missing
        // upload is not just a slow one.
        za.setCustomPoint("19");
        waitUntil(() -> events(97).size() == 1);
        assertEquals(1, backend.main.perfs.size());
        // The twentieth record fills the batch and sends all twenty in one upload.
        manager.setNetData(new NetData());
        waitUntil(() -> backend.main.perfs.size() == 2);
        assertEquals(20, backend.main.perfs.get(1).getAsJsonArray("netDatas").size());

        // With the switch off, twenty more records produce no upload; the "off" marker is awaited
        // before checking the count again.
        za.setNetMonitorSwitch(false);
        for (int i = 0; i < 20; i++) {
            manager.setNetData(new NetData());
        }
        za.setCustomPoint("off");
        waitUntil(() -> events(97).size() == 2);
        assertEquals(2, backend.main.perfs.size());
    }

    @Test
    public void pageBackupSendsTheScreenshotThatItsEventNames() {
        Activity page = Robolectric.buildActivity(SDKLogActivity.class).setup().get();
        // The title and code become the page event; its screenshot is uploaded separately and
        // keyed by md5.
        za.pageBackup(page, "投保确认", "P0001");
        waitUntil(() -> events(97).size() == 1 && backend.main.screenshots.size() == 1);
        String md5 = backend.main.screenshots.keySet().iterator().next();
        String extra = events(97).get(0).get("extra_info").getAsString();
        assertTrue(extra, extra.contains(";filename:" + backend.head() + "file?id=" + md5 + "&np=xflow;"));
    }

    @Test
    public void withLoggingOnUploadsAreLoggedAndTheLogScreenLooksForThem() throws Exception {
        // With external storage reported as mounted, the log file can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This test's storage, as the app's one process would have it.
        LogUtil.LOG_STATISTICS_FILE_DIR = LogUtil.getLogFolder(LogUtil.FILE_RESOURCE + "statistics");
        // Logging is switched on before the point so that its upload is written to the log.
        za.setLogSwitch(true);
        za.setCustomPoint("日志");
        waitUntil(() -> events(97).size() == 1);
        // Writing ends before the file is read so that its content is complete.
        LogUtil.endWriteFile();
        // The log file is named by the current hour, in the pattern log_yyyyMMdd_HH.log.
        File log = new File(LogUtil.LOG_STATISTICS_FILE_DIR, "log_" + new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + ".log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains(": [upload] : {") && text.contains("\"extra_info\":\"日志\""));

        SDKLogActivity screen = Robolectric.buildActivity(SDKLogActivity.class).setup().get();
        // The running log has no file here, so this button only shows the "no log file" toast.
        screen.findViewById(R.id.btn_sdk_log_running).performClick();
        assertEquals("无日志文件", ShadowToast.getTextOfLatestToast());
        // The statistics button opens the log through a content: uri, whose content must equal the
        // file that was read above.
        screen.findViewById(R.id.btn_sdk_log_statistics).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        assertEquals(text, new String(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData()).readAllBytes(), StandardCharsets.UTF_8));
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void visualManagerDialogHandsItsTextToTheCaller() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> saved = new ArrayList<>();
        // A one-element array lets the listener refer to the dialog before the dialog object
        // exists.
        VisualManagerDialog[] dialog = new VisualManagerDialog[1];
        // Only the save button passes the text on, and any click closes the dialog.
        dialog[0] = new VisualManagerDialog(host, v -> {
            if (v.getId() == R.id.btn_visual_save) {
                saved.add(dialog[0].getEditText().getText().toString());
            }
            dialog[0].dismiss();
        });
        dialog[0].show();
        dialog[0].getEditText().setText("首页_签到");
        dialog[0].findViewById(R.id.btn_visual_save).performClick();
        assertEquals(List.of("首页_签到"), saved);
        assertFalse(dialog[0].isShowing());
    }

    @Test
    public void inTheTabActivityOnlyTheAttachedFragmentStartsAndEndsWaitForLeavingIt() {
        // other is an anonymous subclass, so its class name differs from first's plain Fragment
        // class.
        Fragment first = new Fragment();
        Fragment other = new Fragment() {
        };
        // Page tracking inside the named tab activity is expected to count only the attached
        // fragment.
        za.initTabActivity("com.example.TabActivity");
        // This start comes before the attach and is expected to add no event.
        za.pageStart(first);
        HookUtil.getInstance().attachFragment(first);
        // Expected: the unattached fragment adds nothing, and the repeated starts of first add one
        // 95 event.
        za.pageStart(other);
        za.pageStart(first);
        za.pageStart(first);
        // An end while still inside the tab activity adds no event; only after currentActivity
        // names another screen does the end add one 94.
        za.pageEnd(first);
        FragmentFilterUtil.currentActivity = "com.example.DetailActivity";
        za.pageEnd(first);
        // "done" is the marker awaited before page events are read.
        za.setCustomPoint("done");
        waitUntil(() -> events(97).size() == 1);
        List<String> pages = new ArrayList<>();
        events(95, 94).forEach(e -> pages.add(e.get("event_id").getAsInt() + " " + e.get("page_biz_id").getAsString()));
        // Exactly one start (95) and one end (94) are expected, both naming the Fragment class.
        assertEquals(List.of("95 " + Fragment.class.getName(), "94 " + Fragment.class.getName()), pages);
    }

    /** This session's events with one of the ids, in the order the collector got them. */
    private List<JsonObject> events(Integer... ids) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : backend.main.events) {
            // An event is kept if its session matches and its event_id is one of the ids; the
            // collector's order is preserved.
            if (session.equals(event.get("session_id").getAsString()) && List.of(ids).contains(event.get("event_id").getAsInt())) {
                found.add(event);
            }
        }
        return found;
    }

    /**
     * Returns this session's first device report, or null while none has arrived.
     */
    private JsonObject device() {
        for (JsonObject device : backend.main.devices) {
            if (session.equals(device.get("session_id").getAsString())) {
                return device;
            }
        }
        return null;
    }
}
