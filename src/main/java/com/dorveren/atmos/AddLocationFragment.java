/*
 * Lets the user pick the location whose weather is fetched in one of three ways: tapping one of
 * ten fixed cities, choosing a geocoder suggestion for typed text, or tapping the address found
 * from the device's current position. onCreateView binds the views into mostly static fields,
 * wires the listeners and prepares the fused location client, request and callback; onResume then
 * starts location updates and onPause removes them. A location fix is reverse-geocoded on a worker
 * thread and posted back to the address text, while typed text is geocoded in an AsyncTask that
 * refills the suggestion list. Each selection path ends in saveLocationAndFetchWeather, which
 * stores the coordinates, requests current and forecast weather and navigates by clicking the back
 * icon. A counter stored under permissionDeniedKey records refusals of the location permission and
 * decides which dialog to show.
 */
package com.dorveren.atmos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The static fields let static members such as showSearching, saveLocationAndFetchWeather and the
 * static CitiesAdapter reach the views and activity of the most recently created view; they stay
 * null until onCreateView runs.
 */
public class AddLocationFragment extends Fragment {
    SearchView searchView;
    /**
     * Raw list of PlaceSuggestion objects; it is the same list object handed to suggestionAdapter,
     * so the adapter's add and clear calls change it.
     */
    ArrayList suggestions;
    SuggestionAdapter suggestionAdapter;
    ProgressBar loadingBar;

    static Button findLocationButton;
    static LinearLayout currentLocationLayout;
    static ProgressBar searchProgress;
    ListView suggestionList;
    LinearLayout searchPlaceContainer;
    LinearLayout searchPlaceLayout;
    static LinearLayout headerContainer;
    static LinearLayout lowerMainLayout;
    static LinearLayout mainLayout;
    static ImageView backIcon, locationIcon, dummyImage;
    static ProgressBar locationProgress;
    private RecyclerView.LayoutManager layoutManager;
    static RecyclerView citiesRecyclerView;
    static CitiesAdapter citiesAdapter;
    static TextView addressText;

    static FragmentActivity activity;
    static FragmentManager fragmentManager;
    /**
     * locationSelected becomes true once saveLocationAndFetchWeather runs and steers the back
     * icon's navigation; fragmentActive is true from onCreateView until onPause.
     */
    static boolean locationSelected, fragmentActive;
    String currentAddress;
    public SettingsClient settingsClient;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationSettingsRequest locationSettingsRequest;
    LocationRequest locationRequest;
    Location lastLocation;
    /**
     * settingsRefused is set only in onActivityResult; locationPermissionGranted is forced to true
     * in onCreateView and also set on RESULT_OK.
     */
    boolean locationPermissionGranted, settingsRefused;
    /**
     * Preference key for a refusal counter that goes from 0 to 1 on the first denial, from 1 to 2
     * when the find button next shows the services dialog, and then stays at 2.
     */
    String permissionDeniedKey = "permdenied";

    /**
     * Comparing against 0 means PERMISSION_GRANTED. This reads the static activity, which is only
     * set in onCreateView, so calling it before a view exists passes null.
     */
    public static boolean hasCoarseLocationPermission() {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == 0);
    }

    /**
     * This must run after createLocationRequest, because the builder captures locationRequest as
     * it is at that moment. onCreateView keeps this order.
     */
    private void buildLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }



    /**
     * Receives the map of permission name to granted flag from permissionLauncher. Granting either
     * fine or coarse location counts as success and changes nothing. On a denial the stored
     * counter decides: at 0 it is raised to 1, at 2 the permission dialog is shown, otherwise
     * nothing happens. Example: the first denial stores 1; the next button tap sees 1, shows the
     * services dialog and stores 2; a later denial then reaches the count==2 branch.
     */
    private void onPermissionResult(Map result) {
        // getOrDefault plus the null checks turn a missing or null entry into a refusal.
        Boolean fineLoc = (Boolean) result.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);
        Boolean coarseLoc = (Boolean) result.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        if ((fineLoc != null && fineLoc) || (coarseLoc != null && coarseLoc)) {
        } else {
            Integer count = MainActivity.preferences.getInt(permissionDeniedKey,0);
            if (count==0) {
                SharedPreferences.Editor edit = MainActivity.preferences.edit();
                edit.putInt(permissionDeniedKey, 1);
                // commit writes synchronously, so the next tap on the find button already reads
                // the new count.
                edit.commit();
            } else if (count==2) {
                PermissionDialogs.LocationPermissionDialog.newInstance(false).show(getActivity().getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Geocodes the query text off the main thread, then replaces every suggestion with the results
     * back on the main thread; an empty result simply empties the list.
     */
    class SearchPlacesTask extends AsyncTask<String, Void, ArrayList> {
        protected ArrayList doInBackground(String... queries) {
            String searchQuery = queries[0];
            return searchPlaces(searchQuery.toString().trim());
        }

        protected void onPostExecute(ArrayList results) {
            super.onPostExecute(results);
            // Clearing first means each finished task shows only its own results, not a mix with
            // an earlier task's.
            suggestionAdapter.clear();
            for (int i = 0; i < results.size(); i++) {
                PlaceSuggestion place = (PlaceSuggestion) results.get(i);
                suggestionAdapter.add((PlaceSuggestion) results.get(i));
            }
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the settings screen that onResume hid.
        if (com.dorveren.atmos.SettingsFragment.settingsLayout != null) {
            com.dorveren.atmos.SettingsFragment.settingsLayout
                    .setVisibility(View.VISIBLE);
        }
        // Removes location updates while the fragment is not in front, so the callback stops
        // firing.
        checkLocationAvailability();
        mainLayout.setVisibility(View.GONE);
        fragmentActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.spareOffset = 2;
        if (com.dorveren.atmos.SettingsFragment.settingsLayout != null) {
            com.dorveren.atmos.SettingsFragment.settingsLayout.setVisibility(View.GONE);
        }
        mainLayout.setVisibility(View.VISIBLE);
        // Updates start only when the flag is set and the coarse permission is held at this
        // moment; the permission check relies on the static activity from onCreateView, which runs
        // before onResume.
        if (locationPermissionGranted && hasCoarseLocationPermission()) {
            startLocationUpdates();
        } else {
            hasCoarseLocationPermission();
        }
    }

    /**
     * Swaps the find button for the progress bar and shows the searching text; the null check
     * makes this do nothing when no view has been created yet.
     */
    public static void showSearching() {
        if (findLocationButton != null && searchProgress != null && addressText != null) {
            findLocationButton.setVisibility(View.GONE);
            searchProgress.setVisibility(View.VISIBLE);
            addressText.setText(R.string.searching_location);
        }
    }

    /**
     * Lists the fixed cities. The list is kept in a static field, so each new adapter replaces it
     * for all adapters and holders, and this is what lets the static CityViewHolder read it in its
     * click handler.
     */
    static class CitiesAdapter extends RecyclerView.Adapter {
        Context context;
        private static List cities;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCity((CityViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            cities.size();
            return cities.size();
        }

        public void bindCity(CityViewHolder holder, int position) {
            City city = (City) cities.get(position);
            holder.cityNameText.setText(city.name);
        }

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cities_list_item, parent, false);
            CityViewHolder vh = new CityViewHolder(view);
            return vh;
        }

        public CitiesAdapter(List delegatedCities, Context mainContext) {
            cities = delegatedCities;
            context = mainContext;
        }

        public static class CityViewHolder extends RecyclerView.ViewHolder {
            protected TextView cityNameText;

            public CityViewHolder(View v) {
                super(v);
                cityNameText = (TextView) v.findViewById(R.id.t_city_name);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder looks up the tapped city by the index from getAdapterPosition(), in the order
                        // produced by getMajorCities.
                        saveLocationAndFetchWeather(((City)cities.get(getAdapterPosition())).latLng);
                    }
                });
            }
        }
    }

    /**
     * Builds a new list of ten City entries on each call; their order is the display order and the
     * index the row click uses, so a tap at position 2 selects London.
     */
    public List getMajorCities() {
        LatLng rome = new LatLng(41.90278349999999, 12.496365499999998);
        LatLng istanbul = new LatLng(41.0082376, 28.9783589);
        LatLng london = new LatLng(51.5073509, -0.1277583);
        LatLng paris = new LatLng(48.85661400000001, 2.3522219000000004);
        LatLng madrid = new LatLng(40.4167754, -3.7037902);
        LatLng milano = new LatLng(45.4654219, 9.1859243);
        LatLng moscow = new LatLng(55.755826, 37.6173);
        LatLng amsterdam = new LatLng(52.3702157, 4.895167900000001);
        LatLng munich = new LatLng(48.1351253, 11.5819806);
        LatLng berlin = new LatLng(52.520006599999995, 13.404954);

        List<City> cities = new ArrayList<>();
        cities.add(new City("Rome", rome));
        cities.add(new City("Istanbul", istanbul));
        cities.add(new City("London", london));
        cities.add(new City("Paris", paris));
        cities.add(new City("Madrid", madrid));
        cities.add(new City("Milano", milano));
        cities.add(new City("Moscow", moscow));
        cities.add(new City("Amsterdam", amsterdam));
        cities.add(new City("Munich", munich));
        cities.add(new City("Berlin", berlin));

        return cities;
    }

    /**
     * Shared end point of the three selection paths: city row, search suggestion and
     * current-address text. Coordinates are stored in their Double.toString form, so 51.5073509 is
     * stored as 51.5073509. Both weather requests are then built from the same coordinates and
     * language, and the back icon is clicked in code so its navigation runs with locationSelected
     * already true.
     */
    private static void saveLocationAndFetchWeather (LatLng latLng) {
        SharedPreferences.Editor edit = MainActivity.preferences.edit();
        String lat = String.valueOf(latLng.latitude).trim();
        String longt = String.valueOf(latLng.longitude).trim();
        edit.putString(MainActivity.latitudeKey, lat);
        edit.putString(MainActivity.longitudeKey, longt);
        // commit is synchronous, so the coordinates are persisted before navigation begins.
        edit.commit();

        // Maps the device's three-letter language code to the two-letter code used in the query;
        // only Russian, Turkish, French and German are mapped, and any other language, such as
        // ita, falls back to en.
        final String lang = Locale.getDefault().getISO3Language();
        String langCode;
        switch (lang) {
            case "rus":
                langCode = "ru";
                break;
            case "tur":
                langCode = "tr";
                break;
            case "fra":
                langCode = "fr";
                break;
            case "deu":
                langCode = "de";
                break;
            default:
                langCode = "en";
                break;
        }
        String updateString = MainActivity.weatherServer() + "/data/2.5/weather?lat=" + lat + "&lon=" + longt + "&units=metric&APPID=YOUR_OPENWEATHERMAP_API_KEY&lang=" + langCode;
        String updateString2 = MainActivity.weatherServer() + "/data/2.5/forecast?lat=" + lat + "&lon=" + longt + "&units=metric&APPID=YOUR_OPENWEATHERMAP_API_KEY&lang=" + langCode;
        // The two calls pass 0 with the current-weather URL and 1 with the forecast URL.
        MainActivity.requestWeather(updateString, 0);
        MainActivity.requestWeather(updateString2, 1);
        // Set before the click so the back icon handler takes its locationSelected branches;
        // backIcon must already be bound by onCreateView.
        locationSelected = true;
        backIcon.performClick();
    }

    /**
     * The Geocoder blocks, so callers run this off the main thread; the address is shown on the
     * main thread. An IOException is only logged, and currentAddress keeps its previous value.
     */
    public void updateAddressFromLocation(LatLng location) {
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        List<Address> addresses = null;

        try {
            // At most one result is requested, since only the first is used.
            addresses = geocoder.getFromLocation(
                    location.latitude,
                    location.longitude,
                    1);
            // A null or empty result leaves currentAddress and the screen unchanged.
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            String addr = address.getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String st = addresses.get(0).getAdminArea();
            String ctr = addresses.get(0).getCountryName();
            String pst = addresses.get(0).getPostalCode();
            String fea = addresses.get(0).getFeatureName();

            // The label falls back in steps: a locality longer than one character, else an address
            // line longer than three characters, else the generic current-location string.
            // Example: with a null locality and the address line Via Roma 1, Via Roma 1 is shown;
            // with the line abc, only three characters, the generic string is used.
            if (city != null && city.length() > 1) {
                currentAddress = city;
            } else if (addr != null && addr.length() > 3) {
                currentAddress = addr;
            } else {
                currentAddress = activity.getResources().getString(R.string.current_location);
            }
            // Views may only be touched on the main thread, so the label is posted there.
            activity.runOnUiThread(() -> showAddress(currentAddress));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncTask's worker thread. It asks the Geocoder for up to five matches; an
     * IOException or IllegalArgumentException is swallowed and leaves addresses null, so the
     * method returns an empty list instead of failing.
     */
    public ArrayList searchPlaces(String searchQuery) {
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        List<Address> addresses = null;
        ArrayList<PlaceSuggestion> places = new ArrayList<PlaceSuggestion>();
        try {
            addresses = geocoder.getFromLocationName(searchQuery, 5);
        } catch (IOException ioe0) {
        } catch (IllegalArgumentException ioe) {
        }
        if (addresses == null || addresses.size() == 0) {
        } else {
            for (int i = 0; i < addresses.size(); i++) {
                Address ad = addresses.get(i);
                ArrayList<String> addressFragments = new ArrayList<String>();
                // getMaxAddressLineIndex is the last valid index, hence <=; it is -1 when there
                // are no address lines, which leaves the formatted text empty.
                for (int j = 0; j <= ad.getMaxAddressLineIndex(); j++) {
                    addressFragments.add(ad.getAddressLine(j));
                }
                // Lines are joined with the platform line separator, so a suggestion with two
                // address lines appears as two lines in its row.
                String formattedAddress = TextUtils.join(System.getProperty("line.separator"), addressFragments);
                places.add(new PlaceSuggestion(addresses.get(i), formattedAddress));
            }
        }
        return places;
    }

    /**
     * Empties the suggestions, resets the query text without submitting it, and drops keyboard
     * focus once a suggestion has been picked.
     */
    public void clearSearch() {
        suggestionAdapter.clear();
        searchView.setQuery("", false);
        searchView.clearFocus();
    }

    /**
     * Name and coordinate pair used only by the cities list.
     */
    class City {
        String name;
        LatLng latLng;

        public City(String s, LatLng l) {
            name = s;
            latLng = l;
        }
    }

    /**
     * Keeps the geocoder Address, whose coordinates are used on selection, next to the text shown
     * in the list.
     */
    static class PlaceSuggestion {
        Address address;
        String formattedAddress;

        public Address getAddress() {
            return address;
        }

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public PlaceSuggestion(Address a, String f) {
            address = a;
            formattedAddress = f;
        }
    }

    /**
     * Builds rows for the suggestion list. items is the same list object given to the superclass,
     * so the clear and add calls in SearchPlacesTask are visible through it.
     */
    public class SuggestionAdapter extends ArrayAdapter {
        private Context context;
        private ArrayList items;

        public SuggestionAdapter(Context context, int textViewResourceId,
                                 ArrayList items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // convertView is a recycled row when one is available; a new row is inflated only when
            // it is null, and both kinds get their icon and text reset below.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.row, parent, false);
            }
            String strAddress = ((PlaceSuggestion) items.get(pos)).getFormattedAddress();
            ImageView ic = (ImageView) view.findViewById(R.id.imgIcon);
            ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_place_24));
            TextView addressText = (TextView) view.findViewById(R.id.txtTitle);
            addressText.setText(((PlaceSuggestion) items.get(pos)).getFormattedAddress());
            return view;
        }
    }

    /**
     * Checks the currentAddress field rather than the argument; callers pass currentAddress, so
     * both agree. searchProgress and locationProgress hold the same view, so hiding it here also
     * stops the spinner that showSearching started.
     */
    public void showAddress(String address) {
        if (currentAddress != null) {
            locationProgress.setVisibility(View.GONE);
            locationIcon.setVisibility(View.VISIBLE);
            addressText.setText(address);
            addressText.setVisibility(View.VISIBLE);
        } else {
            addressText.setText(R.string.fetching_location);
        }
    }

    /**
     * Updates are delivered on the caller's looper, so this must be called from a thread that has
     * one, such as the main thread in onResume.
     */
    private void startLocationUpdates() {
        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback, Looper.myLooper());
    }

    // Detaches the location callback from the location client
    private void checkLocationAvailability() {
        // Updates are only requested while this flag is set, so with it false there is nothing to
        // remove.
        if (!locationPermissionGranted) {
            return;
        }
        // The completion listener is scoped to the activity and does nothing, so the removal is
        // fire-and-forget.
        fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(getActivity(), new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
            }
        });
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // The interval is in milliseconds, so 2 and 0 ask for fixes as fast as possible at high
        // accuracy; because the callback removes updates after its first result, one fix is taken
        // per onResume.
        locationRequest.setInterval(2L);
        locationRequest.setFastestInterval(0L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void createLocationCallback() {
        // For each delivered result, the newest location is kept in lastLocation for the
        // address-text click, and its address is looked up on a new thread because the Geocoder
        // blocks. Then updates are removed and the find button is hidden.
        locationCallback = new LocationCallback () {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                lastLocation = locationResult.getLastLocation();
                Log.w("aaa", lastLocation.getAccuracy()+"");
                new Thread(() -> updateAddressFromLocation(new LatLng(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude()))).start();
                // Removing updates here makes the request one-shot until the next onResume starts
                // it again.
                checkLocationAvailability();
                findLocationButton.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity hides the loading bar first.
        loadingBar.setVisibility(View.GONE);
        switch (requestCode) {
            // Only this request code updates the flags; the settings screen opened from the
            // address text uses request code 0 and reaches only default. Falling into default
            // after the inner switch has no further effect.
            case 5915: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        settingsRefused = false;
                        locationPermissionGranted = true;
                        break;
                    case Activity.RESULT_CANCELED:
                        settingsRefused = true;
                        break;
                }
            }
            default:
                break;
        }
    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is constructed
     * and before it is started, as registerForActivityResult requires.
     */
    ActivityResultLauncher permissionLauncher = registerForActivityResult(new
            ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionResult((Map) result));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.add_location_fragment, container, false);
        fragmentActive = true;
        // activity and fragmentManager are read by static methods and the back icon; they point at
        // the activity of the latest onCreateView.
        activity = getActivity();
        fragmentManager = getActivity().getSupportFragmentManager();
        locationIcon = rootView.findViewById(R.id.img_location);
        locationProgress = rootView.findViewById(R.id.progressbar_l);
        addressText = rootView.findViewById(R.id.t_address);
        currentLocationLayout = rootView.findViewById(R.id.lin_current_loc);
        dummyImage = rootView.findViewById(R.id.img_dummy);

        searchPlaceContainer = rootView.findViewById(R.id.lin_search_place4);
        searchView = rootView.findViewById(R.id.searchView);
        loadingBar = rootView.findViewById(R.id.progress_bar);
        suggestionList = rootView.findViewById(R.id.list_suggest);
        findLocationButton = rootView.findViewById(R.id.button_find_loc);
        // Same view id as locationProgress, so both fields hold the same progress bar.
        searchProgress = rootView.findViewById(R.id.progressbar_l);
        suggestions = new ArrayList();
        suggestionAdapter = new SuggestionAdapter(getActivity(), R.layout.row, suggestions);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionAdapter.notifyDataSetChanged();
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The suggestion's Address supplies the coordinates; clearSearch then resets the
                // search box after the save has started navigation.
                LatLng latLng = new LatLng(((PlaceSuggestion) suggestionAdapter.getItem(position)).getAddress().getLatitude(),((PlaceSuggestion) suggestionAdapter.getItem(position)).getAddress().getLongitude());
                saveLocationAndFetchWeather(latLng);
                clearSearch();
            }
        });
        RelativeLayout rl = MainActivity.rootLayout;
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // GPS state is read only once here; the address-text click below uses this captured value,
        // not the live state.
        final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        findLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Second step of the refusal counter: after one denial the next tap shows the
                // services dialog instead of asking again, and stores 2. At any other count, fine
                // and coarse permissions are requested together and the answer arrives in
                // onPermissionResult.
                Integer permRefCount = MainActivity.preferences.getInt(permissionDeniedKey,0);
                if (permRefCount==1)
                {
                    PermissionDialogs.LocationServicesDialog.newInstance(1, false).show(getActivity().getSupportFragmentManager(), "dialog");
                    SharedPreferences.Editor edit = MainActivity.preferences.edit();
                    edit.putInt(permissionDeniedKey, 2);
                    edit.commit();
                } else {
                    permissionLauncher.launch(new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION});
                }
            }
        });
        if (!gpsEnabled) {
            addressText.setText(R.string.activate_loc_service);
        }
        currentLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // When GPS was off at creation, the tap opens the system location settings;
                // otherwise it selects the last fix, and it does nothing until a fix has arrived.
                if (!gpsEnabled) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                } else {
                    if (lastLocation!=null) {
                        LatLng curLoc = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        saveLocationAndFetchWeather(curLoc);
                    }

                }
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        citiesRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        citiesRecyclerView.setLayoutManager(layoutManager);
        // Cities are created here and handed to CitiesAdapter, whose static list then holds them.
        List cities = getMajorCities();
        citiesAdapter = new CitiesAdapter(cities, getActivity());
        citiesRecyclerView.setAdapter(citiesAdapter);
        mainLayout = rootView.findViewById(R.id.lin_main);
        lowerMainLayout = rootView.findViewById(R.id.lin_lower_main);
        headerContainer = rootView.findViewById(R.id.lin_header_container);
        searchPlaceLayout = rootView.findViewById(R.id.lin_search_place);

        backIcon = rootView.findViewById(R.id.img_back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the weather fragment reports isVisible() and no location has been chosen, going
                // back asks to confirm exit instead of leaving.
                if (getActivity().getSupportFragmentManager().findFragmentByTag(MainActivity.weatherFragmentTag) != null) {
                    if (getActivity().getSupportFragmentManager().findFragmentByTag(MainActivity.weatherFragmentTag).isVisible()
                            && !locationSelected) {
                        MainActivity.confirmExit();
                        return;
                    }
                }
                // When needsLocation is set and a location has been chosen, this screen is popped
                // and replaced by UnitsFragment, and needsLocation is cleared so later visits take
                // the other branch.
                if (MainActivity.needsLocation && locationSelected) {
                    if (MainActivity.needsLocation) {
                        FragmentManager manager = activity.getSupportFragmentManager();
                        manager.popBackStack();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.setCustomAnimations(R.anim.scale_alpha_anim, R.anim.slide_right_out);
                        transaction.replace(R.id.activity_main, new UnitsFragment());
                        transaction.addToBackStack(null);
                        transaction.commit();
                        MainActivity.slideOutMainLayout();
                        MainActivity.needsLocation = false;
                    }
                } else {
                    // Otherwise two back-stack entries are popped.
                    fragmentManager.popBackStack();
                    fragmentManager.popBackStack();
                }
                // The main layout is shown again on each path that gets this far.
                MainActivity.mainLayout.setVisibility(View.VISIBLE);
                if (MainActivity.needsLocation && !locationSelected) {
                    String message = getResources().getString(R.string.not_selected_location2);
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                        message = getResources().getString(R.string.not_selected_location);
                    }
                }
            }
        });
        dummyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops one back-stack entry and, when the scroll content exists, bounces it as
                // feedback.
                getActivity().getSupportFragmentManager().popBackStack();
                if (MainActivity.scrollContent != null) {
                    final Animation anim_bounce =
                            AnimationUtils.loadAnimation(MainActivity.currentActivity, R.anim.bounce2);
                    MainActivity.scrollContent.startAnimation(anim_bounce);
                }
            }
        });
        // Expanded from the start so the field is ready for typing.
        searchView.setIconified(false);
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchQuery) {
                new SearchPlacesTask().execute(searchQuery);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change starts a new search task, so typing a word geocodes every
                // prefix; returning false keeps the default SearchView handling.
                new SearchPlacesTask().execute(newText);
                return false;
            }
        });
        // This is set unconditionally, before the clients exist. onResume starts updates only once the
        // location permission is held.
        locationPermissionGranted = true;

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        settingsClient = LocationServices.getSettingsClient(getActivity());
        // A cached last location, if there is one, fills the address text before the first fresh
        // fix arrives; a null result means none is cached and is ignored.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(activity, new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        onLastLocation((Location)o);
                    }

                    public void onLastLocation(Location location) {
                        if (location != null) {
                            new Thread(() -> updateAddressFromLocation(new LatLng(location.getLatitude(), location.getLongitude()))).start();
                        }
                    }
                });
        // The order matters: the request must exist before buildLocationSettings reads it. The
        // callback must exist before onResume passes it to startLocationUpdates.
        createLocationRequest();
        createLocationCallback();
        buildLocationSettings();
        return rootView;
    }



}
