/*
 * Robolectric tests that each drive MainActivity the way a user would, through Harness. Before
 * every test the app's statics are reset, preferences point at a WeatherStub server and the
 * DeviceGeocoder shadow's places are cleared. A test starts the activity with or without a saved
 * latitude and longitude, taps views by text or id name and lets the main looper settle. It then
 * checks the shown TextViews, the saved preferences, MainActivity's static views and fields, and
 * the shadows' records of toasts, dialogs, permission requests and started intents. Some tests
 * reach private fields or methods by reflection to play the part of a device event.
 */
package com.dorveren.atmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import util.CircularBitmapDrawable;
import weather.WeatherStub;

/** One test for each job in shared/JOBS.md, used as a user uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class JobsTest {

    /**
     * Rome's coordinates as the strings saved in preferences; tests that start here expect the
     * WeatherStub's answer to be named Rome.
     */
    static final String ROME_LAT = "41.90278349999999", ROME_LON = "12.496365499999998";

    @Before
    public void freshProcess() throws Exception {
        // Runs before each test because the app keeps state in statics that outlive one activity.
        Harness.freshProcess();
        // The geocoder's places list is static too, so without this, places from an earlier test
        // would still match.
        DeviceGeocoder.places.clear();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(int id) {
        // Reads from the activity that MainActivity records in its currentActivity static, not
        // from one passed in.
        return ((TextView) MainActivity.currentActivity.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity activity, String textOrId) {
        // True when Harness finds a shown view whose text, or failing that whose id name, is the
        // given string.
        return Harness.find(activity, textOrId) != null;
    }

    @Test
    public void firstStartOpensThePickerOverTheHiddenMainScreen() throws Exception {
        MainActivity activity = Harness.start();
        // With no saved place, the first screen is the picker, listing cities and the find button.
        assertTrue(shown(activity, "Rome") && shown(activity, "Istanbul") && shown(activity, "button_find_loc"));
        // Behind the picker, the main layout stays GONE.
        assertEquals(View.GONE, MainActivity.mainLayout.getVisibility());
    }

    @Test
    public void pickingACityFetchesItsWeatherThenShowsUnitsThenTheMainScreen() throws Exception {
        MainActivity activity = Harness.start();
        Harness.tap(activity, "London");
        // Tapping a city saves its latitude as text, here 51.5073509, before the units screen
        // opens.
        assertEquals("51.5073509", preferences().getString(MainActivity.latitudeKey, null));
        // The units screen comes before any weather, already on the units in use.
        assertEquals(R.id.radio_kmh, ((RadioGroup) Harness.find(activity, "radio_wind_speed")).getCheckedRadioButtonId());
        // Leaving the units screen by its back icon reveals the main screen filled with London's
        // weather.
        Harness.tap(activity, "img_back_icon");
        assertEquals(View.VISIBLE, MainActivity.mainLayout.getVisibility());
        assertEquals("London", text(R.id.t_location));
        // One hourly row per forecast entry; the More screen lists the same 40 entries.
        assertEquals(40, MainActivity.hourlyLayout.getChildCount());
    }

    @Test
    public void searchingByNameListsAtMostFiveMatchesAndPickingOneSavesIt() throws Exception {
        // Seven geocoder places, Springfield 0 to 6 at latitudes 40 to 46, so the search has more
        // matches than may be listed.
        for (int i = 0; i < 7; i++) {
            Address place = new Address(Locale.US);
            place.setAddressLine(0, "Springfield " + i);
            place.setLatitude(40 + i);
            place.setLongitude(-90);
            DeviceGeocoder.places.add(place);
        }
        MainActivity activity = Harness.start();
        ((SearchView) Harness.find(activity, "searchView")).setQuery("springfield", false);
        // The lowercase query still matches because DeviceGeocoder lowercases both sides; settling
        // lets the results appear.
        Harness.settle(activity);
        // Only five of the seven matching names appear among the shown texts.
        assertEquals(5, Harness.texts(activity).stream().filter(t -> t.startsWith("Springfield")).count());
        Harness.tap(activity, "Springfield 3");
        // Springfield 3 lies at latitude 40 + 3, which the assertion expects saved as "43.0".
        assertEquals("43.0", preferences().getString(MainActivity.latitudeKey, null));
        // As after tapping a city, the units screen follows the pick.
        assertTrue(shown(activity, "radio_temp"));
    }

    @Test
    public void findButtonAsksForLocationAndCountsDenials() throws Exception {
        MainActivity activity = Harness.start();
        ShadowActivity shadow = shadowOf(activity);
        // The first tap on Find me asks for permission. Answering with denials makes the app count
        // one denial in the permdenied preference.
        Harness.tap(activity, "Find me");
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Harness.settle(activity);
        assertEquals(1, preferences().getInt("permdenied", 0));

        // The second tap shows the rationale message and raises the count to 2.
        Harness.tap(activity, "Find me");
        assertTrue(shown(activity, activity.getString(R.string.permission_rationale_location)));
        assertEquals(2, preferences().getInt("permdenied", 0));
        // The rationale dialog is dismissed so it is off screen before the third tap.
        ShadowDialog.getLatestDialog().dismiss();

        // The third tap asks the system again, and a further denial leads to the permission-denied
        // message.
        Harness.tap(activity, "Find me");
        request = shadow.getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Harness.settle(activity);
        assertTrue(shown(activity, activity.getString(R.string.location_permission_denied)));
    }

    @Test
    public void permissionDialogsAskedToFinishCloseTheActivity() throws Exception {
        // Both dialogs are created with true, and each is shown over a fresh activity. Dismissing
        // it is expected to finish that activity and toast that the permission is required.
        for (DialogFragment dialog : new DialogFragment[]{PermissionDialogs.LocationPermissionDialog.newInstance(true),
                PermissionDialog.DeniedDialog.newInstance(true)}) {
            MainActivity activity = Harness.start();
            dialog.show(activity.getSupportFragmentManager(), "dialog");
            Harness.settle(activity);
            ShadowDialog.getLatestDialog().dismiss();
            Harness.settle(activity);
            assertTrue(activity.isFinishing());
            assertEquals(activity.getString(R.string.permission_required_toast), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aLocationFixIsGeocodedAndATapOnTheAddressSavesIt() throws Exception {
        Address here = new Address(Locale.US);
        here.setLocality("Testville");
        here.setAddressLine(0, "1 Main Street, Testville");
        DeviceGeocoder.places.add(here);
        MainActivity activity = Harness.start();
        // The picker is found under MainActivity's weatherFragmentTag.
        AddLocationFragment picker = (AddLocationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.weatherFragmentTag);
        // The device's location service hands its fix to the callback the app registered.
        Field callback = AddLocationFragment.class.getDeclaredField("locationCallback");
        // locationCallback is private, hence getDeclaredField and setAccessible.
        callback.setAccessible(true);
        // One fix at 48.85, 2.35. The geocoder shadow ignores the coordinates and returns the
        // single Testville address.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        ((LocationCallback) callback.get(picker)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        Harness.settle(activity);
        // DeviceGeocoder's record shows the reverse lookup ran off the main thread.
        assertFalse(DeviceGeocoder.askedOnMainThread);
        // The address line shows the locality, not the full first address line.
        assertEquals("Testville", text(R.id.t_address));
        Harness.tap(activity, "Testville");
        // Tapping it saves the fix's latitude, "48.85", and opens the units screen.
        assertEquals("48.85", preferences().getString(MainActivity.latitudeKey, null));
        assertTrue(shown(activity, "radio_temp"));
    }

    @Test
    public void withGpsOffTheAddressLineSaysSoAndOpensLocationSettings() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off before start, the address line shows the activate-location
        // text instead of an address.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = Harness.start();
        String off = activity.getString(R.string.activate_loc_service);
        assertEquals(off, text(R.id.t_address));
        Harness.tap(activity, off);
        // Tapping that text starts the system's location source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void currentWeatherFillsTheMainScreen() throws Exception {
        // Starting with Rome saved skips the picker, and the main screen loads the WeatherStub's
        // current weather for Rome.
        MainActivity activity = Harness.startAt(ROME_LAT, ROME_LON);
        assertEquals("Rome", text(R.id.t_location));
        assertEquals("14°", text(R.id.t_temp_main));
        assertEquals("18°C", text(R.id.t_highest));
        assertEquals("10°C", text(R.id.t_lowest));
        assertEquals("Few Clouds", text(R.id.t_weather_desc));
        assertEquals("71", text(R.id.t_humidity));
        // Pressure is shown in hPa with a grouping separator.
        assertEquals("1,016", text(R.id.t_detail_pressure));
        assertEquals("10", text(R.id.t_detail_visibility));
        assertEquals("20", text(R.id.t_detail_cloudiness));
        assertEquals("13", text(R.id.t_detail_wind_speed));
        assertEquals("210°", text(R.id.t_winddgree2));
        // Each pattern accepts either of two hours, so the exact local sunrise and sunset times
        // need not be pinned.
        assertTrue(text(R.id.t_sunrise1).matches("0[78]:\\d\\d") && text(R.id.t_sunset1).matches("1[67]:\\d\\d"));
        // The compass animates on load. The animation is cleared so that the tap on the wind box
        // must start it again.
        assertNotNull(MainActivity.compassLayout.getAnimation());
        MainActivity.compassLayout.clearAnimation();
        Harness.tap(activity, "rel_wind_cont");
        assertNotNull(MainActivity.compassLayout.getAnimation());

        // A null answer makes WeatherUpdater toast the generic error.
        new WeatherUpdater(activity, null);
        assertEquals(activity.getString(R.string.an_error_occured), ShadowToast.getTextOfLatestToast());
        // An answer without its time and offset still fills what it has.
        new WeatherUpdater(activity, new JSONObject("{\"name\":\"Nowhere\",\"sys\":{\"sunrise\":1765000000,\"sunset\":1765040000}}"));
        assertEquals("Nowhere", text(R.id.t_location));
    }

    @Test
    public void forecastFillsHourlyRowsAndDays() throws Exception {
        Harness.startAt(ROME_LAT, ROME_LON);
        assertEquals(40, MainActivity.hourlyLayout.getChildCount());
        LinearLayout row = (LinearLayout) MainActivity.hourlyLayout.getChildAt(0);
        // Each hourly row holds the hour as H:00 in its first child and the temperature with a
        // degree sign in its third; the minus sign is optional.
        assertTrue(((TextView) row.getChildAt(0)).getText().toString().matches("\\d+:00"));
        assertTrue(((TextView) row.getChildAt(2)).getText().toString().matches("-?\\d+°"));
        // Day names must be a capitalised word ending in "day", such as Monday; the day's icon and
        // its high and low are set too.
        assertTrue(text(R.id.t_w_d1).matches("[A-Z][a-z]+day"));
        assertNotNull(MainActivity.day1Icon.getDrawable());
        assertTrue(text(R.id.t_w_t1).matches("\\d+°") && text(R.id.t_w_tl1).matches("\\d+°"));
    }

    @Test
    public void sunPathStepsTheSunToTheShareOfDaylightPassed() throws Exception {
        // A place where it is about noon now, and a device in its time zone.
        long nowSeconds = System.currentTimeMillis() / 1000;
        // The offset in seconds that puts local time at noon, kept in [-43200, 43200). At 10:00
        // UTC, now % 86400 is 36000, and floorMod(43200 - 36000 + 43200, 86400) - 43200 = 7200,
        // two hours east.
        long offset = Math.floorMod(12 * 3600 - nowSeconds % 86400 + 43200, 86400) - 43200;
        Path places = Files.createTempFile("places", ".csv");
        // Longitude follows from the offset at 240 seconds per degree, since 86400 / 360 = 240; an
        // offset of 7200 gives 30.000. The same latitude 0 is used when the app is started.
        Files.write(places, String.format(Locale.US, "Noonville,0,%.3f,%d,25,6,60,1010,0,10000,2,90,clear sky,01%n",
                offset / 240.0, offset).getBytes());
        TimeZone deviceZone = TimeZone.getDefault();
        // The device zone gets the same offset as a GMT id: 7200 gives GMT+2:00 and -19800 gives
        // GMT-5:30. The old zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset) / 3600 + ":" + String.format("%02d", Math.abs(offset) % 3600 / 60)));
        // A second WeatherStub serves this temporary file, which holds only Noonville; it is
        // stopped in finally.
        WeatherStub noon = new WeatherStub(0, places);
        try {
            preferences().edit().putString(MainActivity.weatherServerKey, noon.address()).commit();
            Harness.startAt("0", String.valueOf(offset / 240.0));
            // The sun view is the first child of the sun container.
            SunPathView sun = (SunPathView) MainActivity.sunContainer.getChildAt(0);
            Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
            // Drawing sixty times gives drawnCount room to climb to where the share of daylight
            // passed puts it.
            for (int frame = 0; frame < 60; frame++) {
                sun.draw(canvas);
            }
            // Near noon about half of the 50 steps of daylight have passed.
            assertTrue("steps " + sun.drawnCount, sun.drawnCount >= 20 && sun.drawnCount <= 32);
            // A touch resets the drawn steps to zero.
            sun.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertEquals(0, sun.drawnCount);
        } finally {
            noon.stop();
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void refreshSpinsAndFetchesTheSavedPlaceAgain() throws Exception {
        MainActivity activity = Harness.start();
        // Picking Rome and leaving the units screen saves a place and brings up the main screen.
        Harness.tap(activity, "Rome");
        Harness.tap(activity, "img_back_icon");
        // The saved coordinates change outside the app, so refresh must fetch whatever is saved
        // now, which is Berlin.
        preferences().edit().putString(MainActivity.latitudeKey, "52.52").putString(MainActivity.longitudeKey, "13.40").commit();
        MainActivity.refreshIcon.performClick();
        // A click starts the spin with ten repeats.
        assertEquals(10, MainActivity.refreshIcon.getAnimation().getRepeatCount());
        Harness.settle(activity);
        assertEquals("Berlin", text(R.id.t_location));
        // Wound down: the last turn ended long before the ten repeats could have.
        assertTrue(MainActivity.refreshIcon.getAnimation() == null || MainActivity.refreshIcon.getAnimation().getRepeatCount() == 0);

        // A request the service refuses shows the error and stops the spin.
        preferences().edit().putString(MainActivity.latitudeKey, "north").commit();
        MainActivity.refreshIcon.performClick();
        Harness.settle(activity);
        assertEquals(activity.getString(R.string.an_error_occured), ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.refreshIcon.getAnimation());
    }

    @Test
    public void refreshWithNoSavedPlaceOnlySpins() throws Exception {
        MainActivity activity = Harness.start();
        // With no saved place there is nothing to fetch: the spin starts, but the location text
        // stays empty.
        MainActivity.refreshIcon.performClick();
        assertEquals(10, MainActivity.refreshIcon.getAnimation().getRepeatCount());
        Harness.settle(activity);
        assertEquals("", text(R.id.t_location));
    }

    @Test
    public void moreListsEveryForecastEntryAndItsBackIconReturns() throws Exception {
        MainActivity activity = Harness.startAt(ROME_LAT, ROME_LON);
        // More shows every forecast entry as a row in lin_hourly, with the temperature as each
        // row's third child.
        Harness.tap(activity, "More");
        LinearLayout rows = (LinearLayout) Harness.find(activity, "lin_hourly");
        assertEquals(40, rows.getChildCount());
        assertTrue(((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(2)).getText().toString().matches("-?\\d+°"));
        // Its back icon brings the main screen back, still showing Rome.
        Harness.tap(activity, "img_back_icon");
        assertEquals(View.VISIBLE, MainActivity.mainLayout.getVisibility());
        assertTrue(shown(activity, "Rome"));
    }

    @Test
    public void settingsShowsThePlaceAndOpensItsScreensAndLinks() throws Exception {
        // A bitmap is pending before start. Later, the drawable in img_loc must hold a bitmap that
        // has not been recycled.
        MainActivity.pendingBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        MainActivity activity = Harness.startAt(ROME_LAT, ROME_LON);
        Harness.tap(activity, "img_menu");
        // The settings panel repeats the current temperature and place.
        assertTrue(shown(activity, "14°") && shown(activity, "Rome"));
        // bitmap is private in CircularBitmapDrawable, so reflection reads it.
        Field picture = CircularBitmapDrawable.class.getDeclaredField("bitmap");
        picture.setAccessible(true);
        assertFalse(((Bitmap) picture.get(((ImageView) Harness.find(activity, "img_loc")).getDrawable())).isRecycled());
        ShadowActivity shadow = shadowOf(activity);
        Harness.tap(activity, "Rate the app");
        // Rate the app opens the store page for the app's own package.
        assertEquals("http://play.google.com/store/apps/details?id=com.dorveren.atmos", shadow.getNextStartedActivity().getDataString());
        Harness.tap(activity, "More apps");
        assertTrue(shadow.getNextStartedActivity().getDataString().contains("/store/apps/developer?id="));
        // Registers one app that answers a mailto SENDTO intent, so the Feedback tap has a mail
        // app to start.
        Intent mail = new Intent(Intent.ACTION_SENDTO).setData(android.net.Uri.parse("mailto:"));
        android.content.pm.ResolveInfo mailApp = new android.content.pm.ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        mailApp.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        mailApp.activityInfo.applicationInfo.packageName = "com.example.mail";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        Harness.tap(activity, "Feedback");
        // The feedback mail carries the app name and a version in its subject.
        assertEquals("Atmos v1", shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

        Harness.tap(activity, "About");
        // About shows app_name, " v" and the versionName, here 1.0.
        assertTrue(shown(activity, "Atmos v1.0"));
        Harness.tap(activity, "img_back_icon");
        assertEquals(View.VISIBLE, MainActivity.mainLayout.getVisibility());

        Harness.tap(activity, "img_menu");
        Harness.tap(activity, "Units");
        assertTrue(shown(activity, "radio_wind_speed"));
        // Back from the units screen uses the back key rather than its icon.
        activity.onBackPressed();
        Harness.settle(activity);

        Harness.tap(activity, "img_menu");
        // Tapping the place box opens the picker with its city list.
        Harness.tap(activity, "rel_loc_cont");
        assertTrue(shown(activity, "Istanbul"));
    }

    @Test
    public void unitsStartOnTheUnitsInUseAndAChangeShowsAtOnce() throws Exception {
        MainActivity activity = Harness.startAt(ROME_LAT, ROME_LON);
        Harness.tap(activity, "img_settings");
        Harness.tap(activity, "Units");
        assertEquals(R.id.radio_c, ((RadioGroup) Harness.find(activity, "radio_temp")).getCheckedRadioButtonId());
        assertEquals(R.id.radio_hpa, ((RadioGroup) Harness.find(activity, "radio_press")).getCheckedRadioButtonId());
        assertEquals(R.id.radio_km, ((RadioGroup) Harness.find(activity, "radio_visibility")).getCheckedRadioButtonId());
        assertEquals(R.id.radio_kmh, ((RadioGroup) Harness.find(activity, "radio_wind_speed")).getCheckedRadioButtonId());
        Harness.tap(activity, "°F");
        assertEquals("58°", text(R.id.t_temp_main));
        // This assertEquals has a tolerance of 13, so the first hourly temperature in °F may be
        // anywhere from 44 to 70.
        assertEquals(57, Integer.parseInt(((TextView) ((LinearLayout) MainActivity.hourlyLayout.getChildAt(0)).getChildAt(2))
                .getText().toString().replace("°", "")), 13);
        Harness.tap(activity, "psi");
        // 1,016 hPa is about 14.736 psi, shown to one decimal as 14.7.
        assertEquals("14.7", text(R.id.t_detail_pressure));
        Harness.tap(activity, "mi");
        // 10 km is 6.21371 mi, shown as 6.214.
        assertEquals("6.214", text(R.id.t_detail_visibility));
        Harness.tap(activity, "mph");
        // 13 km/h is about 8.08 mph, shown as 8.
        assertEquals("8", text(R.id.t_detail_wind_speed));

        Harness.tap(activity, "img_back_icon");
        Harness.tap(activity, "img_settings");
        Harness.tap(activity, "Units");
        // Reopening Units shows the choices made earlier, so they were stored.
        assertEquals(R.id.radio_psi, ((RadioGroup) Harness.find(activity, "radio_press")).getCheckedRadioButtonId());
        assertEquals(R.id.radio_mile, ((RadioGroup) Harness.find(activity, "radio_visibility")).getCheckedRadioButtonId());
    }

    private static String unitsOnStartWithSim(String country) throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is set before the app starts, so it is in place when the defaults are
        // chosen.
        shadowOf(telephony).setSimCountryIso(country);
        Harness.start();
        // Reports the four unit statics as one space-separated string: temperature, pressure, wind
        // speed, visibility.
        return MainActivity.temperatureType + " " + MainActivity.pressureType + " " + MainActivity.windSpeedType + " " + MainActivity.visibilityType;
    }

    @Test
    public void defaultUnitsComeFromTheSimCountryAndAreReadBackLater() throws Exception {
        assertEquals("fahrenheit psi mileh mile", unitsOnStartWithSim("us"));
        // The second start, now with an Italian SIM, still reports the first start's units, read
        // back from storage.
        assertEquals("fahrenheit psi mileh mile", unitsOnStartWithSim("it"));
    }

    @Test
    public void defaultUnitsElsewhereAreMetric() throws Exception {
        // A German SIM gets metric defaults.
        assertEquals("celsius hpa kmh kilometer", unitsOnStartWithSim("de"));
    }

    @Test
    public void backInThePickerAsksTwiceBeforeExiting() throws Exception {
        MainActivity activity = Harness.start();
        // The first back in the picker shows a confirmation instead of exiting; after yes, the
        // next back finishes the activity.
        activity.onBackPressed();
        Harness.settle(activity);
        assertTrue(shown(activity, activity.getString(R.string.not_picked_place_message)));
        assertTrue(!activity.isFinishing());
        Harness.tap(activity, activity.getString(android.R.string.yes));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromOtherScreensBringsTheMainScreen() throws Exception {
        MainActivity activity = Harness.startAt(ROME_LAT, ROME_LON);
        Harness.tap(activity, "More");
        // The back key from More also returns the main screen and takes lin_hourly out of view.
        activity.onBackPressed();
        Harness.settle(activity);
        assertEquals(View.VISIBLE, MainActivity.mainLayout.getVisibility());
        assertTrue(shown(activity, "Rome") && !shown(activity, "lin_hourly"));
    }

    /** What the next frame does after a scroll: it tells the scroll listeners. */
    private static void scrolled(MainActivity activity) throws Exception {
        // dispatchOnScrollChanged is not public, so it is called by reflection on the scroll
        // view's observer.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(activity.findViewById(R.id.scrollView).getViewTreeObserver());
        Harness.settle(activity);
    }

    @Test
    public void scrollingPastTheThresholdFadesTheDateOutAndBackIn() throws Exception {
        MainActivity activity = Harness.startAt(ROME_LAT, ROME_LON);
        View date = activity.findViewById(R.id.t_date);
        // Scrolling 50 pixels past MainActivity's scrollThreshold must hide the date; scrolling
        // back to 0 shows it again.
        activity.findViewById(R.id.scrollView).scrollTo(0, MainActivity.scrollThreshold + 50);
        scrolled(activity);
        assertEquals(View.INVISIBLE, date.getVisibility());
        activity.findViewById(R.id.scrollView).scrollTo(0, 0);
        scrolled(activity);
        assertEquals(View.VISIBLE, date.getVisibility());
    }

    @Test
    public void resumingChecksLocationSettingsWithoutTroubleWhereNoServiceAnswers() throws Exception {
        preferences().edit().putString(MainActivity.latitudeKey, ROME_LAT).putString(MainActivity.longitudeKey, ROME_LON).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Harness.settle(controller.get());
        // Pause and resume run the location settings check again. Where no service answers, no
        // toast may appear and the place stays shown.
        controller.pause().resume();
        Harness.settle(controller.get());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Rome", text(R.id.t_location));
    }

    @Test
    public void networkHintOpensDataUsage() throws Exception {
        MainActivity activity = Harness.startAt(ROME_LAT, ROME_LON);
        // The network hint must start the system's data usage summary, checked by its component
        // class name.
        Harness.tap(activity, "network_not_found");
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
