// Stand-in for the Baidu Location SDK (com.baidu.location), which no registry serves: the options
// a LocationClient honours (mode, coordinate type, scan span, GPS, address).
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network providers. */
        Hight_Accuracy
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    /** "bd09ll" (default), "gcj02" or "wgs84". */
    String coorType = "bd09ll";
    /** Below 1000 ms a started client delivers a single fix. */
    int scanSpan = 0;
    boolean openGps = false;
    boolean needAddress = false;
    boolean enableSimulateGps = false;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** No effect: LocationManager already reports GPS changes as they come. */
    public void setLocationNotify(boolean locationNotify) {
    }

    /** No effect: the stand-in runs in the app's process, which has no separate service to kill. */
    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** No effect: a cached (last known) fix is used only while younger than two minutes. */
    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    /** When false, fixes Android marks as mock locations are dropped. */
    public void setEnableSimulateGps(boolean enableSimulateGps) {
        this.enableSimulateGps = enableSimulateGps;
    }
}
