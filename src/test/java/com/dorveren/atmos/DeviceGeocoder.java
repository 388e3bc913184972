/*
 * A Robolectric shadow that answers Geocoder lookups from a static places list that each test
 * fills. Name searches filter that list, and coordinate lookups ignore the coordinates.
 */
package com.dorveren.atmos;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The device's geocoder for the tests: it knows the places a test gives it. */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    static List<Address> places = new ArrayList<>();
    static boolean askedOnMainThread;

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> out = new ArrayList<>();
        for (Address place : places) {
            // Matches a case-insensitive substring of the first address line; once maxResults
            // places are taken, later matches are skipped.
            if (place.getAddressLine(0).toLowerCase().contains(name.toLowerCase()) && out.size() < maxResults) {
                out.add(place);
            }
        }
        return out;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Records whether the reverse lookup ran on the main looper's thread, so tests can assert
        // on it.
        askedOnMainThread = Looper.myLooper() == Looper.getMainLooper();
        return places.subList(0, Math.min(maxResults, places.size()));
    }
}
