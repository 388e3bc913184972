/*
 * Parses a forecast JSON response into parallel string lists, then builds one row per forecast
 * entry in MainActivity's hourly layout and fills its per-day name, icon, high and low views. The
 * constructor does all of the setup: it stores the context, creates the lists and formatter,
 * gathers MainActivity's views into indexed lists, maps icon codes to drawables, reads the
 * entries, and finally calls populateForecast, which uses every one of those. State lives in
 * static fields, so each new instance replaces what the last one set, and MainActivity shares the
 * same forecast array.
 */
package com.dorveren.atmos;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUpdater {

	static Context context;

	static ArrayList dayHeaderViews = new ArrayList();
	static ArrayList dayImageViews = new ArrayList();
	/**
	 * These lists have five slots each, and index k holds day k's view. An index of 5 or more
	 * throws, and populateForecast catches that and skips the entry.
	 */
	static ArrayList maxTempViews = new ArrayList();
	static ArrayList minTempViews = new ArrayList();
	static ArrayList iconViews = new ArrayList();
	static ArrayList dayFooterViews = new ArrayList();
	static ArrayList dayNameViews = new ArrayList();
	/**
	 * These hold the running high and low of the day being tracked. The values 500 and -500 lie
	 * outside any shown temperature, so the first tracked reading replaces both; populateForecast
	 * resets them at its start and after each day it writes.
	 */
	static int maxTemp;
	static int minTemp = 500;

	// hour of the first forecast entry, kept between calls
	static float firstHour;
	// set once the first day boundary (22h-0h) has been passed
	static boolean sectionDone;
	/**
	 * True when the first entry's hour is before 15. In that case min/max tracking starts at the
	 * first entry instead of waiting for sectionDone.
	 */
	static boolean nightMode;

	/**
	 * Parallel lists of raw strings from the JSON, where index k in each list belongs to
	 * forecastList entry k.
	 */
	static ArrayList temps;
	static ArrayList minTemps;
	static ArrayList maxTemps;
	static ArrayList humidities;
	static ArrayList pressures;
	static ArrayList descriptions;
	static ArrayList windSpeeds;
	static ArrayList windDegrees;
	static ArrayList icons;
	static HashMap iconResources;
	static NumberFormat numberFormat;
	static ArrayList timestamps;

	String cityName;
	static JSONArray forecastList;

	/**
	 * Walks forecastList once, in order. For each entry it adds an hourly row, may fill a day name
	 * and icon, and folds the temperature into the running high and low, which are written out at
	 * each late-evening boundary. The lists must already be aligned with forecastList.
	 */
	public static void populateForecast() {
		Format hourFormat = new SimpleDateFormat("HH:mm", Locale.US);
		Format timeFormat = new SimpleDateFormat("H:mm");
		Format dayOfWeekFormat = new SimpleDateFormat("EEEE");

		NumberFormat percent = NumberFormat.getPercentInstance(Locale.US);
		percent.setMaximumFractionDigits(0);
		percent.setMinimumFractionDigits(0);
		NumberFormat numberFormat1 = NumberFormat.getInstance(Locale.getDefault());
		numberFormat1.setMaximumFractionDigits(1);
		numberFormat1.setMinimumFractionDigits(0);
		NumberFormat numberFormat2 = NumberFormat.getInstance(Locale.getDefault());
		numberFormat2.setMaximumFractionDigits(3);
		numberFormat2.setMinimumFractionDigits(0);


		// Clearing hourlyLayout first keeps a repeated call from appending duplicate rows.
		MainActivity.splashLayout.setVisibility(View.GONE);
		MainActivity.progressBar.setVisibility(View.GONE);
		LinearLayout linearLayout1 = new LinearLayout(context, null, 0, R.style.WeatherListHourlyContLinLol);
		MainActivity.dailyScrollView.setVisibility(View.GONE);
		MainActivity.hourlyScrollView.setVisibility(View.VISIBLE);
		MainActivity.hourlyLayout.removeAllViews();

		// reset the per-day min/max tracking
		sectionDone = false;
		minTemp = 500;
		maxTemp = -500;

		int temperature;
		// i counts the days whose high and low have been written, and u counts the day-name slots
		// filled.
		int i = 0, u = 0;
		for (int x = 0; x < forecastList.length(); x++) {

			float Celsius = 0;
			float Fahrenheit = 0;
			float Kelvin = 0;

			try {

				// The parsed value is taken as Celsius; for example, "20.4" gives 68.72 °F and
				// 293.55 K. If parsing fails, all three values stay 0, so the row shows 0 in any
				// unit.
				Celsius = Float.valueOf(((String)temps.get(x)).trim()).floatValue();
				Fahrenheit = Celsius * 9 / 5 + 32;
				Kelvin = (float) (Celsius + 273.15);
			} catch (Exception exception4) {

			}


			// Any unit other than Fahrenheit or Kelvin falls through to Celsius. For example, 20.4
			// °C shows as 69, 294 or 20.
			if (MainActivity.temperatureType.equalsIgnoreCase(MainActivity.fahrenheitUnit))
				temperature =  Math.round(Fahrenheit);

			else if (MainActivity.temperatureType.equalsIgnoreCase(MainActivity.kelvinUnit))
				temperature = Math.round(Kelvin);

			else
				temperature = Math.round(Celsius);

			String temper = String.valueOf(temperature);

			LinearLayout linearLayout = new LinearLayout(context, null, 0, R.style.WeatherListLinLol);
			TextView dateText = new TextView(context, null, 0, R.style.WeatherListTextDateLol);
			ImageView imageView = new ImageView(context, null, 0, R.style.WeatherListImgLol);
			TextView temperatureText = new TextView(context, null, 0, R.style.WeatherListTextTempLol);
			// "dt" is in seconds and the formatter takes milliseconds, hence the factor 1000. The
			// time shows as "14:00", or "14:30" in a zone half an hour off, and "0:00" at
			// midnight.
			dateText.setText(timeFormat.format(Double.valueOf((String)timestamps.get(x)) * 1000));
			temperatureText.setText(numberFormat.format(Double.valueOf(temper)) + "\u00b0");
			// The icon code must be a key of iconResources; otherwise the unboxing throws outside
			// any try and ends the call.
			imageView.setImageResource(((Integer) iconResources.get(icons.get(x))).intValue());
			linearLayout.addView(dateText, 0);
			linearLayout.addView(imageView, 1);
			linearLayout.addView(temperatureText, 2);
			MainActivity.hourlyLayout.addView(linearLayout);

			long unixTime = System.currentTimeMillis();
			Format simpleDateFormat2 = new SimpleDateFormat("HH:mm");
			System.out.println(simpleDateFormat2.format(Long.valueOf(unixTime)));
			String unixTime2 = simpleDateFormat2.format(Long.valueOf(unixTime)).split(":")[0];

			if (x == 0) {
				try {
					// Reads hour.minute as a decimal, so "14:30" becomes 14.3.
					firstHour = Float.valueOf(hourFormat.format(Float.valueOf(Float.valueOf((String)timestamps.get(0)).floatValue() * 1000f)).replace(":", "."));
				} catch (Exception exc) {
				}
			}

			// hour and hour2 are compared as text against "12", "22", "0" and so on, so they are
			// whole hours in plain digits, whatever the device's language.
			String hour = "0";
			String hour2 = "0";
			try {
				// Rounds the decimal hour to a whole hour: "14:30" gives 14.3 and so 14, while
				// "14:50" gives 14.5 and so 15. If this fails, hour stays "0".
				hour =  String.valueOf(Math.round(Float.valueOf(hourFormat.format(Float.valueOf(Float.valueOf((String)timestamps.get(x)).floatValue() * 1000f)).replace(":", "."))));
			} catch (Exception exception1) {

			}

			try {
				// If this fails, the catch below skips the rest of the entry, so neither tracking
				// nor the boundary check runs for it.
				hour2 = String.valueOf(Math.round(Float.valueOf(hourFormat.format(Float.valueOf(Float.valueOf((String)timestamps.get(x)).floatValue() * 1000f)).replace(":", "."))));

				// For example, a first entry at 09:00 gives 9.0 and night mode, so tracking starts
				// at once, while a first entry at 16:00 waits for the first boundary.
				if (firstHour < 15.0f) {
					nightMode = true;

					try {
						// Each entry at hour 12, 13 or 14 names the next day slot and sets its
						// icon, then advances u. An index past the views throws, and the continue
						// skips this entry's tracking.
						if (hour.equalsIgnoreCase("12") || hour.equalsIgnoreCase("13") || hour.equalsIgnoreCase("14")) {
							((TextView)dayNameViews.get(u)).setText(dayOfWeekFormat.format(Float.valueOf(Float.valueOf((String)timestamps.get(x)).floatValue() * 1000f)));
							((ImageView)iconViews.get(u)).setImageResource(((Integer) iconResources.get(icons.get(x))).intValue());
							u = u + 1;
						}

					} catch (Exception exception2) {
						continue;
					}

				} else {

					nightMode = false;
					if (hour.equalsIgnoreCase("12") || hour.equalsIgnoreCase("13") || hour.equalsIgnoreCase("14")) {
						((TextView)dayNameViews.get(u)).setText(dayOfWeekFormat.format(Float.valueOf(Float.valueOf((String)timestamps.get(x)).floatValue() * 1000f)));
						((ImageView)iconViews.get(u)).setImageResource(((Integer) iconResources.get(icons.get(x))).intValue());
						u = u + 1;

					}
				}
			} catch (Exception exception2) {
				continue;
			}

			try {
				// Only tracked entries count toward the high and low. This runs before the
				// boundary check, so a boundary entry belongs to the day it closes.
				if (sectionDone || nightMode) {
					if (Integer.parseInt(temper) > maxTemp)
						maxTemp = Integer.parseInt(temper);
					if (Integer.parseInt(temper) < minTemp)
						minTemp = Integer.parseInt(temper);
				}
			} catch (Exception exception4) {
				continue;
			}

			// Hours 22 to 0 mark the end of a day; "24" occurs only when 23:50 or later rounds up.
			if (hour2.equalsIgnoreCase("22") || hour2.equalsIgnoreCase("23") || hour2.equalsIgnoreCase("24") || hour2.equalsIgnoreCase("0")) {
				try {
					// Writes the finished day into slot i and resets the sentinels. While tracking
					// is off, nothing is written.
					if (sectionDone || nightMode) {

						((TextView)maxTempViews.get(i)).setText(numberFormat.format(Double.valueOf(maxTemp)) + context.getResources().getString(R.string.degree_sign));
						((TextView)minTempViews.get(i)).setText(numberFormat.format(Double.valueOf(minTemp)) + context.getResources().getString(R.string.degree_sign));
						Log.w("aa", hour2 + "-" + i + "-" + numberFormat.format(Double.valueOf(maxTemp)) + "-" + numberFormat.format(Double.valueOf(minTemp)));
						maxTemp = -500;
						minTemp = 500;
						i = i + 1;
					}
				}
				catch (Exception exception2) {
					continue;
				}
				// This is set even when nothing was written. With a first entry at 16:00, the
				// first boundary only starts tracking, and the next boundary fills slot 0.
				sectionDone = true;
			}
			try {
				// Once four days have been written, the last entry writes the partial fifth day
				// into slot 4. With fewer than four days, the remaining high and low are never
				// shown.
				if (i == 4 && x == forecastList.length() - 1) {


					((TextView)maxTempViews.get(i)).setText(numberFormat.format(Double.valueOf(maxTemp)) + context.getResources().getString(R.string.degree_sign));
					((TextView)minTempViews.get(i)).setText(numberFormat.format(Double.valueOf(minTemp)) + context.getResources().getString(R.string.degree_sign));
					maxTemp = -500;
					minTemp = 500;

				}
			}

			catch (Exception exception3) {

			}
		}
	}

	/**
	 * All the work happens here, ending in populateForecast, which changes views and so must run
	 * on the thread that owns them.
	 */
	public NotificationUpdater(Context context, JSONObject o) {
		NotificationUpdater.context = context;

		temps = new ArrayList();
		minTemps = new ArrayList();
		maxTemps = new ArrayList();
		humidities = new ArrayList();
		pressures = new ArrayList();
		descriptions = new ArrayList();
		windSpeeds = new ArrayList();
		windDegrees = new ArrayList();
		icons = new ArrayList();
		NotificationUpdater.iconResources = new HashMap();
		NotificationUpdater.timestamps = new ArrayList();


		// Shared formatter with no fraction digits, used for temperatures.
		NotificationUpdater.numberFormat = NumberFormat.getInstance(Locale.getDefault());
		numberFormat.setMaximumFractionDigits(0);
		numberFormat.setMinimumFractionDigits(0);


		// Emptied first, so the lists hold only the current activity's views.
		dayHeaderViews.clear();
		dayFooterViews.clear();
		dayImageViews.clear();
		maxTempViews.clear();
		minTempViews.clear();
		iconViews.clear();
		dayNameViews.clear();
		// Index k in each list is on-screen slot k: eight hourly slots, five high/low and icon
		// slots, and six day names.
		dayHeaderViews.add(0, MainActivity.hour0DateText);
		dayHeaderViews.add(1, MainActivity.hour1DateText);
		dayHeaderViews.add(2, MainActivity.hour2DateText);
		dayHeaderViews.add(3, MainActivity.hour3DateText);
		dayHeaderViews.add(4, MainActivity.hour4DateText);
		dayHeaderViews.add(5, MainActivity.hour5DateText);
		dayHeaderViews.add(6, MainActivity.hour6DateText);
		dayHeaderViews.add(7, MainActivity.hour7DateText);

		dayFooterViews.add(0, MainActivity.hour0TempText);
		dayFooterViews.add(1, MainActivity.hour1TempText);
		dayFooterViews.add(2, MainActivity.hour2TempText);
		dayFooterViews.add(3, MainActivity.hour3TempText);
		dayFooterViews.add(4, MainActivity.hour4TempText);
		dayFooterViews.add(5, MainActivity.hour5TempText);
		dayFooterViews.add(6, MainActivity.hour6TempText);
		dayFooterViews.add(7, MainActivity.hour7TempText);

		dayImageViews.add(0, MainActivity.hour0WeatherIcon);
		dayImageViews.add(1, MainActivity.hour1WeatherIcon);
		dayImageViews.add(2, MainActivity.hour2WeatherIcon);
		dayImageViews.add(3, MainActivity.hour3WeatherIcon);
		dayImageViews.add(4, MainActivity.hour4WeatherIcon);
		dayImageViews.add(5, MainActivity.hour5WeatherIcon);
		dayImageViews.add(6, MainActivity.hour6WeatherIcon);
		dayImageViews.add(7, MainActivity.hour7WeatherIcon);

		maxTempViews.add(0, MainActivity.day0TempText);
		maxTempViews.add(1, MainActivity.day1TempText);
		maxTempViews.add(2, MainActivity.day2TempText);
		maxTempViews.add(3, MainActivity.day3TempText);
		maxTempViews.add(4, MainActivity.day4TempText);

		minTempViews.add(0, MainActivity.day0LowTempText);
		minTempViews.add(1, MainActivity.day1LowTempText);
		minTempViews.add(2, MainActivity.day2LowTempText);
		minTempViews.add(3, MainActivity.day3LowTempText);
		minTempViews.add(4, MainActivity.day4LowTempText);

		iconViews.add(0, MainActivity.day0Icon);
		iconViews.add(1, MainActivity.day1Icon);
		iconViews.add(2, MainActivity.day2Icon);
		iconViews.add(3, MainActivity.day3Icon);
		iconViews.add(4, MainActivity.day4Icon);

		dayNameViews.add(0, MainActivity.day0Text);
		dayNameViews.add(1, MainActivity.day1Text);
		dayNameViews.add(2, MainActivity.day2Text);
		dayNameViews.add(3, MainActivity.day3Text);
		dayNameViews.add(4, MainActivity.day4Text);
		dayNameViews.add(5, MainActivity.day5Text);



		// Icon codes end in d or n. Most pairs share one drawable, but the codes for clear sky,
		// partly cloudy and mist get their own night images.
		iconResources.put("01d", R.drawable.sun);
		iconResources.put("01n", R.drawable.moon2);
		iconResources.put("02d", R.drawable.cloud_sun);
		iconResources.put("02n", R.drawable.cloud_moon);
		iconResources.put("03d", R.drawable.cloud);
		iconResources.put("03n", R.drawable.cloud);
		iconResources.put("04d", R.drawable.clouds);
		iconResources.put("04n", R.drawable.clouds);
		iconResources.put("09d", R.drawable.heavy_rain);
		iconResources.put("09n", R.drawable.heavy_rain);
		iconResources.put("10d", R.drawable.rain);
		iconResources.put("10n", R.drawable.rain);
		iconResources.put("11d", R.drawable.thunders);
		iconResources.put("11n", R.drawable.thunders);
		iconResources.put("13d", R.drawable.snow);
		iconResources.put("13n", R.drawable.snow);
		iconResources.put("50d", R.drawable.mist);
		iconResources.put("50n", R.drawable.night_mist);



		JSONObject city = null;
		this.cityName = "";
		JSONArray forecastList1;

		String timeStamp;
		String temperature;
		String minTemperature;
		String maxTemperature;
		String humidity;
		String pressure;
		String description;
		String weatherIcon;
		String windSpeed;
		String windDegree;


		// If "city" is missing, city stays null and the getString below throws; the second catch
		// absorbs that, leaving cityName empty.
		try {
			city = o.getJSONObject("city");
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		try {
			this.cityName = city.getString("name");
		} catch (JSONException exc) {
			exc.printStackTrace();
		} catch (Exception exc) {

		}

		// Reset first, so a failed read leaves null and the parse and display below are skipped.
		NotificationUpdater.forecastList = null;

		try {
			// MainActivity gets the same array object, so entries removed during parsing disappear
			// there too.
			MainActivity.forecastList = NotificationUpdater.forecastList = o.getJSONArray("list");
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEEE, MMM d, ''yy\" HH:mm");
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("EEEE");

		forecastList1 = NotificationUpdater.forecastList;
		if (forecastList1 != null && forecastList1.length() > 0) {
			for (int x = 0; x < NotificationUpdater.forecastList.length(); x++) {
				try {

					// All fields are read before the first add. A missing field therefore leaves
					// every list unchanged, and the entry is dropped from forecastList below, so the
					// lists stay aligned by index.
					timeStamp = NotificationUpdater.forecastList.getJSONObject(x).getString("dt");
					temperature = NotificationUpdater.forecastList.getJSONObject(x).getJSONObject("main").getString("temp");
					minTemperature = NotificationUpdater.forecastList.getJSONObject(x).getJSONObject("main").getString("temp_min");
					maxTemperature = NotificationUpdater.forecastList.getJSONObject(x).getJSONObject("main").getString("temp_max");
					humidity = NotificationUpdater.forecastList.getJSONObject(x).getJSONObject("main").getString("humidity");
					pressure = NotificationUpdater.forecastList.getJSONObject(x).getJSONObject("main").getString("pressure");
					description = NotificationUpdater.forecastList.getJSONObject(x).getJSONArray("weather").getJSONObject(0).getString("description");
					weatherIcon = NotificationUpdater.forecastList.getJSONObject(x).getJSONArray("weather").getJSONObject(0).getString("icon");
					windSpeed = NotificationUpdater.forecastList.getJSONObject(x).getJSONObject("wind").getString("speed");
					windDegree = NotificationUpdater.forecastList.getJSONObject(x).getJSONObject("wind").getString("deg");

					// x equals each list's size at this point, so add(x, ...) appends.
					NotificationUpdater.timestamps.add(x, timeStamp);
					temps.add(x, temperature);
					minTemps.add(x, minTemperature);
					maxTemps.add(x, maxTemperature);
					humidities.add(x, humidity);
					pressures.add(x, pressure);
					descriptions.add(x, description);
					windSpeeds.add(x, windSpeed);
					windDegrees.add(x, windDegree);
					icons.add(x, weatherIcon);

				} catch (Exception exception) {
					exception.printStackTrace();
					// Removing entry x shifts the next entry into index x, and x-- makes the loop
					// read that index again. For example, with A, B, C where B is bad, C moves to
					// index 1 and is read next.
					NotificationUpdater.forecastList.remove(x--);
				}
			}

			// This must run after the loop, since it reads the lists by forecastList index. If
			// every entry was removed, it adds no rows but still swaps the visible views.
			NotificationUpdater.populateForecast();

			int turnOn = MainActivity.hourlyScrollView.getVisibility();


		}
	}
}
