package com.fensavo.TravelSanFranciscoAppFree;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps GPS updates coming while bound, so the last known location stays current for the nearby
 * map.
 */
public class LocationService extends Service implements LocationListener {

    private final IBinder binder = new Binder();
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Asks for at most one fix a minute (60000 ms), and only after 50 m of movement. Without
        // the location permission this throws SecurityException.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 50, this);
    }

    @Override
    public void onDestroy() {
        // Without this the listener would keep the GPS running after the service is gone.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A plain Binder: binding only keeps the service running, and clients call nothing on it.
        return binder;
    }

    @Override
    public void onLocationChanged(Location location) {
        // the LocationManager keeps the newest fix as the last known location
    }
}
