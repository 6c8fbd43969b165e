// Stand-in for Baidu location's com.baidu.location.BDLocation: one fix from android.location.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final Address address;

    /**
     * Package-private here; the library's BDLocation has a public constructor and setters.
     */
    BDLocation(int locType, double latitude, double longitude, String address) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = new Address(address);
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }
}
