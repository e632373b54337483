/*
 * Flat record of strings, ints and longs with no logic beyond assignment: callers fill it through
 * the setters and read a few values back through getters, and setAutoPointInfo overwrites one
 * instance with another's values, so a per-event copy can take its own event fields without
 * touching the source.
 */
package com.za.deviceinfo;

/**
 * One statistics record: the device and app data collected by EventManager at init plus the
 * event fields. EventManager keeps one as a template and copies it for every event. Gson turns it
 * into the JSON sent to the collector, with the field names as keys.
 */
public class AutoPointInfo {

    /**
     * The underscore names stay as written because Gson uses them as the JSON keys; renaming a
     * field changes the key the collector receives.
     */
    private String account_id;
    private String client_ip;
    private String device_id;
    private String phone_number;
    private String isp;
    /**
     * The one camel-case name among these fields, so its JSON key is androidId as written.
     */
    private String androidId;
    private String session_id;
    private String package_name;
    private String app_version;
    private String access;
    private String os;
    private String os_version;
    private String device_model;
    private String brand;
    private String resolution;
    private String language;
    private String ref1_biz_id;
    private String page_biz_id;
    private String mac;
    /**
     * Longitude and latitude are held as text, so the JSON carries them as strings, exactly as the
     * caller formatted them.
     */
    private String longitude;
    private String latitude;
    private String network;
    private String extra_info;
    private String market_id;
    private String app_key;
    /**
     * An int rather than a boolean, so the JSON carries a number here.
     */
    private int is_debug;
    private int breakos;
    /**
     * Copied with the rest, so a template copy keeps the template's value until setEvent_id
     * overwrites it.
     */
    private int event_id;
    private long storage;
    private long valStorage;
    private long log_time;

    public AutoPointInfo() {
    }

    /**
     * Copies every field of other into this one.
     */
    public void setAutoPointInfo(AutoPointInfo other) {
        // A null source returns at once and leaves every field as it was, rather than clearing
        // them.
        if (null == other)
            return;
        // Plain assignment of all 31 fields; Strings cannot change and the rest are primitives, so
        // the two objects can change independently afterwards. A field added to the class must
        // also be added here, or copies carry its default instead.
        this.account_id = other.account_id;
        this.client_ip = other.client_ip;
        this.device_id = other.device_id;
        this.phone_number = other.phone_number;
        this.isp = other.isp;
        this.androidId = other.androidId;
        this.session_id = other.session_id;
        this.package_name = other.package_name;
        this.app_version = other.app_version;
        this.access = other.access;
        this.os = other.os;
        this.os_version = other.os_version;
        this.device_model = other.device_model;
        this.brand = other.brand;
        this.resolution = other.resolution;
        this.language = other.language;
        this.ref1_biz_id = other.ref1_biz_id;
        this.page_biz_id = other.page_biz_id;
        this.mac = other.mac;
        this.longitude = other.longitude;
        this.latitude = other.latitude;
        this.network = other.network;
        this.extra_info = other.extra_info;
        this.market_id = other.market_id;
        this.app_key = other.app_key;
        this.is_debug = other.is_debug;
        this.breakos = other.breakos;
        // event_id and log_time come from the source too, so a copy made for a new event must set
        // both afterwards or it reports the source's values.
        this.event_id = other.event_id;
        this.storage = other.storage;
        this.valStorage = other.valStorage;
        this.log_time = other.log_time;
    }

    /**
     * Read access exists only for these six fields; the others leave this object only through the
     * JSON or a copy.
     */
    public String getClient_ip() {
        return client_ip;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Setters store the value as given, with no null or format check; Gson leaves null fields out
     * of the JSON by default.
     */
    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRef1_biz_id(String ref1_biz_id) {
        this.ref1_biz_id = ref1_biz_id;
    }

    public void setPage_biz_id(String page_biz_id) {
        this.page_biz_id = page_biz_id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    public void setMarket_id(String market_id) {
        this.market_id = market_id;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setIs_debug(int is_debug) {
        this.is_debug = is_debug;
    }

    public void setBreakos(int breakos) {
        this.breakos = breakos;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public void setStorage(long storage) {
        this.storage = storage;
    }

    public void setValStorage(long valStorage) {
        this.valStorage = valStorage;
    }

    public void setLog_time(long log_time) {
        this.log_time = log_time;
    }
}
