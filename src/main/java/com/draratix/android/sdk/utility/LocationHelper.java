/*
 * Finds the newest last-known fix across the enabled location providers, then reverse-geocodes it
 * into a country code and a postal code. getLocation hands the location to the listener at once on
 * the caller's thread. It then starts a one-off background thread for the Geocoder, which posts
 * its results back to the main looper. Nothing more happens when no fix exists or no Geocoder is
 * present.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Finds the device's last known location and, off the main thread, its country and postal
 * code. The listener is called on the main thread; a value that cannot be found is not reported.
 */
public class LocationHelper {

    public interface LocationHelperListener {

        void onCountryCodeFetched(String countryCode);

        void onLocationFetched(Location location);

        void onPostalCodeFetched(String postalCode);
    }

    private final Context context;
    private final LocationHelperListener listener;

    public LocationHelper(Context context, LocationHelperListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The listener may get up to three callbacks, in order: the location, then the country code,
     * then the postal code. Each geocoded field arrives only when the address has it.
     */
    public void getLocation() {
        final Location location = lastKnownLocation();
        if (location == null) {
            DraraTixLog.d("No last known location.");
            return;
        }
        listener.onLocationFetched(location);
        if (!Geocoder.isPresent()) {
            return;
        }
        // The Handler is created on the main looper so the geocoding thread can pass its results
        // back to the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getFromLocation blocks while it looks up the address, which is why it runs
                    // on its own named thread. Asking for one result means only the closest
                    // address is used.
                    List<Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses == null || addresses.isEmpty()) {
                        return;
                    }
                    final Address address = addresses.get(0);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (address.getCountryCode() != null) {
                                listener.onCountryCodeFetched(address.getCountryCode());
                            }
                            if (address.getPostalCode() != null) {
                                listener.onPostalCodeFetched(address.getPostalCode());
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception is logged and no codes are reported, for example an
                    // IOException when the geocoding service cannot be reached.
                    DraraTixLog.e("Geocoding failed", e);
                }
            }
        }, "draratix_location_thread").start();
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked (getProviders(true)), and the fix with the latest
            // timestamp wins whatever its accuracy. For example, a GPS fix at time 5000 beats a
            // network fix at 3000.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws SecurityException. The loop stops
            // there, and whatever was found before it is returned, which may be null.
            DraraTixLog.e("Location permission denied", e);
        }
        return best;
    }
}
