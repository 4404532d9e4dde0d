/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no package registry serves.
 * start() hands on to Android: the last known location of LocationManager (GPS first: type 61,
 * then network: type 161) and the city from Geocoder. Without a location or a city the type is 62.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        BDLocation result = new BDLocation(BDLocation.TypeCriteriaException, null);
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            int type = BDLocation.TypeGpsLocation;
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                type = BDLocation.TypeNetWorkLocation;
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    result = new BDLocation(type, addresses.get(0).getLocality());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners run before start() returns; Baidu's SDK calls them later, asynchronously.
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }

    /**
     * Empty here; Baidu's SDK stops locating.
     */
    public void stop() {
    }
}
