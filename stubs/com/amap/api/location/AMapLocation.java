// Stand-in for AMap's location result: a device fix with the place names Android's Geocoder gives for it,
// or an error code with its text when there is no fix.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private final String errorInfo;
    private String province = "";
    private String city = "";
    private String district = "";
    private String address = "";

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    AMapLocation(Location fix, Address place) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
        if (place != null) {
            province = text(place.getAdminArea());
            city = text(place.getLocality());
            district = text(place.getSubLocality());
            address = text(place.getAddressLine(0));
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
