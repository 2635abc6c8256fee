/*
 * Asks the network location provider for one position and passes it to a DataCallback at most
 * once. report is the only path to the callback and clears it, so the first of four events wins:
 * the cached fix, a live update, the 15-second timeout or a failure. Later events are dropped.
 * Reporting does not unregister the listener; stopLocation removes the updates, cancels the
 * timeout and drops the callback. checkLocationPermission and showLocationSettingsDialog help the
 * caller clear the conditions under which requestLocation fails.
 */
package com.bralavio.user.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bralavio.user.callback.DataCallback;

/**
 * Position from the network location provider. requestLocation reports once to its callback:
 * onEvent(0, Location) when a position is known, or onEvent(1, null) when location is not
 * permitted, the provider is off, or no fix arrives within 15 seconds.
 */
public class NetLocationUtil implements LocationListener {
    public static final int REQUEST_LOCATION_PERMISSION = 1001;
    private static final long TIMEOUT_MS = 15000;
    private final Context context;
    private final LocationManager manager;
    /**
     * Main-looper handler used for the posted early reports and the timeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Location location;
    private DataCallback callback;
    /**
     * Posted only when no fix is known at request time. report removes it, so it fires only if
     * nothing arrives within TIMEOUT_MS.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            report(1, null);
        }
    };

    public NetLocationUtil(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean permitted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** True when location is permitted; otherwise asks the user for it and returns false. */
    public boolean checkLocationPermission(Activity activity) {
        if (permitted()) {
            return true;
        }
        // The user's answer arrives in the activity's onRequestPermissionsResult under
        // REQUEST_LOCATION_PERMISSION, not as this method's return value.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        return false;
    }

    public boolean isNetworkProviderEnabled() {
        try {
            // Any exception from the query counts as disabled.
            return manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /** Asks the user to turn location on, offering the system location settings. */
    public void showLocationSettingsDialog() {
        new AlertDialog.Builder(context)
                .setTitle("定位服务未开启")
                .setMessage("请在系统设置中开启定位服务")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(DataCallback cb) {
        // The callback is stored before any check so the failure paths can reach it through
        // report.
        this.callback = cb;
        if (manager == null || !permitted() || !isNetworkProviderEnabled()) {
            // The failure is posted rather than reported directly, so the callback runs after
            // requestLocation has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    report(1, null);
                }
            });
            return;
        }
        try {
            Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                location = last;
            }
            // Updates every 2000 ms with no distance filter; the first one reaches
            // onLocationChanged and is reported.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, this, Looper.getMainLooper());
        } catch (Exception e) {
            // Unlike the other failure path, this report runs synchronously on the calling thread,
            // before requestLocation returns.
            report(1, null);
            return;
        }
        // location can also hold a fix from an earlier request on this instance. In that case it
        // is reported even when getLastKnownLocation returned null, and no timeout is set.
        if (location != null) {
            final Location known = location;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    report(0, known);
                }
            });
        } else {
            handler.postDelayed(timeout, TIMEOUT_MS);
        }
    }

    /** The last position received, or null. */
    public Location getLocation() {
        return location;
    }

    public void stopLocation() {
        handler.removeCallbacks(timeout);
        if (manager != null) {
            manager.removeUpdates(this);
        }
        callback = null;
    }

    /**
     * Clearing callback before invoking it makes the second of two competing events find null and
     * be dropped. For example, a posted cached fix and the first live update can compete this way.
     */
    private void report(int status, Location loc) {
        handler.removeCallbacks(timeout);
        DataCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onEvent(status, loc);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        if (loc != null) {
            // location keeps updating after the one-time report, so getLocation returns the newest
            // fix while updates stay registered.
            location = loc;
            report(0, loc);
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
