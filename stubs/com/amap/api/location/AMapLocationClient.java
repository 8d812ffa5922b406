// Stand-in for AMap's location client: takes the newest last known fix of any Android location
// provider, names its place with Android's Geocoder, and answers the listener on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private static final long FIX_MILLIS = 500;

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        final AMapLocation location = locate();
        // a fix takes a moment, as it does on a device
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        }, FIX_MILLIS);
    }

    /** Stops locating and lets go of the listener: a fix still pending is not handed on. */
    public void onDestroy() {
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                    fix = last;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        if (fix == null) {
            return new AMapLocation(12, "定位失败：没有可用的位置信息");
        }
        Address place = null;
        try {
            List<Address> places = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (places != null && !places.isEmpty()) {
                place = places.get(0);
            }
        } catch (IOException e) {
            // no place names; the fix is still given
        }
        return new AMapLocation(fix, place);
    }
}
