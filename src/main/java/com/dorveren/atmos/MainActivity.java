/*
 * Runs the main weather screen. On start it reads a saved latitude and longitude from shared
 * preferences; if both are present it fires two GET requests, for current conditions and for the
 * forecast, whose JSON goes to WeatherUpdater and NotificationUpdater, and if either is missing it
 * opens AddLocationFragment over the hidden main layout. Views, preferences, the request queue and
 * the current activity sit in static fields, so the static helpers here and the parsers given
 * currentActivity act on the latest instance. Settings, units, hourly forecast and location
 * picking are fragments added to the root layout on the back stack while the main layout slides
 * out, and onBackPressed slides it back. Display units come from database row 0, seeded from the
 * SIM country on first run, and location updates are prepared in onCreate, started by the settings
 * check and stopped on pause.
 */
package com.dorveren.atmos;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import database.UnitPreferences;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    static LinearLayout compassLayout;
    static RelativeLayout windContainer;
    /**
     * Request code compared in onActivityResult; a result carrying it makes the location screen's
     * layout visible again.
     */
    static int settingsRequestCode = 1001;
    /**
     * One tag is shared by AddLocationFragment and HourlyForecastFragment, so onBackPressed checks
     * the found fragment's class rather than trusting the tag alone.
     */
    static String weatherFragmentTag = "asfsdafas";
    ImageView menuIcon, settingsIcon;
    /**
     * Static so the static requestWeather can stop the refresh spin; like the other static views,
     * it points at the views of the most recently created activity, since onCreate reassigns them.
     */
    static ImageView refreshIcon,
            weatherIcon, mainScreenImage;
    ImageView windTurbineIcon, windTurbine2Icon;
    static TextView windSpeedText, windSpeedUnitText, windDegreeText, sunsetTimeText,
            sunriseTimeText, pressureSymbolText, visibilitySymbolText, windSpeedSymbolText;
    static TextView day0Text, day1Text, day2Text, day3Text, day4Text, day5Text,
            day0TempText, day1TempText, day2TempText, day3TempText, day4TempText, day5TempText,
            day0LowTempText, day1LowTempText, day2LowTempText, day3LowTempText, day4LowTempText;
    static ImageView sunStatusIcon, hour0WeatherIcon, hour1WeatherIcon, hour2WeatherIcon, hour3WeatherIcon, hour4WeatherIcon,
            hour5WeatherIcon, hour6WeatherIcon, hour7WeatherIcon, day0Icon, day1Icon, day2Icon, day3Icon, day4Icon, day5Icon;
    static TextView hour0DateText, hour0TempText, hour1DateText, hour1TempText,
            hour2DateText, hour2TempText, hour3DateText, hour3TempText, hour4DateText, hour4TempText,
            hour5DateText, hour5TempText, hour6DateText, hour6TempText, hour7DateText, hour7TempText;
    static String pendingLocationName, pendingDateText, pendingTag, pendingSymbol, pendingLabel, pendingHint, pendingNote;
    static Bitmap pendingBitmap;
    /**
     * Created lazily by the first requestWeather call from the application context, so it is not
     * tied to one activity instance.
     */
    static RequestQueue requestQueue;
    /**
     * Set when onCreate finds no saved coordinates and opens the location picker; nothing here
     * clears it.
     */
    static boolean needsLocation;
    static TextView dateText, locationText, weatherDescText,
            mainTempText, highestTempText, lowestTempText, humidityText,
            sunriseText, sunsetText, detailHumidityText,
            detailPressureText, detailVisibilityText,
            detailCloudinessText, detailWindSpeedText, detailWindDegreeText, windDirectionText;
    TextView moreText;
    static RelativeLayout sunContainer, toolbarLayout, sunMoonLayout, shadowLayout, shadowLayout2;
    static LinearLayout toolbarInnerLayout, hourlyLayout, sunDividerLayout, scrollContent, indicatorsLayout,
            smallCompassLayout;
    static HorizontalScrollView hourlyScrollView, dailyScrollView;
    static ProgressBar progressBar;
    /**
     * Context used by the static helpers and handed to the response parsers; onCreate assigns it
     * before its first request.
     */
    static Activity currentActivity;
    static RelativeLayout splashLayout, rootLayout, mainLayout;

    ScrollView mainScrollView;
    /**
     * True while the scroll listener has the header in its collapsed look; it makes each change of
     * state run its fade once instead of on every scroll event.
     */
    boolean toolbarCollapsed;
    ImageView splashImage;
    RelativeLayout testLayout;
    UnitPreferences unitDatabase;
    static int statusBarOffset, pressureUnitIndex, spareOffset, scrollThreshold, windSpeedUnitIndex, indicatorsHeight;
    static int screenHeight;
    static int visibilityUnitIndex;
    static String minTempValue, maxTempValue;
    static int screenWidth;
    static SharedPreferences preferences;
    /**
     * Preference keys for the saved coordinates, stored as strings and pasted into request URLs as
     * they stand; a request is made only when both are present.
     */
    static String latitudeKey = "latkey";
    static String longitudeKey = "lngkey";
    // The weather service's address; a setting under this key replaces the default.
    static String weatherServerKey = "serverkey";
    /**
     * Forecast data handed to HourlyForecastFragment when the more text is tapped, passed as it is
     * held at that moment.
     */
    static JSONArray forecastList;
    static String temperatureType, pressureType, windSpeedType, visibilityType;
    /**
     * Unit names as stored in and compared against the unit database; their order in the lists
     * built in onCreate defines each unit index.
     */
    static String celsiusUnit = "celsius", fahrenheitUnit = "fahrenheit", kelvinUnit = "kelvin", hpaUnit = "hpa", psiUnit = "psi",
            mmhgUnit = "mmhg", kilometerUnit = "kilometer", mileUnit = "mile", kmhUnit = "kmh", mileHourUnit = "mileh",
            metersUnit = "meters", feetUnit = "feets";

    static int temperatureUnitIndex;
    static SunPathView sunPathView;
    /**
     * exitConfirmed is static, so after one confirmation it stays set for the life of the process
     * and every later back press on the picker finishes the activity.
     */
    static boolean rateEligible, rateDismissed, rateRequested, exitConfirmed;
    public SettingsClient settingsClient;
    LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private LocationSettingsRequest locationSettingsRequest;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Latest fix delivered by the location callback, which is the only writer of this field here.
     */
    static Location lastLocation;
    /**
     * Tells stopLocationUpdates whether there is anything to remove; set true in onCreate and by a
     * successful start, cleared when removal completes or when the settings cannot be changed.
     */
    boolean locationRequested;
    static int screenCounter;

    /**
     * Wraps the single locationRequest for the settings check; createLocationRequest must run
     * first, because the builder reads the request when it is added.
     */
    private void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        builder.addLocationRequest(locationRequest);

        locationSettingsRequest = builder.build();
    }

    /**
     * Only records the newest fix into lastLocation; it updates no views and requests no weather.
     */
    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                lastLocation = locationResult.getLastLocation();
            }
        };
    }

    /**
     * Both intervals are in milliseconds: 2 desired and 0 fastest, so no minimum spacing is asked
     * for between high-accuracy fixes.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(2);
        locationRequest.setFastestInterval(0);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Reads the static preferences, which onCreate assigns, so it must not be called before that;
     * the result is the base that the /data/2.5 paths are appended to.
     */
    static String weatherServer() {
        return preferences.getString(weatherServerKey, "https://api.openweathermap.org");
    }

    /**
     * Loads the slide from currentActivity and sets mainLayout to GONE only when the slide ends,
     * so the layout stays on screen while it moves out; a fragment added to the root layout then
     * shows alone.
     */
    public static void slideOutMainLayout() {
        Animation slide = AnimationUtils.loadAnimation(currentActivity, R.anim.slide_right_out);
        mainLayout.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Builds the Volley queue on the first call and fires one GET; type 0 sends the response to
     * WeatherUpdater, any other type to NotificationUpdater. Both parsers read currentActivity, so it
     * must be set before any request is made.
     */
    public static void requestWeather(String url, final int type) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(currentActivity.getApplicationContext());
        }
        // Each call builds a new request; the two calls made together in onCreate and in the
        // refresh handler are independent, and their responses can arrive in either order.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response1) {
                handleResponse(response1);

            }

            public void handleResponse(final JSONObject response) {
                // In the calls made here, type 0 is always the current-conditions URL and type 1
                // the forecast URL.
                if (type == 0) {
                    new WeatherUpdater(currentActivity, response);
                } else {
                    new NotificationUpdater(currentActivity, response);
                }
                // Slows the refresh spin to a stop, with the duration divided by 10 picking the
                // case. A 500 ms animation gives 50, under 700, so repeats are cut to zero and the
                // current turn finishes; an 8000 ms one gives 800, so the animation is cleared at
                // once.
                if (refreshIcon != null) {
                    Animation currentAnim = refreshIcon.getAnimation();
                    if (currentAnim != null) {
                        long currentDuration = currentAnim.getDuration();
                        currentDuration = currentDuration / 10;
                        if (currentDuration < 700) {
                            currentAnim.setRepeatCount(0);
                        } else {
                            refreshIcon.clearAnimation();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows the error toast, as a missing answer does, and stops the spin.
                if (type == 0) {
                    new WeatherUpdater(currentActivity, null);
                }
                // The spin stops for either type; a failed forecast request does nothing else.
                if (refreshIcon != null) {
                    refreshIcon.clearAnimation();
                }
            }
        });
        // Caching is turned off so each refresh goes to the server instead of being answered from
        // a stored response.
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);
    }

    /**
     * Two-step exit from the location picker. The first call shows a warning, and its yes button
     * sets exitConfirmed; a later call with the flag set finishes currentActivity. Closing the
     * dialog any other way leaves the flag false, so the warning shows again next time.
     */
    public static void confirmExit() {
        if (!exitConfirmed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, android.R.style.Theme_Material_Dialog_Alert);
            builder.setTitle(R.string.not_picked_place_title)
                    .setMessage(R.string.not_picked_place_message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitConfirmed = true;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            currentActivity.finish();
        }
    }

    /**
     * Asks Play services whether device settings meet the request. The check is asynchronous, and
     * both listeners are bound to this activity, so they are dropped when it stops.
     */
    private void checkLocationSettings() {
        Task<LocationSettingsResponse> task =
                settingsClient.checkLocationSettings(locationSettingsRequest);
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Updates start only if fine location is already granted; otherwise nothing starts
                // until a permission result calls this method again.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The activity-bound listener runs on the main thread, so Looper.myLooper() is
                    // the main looper and lastLocation is written on that thread.
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    locationRequested = true;
                }
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                // Only two status codes are handled; any other failure leaves locationRequested
                // unchanged.
                switch (statusCode) {
                    case 6:
                        try {
                            // This is the resolvable case: the system dialog opens, and its
                            // outcome returns through onActivityResult with code 5915. A failure
                            // to send the intent is ignored.
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(MainActivity.this, 5915);
                        } catch (IntentSender.SendIntentException sie) {
                        }
                        break;
                    case 8502:
                        // Here the settings cannot be changed from the app, so the user is told
                        // and locationRequested is cleared, which makes stopLocationUpdates skip
                        // removal.
                        String errorMessage = MainActivity.this.getResources().getString(R.string.location_settings_inadequate);
                        Toast.makeText(MainActivity.this,
                                errorMessage, Toast.LENGTH_LONG).show();
                        locationRequested = false;
                        break;
                }
            }
        });
    }


    /**
     * Removal is asynchronous; the flag is cleared only once the task completes, whether it
     * succeeded or failed.
     */
    private void stopLocationUpdates() {
        if (!locationRequested) {
            return;
        }

        Task<Void> task = fusedLocationClient.removeLocationUpdates(locationCallback);
        task.addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                locationRequested = false;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode,
                resultCode,
                data);

        // Shows the location screen's layout again after returning from another activity, once
        // that fragment's layout has been created; the null checks cover runs where the picker was
        // never shown.
        if (requestCode == settingsRequestCode) {
            if (AddLocationFragment.mainLayout != null) {
                AddLocationFragment.mainLayout.setVisibility(View.VISIBLE);
            }
        }
        if (AddLocationFragment.mainLayout != null) {
            AddLocationFragment.mainLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The shared tag can find either the picker or the hourly forecast, so only a picker with
        // no place chosen routes the back press through confirmExit.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(weatherFragmentTag);
        if (fragment instanceof AddLocationFragment && !AddLocationFragment.locationSelected) {
            confirmExit();
            return;
        }
        // Main-layout handling applies only when this activity is the task root; otherwise only
        // the default back action runs.
        if (isTaskRoot()) {
            // With no fragment entries the main layout is made visible, and the default back
            // action below still runs.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                mainLayout.setVisibility(View.VISIBLE);
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                // With exactly one entry, the default action pops it, then the main layout slides
                // back in; the return skips the second super call that would act again.
                super.onBackPressed();
                Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
                mainLayout.startAnimation(slide);
                slide.setInterpolator(new AccelerateInterpolator(0.1f));
                mainLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove the splash screen as soon as it is allowed to exit
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        splashScreen.setOnExitAnimationListener(new SplashScreen.OnExitAnimationListener() {
            @Override
            public void onSplashScreenExit(SplashScreenViewProvider splashScreenViewProvider) {
                splashScreenViewProvider.remove();
            }
        });
        setContentView(R.layout.activity_main);
        // Assigned before the weather requests below, since requestWeather builds its queue from
        // this activity and the parsers receive it.
        currentActivity = this;
        rootLayout = findViewById(R.id.activity_main);
        mainLayout = findViewById(R.id.rel_main);
        mainScrollView = findViewById(R.id.scrollView);
        scrollContent = findViewById(R.id.lin_main_scroll);
        sunMoonLayout = findViewById(R.id.rel_sun_moon);
        testLayout = findViewById(R.id.rel_deneme);
        windTurbineIcon = findViewById(R.id.img_wind_turbine);
        windTurbine2Icon = findViewById(R.id.img_wind_turbine2);
        compassLayout = findViewById(R.id.lin_compass);
        smallCompassLayout = findViewById(R.id.lin_small_comp);
        sunContainer = findViewById(R.id.rel_sun_cont);
        toolbarLayout = findViewById(R.id.rel_toolbar);
        windContainer = findViewById(R.id.rel_wind_cont);
        toolbarInnerLayout = findViewById(R.id.lin_toolbar_inn);
        sunDividerLayout = findViewById(R.id.lin_divider_sun);
        hourlyScrollView = findViewById(R.id.hor_weatherlisthourlycont);
        dailyScrollView = findViewById(R.id.hor_weatherlisthourlycont2);
        hourlyLayout = findViewById(R.id.lin_weatherhourlycont);
        progressBar = findViewById(R.id.progress_bar);
        mainScreenImage = findViewById(R.id.img_main_screen);
        moreText = findViewById(R.id.t_more);
        windDirectionText = findViewById(R.id.t_winddgree2);

        hour0DateText = findViewById(R.id.t_date_h0);
        hour0WeatherIcon = findViewById(R.id.img_weather_h0);
        hour0TempText = findViewById(R.id.t_temp_h0);

        hour1DateText = findViewById(R.id.t_date_h1);
        hour1WeatherIcon = findViewById(R.id.img_weather_h1);
        hour1TempText = findViewById(R.id.t_temp_h1);

        hour2DateText = findViewById(R.id.t_date_h2);
        hour2WeatherIcon = findViewById(R.id.img_weather_h2);
        hour2TempText = findViewById(R.id.t_temp_h2);

        hour3DateText = findViewById(R.id.t_date_h3);
        hour3WeatherIcon = findViewById(R.id.img_weather_h3);
        hour3TempText = findViewById(R.id.t_temp_h3);

        hour4DateText = findViewById(R.id.t_date_h4);
        hour4WeatherIcon = findViewById(R.id.img_weather_h4);
        hour4TempText = findViewById(R.id.t_temp_h4);

        hour5DateText = findViewById(R.id.t_date_h5);
        hour5WeatherIcon = findViewById(R.id.img_weather_h5);
        hour5TempText = findViewById(R.id.t_temp_h5);

        hour6DateText = findViewById(R.id.t_date_h6);
        hour6WeatherIcon = findViewById(R.id.img_weather_h6);
        hour6TempText = findViewById(R.id.t_temp_h6);

        hour7DateText = findViewById(R.id.t_date_h7);
        hour7WeatherIcon = findViewById(R.id.img_weather_h7);
        hour7TempText = findViewById(R.id.t_temp_h7);

        day0Text = findViewById(R.id.t_w_d0);
        day1Text = findViewById(R.id.t_w_d1);
        day2Text = findViewById(R.id.t_w_d2);
        day3Text = findViewById(R.id.t_w_d3);
        day4Text = findViewById(R.id.t_w_d4);
        day5Text = findViewById(R.id.t_w_d5);

        day0Icon = findViewById(R.id.img_w_d0);
        day1Icon = findViewById(R.id.img_w_d1);
        day2Icon = findViewById(R.id.img_w_d2);
        day3Icon = findViewById(R.id.img_w_d3);
        day4Icon = findViewById(R.id.img_w_d4);
        day5Icon = findViewById(R.id.img_w_d5);

        day0TempText = findViewById(R.id.t_w_t0);
        day1TempText = findViewById(R.id.t_w_t1);
        day2TempText = findViewById(R.id.t_w_t2);
        day3TempText = findViewById(R.id.t_w_t3);
        day4TempText = findViewById(R.id.t_w_t4);
        day5TempText = findViewById(R.id.t_w_t5);

        day0LowTempText = findViewById(R.id.t_w_tl0);
        day1LowTempText = findViewById(R.id.t_w_tl1);
        day2LowTempText = findViewById(R.id.t_w_tl2);
        day3LowTempText = findViewById(R.id.t_w_tl3);
        day4LowTempText = findViewById(R.id.t_w_tl4);

        // Starts hidden; onBackPressed makes it visible again when the stack empties or its last
        // entry pops.
        mainLayout.setVisibility(View.GONE);
        // Assigned before weatherServer() is used below, since that method reads it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String latKey = preferences.getString(latitudeKey, null);
        String lonKey = preferences.getString(longitudeKey, null);
        if (latKey != null && lonKey != null) {
            // The device language's three-letter ISO code is mapped to the two-letter code sent as
            // lang: a French locale gives "fra" and so "fr". Any language not listed falls back to
            // "en".
            String lang = "en";
            String iso3 = Locale.getDefault().getISO3Language();
            switch (iso3) {
                case "tur":
                    lang = "tr";
                    break;
                case "fra":
                    lang = "fr";
                    break;
                case "rus":
                    lang = "ru";
                    break;
                case "deu":
                    lang = "de";
                    break;
            }
            // Both URLs carry the same coordinates, metric units and language; the weather path
            // goes out as type 0 and the forecast path as type 1.
            final String url_details = weatherServer() + "/data/2.5/weather?lat=" + latKey + "&lon=" + lonKey + "&units=metric&APPID=YOUR_API_KEY&lang=" + lang;
            final String url_hourly = weatherServer() + "/data/2.5/forecast?lat=" + latKey + "&lon=" + lonKey + "&units=metric&APPID=YOUR_API_KEY&lang=" + lang;

            // Volley delivers responses on the main thread, so these handlers cannot run before
            // onCreate returns, and the views found further down are bound by then.
            requestWeather(url_details, 0);
            requestWeather(url_hourly, 1);
        } else {
            // With no saved place, the picker is added over the root layout on the back stack
            // under the shared tag, and the main layout slides out.
            needsLocation = true;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.activity_main, new AddLocationFragment(), weatherFragmentTag);
            transaction.addToBackStack(null);
            // Commit the transaction
            transaction.commit();
            slideOutMainLayout();
        }

        splashLayout = findViewById(R.id.rel_splash_screen);
        splashImage = findViewById(R.id.img_splash);

        final TextView textView = findViewById(R.id.network_not_found);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the system data-usage settings screen by naming its component directly
                // rather than by an intent action.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                startActivity(intent);
            }
        });
        /*
        Creating rotating animations for the turbine icons
         */
        Animation rotate_indefinitely_animation = AnimationUtils.loadAnimation(this, R.anim.rotate2);
        // Linear interpolation keeps the turning speed even through each cycle instead of easing
        // in and out.
        rotate_indefinitely_animation.setInterpolator(new LinearInterpolator());
        windTurbineIcon.startAnimation(rotate_indefinitely_animation);
        Animation rotate_indefinitely_animation2 = AnimationUtils.loadAnimation(this, R.anim.rotate3);
        rotate_indefinitely_animation2.setInterpolator(new LinearInterpolator());
        windTurbine2Icon.startAnimation(rotate_indefinitely_animation2);

        // Obtain the display metrics of the screen
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Get the screen height and width
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        indicatorsLayout = findViewById(R.id.lin_indicators);
        menuIcon = findViewById(R.id.img_menu);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Pops the current top entry before adding, so settings takes that place instead
                // of stacking on another screen; the pop runs first because fragment operations
                // run in the order they are queued.
                fragmentManager.popBackStack();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // Add the transaction to the back stack so the user can navigate back
                transaction.setCustomAnimations(R.anim.scale_alpha_anim, R.anim.slide_right_out);
                transaction.add(R.id.activity_main, new SettingsFragment());
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
                slideOutMainLayout();
            }
        });
        refreshIcon = findViewById(R.id.img_refresh);
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create the new rotation animation
                Animation rotation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate);
                // The spin starts before the coordinates are checked, and a repeat count of 10
                // adds ten more turns; requestWeather's handlers later shorten or clear it.
                refreshIcon.startAnimation(rotation);
                rotation.setRepeatCount(10);
                // Set the animation's parameters
                rotation.setInterpolator(new LinearInterpolator());
                String lang = "en";
                String iso3 = Locale.getDefault().getISO3Language();
                switch (iso3) {
                    case "tur":
                        lang = "tr";
                        break;
                    case "fra":
                        lang = "fr";
                        break;
                    case "rus":
                        lang = "ru";
                        break;
                    case "deu":
                        lang = "de";
                        break;
                }
                String latKey = preferences.getString(latitudeKey, null);
                String lonKey = preferences.getString(longitudeKey, null);
                // Without both coordinates nothing is requested, and the spin runs out its
                // repeats.
                if (latKey == null || lonKey == null) {
                    return;
                }
                final String url_details = weatherServer() + "/data/2.5/weather?lat=" + latKey + "&lon=" + lonKey + "&units=metric&APPID=YOUR_API_KEY&lang=" + lang;
                final String url_hourly = weatherServer() + "/data/2.5/forecast?lat=" + latKey + "&lon=" + lonKey + "&units=metric&APPID=YOUR_API_KEY&lang=" + lang;
                requestWeather(url_details, 0);
                requestWeather(url_hourly, 1);
            }
        });
        dateText = findViewById(R.id.t_date);
        // Formatted once, in the default locale, as weekday, month/day and 24-hour time; nothing
        // here updates the text afterwards.
        final long date = System.currentTimeMillis();
        final SimpleDateFormat mediumDateFormat = new SimpleDateFormat(
                "EEE, MM/dd HH:mm");
        final String dateString = mediumDateFormat.format(date);
        dateText.setText(dateString);
        rootLayout = findViewById(R.id.activity_main);
        locationText = findViewById(R.id.t_location);
        weatherIcon = findViewById(R.id.img_weather);
        weatherDescText = findViewById(R.id.t_weather_desc);
        mainTempText = findViewById(R.id.t_temp_main);
        highestTempText = findViewById(R.id.t_highest);
        lowestTempText = findViewById(R.id.t_lowest);
        humidityText = findViewById(R.id.t_humidity);
        sunriseText = findViewById(R.id.t_sunrise);
        sunsetText = findViewById(R.id.t_sunset);
        detailHumidityText = findViewById(R.id.t_detail_humidity);
        detailPressureText = findViewById(R.id.t_detail_pressure);
        detailVisibilityText = findViewById(R.id.t_detail_visibility);
        detailCloudinessText = findViewById(R.id.t_detail_cloudiness);
        detailWindSpeedText = findViewById(R.id.t_detail_wind_speed);
        detailWindDegreeText = findViewById(R.id.t_detail_wind_degree);
        windSpeedText = findViewById(R.id.t_wind_speed1);
        windSpeedUnitText = findViewById(R.id.t_wind_speed_unit1);
        windDegreeText = findViewById(R.id.t_wind_degree1);
        sunriseTimeText = findViewById(R.id.t_sunrise1);
        sunsetTimeText = findViewById(R.id.t_sunset1);
        pressureSymbolText = findViewById(R.id.t_press_symbol);
        visibilitySymbolText = findViewById(R.id.t_visibility_symbol);
        windSpeedSymbolText = findViewById(R.id.t_wind_speed_symbol);
        sunStatusIcon = findViewById(R.id.img_ss);
        shadowLayout = findViewById(R.id.rel_shadow_transparency);
        shadowLayout2 = findViewById(R.id.rel_shadow_transparency2);
        // Runs on every scroll change and compares against scrollThreshold, which the layout
        // listener below sets; until that listener first runs, the static keeps its earlier value,
        // 0 in a new process.
        mainScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = mainScrollView.getScrollY(); // For VerticalScrollView
                int scrollX = mainScrollView.getScrollX(); // For HorizontalScrollView
                // Collapsing darkens the shadow layer and fades the date out, hiding it once the
                // fade ends.
                if (scrollY > scrollThreshold && !toolbarCollapsed) {
                    toolbarCollapsed = true;
                    shadowLayout.setBackgroundColor(getResources().getColor(R.color.transparent_black50));
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                    dateText.startAnimation(fadeOutAnimation);
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            dateText.setVisibility(TextView.INVISIBLE);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                } else if (scrollY > scrollThreshold) {
                    // Already collapsed and still past the threshold, so there is nothing to
                    // change.
                    return;
                } else if (toolbarCollapsed) {
                    // Scrolled back to the threshold or above after a collapse: the shadow and
                    // both toolbar backgrounds go transparent and the date fades back in.
                    toolbarCollapsed = false;
                    shadowLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                    toolbarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                    toolbarInnerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
                    dateText.startAnimation(fadeOutAnimation);
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            dateText.setVisibility(TextView.VISIBLE);
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });
        // Runs on every layout pass, so the threshold follows any change in the indicators'
        // height.
        indicatorsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Get the actual height value in pixels
                int paddingAll = MainActivity.this.getResources().getDimensionPixelSize(R.dimen.date_width_area);
                indicatorsHeight = indicatorsLayout.getHeight();
                scrollThreshold = screenHeight - (indicatorsHeight) - statusBarOffset - (paddingAll);
                // This assignment sets the value that is used: half the screen height minus the
                // indicators' height. For a 2000-pixel screen and 300-pixel indicators, the header
                // collapses once scrolled past 700 pixels.
                scrollThreshold = (screenHeight / 2) - indicatorsHeight;

            }
        });
        settingsIcon = findViewById(R.id.img_settings);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the settings icon itself.
                View menuItemView = findViewById(R.id.img_settings);
                MainActivity.this.showPopup(menuItemView);
            }
        });

        // The SIM's country code picks the first-run defaults; only "us", in any letter case,
        // selects the imperial set.
        final String countryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        unitDatabase = new UnitPreferences(this);
        unitDatabase.open();
        // Row 0 holds the one saved unit set, and its four columns are read by name.
        Cursor data = unitDatabase.getUnits(0);
        if (data.moveToFirst()) {
            temperatureType = data.getString(data.getColumnIndexOrThrow("temp_type"));
            pressureType = data.getString(data.getColumnIndexOrThrow("press_type"));
            windSpeedType = data.getString(data.getColumnIndexOrThrow("wind_speed_type"));
            visibilityType = data.getString(data.getColumnIndexOrThrow("visibility_type"));
        } else {
            if (countryCode.equalsIgnoreCase("us")) {
                /*
                Ready for US humans
                 */
                temperatureType = fahrenheitUnit;
                pressureType = psiUnit;
                windSpeedType = mileHourUnit;
                visibilityType = mileUnit;
                // insertUnits takes temperature, pressure, visibility, then wind speed, an order
                // unlike the field declarations, so keep that order when editing either branch.
                unitDatabase.insertUnits(0, temperatureType, pressureType, visibilityType, windSpeedType);
            } else {
                /*
                Ready for the rest of the world
                 */
                temperatureType = celsiusUnit;
                pressureType = hpaUnit;
                visibilityType = kilometerUnit;
                windSpeedType = kmhUnit;
                unitDatabase.insertUnits(0, temperatureType, pressureType, visibilityType, windSpeedType);
            }
        }
        // The cursor and the database are closed once the four types are in static fields.
        data.close();
        unitDatabase.close();
        // The units screen can open before any weather arrives (on the first start it does), so each
        // group's index starts from the unit in use; WeatherUpdater.updateViews keeps them current.
        temperatureUnitIndex = Arrays.asList(celsiusUnit, fahrenheitUnit, kelvinUnit).indexOf(temperatureType);
        pressureUnitIndex = Arrays.asList(hpaUnit, psiUnit, mmhgUnit).indexOf(pressureType);
        visibilityUnitIndex = Arrays.asList(kilometerUnit, mileUnit).indexOf(visibilityType);
        // For example, kmh gives index 2 and mileh gives 3 here; a stored name missing from its
        // list gives -1.
        windSpeedUnitIndex = Arrays.asList(metersUnit, feetUnit, kmhUnit, mileHourUnit).indexOf(windSpeedType);
        try {
            String version = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            if (rateEligible && !rateDismissed && !rateRequested) {
                String iso3 = Locale.getDefault().getISO3Language();
                String versionControl = "https://rating.example/rate/weath2/a.php?a0=zxsa&lang=" + iso3;
            }
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Opens the hourly view with the forecastList held now, under the shared tag and
                // on the back stack, then slides the main layout out.
                transaction.add(R.id.activity_main, com.dorveren.atmos.HourlyForecastFragment.newInstance(forecastList), weatherFragmentTag);
                // Add the transaction to the back stack so the user can navigate back
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
                slideOutMainLayout();
            }
        });
        // Set true before anything is requested, so the first onPause still asks to remove the
        // callback.
        locationRequested = true;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);

        // Order matters: the request must exist before the settings request is built from it, and
        // all three must be ready before onResume calls checkLocationSettings.
        createLocationRequest();
        createLocationCallback();
        buildSettingsRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop whenever the activity leaves the foreground; onResume runs the settings
        // check again to restart them.
        stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both handled request codes lead to the settings check once fine location is confirmed
        // granted; any other code is ignored.
        switch (requestCode) {
            case 99: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        checkLocationSettings();
                    }
                }
                break;
            }
            case 5964: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        checkLocationSettings();
                        // This code also calls AddLocationFragment.showSearching after starting
                        // the check.
                        AddLocationFragment.showSearching();
                    }
                } else {
                    // On denial, the denied dialog is shown only when PermissionDialog reports
                    // that no rationale should be shown.
                    boolean showRationale = PermissionDialog.shouldShowRationale(this, requestCode, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (!showRationale) {
                        PermissionDialog.DeniedDialog dialog = PermissionDialog.DeniedDialog.newInstance(false);
                        dialog.show(getSupportFragmentManager(), "dialog");
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, which built the client,
        // request and callback this check uses.
        checkLocationSettings();
    }

    public void showPopup(View v) {
        // The theme wrapper styles the popup with R.style.PopupMenu.
        Context wrapper = new ContextThemeWrapper(this, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.getMenuInflater().inflate(R.menu.settings_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the settings item is handled: it swaps the top entry for UnitsFragment the
                // same way the menu icon opens settings, and returns true to consume the click.
                // Other items return false.
                switch (item.getItemId()) {
                    case R.id.action_settings:
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        fragmentManager.popBackStack();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();

                        // Add the transaction to the back stack so the user can navigate back
                        transaction.setCustomAnimations(R.anim.scale_alpha_anim, R.anim.slide_right_out);
                        transaction.add(R.id.activity_main, new UnitsFragment());
                        transaction.addToBackStack(null);

                        // Commit the transaction
                        transaction.commit();
                        slideOutMainLayout();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }
}
