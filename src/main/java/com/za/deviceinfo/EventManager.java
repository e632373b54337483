/*
 * Gathers device, app, network and location attributes once into a shared AutoPointInfo template,
 * then turns page, fragment, click, H5, custom and push events into per-event copies of that
 * template and hands them to a background HttpThread through a Handler. The singleton tracks the
 * current and previous page ids, kept separately for activities/H5 and for fragments. A type
 * field, set by each public entry point just before it calls uploadAutoPoint, decides which id
 * pair gets stamped on the event. The four-argument init must run first: it sets flags and keys,
 * starts the thread, fills the template and sends a start event. Page, network and crash
 * measurements build up in an AppPerData object and are sent as a snapshot when it reports ready,
 * on app event 2, or at once on a crash.
 */
package com.za.deviceinfo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.za.data.AppPerData;
import com.za.data.CrashData;
import com.za.data.NetData;
import com.za.data.PageData;
import com.za.hook.HookUtil;
import com.za.util.Constant;
import com.za.util.EventUtil;
import com.za.util.GlobalUtil;
import com.za.util.HttpDevUtil;
import com.za.util.ImageUtil;
import com.za.util.StringUtil;
import com.za.util.ZALog;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EventManager {

	private static final String TAG = EventManager.class.getSimpleName();
	/**
	 * Created on first use by getInstance with no locking.
	 */
	private static EventManager instance = null;
	/**
	 * Shared by every instance; initThread replaces both fields together, and the handler runs
	 * messages on this thread's looper with the thread itself as callback.
	 */
	private static HttpThread thread = null;
	private static Handler handler = null;

	/**
	 * Set by init or setContext; most collectors dereference it, so they fail before init has run.
	 */
	private Context context = null;
	/**
	 * Template of device and app attributes; uploadAutoPoint copies it per event, so a changed
	 * account or session id affects only events sent afterwards.
	 */
	private AutoPointInfo autoPointInfo = null;
	/**
	 * Created lazily by the first performance setter, using the device id, session id, app key and
	 * model the template holds at that moment.
	 */
	private AppPerData appPerData = null;
	private HookUtil hookUtil = null;

	/**
	 * Starts at 0, which matches no switch case; each event entry point sets it, except
	 * setCustomEventPoint, which reuses whatever the previous event left.
	 */
	private int type;

	/**
	 * refId/pageId follow activity and H5 navigation; the fragment pair below is tracked
	 * separately so fragment changes don't disturb activity history.
	 */
	private String refId = "";
	private String pageId = "";
	private String refFragmentId = "";
	private String pageFragmentId = "";
	/**
	 * Stays false below API 23; there the permission checks are skipped because runtime
	 * permissions don't exist.
	 */
	private static boolean is_m_version = false;

	private final int TYPE_ACTIVITY = 1;
	private final int TYPE_FRAGMENT = 2;
	private final int TYPE_H5 = 3;
	private final int TYPE_CUSTOM = 4;
	private final int TYPE_CLICK = 5;
	private final int TYPE_PUSH = 6;

	/**
	 * Wall-clock ms of the last app event 2; 0 means none has happened yet.
	 */
	private long lastAviTime = 0l;

	private EventManager() {
		this.autoPointInfo = new AutoPointInfo();
		this.hookUtil = HookUtil.getInstance();
	}

	public static EventManager getInstance() {
		if(null == instance)
			instance = new EventManager();
		return instance;
	}

	/**
	 * Order matters: the thread must exist before collectAutoInfo, which ends by posting to the
	 * handler. An account id saved under "sdk_spf"/"sdk_account_id" is restored before the start
	 * event, so that event already carries it.
	 */
	public void init(Context context) {
		ZALog.i(TAG, "init~");
		this.context = context;

		initThread();
		try {
			// A failure part-way is only logged, so the template can stay partly filled.
			collectAutoInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			SharedPreferences settings = context.getSharedPreferences("sdk_spf", Context.MODE_PRIVATE);
			String accountId = settings.getString("sdk_account_id", null);
			if(!StringUtil.isNull(accountId) && null != autoPointInfo)
				autoPointInfo.setAccount_id(accountId);
			ZALog.i(TAG, "accountId:" + accountId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// otherArgs 0 leaves refId/pageId unchanged; the event still goes out as an activity event
		// with id 1.
		uploadAutoPointPage("999", 1, 0, null);
		initEventPoint();
	}

	/**
	 * Debug flag, market id and app key are applied before init(context), so the start event sent
	 * there already carries them; any exception in the chain is only printed.
	 */
	public void init(Context context, String appKey, String marketId, boolean isDebug) {
		Log.i(TAG, "init:" + appKey + "---" + marketId + "---" + "3.0.7" + "_" + isDebug + "_2");
		// Sets a global flag on API 28 and above.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			GlobalUtil.is_p_version = true;
		}
		if(null == autoPointInfo)
			autoPointInfo = new AutoPointInfo();

		try {
			setIsDebug(isDebug);
			setMarketId(marketId);
			// registApp does no null check of its own, so it relies on the template created just
			// above.
			registApp(appKey);
			init(context);
			HttpDevUtil.initQueue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPackageName(){
		if(null != context)
			return context.getPackageName();

		return "";
	}

	public Context getContext(){
		return context;
	}

	/**
	 * Each call makes a new thread and handler and overwrites the static fields; uploadAutoPoint
	 * and flushAppPerData call it again when thread is null.
	 */
	private static void initThread() {
		thread = new HttpThread(TAG);
		thread.start();
		handler = new Handler(thread.getLooper(), thread);
	}

    /**
     * Parses a response such as
     * {"city":"...","province":"...","ip":"203.0.113.1","cip":"203.0.113.2"}
     */
    public void processIp(String info) {
		if(StringUtil.isNull(info))
			return;
		ZALog.v(TAG, "processIp:" + info);
		try {
			// Uses the first '{' and first '}', so only a flat object parses; end < start + 5
			// rejects a missing or too-short body.
			int start = info.indexOf('{');
			int end = info.indexOf('}');
			if(-1 == start || -1 == end || end < start + 5) {
				ZALog.i(TAG, "can not process ip:" + info);
				return;
			}
			String retIp = info.substring(start, end+1);
			ZALog.d(TAG, "retIp:" + retIp);
			JSONObject jsonObject = new JSONObject(retIp);
			retIp = jsonObject.getString("cip") + "(" + jsonObject.getString("province") + ":" + jsonObject.getString("city") + ")"; 
			autoPointInfo.setClient_ip(retIp);
			// On success this return skips the Wi-Fi fallback.
			return;
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The fallback runs only if no client IP has been stored yet, and uses the Wi-Fi interface
		// address.
		if(StringUtil.isNull(autoPointInfo.getClient_ip())) {
			try {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				getLocalIp(wm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	public String getIp(){
		if(null == autoPointInfo)
			return "";
		return autoPointInfo.getClient_ip();
	}

	/**
	 * Declared to throw so that init can catch any failure in one place.
	 */
	private void collectAutoInfo() throws Exception {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			is_m_version = true;
		}
		ZALog.i(TAG, "is_m_version:" + is_m_version);
		PackageManager manager = context.getPackageManager();
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Device id, phone number and subscriber id are read only before API 23 or with
		// READ_PHONE_STATE granted; otherwise the template keeps whatever it held.
		if (!is_m_version || (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE))) {
			String device_id = telManager.getDeviceId();
			autoPointInfo.setDevice_id(device_id);
			
			String phone_number = telManager.getLine1Number();
			autoPointInfo.setPhone_number(phone_number);
			
			String isp = telManager.getSubscriberId();
			autoPointInfo.setIsp(isp);
		}
		
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		autoPointInfo.setAndroidId(androidId);
		
		// A new random session id for each init; app events 2 and 3 replace it again later.
		String session_id = UUID.randomUUID().toString();
		autoPointInfo.setSession_id(session_id);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		String versionname = "";
		PackageInfo info = null;
		try {
			// If the package is not found, versionname stays "" and info stays null, so
			// isApkDebugable returns false.
			info = manager.getPackageInfo(context.getPackageName(), 0);
			if(info != null) {
				versionname = info.versionName;
				autoPointInfo.setPackage_name(info.packageName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		autoPointInfo.setApp_version(versionname);
		
		String access = getNetworkType();
		autoPointInfo.setAccess(access);
		autoPointInfo.setOs("Android");
		autoPointInfo.setOs_version(Build.VERSION.RELEASE);
		autoPointInfo.setDevice_model(Build.MODEL);
		autoPointInfo.setBrand(Build.BRAND);
		autoPointInfo.setResolution(getResolution());
		autoPointInfo.setLanguage(context.getResources().getConfiguration().locale.getLanguage());

		// Taken from the app's FLAG_DEBUGGABLE, independent of the isDebug argument given to init.
		if(isApkDebugable(info))
			autoPointInfo.setIs_debug(1);
		else
			autoPointInfo.setIs_debug(0);
		autoPointInfo.setRef1_biz_id("");

		String macStr = getMacAddr(wm);
		autoPointInfo.setMac(macStr);

		// Location is read only with coarse location granted (or before API 23); setLocation
		// checks fine location separately before it tries GPS.
		if (!is_m_version || (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION))) 
			setLocation();

		String networkOperatorName = telManager.getNetworkOperatorName();
		ZALog.v(TAG, networkOperatorName);
		// The same phone-state guard applies; without it the type is NETWORK_TYPE_UNKNOWN, which
		// maps to "UNKNOWN".
		String networkType = getNetworkTypeName(!is_m_version || PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ? telManager.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN);
		autoPointInfo.setNetwork(networkType);

		int isBreak = isRoot();
		autoPointInfo.setBreakos(isBreak);

		int version = Build.VERSION.SDK_INT;
		ActivityManager am = (ActivityManager)context.getSystemService(
				Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memory);
		// totalMem exists only from API 16; availMem is recorded on every version.
		if (version >= Build.VERSION_CODES.JELLY_BEAN) {
			autoPointInfo.setStorage(memory.totalMem);
		}
		autoPointInfo.setValStorage(memory.availMem);

		// Posts message code 3 to the worker once the template is filled.
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessage(msg);
	}

	/**
	 * Attaches the hook helper to the context, then installs the WebView hook for every brand
	 * except one name compared case-insensitively; a null brand throws inside the try and is only
	 * printed.
	 */
	private void initEventPoint() {
		ZALog.e(TAG, "initEventPoint~");
		try {
			hookUtil.attachContext();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(!autoPointInfo.getBrand().equalsIgnoreCase("SMARTISAN"))
				hookUtil.hookWebView();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Only otherArgs 1 or 2 move the activity history: with pageId "A", a call for "B" makes refId
	 * "A" and pageId "B", and repeating "B" changes nothing. A null or empty name becomes "000",
	 * and a label is sent as "label:<label>".
	 */
	public void uploadAutoPointPage(String pageName, int eventId,
			int otherArgs, String label) {
		ZALog.d(TAG, "uploadAutoPointPage:" + eventId + "---" + otherArgs);
		if(StringUtil.isNull(pageName))
			pageName = "000";

		if(otherArgs == 1 || otherArgs == 2)	{
			if(!pageName.equals(this.pageId)) {
				this.refId = this.pageId;
				this.pageId = pageName;
			}
		}

		// The event is stamped with refId/pageId as they stand after the update above.
		type = TYPE_ACTIVITY;

		String msgMsg = "";
		if(!StringUtil.isNull(label))
			msgMsg = "label:" + label;
		ZALog.e(TAG, "label:" + msgMsg);
		uploadAutoPoint(pageName, eventId, msgMsg);
	}

	/**
	 * The id is the class name with "class " removed, e.g. "class com.x.Foo" becomes "com.x.Foo";
	 * the fragment history moves only when the class differs, and the event id is 0.
	 */
	public void autoPoint(Fragment fragment) {
		ZALog.e(TAG, "autoPoint~");
		String className = fragment.getClass().toString().replace("class ", "");

		if(!StringUtil.isNull(className)) {
			if(!className.equals(this.pageFragmentId)) {
				this.refFragmentId = this.pageFragmentId;
				this.pageFragmentId = className;
			}
		}

		type = TYPE_FRAGMENT;

		ZALog.e(TAG, "pageId:" + className);

		uploadAutoPoint(className, 0, "");
	}

	/**
	 * Same fragment-history update as autoPoint, but sends event id 95.
	 */
	public void zaPageStart(Fragment fragment) {
		ZALog.i(TAG, "zaPageStart~");
		String className = fragment.getClass().toString().replace("class ", "");

		if(!StringUtil.isNull(className)) {
			if(!className.equals(this.pageFragmentId)) {
				this.refFragmentId = this.pageFragmentId;
				this.pageFragmentId = className;
			}
		}

		type = TYPE_FRAGMENT;

		ZALog.i(TAG, "pageId:" + className);

		uploadAutoPoint(className, 95, "");
	}

	/**
	 * Sends event 94 without touching the fragment ids, so it carries the pair last set by
	 * autoPoint or zaPageStart.
	 */
	public void zaPageEnd(Fragment fragment) {
		ZALog.d(TAG, "zaPageEnd~");
		String className = fragment.getClass().toString().replace("class ", "");
		type = TYPE_FRAGMENT;

		ZALog.d(TAG, className);

		uploadAutoPoint(className, 94, "");
	}

	/**
	 * A null fragment or a missing hook helper is ignored.
	 */
	public void autoFragment(Fragment fragment) {
		if(null == fragment)
			return;
		if(null != hookUtil) {
			hookUtil.attachFragment(fragment);
		}
	}

	/**
	 * The extra info is built as "tag:T;view_path:<pageId>_<viewPath>", e.g. tag "ok", path "btn"
	 * on page "Home" gives "tag:ok;view_path:Home_btn"; empty parts are left out.
	 */
	public void uploadAutoPointEvent(int eventID, String viewPath, String tag) {
		ZALog.d(TAG, "uploadAutoPointEvent:" + eventID + "---" + viewPath + "---" + tag);
		StringBuilder stbMsg = new StringBuilder();
		
		if(!StringUtil.isNull(tag))
			stbMsg.append("tag:" + tag + ";");
		if(!StringUtil.isNull(viewPath))
			stbMsg.append("view_path:" + pageId + "_" + viewPath);
		type = TYPE_CLICK;
		uploadAutoPoint(pageId, eventID, stbMsg.toString());
	}

	/**
	 * Event 2 is sent under the current session, then the performance data is flushed, then the
	 * session id is replaced so later events use the new one; a gap over 30 s since the previous
	 * event 2 is logged. Event 3 replaces the session first, so it carries the new id. Any other
	 * id does nothing.
	 */
	public void uploadAutoPointApp(int eventId) {
		ZALog.d(TAG, "uploadAutoPointApp:" + eventId);

		switch (eventId) {
			case 2:
				uploadAutoPoint("", eventId, "");
				flushAppPerData();
				long ms = System.currentTimeMillis();
				if(0l != lastAviTime && ms - lastAviTime > 30000l)
					Log.e(TAG, "time out of 30s!");
				lastAviTime = ms;
				String uuid = UUID.randomUUID().toString();
				autoPointInfo.setSession_id(uuid);
				break;
			case 3:
				String session_id = UUID.randomUUID().toString();
				autoPointInfo.setSession_id(session_id);		

				uploadAutoPoint("", eventId, "");
				break;
			default:
				break;
		}
	}

	public void uploadAutoPointH5(int eventId, String url) {
		ZALog.d(TAG, "uploadAutoPointH5:" + url);
		// url must not be null; a URL equal to the current pageId sends nothing, otherwise it
		// becomes the page and the old page becomes the ref.
		if(url.equals(this.pageId))	
			return;
		else {
			this.refId = this.pageId;
			this.pageId = url;
			type = TYPE_H5;
			uploadAutoPoint("", eventId, "");
		}
	}

	/**
	 * Event id 97 with the label as extra info, stamped with the activity ids.
	 */
	public void setCustomPoint(String label) {
		type = TYPE_CUSTOM;
		uploadAutoPoint("", 97, label);
	}
	
	/**
	 * Event id 96 with the push value as extra info.
	 */
	public void setPushMsgPoint(String value) {
		type = TYPE_PUSH;
		uploadAutoPoint("", 96, value);
	}

	/**
	 * Leaves type unchanged, so the ids stamped depend on the previous event's kind.
	 */
	public void setCustomEventPoint(int eventId, String label) {
		uploadAutoPoint("", eventId, label);
	}

	/**
	 * Synchronized so that type and the page ids are read together for each event. A new
	 * AutoPointInfo is filled from the template, then given a timestamp, event id, id pair and
	 * extra info, and posted as message code 1.
	 */
	private synchronized void uploadAutoPoint(String viewPath, int eventID, String tag) {
		if(null == thread) 
			initThread();

		AutoPointInfo info = new AutoPointInfo();
		info.setAutoPointInfo(autoPointInfo); 
		
		info.setLog_time(System.currentTimeMillis());
		info.setEvent_id(eventID);	
		switch(type) {
		case TYPE_ACTIVITY:
		case TYPE_H5:
			info.setRef1_biz_id(refId);
			info.setPage_biz_id(pageId);
			break;
		case TYPE_FRAGMENT:
			info.setRef1_biz_id(refFragmentId);
			info.setPage_biz_id(pageFragmentId);
			break;
		case TYPE_CUSTOM:
		case TYPE_CLICK:
		case TYPE_PUSH:
			info.setRef1_biz_id(refId);
			info.setPage_biz_id(pageId);
			break;
		default:
			break;
		}
		
		// A null or empty tag is sent as "".
		if(StringUtil.isNull(tag))
			tag = "";
		ZALog.v(TAG, "extra_info:" + tag);
		info.setExtra_info(tag);

		Message msg = new Message();
		msg.what = 1;
		msg.obj = info;
		handler.sendMessage(msg);
	}

	/**
	 * Records the hour value, current pageId, current time and free heap as one page entry, and
	 * flushes once appPerData reports it is ready.
	 */
	public void setActivityData(float hour,String eventName) {
		ZALog.i(TAG, "setActivityData~");
		if(null == appPerData)
			appPerData = new AppPerData(autoPointInfo.getDevice_id(), autoPointInfo.getSession_id(), 
					autoPointInfo.getApp_key(), autoPointInfo.getDevice_model());
			
		PageData pageData = new PageData();
		pageData.setActivityData(hour, pageId, System.currentTimeMillis(), getFreeMemory());
		appPerData.addPageData(pageData);
		
		if(appPerData.readyUpload()) {
			flushAppPerData();
		}
	}
	
	/**
	 * Free bytes in the current heap, not the total or the maximum heap.
	 */
	public long getFreeMemory() {
		Runtime rt = Runtime.getRuntime();

	       // 获取Dalvik虚拟机的可用内存。
	       return rt.freeMemory();
	}

	/**
	 * H5 entries carry the given page name and a null activity page id; additions happen under the
	 * appPerData lock.
	 */
	public void setH5Data(float hour, String h5PageName) {
		ZALog.i(TAG, "setH5Data~");
		if(null == appPerData)
			appPerData = new AppPerData(autoPointInfo.getDevice_id(), autoPointInfo.getSession_id(), 
					autoPointInfo.getApp_key(), autoPointInfo.getDevice_model());
			
		PageData pageData = new PageData();
		pageData.setH5Data(hour, null, System.currentTimeMillis(), getFreeMemory(), null, h5PageName);
		
		synchronized (appPerData) {
			appPerData.addPageData(pageData);
		}
		if(appPerData.readyUpload()) {
			flushAppPerData();
		}
	}
	
	/**
	 * Null is ignored; logtime is set on the caller's object before it is stored.
	 */
	public void setNetData(NetData netData) {
		ZALog.i(TAG, "setNetData~");
		if(null == netData)
			return;
		ZALog.i(TAG, "data:" + netData.toString());
		netData.logtime = System.currentTimeMillis();
		if(null == appPerData)
			appPerData = new AppPerData(autoPointInfo.getDevice_id(), autoPointInfo.getSession_id(), 
					autoPointInfo.getApp_key(), autoPointInfo.getDevice_model());
		
		synchronized (appPerData) {
			appPerData.addNetData(netData);
		}
		if(appPerData.readyUpload()) {
			flushAppPerData();
		}
	}

	/**
	 * Ignored when null or when both name and description are empty; the crash replaces any
	 * earlier one and is flushed at once, without waiting for readyUpload.
	 */
	public void setExceptionData(CrashData exceptionData) {
		ZALog.d(TAG, "setExceptionData~");
		if(null == exceptionData)
			return;
	
		if(StringUtil.isNull(exceptionData.name) && StringUtil.isNull(exceptionData.description))
			return;
		ZALog.i(TAG, "data:" + exceptionData.toString());
		exceptionData.logtime = System.currentTimeMillis();
		if(null == appPerData)
			appPerData = new AppPerData(autoPointInfo.getDevice_id(), autoPointInfo.getSession_id(), 
					autoPointInfo.getApp_key(), autoPointInfo.getDevice_model());
		synchronized (appPerData) {
			appPerData.crashData = exceptionData;
		}
		flushAppPerData();
	}

	/**
	 * Does nothing while the network-monitor switch is off, or before any data exists. Under the
	 * lock the live data is copied into a new object and cleared, and only the copy is sent as
	 * message code 11, so new additions go into the emptied live object.
	 */
	public void flushAppPerData() {
		ZALog.d(TAG, "flushAppPerData~" + EventUtil.OPEN_NET_MONITOR);
		if(!EventUtil.OPEN_NET_MONITOR) {
			return;
		}
		if(null == thread) 
			initThread();
		
		if(null == appPerData) {
			ZALog.i(TAG, "null == appPerData");
			return;
		}

		AppPerData appPerDataTemp = new AppPerData();
		synchronized (appPerData) {
			appPerDataTemp.setAppPerData(appPerData);
			appPerData.setAppPerData(appPerDataTemp);
			appPerData.clear();
		}
		Message msg = new Message();
		msg.what = 11;
		msg.obj = appPerDataTemp;
		handler.sendMessage(msg);
	}

	private void getLocalIp(WifiManager wm) {
		String ipStr = "";
		if(null != wm && wm.isWifiEnabled()) {
			WifiInfo wifiinfo = wm.getConnectionInfo();
			if(null != wifiinfo) {
				int ipAddress = wifiinfo.getIpAddress();
				ipStr = (ipAddress & 0xFF ) + "." +
						((ipAddress >> 8 ) & 0xFF) + "." +
						((ipAddress >> 16 ) & 0xFF) + "." +
						( ipAddress >> 24 & 0xFF) ;
				autoPointInfo.setClient_ip(ipStr);
			}
		}
	}
	
	/**
	 * Returns null when there is no active network and for connection types other than Wi-Fi and
	 * mobile. The listed 3G subtypes give "3g". Any unlisted subtype
	 * gives "3g" when its name matches one of three names, else the subtype number as text.
	 */
	public String getNetworkType() {  
        
        // Needs context, so it can only run after init or setContext.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null)
            return null;
        int netType = info.getType();  
        String net_type = null;  
        
		switch (netType) {
		case ConnectivityManager.TYPE_WIFI:
			net_type = "wifi";
			break;
		case ConnectivityManager.TYPE_MOBILE:
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_LTE://移动4G
				net_type = "4g";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT: 
			case TelephonyManager.NETWORK_TYPE_CDMA://电信2g
			case TelephonyManager.NETWORK_TYPE_EDGE: //移动2g
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GPRS://联通2g  
				net_type = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0: 
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA: 
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA: 
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:  
			case TelephonyManager.NETWORK_TYPE_HSPAP: 
				net_type = "3g";
				break;
			default:
                // 中国移动 联通 电信三种3G制式
                String subTypeName = info.getSubtypeName();
                if (subTypeName.equals("CDMA2000") || subTypeName.equals("WCDMA") 
						|| subTypeName.equals("TD-SCDMA"))
                    net_type = "3g";  
                else
                    net_type = String.valueOf(info.getSubtype());  
                break;
			}
		}
        return net_type;  
    }

	/**
	 * Tries GPS (only with fine location granted), then network, then passive; an exception leaves
	 * location null, and with no fix both coordinates are stored as "0.0".
	 */
	private void setLocation() {
		Location location = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			if (null == location) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if (null == location) {
				location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		double longitude = 0.0d;
		double latitude = 0.0d;
		if (null != location) {
			longitude = location.getLongitude(); 
			latitude = location.getLatitude(); 
		}
		
		autoPointInfo.setLongitude(String.valueOf(longitude));
		autoPointInfo.setLatitude(String.valueOf(latitude));
	}
	

	/**
	 * Width and height in pixels of the default display, e.g. "1080*1920".
	 */
	private String getResolution() {
          WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
          Display display = wm.getDefaultDisplay();
          Point size = new Point();
          display.getSize(size);
          return size.x+"*"+size.y;
    }

	/**
	 * With Wi-Fi on, the MAC comes from the connection info ("" if there is none); with Wi-Fi off
	 * or no manager, it is read from the interface file instead.
	 */
	private String getMacAddr(WifiManager wm) {
		String result = "";

		if(null != wm && wm.isWifiEnabled()) {
			WifiInfo wifiinfo = wm.getConnectionInfo();
			if (null != wifiinfo) {
				result = wifiinfo.getMacAddress();	
			}
		} else {
			result = getNoWifiMac();
		}

		return result;
	}

	private String getNoWifiMac() {
		return exeCmd();
	}

	// Reads the first line of the wlan0 MAC address file
	private String exeCmd() {
		// Runs cat as a subprocess and keeps only the first line, trimmed; an IOException or empty
		// output leaves "".
		String result="",cmd="cat /sys/class/net/wlan0/address", line=null;
		try{
			Process process=Runtime.getRuntime().exec(cmd);

			InputStreamReader ir =new InputStreamReader(process.getInputStream());

			LineNumberReader input =new LineNumberReader(ir);

			if ((line=input.readLine()) != null){
				result=line.trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * Null package info, or any exception reading the flags, gives false.
	 */
	private boolean isApkDebugable(PackageInfo pInfo) {
		if(null != pInfo) {
			try {
				return (pInfo.applicationInfo.flags&ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}


	/**
	 * Returns 1 if su exists at either path, else 0; an exception while checking also gives 0.
	 */
	private int isRoot() {
		int result = 0;

		try {
			File binSu = new File("/system/bin/su");
			File xbinSu = new File("/system/xbin/su");

			if(binSu.exists() || xbinSu.exists())
				result = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public String getRefId() {
		return refId;
	}

	/**
	 * Overrides only the activity/H5 ref; the next page change replaces it.
	 */
	public void setRefId(String refId) {
		this.refId = refId;
	}

	/**
	 * Changes the account on the template without sending an event.
	 */
	public void setAccountId(String accountId) {
		if(null == autoPointInfo)
			autoPointInfo = new AutoPointInfo();
		autoPointInfo.setAccount_id(accountId);
	}

	/**
	 * Sets the account and then sends a custom event with label "eventid:4"; login below does the
	 * same with "eventid:5".
	 */
	public void registUser(String accountId) {
		if(null == autoPointInfo)
			autoPointInfo = new AutoPointInfo();
		autoPointInfo.setAccount_id(accountId);
		setCustomPoint("eventid:4");
	}

	public void login(String accountId) {
		ZALog.e(TAG, "login~");
		if(null == autoPointInfo)
			autoPointInfo = new AutoPointInfo();
		autoPointInfo.setAccount_id(accountId);
		setCustomPoint("eventid:5");
	}

	/**
	 * Clears the account to "" without sending an event; with no template it does nothing.
	 */
	public void logout() {
		if(null != autoPointInfo) {
			autoPointInfo.setAccount_id("");
		}

	}

	/**
	 * Sets the global debug flag and switches logging to match.
	 */
	private void setIsDebug(boolean isDebug) {
		ZALog.e(TAG, "3.0.7" + "_" + isDebug + "_" + 1);
		EventUtil.IS_DEBUG = isDebug;
		ZALog.setDebug(EventUtil.IS_DEBUG);
	}

	public void setMarketId(String marketId) {
		ZALog.i(TAG, "marketId:" + marketId);
		if(null == autoPointInfo)
			autoPointInfo = new AutoPointInfo();
		autoPointInfo.setMarket_id(marketId);
	}

	/**
	 * No null check on the template; with key "abc" the visual action becomes "zastatics.abc".
	 */
	public void registApp(String appKey) {
		autoPointInfo.setApp_key(appKey);
		Constant.VISUAL_ACTION = "zastatics." + appKey;
	}

	public AutoPointInfo getAutoPointInfo() {
		return autoPointInfo;
	}

	public void setVisualManager(boolean isOpen) {
		ZALog.e(TAG, "isOpen:" + isOpen);
		EventUtil.OPEN_VISUAL = isOpen;
	}

	/**
	 * This switch gates flushAppPerData; setters keep adding data while it is off.
	 */
	public void setNetMonitorSwitch(boolean isOpen) {
		EventUtil.OPEN_NET_MONITOR = isOpen;
		ZALog.i(TAG, "setNetMonitorSwitch:" + EventUtil.OPEN_NET_MONITOR);
	}

	/**
	 * Replaces the context without collecting the attributes again.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Takes a screenshot, saves it, stores its MD5 in a static ImageUtil field and sends a custom
	 * event whose label joins title, "policy_event", the file URL with ?id=<md5>&np=xflow, name
	 * and policyno. The bitmap is uploaded on a new thread, started only after the event has been
	 * queued.
	 */
	public void pageBackup(Activity act, String policyno, String name) {
		final Bitmap screenbm = ImageUtil.screenView(act);
		File img_file = ImageUtil.savePic(screenbm);
		ImageUtil.file_name_md5 = ImageUtil.getFileMd5(img_file);
		Log.i(TAG, "md5:" + ImageUtil.file_name_md5);
		StringBuilder sbMsg = new StringBuilder();
		sbMsg.append("title:").append(GlobalUtil.currentLabal).append(";eventid:").append("policy_event")
		.append(";filename:").append(Constant.getUrl(Constant.PATH_FILE)).append("?id=").append(ImageUtil.file_name_md5).append("&np=xflow")
		.append(";name:").append(name).append(";policyno:").append(policyno); 
		ZALog.i(TAG, "extra info:" + sbMsg.toString());
		setCustomPoint(sbMsg.toString());
		new Thread(new Runnable() {

			@Override
			public void run() {
				String message = ImageUtil.sendPic(screenbm);
				ZALog.i(TAG, "receiveMessage:" + message);
			}
		}).start();
	}

	/**
	 * Maps a telephony network type to its short label; unlisted values, including
	 * NETWORK_TYPE_UNKNOWN, give "UNKNOWN".
	 */
	private String getNetworkTypeName(int type) {
		String outString = "UNKNOWN";
		switch(type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			outString = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			outString = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			outString = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			outString = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			outString = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			outString = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			outString = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			outString = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			outString = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			outString = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			outString = "IDEN";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			outString = "EVDO_B";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			outString = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			outString = "EHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			outString = "HSPAP";
			break;
		default:
			break;
		}

		return outString;
	}

}
