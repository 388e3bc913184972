/*
 * Shows one row per forecast entry, each with its time, weather icon and temperature. newInstance
 * resets the static lists and stores the JSON array in inputData. onCreateView then reads every
 * entry into those lists, converts the temperature to the unit selected in MainActivity, and
 * appends a row to hourlyLayout. onResume and onPause switch between this screen's main layout and
 * SettingsFragment's layout.
 */
package com.dorveren.atmos;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class HourlyForecastFragment extends Fragment {

    /**
     * Every field except backIcon and isShowing is static, so all instances share it. newInstance
     * must run before onCreateView, because the lists filled there are created only in
     * newInstance.
     */
    static Context context;
    static JSONArray inputData;
    static JSONArray hourlyData;
    static ArrayList tempList;
    static ArrayList tempMinList;
    static ArrayList tempMaxList;
    static ArrayList humidityList;
    static ArrayList pressureList;
    static ArrayList windSpeedList;
    static ArrayList windDegList;
    static ArrayList windGustList = new ArrayList<String>();
    static ArrayList cloudinessList = new ArrayList<String>();
    static ArrayList rainList = new ArrayList<String>();
    static ArrayList feelsLikeList = new ArrayList<String>();
    static ArrayList uvIndexList = new ArrayList<String>();
    static ArrayList timestampList;
    static ArrayList iconList;
    ImageView backIcon;
    static LinearLayout mainLayout;
    static LinearLayout hourlyLayout;
    static NumberFormat numberFormat;
    static ArrayList descriptionList;
    static int animationDuration = 500;
    boolean isShowing;
    static ArrayList seaLevelList = new ArrayList();
    static ArrayList visibilityList = new ArrayList<String>();
    static HashMap iconMap;

    /**
     * New lists are created on each call, so rows from an earlier array are not carried into the
     * next screen. The data is kept in the static inputData, not in the fragment's arguments.
     */
    public static Fragment newInstance(JSONArray dailyData) {

        tempList = new ArrayList();
        tempMinList = new ArrayList();
        tempMaxList = new ArrayList();
        humidityList = new ArrayList();
        pressureList = new ArrayList();
        descriptionList = new ArrayList();
        windSpeedList = new ArrayList();
        windDegList = new ArrayList();
        iconList = new ArrayList();
        iconMap = new HashMap();
        timestampList = new ArrayList();

        // Formats numbers in the default locale with no fraction digits. The temperature rows are
        // formatted with it.
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(0);

        HourlyForecastFragment hourlyForecastFragment = new HourlyForecastFragment();
        inputData = dailyData;
        return hourlyForecastFragment;
    }

    @Override
    public void onPause() {

        super.onPause();
        AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in);
        // SettingsFragment.settingsLayout is touched only once SettingsFragment has set it; while
        // this screen is paused, that layout is visible again.
        if(null!=SettingsFragment.settingsLayout){
            SettingsFragment.settingsLayout.setVisibility(View.VISIBLE);
        }

        // mainLayout is static, so this hides the layout of whichever instance most recently ran
        // onCreateView.
        mainLayout.setVisibility(View.GONE);
        isShowing = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.spareOffset = 2;
        if(null!=SettingsFragment.settingsLayout){
            SettingsFragment.settingsLayout.setVisibility(View.GONE);
        }

        mainLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {

        final View hourlyView = inflater.inflate(R.layout.hourly_fragment, container, false);
        context = getContext();


        mainLayout = hourlyView.findViewById(R.id.lin_main);
        hourlyLayout = hourlyView.findViewById(R.id.lin_hourly);
        backIcon = hourlyView.findViewById(R.id.img_back_icon);
        hourlyData = inputData;
        // The empty map created in newInstance is replaced here by
        // NotificationUpdater.iconResources, which maps weather icon codes to drawable resource
        // ids.
        iconMap = NotificationUpdater.iconResources;

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                // Opening this screen slid the main layout out, so it is shown again.
                MainActivity.mainLayout.setVisibility(View.VISIBLE);
            }
        });
        // A null or empty array leaves hourlyLayout without rows.
        if(null != hourlyData && hourlyData.length()>0){
            for (int i = 0; i < hourlyData.length(); i++) {
                try {
                // Every field is read before any list is changed. Each entry needs dt, main.temp,
                // temp_min, temp_max, humidity and pressure, weather[0].description and icon, and
                // wind.speed and deg, and a missing key throws before any list is changed. The
                // lists therefore stay index-aligned with hourlyData.
                String timestamp = hourlyData.getJSONObject(i).getString("dt");
                String currentTemp = hourlyData.getJSONObject(i).getJSONObject("main").getString("temp");
                String currentTempMin = hourlyData.getJSONObject(i).getJSONObject("main").getString("temp_min");
                String currentTempMax = hourlyData.getJSONObject(i).getJSONObject("main").getString("temp_max");
                String currentHumidity = hourlyData.getJSONObject(i).getJSONObject("main").getString("humidity");
                String currentPressure = hourlyData.getJSONObject(i).getJSONObject("main").getString("pressure");
                String weather = hourlyData.getJSONObject(i).getJSONArray("weather").getJSONObject(0).getString("description");
                String currentIcon = hourlyData.getJSONObject(i).getJSONArray("weather").getJSONObject(0).getString("icon");
                String currentWindSpeed = hourlyData.getJSONObject(i).getJSONObject("wind").getString("speed");
                String currentWindDeg = hourlyData.getJSONObject(i).getJSONObject("wind").getString("deg");
                Log.w("aaa",timestamp);
                    // add(i, ...) needs the list to already hold exactly i items, so an entry that
                    // fails here is dropped from hourlyData and gets no row.
                    timestampList.add(i, timestamp);
                tempList.add(i,currentTemp);
                tempMinList.add(i,currentTempMin);
                tempMaxList.add(i,currentTempMax);
                humidityList.add(i,currentHumidity);
                pressureList.add(i,currentPressure);
                descriptionList.add(i,weather);
                windSpeedList.add(i,currentWindSpeed);
                windDegList.add(i,currentWindDeg);
                    iconList.add(i,currentIcon);

                }catch (Exception e){
                    e.printStackTrace();
                    Log.w("ee","xp");
                    // After the failing entry is removed, i is stepped back, so the next pass
                    // reads index i again, which now holds the following entry. length() shrinks
                    // with it, so the loop bound stays correct.
                    hourlyData.remove(i--);
                    continue;
                }

                // tempCelsius ends up holding the value in whichever unit is selected. For temp
                // "21.6", Fahrenheit gives 21.6*9/5+32 = 70.88 and Kelvin gives 294.75.
                float tempCelsius;
                float tempC = 0;
                float tempF = 0;
                float tempK = 0;
                try {
                    tempC = Float.valueOf(((String) tempList.get(i)).trim());
                    tempF = (float) ((tempC * 9 / 5) + 32);
                    tempK = (float) (tempC + 273.15);


                }catch (Exception e){
                    // A temperature that does not parse shows as 0 in every unit, not as 32°F or
                    // 273K.
                    tempC = 0;
                    tempF = 0;
                    tempK =0;

                }
                // Only a case-insensitive match with the Fahrenheit or Kelvin unit changes the
                // unit; any other setting shows Celsius.
                if (MainActivity.temperatureType.equalsIgnoreCase(MainActivity.fahrenheitUnit)) {
                    tempCelsius = tempF;

                } else if (MainActivity.temperatureType.equalsIgnoreCase(MainActivity.kelvinUnit)) {
                    tempCelsius = tempK;

                } else {
                    tempCelsius = tempC;

                }
                String tempText = String.valueOf(Math.round(tempCelsius));

                // "H:mm" gives the hour without a leading zero and two-digit minutes, in the
                // device's default time zone.
                Format simple = new SimpleDateFormat("H:mm");
                // dt holds seconds since the epoch, so it is multiplied by 1000 for milliseconds.
                String time = simple.format(Double.valueOf((String) timestampList.get(i)) * 1000);

                // These four-argument constructors pass the style as defStyleRes; they exist only
                // from API 21.
                LinearLayout linearLayout = new LinearLayout(context,null,0, R.style.WeatherListLinLolFragment);
                TextView timeText = new TextView(context,null,0, R.style.WeatherListTextDateLol);
                ImageView hourlyIcon = new ImageView(context,null,0, R.style.WeatherListImgLol);
                TextView hourlyTemp = new TextView(context,null,0, R.style.WeatherListTextTempLol);

                timeText.setText(time);
                hourlyTemp.setText(numberFormat.format(Double.valueOf(tempText)) + (char) 0x00B0);

                // Every icon code in the data must be a key of iconMap, since the result is
                // unboxed directly.
                hourlyIcon.setImageResource(((Integer) iconMap.get((String)iconList.get(i))).intValue());

                // Each row holds the time, then the icon, then the temperature; rows are appended
                // in the order of hourlyData.
                linearLayout.addView(timeText,0);
                linearLayout.addView(hourlyIcon,1);
                linearLayout.addView(hourlyTemp,2);

                hourlyLayout.addView(linearLayout);


            }
        }

        return hourlyView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The statics point at this screen's context and views only while its view exists.
        context = null;
        mainLayout = null;
        hourlyLayout = null;
    }
}
