package com.zalnenia.winner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.libs.views.ZWebView;
import com.zalnenia.winner.amodule.init.InitActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Starts the backend stand-in on a free local port for each test and walks the app's start. */
public abstract class AppTestSupport {

    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStub.start(0);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds, while background requests finish. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the activity that the given one started, with that intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the given one started, waiting for requests to finish first. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Launches the app as a user who accepted the privacy terms earlier, with the app pointed at
     * the backend stand-in, and returns the login screen it opens.
     */
    public <T extends Activity> T launchToLogin() {
        HttpUrl.getInstance().loadURL(backend.head());
        SPUtil.getInstence().setBoolean("user_first", false);
        SPUtil.getInstence().setBoolean("isAutoLogin", true);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launcher).setup().get();
        return open(shadowOf(init).getNextStartedActivity());
    }

    /** Fills in the login screen and taps the login button. */
    public static void typeLogin(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    public <T extends Activity> T loginAs(String account, String password) {
        Activity login = launchToLogin();
        typeLogin(login, account, password);
        return open(nextStarted(login));
    }

    /** The page the stand-in serves at the address, as the web screen loads it. */
    public static String fetch(String url) throws Exception {
        return read(connect(url));
    }

    /** Posts a form (name=value&...) to the address, as a page's form does, and returns the answer. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection conn = connect(url);
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return read(conn);
    }

    /** Opens the web screen at the address and makes a call of the page's script through the bridge. */
    public static MainWebActivity callFromPage(String url, String handler, String data) {
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainWebActivity.class).putExtra("url", url)).setup().get();
        ((ZWebView) web.findViewById(R.id.webview)).handleMessageFromPage(handler, data, null);
        return web;
    }

    /** Non-ASCII characters in the address (names in the query) go out UTF-8 encoded, as a browser sends them. */
    private static HttpURLConnection connect(String url) throws Exception {
        return (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
    }

    private static String read(HttpURLConnection conn) throws Exception {
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
