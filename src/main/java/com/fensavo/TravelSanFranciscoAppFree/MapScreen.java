package com.fensavo.TravelSanFranciscoAppFree;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Hands the map to the device's map app: the city for type "map", attractions around the last
 * known GPS position for type "nearby" (the city, with a toast, while no position is known).
 */
public class MapScreen extends Activity {

    /**
     * Shown for "map" and as the fallback for "nearby" when there is no fix. z=12 is the geo URI
     * zoom level.
     */
    static final String CITY_MAP = "geo:37.7749,-122.4194?z=12";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        String geo = CITY_MAP;
        // Any other type, or none, gets the city map.
        if ("nearby".equals(getIntent().getStringExtra("type"))) {
            // Only the cached fix is read; this code never waits for a new one.
            Location here = ((LocationManager) getSystemService(LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (here == null) {
                Toast.makeText(this, "Your position is not known yet; showing the city map.", Toast.LENGTH_LONG).show();
            } else {
                // For example, 37.8,-122.4 gives geo:37.8,-122.4?q=attractions.
                geo = "geo:" + here.getLatitude() + "," + here.getLongitude() + "?q=attractions";
            }
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
        // Finishes at once, since this screen only hands the geo intent on.
        finish();
    }
}
