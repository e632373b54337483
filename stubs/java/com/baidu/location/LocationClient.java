// Stand-in for the Baidu Location SDK (com.baidu.location), which no registry serves: takes real
// fixes from Android's LocationManager (last known location, then GPS/network updates) and hands
// them to the registered listeners on the main thread, converted to the requested coordinate type.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationClient {

    private static final String TAG = "LocationClient";
    /** A last known fix younger than this is delivered at once on start. */
    private static final long LAST_KNOWN_MAX_AGE_MS = 2 * 60 * 1000;
    private static final ExecutorService GEOCODER = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** Bumped on every start/stop so fixes still being geocoded for an old run are dropped. */
    private int generation;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        generation++;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            diagnose("no LocationManager on this device");
            return;
        }
        try {
            Location last = freshestLastKnown(lm);
            // A cached Android fix under two minutes old is passed on at once. Without geocoding,
            // listeners receive it synchronously inside start(). Baidu's SDK works out fixes in
            // its own service and delivers them later through the callback.
            if (last != null && System.currentTimeMillis() - last.getTime() < LAST_KNOWN_MAX_AGE_MS) {
                onFix(last);
                if (!started) {
                    return; // a listener stopped the client
                }
                if (option.scanSpan < 1000) {
                    return; // single-fix mode: the last known fix was the fix
                }
            }
            List<String> providers = providers(lm);
            if (providers.isEmpty()) {
                diagnose("no location provider available");
                return;
            }
            long minTime = Math.max(option.scanSpan, 0);
            for (String provider : providers) {
                lm.requestLocationUpdates(provider, minTime, 0f, systemListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            diagnose("location permission not granted: " + e.getMessage());
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        generation++;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(systemListener);
        }
    }

    private List<String> providers(LocationManager lm) {
        List<String> all = lm.getAllProviders();
        List<String> wanted = new ArrayList<>();
        if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        return wanted;
    }

    private Location freshestLastKnown(LocationManager lm) {
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                continue;
            }
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && usable(l) && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    private boolean usable(Location l) {
        if (option.enableSimulateGps) {
            return true;
        }
        return Build.VERSION.SDK_INT >= 31 ? !l.isMock() : !l.isFromMockProvider();
    }

    /** Runs on the main thread. Geocoding, if wanted, runs on a worker and posts back. */
    private void onFix(final Location location) {
        if (!started || !usable(location)) {
            return;
        }
        if (option.scanSpan < 1000) {
            // single-fix mode: no more updates after this one, though the client stays started
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(systemListener);
            }
        }
        final int gen = generation;
        final double[] coords = convert(location.getLatitude(), location.getLongitude());
        final int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        if (!option.needAddress || !Geocoder.isPresent()) {
            deliver(gen, new BDLocation(coords[0], coords[1], type, ""));
            return;
        }
        GEOCODER.execute(() -> {
            String address = geocode(location.getLatitude(), location.getLongitude());
            mainHandler.post(() -> deliver(gen, new BDLocation(coords[0], coords[1], type, address)));
        });
    }

    private void deliver(int gen, BDLocation location) {
        if (gen != generation || !started) {
            return;
        }
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
            l.onReceiveLocation(location);
        }
    }

    /**
     * Failures reach listeners only through onLocDiagnosticMessage, always with
     * TypeCriteriaException and diagnostic type 0, and never as a BDLocation. Baidu's SDK reports
     * failures as a BDLocation in onReceiveLocation, with an error code in getLocType().
     */
    private void diagnose(final String message) {
        Log.w(TAG, message);
        mainHandler.post(() -> {
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onLocDiagnosticMessage(BDLocation.TypeCriteriaException, 0, message);
            }
        });
    }

    private String geocode(double lat, double lng) {
        try {
            List<android.location.Address> found =
                    new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (found == null || found.isEmpty()) {
                return "";
            }
            android.location.Address a = found.get(0);
            if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
                return a.getAddressLine(0);
            }
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                    a.getThoroughfare(), a.getSubThoroughfare()}) {
                if (part != null) {
                    sb.append(part);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            Log.w(TAG, "geocoding failed", e);
            return "";
        }
    }

    // Android reports WGS84. "gcj02" is the offset grid used for maps of mainland China and
    // "bd09ll" adds a second offset on top of it; outside China both equal WGS84.
    private double[] convert(double lat, double lng) {
        // Coordinates are converted on the device with a fixed formula. Any coorType other than
        // "wgs84" or "gcj02", including null, is treated as bd09ll. Baidu's SDK returns fixes
        // already in the requested type.
        String type = option.coorType == null ? "" : option.coorType.toLowerCase(Locale.ROOT);
        if (type.equals("wgs84") || outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double[] gcj = wgsToGcj(lat, lng);
        if (type.equals("gcj02")) {
            return gcj;
        }
        double x = gcj[1], y = gcj[0];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] wgsToGcj(double lat, double lng) {
        final double a = 6378245.0;
        final double ee = 0.00669342162296594323;
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
