/*
 * Keeps one process-wide LocationListener that records the latest latitude and longitude from the
 * network and GPS providers. Every getInstance call retries startLocationUpdates, so updates begin
 * as soon as permission is granted and a provider is enabled. stopLocationUpdates unregisters the
 * listener and clears the flag, so a later getInstance registers again. onLocationChanged writes
 * the coordinates on the main looper, and other threads read them through the volatile fields.
 */
package com.bralavio.user.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.bralavio.user.Utils.log.Logger;

/**
 * Keeps the device's last known position for request parameters. getInstance starts location
 * updates (network and GPS providers, when permitted and enabled) if they are not running;
 * stopLocationUpdates ends them and the last coordinates stay readable. Latitude and longitude are
 * 0 until a position is known.
 */
public class LocationHelper implements LocationListener {
    private static final String TAG = "LocationHelper";
    private static LocationHelper instance;
    private final Context context;
    private final LocationManager manager;
    /**
     * These are volatile because the main-looper callback writes them while any thread may read
     * them. The pair 0,0 doubles as "no position yet".
     */
    private volatile double latitude;
    private volatile double longitude;
    /**
     * Read and written only inside the synchronized start and stop methods; it keeps the listener
     * from being registered again on each getInstance.
     */
    private boolean listening;

    private LocationHelper(Context context) {
        // Keeping the application context means the singleton never holds an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        instance.startLocationUpdates();
        return instance;
    }

    private boolean permitted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private synchronized void startLocationUpdates() {
        if (listening || manager == null || !permitted()) {
            return;
        }
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                    Location last = manager.getLastKnownLocation(provider);
                    // The cached fix seeds the coordinates only while they are still 0,0. Because
                    // the network provider is tried first, GPS's last-known position does not
                    // overwrite a network one here.
                    if (last != null && latitude == 0 && longitude == 0) {
                        onLocationChanged(last);
                    }
                    // Asks for fixes no more often than 5000 ms and 10 m apart, delivered on the
                    // main looper so the caller's thread needs no Looper. listening becomes true
                    // once any provider registers.
                    manager.requestLocationUpdates(provider, 5000, 10, this, Looper.getMainLooper());
                    listening = true;
                }
            }
        } catch (Exception e) {
            // A failure, such as a SecurityException if permission was withdrawn, is only logged.
            // If no provider had registered before it, listening stays false and the next
            // getInstance tries again.
            Logger.e(TAG, "startLocationUpdates: " + e);
        }
    }

    public synchronized void stopLocationUpdates() {
        if (manager != null && listening) {
            manager.removeUpdates(this);
        }
        listening = false;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
