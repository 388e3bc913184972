/*
 * Turns one weather JSON object into screen content by writing into MainActivity's static views
 * and fields. The constructor reads each field on its own, so a missing key only leaves that
 * value's default. It writes some text straight to the screen and copies the raw strings into this
 * class's static fields. It then calls updateViews, which reads those fields back, converts them
 * to the units selected on MainActivity and fills in the rest. The constructor then picks images
 * from the icon code and hides the splash screen and progress bar. rotateWindArrows is called from
 * updateViews and again from a click listener, both times with the stored degree string.
 */
package com.dorveren.atmos;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is static, so each construction overwrites the values left by the one before. An
 * instance does its work in the constructor and holds no state of its own.
 */
public class WeatherUpdater {

    /**
     * Raw text of the last parsed object, copied at the end of the constructor and read by
     * updateViews. A missing key leaves an empty string here. cityName alone defaults to null.
     */
    static String temperature;
    static String tempMax;
    static String tempMin;
    static String pressure;
    static String visibility;
    static String windSpeed;
    static String windDeg;
    static String cityName;
    static String humidity;
    static String cloudiness;
    static String description;

    /**
     * Set by every constructor call, even when the JSON is null. updateViews uses it for its toast
     * and its resource strings, so it needs a constructor to have run first.
     */
    static Context context;

    /**
     * Expects a numeric string of degrees. A null or empty value hides both degree labels instead
     * of rotating. A non-numeric string makes Float.valueOf throw, and nothing here catches it.
     */
    public static void rotateWindArrows(String windDeg){
        if(windDeg != null && windDeg.length() > 0){
            float wind_deg = Float.valueOf(windDeg);
            // Turns the large compass from 360 down to the given angle around the centre of its
            // own box. For example "90" sweeps back 270 degrees. setFillAfter keeps the last angle
            // once the 210 ms run ends, so the arrow stays pointed.
            Animation rotateArrowAnim = new RotateAnimation(360,wind_deg,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateArrowAnim.setDuration(210);
            rotateArrowAnim.setFillAfter(true);
            MainActivity.compassLayout.startAnimation(rotateArrowAnim);
            // The small compass uses the same angles, but its pivot X is half the parent's width
            // instead of half its own.
            rotateArrowAnim = new RotateAnimation(360,wind_deg,RotateAnimation.RELATIVE_TO_PARENT, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateArrowAnim.setDuration(210);
            rotateArrowAnim.setFillAfter(true);
            MainActivity.smallCompassLayout.startAnimation(rotateArrowAnim);
        }else{
            // This method never makes these two labels visible again, so once a call hides them
            // they stay hidden through later numeric calls.
            MainActivity.detailWindDegreeText.setVisibility(View.GONE);
            MainActivity.windDegreeText.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the static raw strings, converts them into the units chosen on MainActivity, and
     * writes the results to the views. Every number that fails to parse stays 0, so a missing
     * field shows as 0 unless a later check swaps it for "-/-". The unit branches also set
     * MainActivity's temperature, pressure, visibility and wind speed unit indexes as codes for
     * the selected unit, and code that reads those fields depends on these assignments.
     */
    public static void updateViews(){
        // Local snapshots of the static fields. Every conversion below works from these copies.
        String gTemperature = temperature,gTempMax = tempMax,
                gTempMin = tempMin,gPressure = pressure,gVisibility = visibility,
                gWindSpeed = windSpeed;
        // Whole numbers in the device locale with grouping. For example 1013 hPa shows as "1,013"
        // in a US locale.
        NumberFormat formater = NumberFormat.getInstance(Locale.getDefault());
        formater.setMaximumFractionDigits(0);
        formater.setMinimumFractionDigits(0);
        NumberFormat formater_raw = NumberFormat.getPercentInstance(Locale.US);
        formater_raw.setMaximumFractionDigits(0);
        formater_raw.setMinimumFractionDigits(0);
        NumberFormat formater_1DP = NumberFormat.getInstance(Locale.getDefault());
        formater_1DP.setMaximumFractionDigits(1);
        formater_1DP.setMinimumFractionDigits(0);
        NumberFormat formater_3DP = NumberFormat.getInstance(Locale.getDefault());
        formater_3DP.setMaximumFractionDigits(3);
        formater_3DP.setMinimumFractionDigits(0);
        //Setup Units
        float mainTempC = 0.0f,mainTempF = 0.0f,mainTempK = 0.0f,
                wSpeedM = 0.0f,tMaxC = 0.0f,tMaxF = 0.0f,tMaxK = 0.0f,
                tMinC = 0.0f,tMinF = 0.0f,tMinK = 0.0f,pressureHpa = 0.0f;
        // These values are computed in double; psi and mmHg show one decimal, km and miles three.
        double psI = 0.0,mmhG = 0.0,vKilometer = 0.0,vMiles = 0.0,
                wSpeedFT = 0.0,wSpeedKM = 0.0,wSpeedMH = 0.0;
        // Each parse has its own try, so one bad field zeroes only its own values. A null string
        // fails on trim, and an empty or non-numeric one fails in Float.valueOf. For example "20"
        // gives 68 °F (9*20/5+32) and 293.15 K.
        try {
            mainTempC = Float.valueOf(gTemperature.trim());
            mainTempF = (9f * mainTempC) / 5f + 32f;
            mainTempK = ((float) (mainTempC + 273.15));
        }catch (Exception e){
        }
        try {
            tMaxC = Float.valueOf(gTempMax.trim());
            tMaxF = (9f * tMaxC) / 5f + 32f;
            tMaxK = ((float) (tMaxC + 273.15));
        }catch (Exception e){}
        try {
            tMinC = Float.valueOf(gTempMin.trim());
            tMinF = (9f * tMinC) / 5f + 32f;
            tMinK = ((float) (tMinC + 273.15));
        }catch (Exception e){}
        //Pressure Number Conversion
        try {
            // The input is hPa. For example 1013 hPa gives about 14.692 psi and 759.81 mmHg.
            float pressure_raw = Float.valueOf(gPressure.trim());//hpa
            pressureHpa = pressure_raw;
            psI = pressure_raw * 0.014503773773022;
            mmhG = pressure_raw * 0.75006157818041;
        }catch (Exception e){

        }
        //Visibility Number Conversion
        try {
            // The input is metres. For example 10000 gives 10 km and about 6.214 miles (10000 /
            // 1609.344).
            float vis = Float.valueOf(gVisibility);
            vKilometer = vis / 1000;
            vMiles = vis / 1609.344;
        }catch (Exception e){}
        //Wind Speed Number Conversion
        try {
            // The input is metres per second. For example 5 gives 16.404 ft, 18 km/h (5*18/5) and
            // about 11.18 mph.
            float windspeed_raw = Float.valueOf(gWindSpeed);
            wSpeedFT = windspeed_raw * 3.2808;
            wSpeedM = windspeed_raw;//meter second
            wSpeedKM = windspeed_raw * 18 / 5;
            wSpeedMH = windspeed_raw * 2.236936292;
        }catch (Exception e){}

        // This runs only when the main temperature is exactly 0, which includes a failed parse. It
        // shows the error toast when the maximum is more than 7 above it and the minimum is also
        // above 0. For example main 0, max 10, min 2 shows the toast.
        if(mainTempC == 0.0f){
            if((tMaxC - mainTempC) > 7.0f && tMinC > mainTempC){
                Toast.makeText(context,R.string.an_error_occured, Toast.LENGTH_LONG).show();
            }
        }
        /*TEMPEATURE CONVERSION AND UPDATE*/
        String temp,minTemp,maxTemp;
        // Unit names are matched ignoring case, and Celsius is the fallback. Math.round on the
        // float gives an int, so 20.6 shows as "21" and -0.4 as "0". The Celsius branch leaves
        // MainActivity.minTempValue and maxTempValue as they were.
        if(MainActivity.temperatureType.equalsIgnoreCase(MainActivity.fahrenheitUnit)){
            temp = formater.format(Math.round(mainTempF));
            MainActivity.minTempValue = formater.format(Math.round(tMinF));
            MainActivity.maxTempValue = formater.format(Math.round(tMaxF));
            minTemp = formater.format(Math.round(tMinF)) + "°F";
            maxTemp = formater.format(Math.round(tMaxF)) + "°F";
            MainActivity.temperatureUnitIndex = 1;
        }else if(MainActivity.temperatureType.equalsIgnoreCase(MainActivity.kelvinUnit)){
            temp = formater.format(Math.round(mainTempK));
            MainActivity.minTempValue = formater.format(Math.round(tMinK));
            MainActivity.maxTempValue = formater.format(Math.round(tMaxK));
            minTemp = formater.format(Math.round(tMinK)) + "°K";
            maxTemp = formater.format(Math.round(tMaxK)) + "°K";
            MainActivity.temperatureUnitIndex = 2;
        }else{
            temp = formater.format(Math.round(mainTempC));
            minTemp = formater.format(Math.round(tMinC)) + "°C";
            maxTemp = formater.format(Math.round(tMaxC)) + "°C";
            MainActivity.temperatureUnitIndex = 0;
        }
        // Gets the same text as the main temperature, such as "21°".
        MainActivity.pendingLocationName = temp + "°";
        /*PRESSURE CONVERSION AND UPDATE*/
        String pressure = "-/-";
        // An empty raw pressure shows "-/-" and leaves the unit label and pressureUnitIndex
        // unchanged. A null value would throw here, but the constructor always stores at least an
        // empty string.
        if(0 == gPressure.length()){
            pressure = "-/-";
        }else{
            if(MainActivity.pressureType.equalsIgnoreCase(MainActivity.psiUnit)){
                // For example 14.69 psi shows as "14.7".
                pressure = formater_1DP.format(psI);
                MainActivity.pressureSymbolText.setText(R.string.psi);
                MainActivity.pressureUnitIndex = 1;
            }
            else
            if(MainActivity.pressureType.equalsIgnoreCase(MainActivity.mmhgUnit)){
                pressure = formater_1DP.format(mmhG);
                MainActivity.pressureSymbolText.setText(R.string.mmhg);
                MainActivity.pressureUnitIndex = 2;
            }
            else{
                //hpa or default
                pressure = formater.format(Math.round(pressureHpa));
                MainActivity.pressureSymbolText.setText(R.string.hpa);
                MainActivity.pressureUnitIndex = 0;
            }
        }
        /*VISIBILITY CONVERSION AND UPDATE*/
        String visibility = gVisibility;
        // If the unit is neither km nor mile, the raw string (metres) is shown unchanged, and the
        // label and visibilityUnitIndex keep their old values. For example 10000 shows as "10" km
        // or "6.214" miles.
        if(MainActivity.visibilityType.equalsIgnoreCase(MainActivity.kilometerUnit)){
            // For example 400 metres show as "0.4".
            visibility = formater_3DP.format(vKilometer);
            MainActivity.visibilitySymbolText.setText(R.string.km);
            MainActivity.visibilityUnitIndex = 0;
        }
        else
            if(MainActivity.visibilityType.equalsIgnoreCase(MainActivity.mileUnit)){
                visibility = formater_3DP.format(vMiles);
                MainActivity.visibilitySymbolText.setText(R.string.mile);
                MainActivity.visibilityUnitIndex = 1;
        }
        // A result of "0", whether from a real zero, a failed parse or rounding, is shown as "-/-"
        // and its unit label is hidden until a later update has a value.
        MainActivity.visibilitySymbolText.setVisibility(View.VISIBLE);
        if(visibility.equalsIgnoreCase("0")) {
            MainActivity.visibilitySymbolText.setVisibility(View.GONE);
            visibility = "-/-";
        }
        /*WIND SPEED CONVERSION AND UPDATE*/
        String windSpeed = "-/-";
        String windUnit;
        // formater keeps no decimals, so speeds are rounded when formatted. For example 5 m/s
        // shows as "16" ft, "18" km/h or "11" mph, and 0.4 m/s becomes "0", which turns into "-/-"
        // below. windUnit is set in every branch before its use further down.
        if(MainActivity.windSpeedType.equalsIgnoreCase(MainActivity.feetUnit)){
            windSpeed = formater.format(wSpeedFT);
            MainActivity.windSpeedSymbolText.setText(R.string.feets);
            windUnit = context.getResources().getString(R.string.feets);
            MainActivity.windSpeedUnitIndex = 1;
        }
        else
             if(MainActivity.windSpeedType.equalsIgnoreCase(MainActivity.kmhUnit)){
                windSpeed = formater.format(wSpeedKM);
                MainActivity.windSpeedSymbolText.setText(R.string.kmh);
                 windUnit = context.getResources().getString(R.string.kmh);
                MainActivity.windSpeedUnitIndex = 2;
        }
        else
             if(MainActivity.windSpeedType.equalsIgnoreCase(MainActivity.mileHourUnit)){
                windSpeed = formater.format(wSpeedMH);
                MainActivity.windSpeedSymbolText.setText(R.string.mileh);
                 windUnit = context.getResources().getString(R.string.mileh);
                MainActivity.windSpeedUnitIndex = 3;
        }else{
             //meters or default
                windSpeed = formater.format(wSpeedM);
                MainActivity.windSpeedSymbolText.setText(R.string.meters);
                 windUnit = context.getResources().getString(R.string.meters);
                MainActivity.windSpeedUnitIndex = 0;
        }
        // The unit label is made invisible but keeps its space in the layout, until a later call
        // has a speed.
        MainActivity.windSpeedUnitText.setVisibility(View.VISIBLE);
        if(windSpeed.equalsIgnoreCase("0")){
            MainActivity.windSpeedUnitText.setVisibility(View.INVISIBLE);
            windSpeed = "-/-";
        }

        String temperature = temp + "°";
        // Turns the arrows now and adds a listener that does it again on tap. setOnClickListener
        // replaces any earlier listener. The listener reads the static windDeg when tapped, so it
        // uses the latest constructor's value.
        rotateWindArrows(windDeg);
        MainActivity.windContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateWindArrows(windDeg);
            }
        });
        // Raw degrees with a sign added, such as "230°". An empty value shows just "°".
        String windDir = windDeg + "°";

        // The main text views get the converted strings built above. Humidity and cloudiness were
        // already formatted by the constructor.
        MainActivity.locationText.setText(cityName);
        MainActivity.mainTempText.setText(temperature);
        MainActivity.highestTempText.setText(maxTemp);
        MainActivity.lowestTempText.setText(minTemp);


        MainActivity.detailWindSpeedText.setText(windSpeed);
        MainActivity.detailPressureText.setText(pressure);
        MainActivity.detailVisibilityText.setText(visibility);
        MainActivity.detailHumidityText.setText(humidity);
        MainActivity.detailCloudinessText.setText(cloudiness);

        // These two views get the lowest and highest temperatures with fixed English prefixes,
        // such as "Lowest 12°C".
        MainActivity.sunriseText.setText("Lowest " + minTemp);
        MainActivity.sunsetText.setText("Highest " + maxTemp);
        MainActivity.windDirectionText.setText(windDir);
        MainActivity.windSpeedText.setText(windSpeed);
        MainActivity.windSpeedUnitText.setText(windUnit);
        MainActivity.windDegreeText.setText(windDir);

        // The main layout is shown only after every view above has been filled.
        MainActivity.mainLayout.setVisibility(View.VISIBLE);
        }

    /**
     * Trims, then splits on single spaces. The empty pieces left by repeated spaces are skipped.
     * Each word's first character is uppercased and the rest kept, so "light  rain" gives "Light
     * Rain". An empty input returns "", and a null one throws.
     */
    public String capitalizeWords(String description){

        String data = description.trim();
        String[] words = data.split(" ");
        StringBuilder sb = new StringBuilder();
        for(int x = 0; x < words.length ;x++){
            if(words[x].trim().length() > 0){
                sb.append((Character.toUpperCase(words[x].trim().charAt(0)))).append(words[x].trim().substring(1));
                if(x < words.length - 1)
                    sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * With a null object the constructor only shows the error toast. The static fields and views
     * keep their previous values, and only context changes.
     */
    public WeatherUpdater(Context con, JSONObject jsonObject){
        context = con;
        if (jsonObject == null) {
            Toast.makeText(context,R.string.an_error_occured,Toast.LENGTH_LONG).show();
        }else{

            String temporaryInfo;
            String lastDTUpdated = "";
            String temperature = "";
            String tempMax = "";
            String tempMin = "";
            String pressure = "";
            String visibility = "";
            String windSpeed = "";
            String windDeg = "";
            String cityName = null;
            String humidity = "";
            String cloudiness = "";
            String description = "";
            String sunriseTime = "";
            String sunsetTime = "";
            String weather_icon_id = "";
            // A missing offset is taken as UTC.
            String timezone = "0";

            temporaryInfo = "";
            // getString also returns numeric values as text, and a missing key throws
            // JSONException, which is ignored. That leaves the default declared above.
            try{
                temporaryInfo = jsonObject.getString("dt");
                lastDTUpdated = jsonObject.getString("dt");
            }catch (JSONException e){}
            try{
                temporaryInfo = jsonObject.getString("timezone");
                timezone = temporaryInfo;
            }catch (JSONException e){}
            try{
                temporaryInfo = jsonObject.getString("name");
                cityName = temporaryInfo;
                // While a location is being added and all three fragment views exist, this shows
                // the capitalized name and swaps the progress spinner for the icon.
                // MainActivity.pendingTag is overwritten further down with the name as received.
                if(MainActivity.needsLocation && AddLocationFragment.locationProgress != null && AddLocationFragment.locationIcon != null && AddLocationFragment.addressText != null){
                    MainActivity.pendingTag = capitalizeWords(cityName);
                    AddLocationFragment.locationProgress.setVisibility(View.GONE);
                    AddLocationFragment.locationIcon.setVisibility(View.VISIBLE);
                    AddLocationFragment.addressText.setText(MainActivity.pendingTag);
                }
            }catch (JSONException e){}
            try{
                temporaryInfo = jsonObject.getJSONObject("main").getString("temp");
                temperature = temporaryInfo;
            }catch (JSONException e){}
            try{
                temporaryInfo = jsonObject.getJSONObject("main").getString("temp_max");
                tempMax = temporaryInfo;
            }catch (JSONException e){}
            try{
                temporaryInfo = jsonObject.getJSONObject("main").getString("temp_min");
                tempMin = temporaryInfo;
            }catch (JSONException e){}
            try{
                temporaryInfo = jsonObject.getJSONObject("main").getString("humidity");
                humidity = temporaryInfo;
            }catch (JSONException e){}
            try{
                temporaryInfo = jsonObject.getJSONObject("main").getString("pressure");
                pressure = temporaryInfo;//hpa
            }catch (JSONException e){}
            temporaryInfo = "";
            try{
                temporaryInfo = jsonObject.getJSONObject("clouds").getString("all");
                cloudiness = temporaryInfo;
            }catch (JSONException e){}
            temporaryInfo = "";
            try{
                // Description and icon come from the first element of the weather array only.
                temporaryInfo = jsonObject.getJSONArray("weather").getJSONObject(0).getString("description");
                description = temporaryInfo;
            }catch (JSONException e){}
            try{
                temporaryInfo = jsonObject.getJSONObject("sys").getString("sunrise");
                sunriseTime = temporaryInfo;
            }catch (JSONException e){}
            try{
                temporaryInfo = jsonObject.getJSONObject("sys").getString("sunset");
                sunsetTime = temporaryInfo;
            }catch (JSONException e){}
            try {
                temporaryInfo = jsonObject.getJSONArray("weather").getJSONObject(0).getString("icon");
                weather_icon_id = temporaryInfo;
            }catch (JSONException e){}
            try {
                temporaryInfo = jsonObject.getString("visibility");
                visibility = temporaryInfo;
            }catch (JSONException e){}
            try {
                temporaryInfo = jsonObject.getJSONObject("wind").getString("speed");
                windSpeed = temporaryInfo;
                windSpeed = temporaryInfo;
            }catch (JSONException e){}
            try {
                temporaryInfo = jsonObject.getJSONObject("wind").getString("deg");
                windDeg = temporaryInfo;
                windDeg = temporaryInfo;
            }catch (JSONException e){}
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MM/dd HH:mm");
            // Stores the raw dt text, not a formatted date.
            MainActivity.pendingDateText = lastDTUpdated;

            // A blank cloudiness shows as "-/".
            if(cloudiness.trim().length() == 0)
                cloudiness = "-/";

            // A missing description or icon code hides the weather icon. Nothing in this file
            // shows it again.
            if(description.length() == 0)
                MainActivity.weatherIcon.setVisibility(View.GONE);

            if(weather_icon_id.trim().length() == 0)
                MainActivity.weatherIcon.setVisibility(View.GONE);

            NumberFormat formater = NumberFormat.getInstance(Locale.getDefault());
            formater.setMaximumFractionDigits(0);
            formater.setMinimumFractionDigits(0);

            //Humidity Number Conversion
            try {
                // Rounds humidity to a whole number in the device locale, so "64.4" becomes "64".
                // A value that is not a number stays as received.
                Double humi = Double.valueOf(humidity);
                humidity = formater.format(humi);
            }catch (Exception e){

            }
            // Device offset from UTC in seconds, taken at the current moment.
            TimeZone tz = TimeZone.getDefault();
            int gmt_offset_local = tz.getOffset(new Date().getTime()) / 1000;
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            // Uses a length check of more than 2 characters to decide whether both times are
            // present.
            if(sunriseTime.length() > 2 && sunsetTime.length() > 2){
                // Each time becomes (seconds + location offset) * 1000 - device offset * 1000.
                // SimpleDateFormat adds the device offset back, so HH:mm is the location's clock.
                // For example a location offset of 3600 on a UTC+2 device shows UTC+1 time. A
                // value that is not numeric throws NumberFormatException here, and nothing catches
                // it.
                double rise = 1000 * Double.valueOf(sunriseTime) + 1000 * Double.valueOf(timezone);
                sunriseTime = sdf2.format(rise - gmt_offset_local * 1000);
                double set = 1000 * Double.valueOf(sunsetTime) + 1000 * Double.valueOf(timezone);
                sunsetTime = sdf2.format(set - gmt_offset_local * 1000);
            }
            SimpleDateFormat sdf3 = new SimpleDateFormat("EEE, MM/dd HH:mm");
            // A missing dt leaves the date as it was.
            try {
                // Uses the same offset adjustment as the sun times. Double.valueOf rejects an
                // empty dt with NumberFormatException, which this catch absorbs.
                MainActivity.dateText.setText(sdf3.format(Double.valueOf(lastDTUpdated) * 1000 + Double.valueOf(timezone) * 1000 - gmt_offset_local * 1000));
            } catch (NumberFormatException e) {}
            MainActivity.locationText.setText(cityName);
            MainActivity.pendingTag = cityName;
            MainActivity.weatherDescText.setText(capitalizeWords(description));
            MainActivity.humidityText.setText(humidity);
            MainActivity.detailHumidityText.setText(humidity);
            MainActivity.detailCloudinessText.setText(cloudiness);
            MainActivity.detailWindDegreeText.setText(windDeg);

            // The pending fields get the formatted times, or the raw strings when the length check
            // failed.
            MainActivity.pendingNote = sunriseTime;
            MainActivity.pendingHint = sunsetTime;
            MainActivity.sunriseTimeText.setText(sunriseTime);
            MainActivity.sunsetTimeText.setText(sunsetTime);

            // A new SunPathView replaces everything in the container, so only one is shown at a
            // time.
            MainActivity.sunPathView = new SunPathView(context);
            MainActivity.sunContainer.removeAllViews();
            MainActivity.sunContainer.addView(MainActivity.sunPathView);

            // Stores the values in the static fields, which updateViews reads, so this must come
            // before the call below. Humidity is stored already rounded, and cloudiness may be
            // "-/".
            this.temperature = temperature;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
            this.pressure = pressure;
            this.visibility = visibility;
            this.windSpeed = windSpeed;
            this.windDeg = windDeg;
            this.cityName = cityName;
            this.humidity = humidity;
            this.cloudiness = cloudiness;
            this.description = description;

            updateViews();

            // Picks the small icon and the background from the icon code, ignoring case. Codes
            // ending in d and n can pick different images. An unknown or empty code leaves the
            // previous images in place.
            if(weather_icon_id.equalsIgnoreCase("01d")){
                MainActivity.weatherIcon.setImageResource(R.drawable.sun);
                MainActivity.sunStatusIcon.setImageResource(R.drawable.sun);
                MainActivity.mainScreenImage.setImageResource(R.drawable.b_clear_day);
            }
            else
                if(weather_icon_id.equalsIgnoreCase("01n")){
                    MainActivity.weatherIcon.setImageResource(R.drawable.w_moon);
                    MainActivity.sunStatusIcon.setImageResource(R.drawable.w_moon);
                    MainActivity.mainScreenImage.setImageResource(R.drawable.b_clear_night);
                }
                else
                    if (weather_icon_id.equalsIgnoreCase("02d")) {
                            MainActivity.weatherIcon.setImageResource(R.drawable.cloud_sun);
                            MainActivity.sunStatusIcon.setImageResource(R.drawable.cloud_sun);
                            MainActivity.mainScreenImage.setImageResource(R.drawable.b_few_clouds);
                    }
                    else if (weather_icon_id.equalsIgnoreCase("02n")) {
                        MainActivity.weatherIcon.setImageResource(R.drawable.cloud_moon);
                        MainActivity.sunStatusIcon.setImageResource(R.drawable.cloud_moon);
                        MainActivity.mainScreenImage.setImageResource(R.drawable.b_few_clouds);
                    }
                    else if (weather_icon_id.equalsIgnoreCase("03d")) {
                        MainActivity.weatherIcon.setImageResource(R.drawable.cloud);
                        MainActivity.sunStatusIcon.setImageResource(R.drawable.cloud);
                        MainActivity.mainScreenImage.setImageResource(R.drawable.b_clouds_day);
                    }
                    else if(weather_icon_id.equalsIgnoreCase("03n")){
                        MainActivity.weatherIcon.setImageResource(R.drawable.cloud);
                        MainActivity.sunStatusIcon.setImageResource(R.drawable.cloud);
                        MainActivity.mainScreenImage.setImageResource(R.drawable.b_clouds_night);
                    }
                        else
                            if (weather_icon_id.equalsIgnoreCase("04d")) {
                                MainActivity.weatherIcon.setImageResource(R.drawable.clouds);
                                MainActivity.sunStatusIcon.setImageResource(R.drawable.clouds);
                                MainActivity.mainScreenImage.setImageResource(R.drawable.b_clouds_day);
                             }
                            else if(weather_icon_id.equalsIgnoreCase("04n")){
                                MainActivity.weatherIcon.setImageResource(R.drawable.clouds);
                                MainActivity.sunStatusIcon.setImageResource(R.drawable.clouds);
                                MainActivity.mainScreenImage.setImageResource(R.drawable.b_clouds_night);
                            }
                                else
                                    if(weather_icon_id.equalsIgnoreCase("09d")){
                                        MainActivity.weatherIcon.setImageResource(R.drawable.heavy_rain);
                                        MainActivity.sunStatusIcon.setImageResource(R.drawable.heavy_rain);
                                        MainActivity.mainScreenImage.setImageResource(R.drawable.b_rain);
                                    }
                                    else if(weather_icon_id.equalsIgnoreCase("09n")){
                                        MainActivity.weatherIcon.setImageResource(R.drawable.heavy_rain);
                                        MainActivity.sunStatusIcon.setImageResource(R.drawable.heavy_rain);
                                        MainActivity.mainScreenImage.setImageResource(R.drawable.b_rain);
                                    }
                                        else
                                            if(weather_icon_id.equalsIgnoreCase("10d")){
                                                MainActivity.weatherIcon.setImageResource(R.drawable.rain);
                                                MainActivity.sunStatusIcon.setImageResource(R.drawable.rain);
                                                MainActivity.mainScreenImage.setImageResource(R.drawable.b_rain);
                                            }
                                            else if(weather_icon_id.equalsIgnoreCase("10n")){
                                                MainActivity.weatherIcon.setImageResource(R.drawable.rain);
                                                MainActivity.sunStatusIcon.setImageResource(R.drawable.rain);
                                                MainActivity.mainScreenImage.setImageResource(R.drawable.b_rain);
                                            }
                                                else
                                                    if(weather_icon_id.equalsIgnoreCase("11d")){
                                                        MainActivity.weatherIcon.setImageResource(R.drawable.thunders);
                                                        MainActivity.sunStatusIcon.setImageResource(R.drawable.thunders);
                                                        MainActivity.mainScreenImage.setImageResource(R.drawable.b_thunders);
                                                    }
                                                    else if(weather_icon_id.equalsIgnoreCase("11n")){
                                                        MainActivity.weatherIcon.setImageResource(R.drawable.thunders);
                                                        MainActivity.sunStatusIcon.setImageResource(R.drawable.thunders);
                                                        MainActivity.mainScreenImage.setImageResource(R.drawable.b_thunders);
                                                    }
                                                        else
                                                            if(weather_icon_id.equalsIgnoreCase("13d")){
                                                                MainActivity.weatherIcon.setImageResource(R.drawable.snow);
                                                                MainActivity.sunStatusIcon.setImageResource(R.drawable.snow);
                                                                MainActivity.mainScreenImage.setImageResource(R.drawable.b_snow);
                                                            }
                                                            else if(weather_icon_id.equalsIgnoreCase("13n")){
                                                                MainActivity.weatherIcon.setImageResource(R.drawable.snow);
                                                                MainActivity.sunStatusIcon.setImageResource(R.drawable.snow);
                                                                MainActivity.mainScreenImage.setImageResource(R.drawable.b_snow);
                                                            }
                                                                else if(weather_icon_id.equalsIgnoreCase("50d")){
                                                                    MainActivity.weatherIcon.setImageResource(R.drawable.mist);
                                                                    MainActivity.sunStatusIcon.setImageResource(R.drawable.mist);
                                                                    MainActivity.mainScreenImage.setImageResource(R.drawable.b_mist);
                                                                }
                                                                else if(weather_icon_id.equalsIgnoreCase("50n")){
                                                                    MainActivity.weatherIcon.setImageResource(R.drawable.night_mist);
                                                                    MainActivity.sunStatusIcon.setImageResource(R.drawable.night_mist);
                                                                    MainActivity.mainScreenImage.setImageResource(R.drawable.b_mist);
                                                                }

                                                                        MainActivity.rootLayout.getBackground();
                                                                        // The splash screen and progress bar are hidden only
                                                                        // after all views have been filled.
                                                                        MainActivity.splashLayout.setVisibility(View.GONE);
                                                                        MainActivity.progressBar.setVisibility(View.GONE);


                                                                        Animation bounce_ani = AnimationUtils.loadAnimation(MainActivity.currentActivity,R.anim.bounce);
                                                                        Animation bounce_ani2 = AnimationUtils.loadAnimation(MainActivity.currentActivity,R.anim.bounce2);
                                                                        AnimationSet set1 = new AnimationSet(false);
                                                                        set1.addAnimation(bounce_ani);
                                                                        BounceInterpolator interpolator = new BounceInterpolator();
                                                                        bounce_ani2.setStartOffset(2000);
                                                                        set1.addAnimation(bounce_ani2);


        }
    }
}
