// Stand-in for the Baidu Location SDK (com.baidu.location), which no registry serves: one fix
// taken from Android's LocationManager, in the coordinate type the client asked for.
package com.baidu.location;

public class BDLocation {

    /** Fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** Fix from the network provider (or any other). */
    public static final int TypeNetWorkLocation = 161;
    /** No fix: no permission or no usable provider. */
    public static final int TypeCriteriaException = 62;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final Address address;

    BDLocation(double latitude, double longitude, int locType, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.address = new Address(address);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public Address getAddress() {
        return address;
    }
}
