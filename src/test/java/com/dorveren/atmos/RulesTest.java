/*
 * Robolectric tests that start the main screen at Rome's coordinates and check two things through
 * the static fields the screen and its updaters expose: how raw readings are shown in each chosen
 * unit, and how a forty-entry forecast is split into named days and hourly rows. show writes the
 * unit choices and readings into static fields, calls WeatherUpdater.updateViews and reads the
 * text views back. forecast builds the JSON that a NotificationUpdater is constructed with. Tests
 * that change the default time zone or locale put them back in a finally block.
 */
package com.dorveren.atmos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.TimeZone;

/** The rules the main screen's jobs rest on: unit conversions and the forecast's day slots. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    MainActivity activity;

    @Before
    public void startAtRome() throws Exception {
        Harness.freshProcess();
        // Rome's coordinates come from JobsTest, so both test classes start the screen at the same
        // place.
        activity = Harness.startAt(JobsTest.ROME_LAT, JobsTest.ROME_LON);
    }

    /** Shows the given raw readings in the given units and returns what the screen says. */
    private String show(String units, String temperature, String pressure, String visibility, String windSpeed) {
        // The four words must come in the order temperature, pressure, visibility, wind speed;
        // fewer words throw ArrayIndexOutOfBoundsException.
        String[] unit = units.split(" ");
        MainActivity.temperatureType = unit[0];
        MainActivity.pressureType = unit[1];
        MainActivity.visibilityType = unit[2];
        MainActivity.windSpeedType = unit[3];
        WeatherUpdater.temperature = temperature;
        // High and low are fixed, so the second field always shows 25 converted, e.g. 77°F or
        // 298°K.
        WeatherUpdater.tempMax = "25";
        WeatherUpdater.tempMin = "15";
        WeatherUpdater.pressure = pressure;
        WeatherUpdater.visibility = visibility;
        WeatherUpdater.windSpeed = windSpeed;
        WeatherUpdater.updateViews();
        // Seven texts joined by spaces, then " | " and the four unit indexes as digits, so "0013"
        // means temperature 0, pressure 0, visibility 1, wind speed 3.
        return String.join(" ", MainActivity.mainTempText.getText(), MainActivity.highestTempText.getText(),
                MainActivity.detailPressureText.getText(), MainActivity.pressureSymbolText.getText(),
                MainActivity.detailVisibilityText.getText(), MainActivity.detailWindSpeedText.getText(),
                MainActivity.windSpeedSymbolText.getText())
                + " | " + MainActivity.temperatureUnitIndex + MainActivity.pressureUnitIndex + MainActivity.visibilityUnitIndex + MainActivity.windSpeedUnitIndex;
    }

    @Test
    public void eachUnitConvertsAndRecordsItsChoiceForTheUnitsScreen() {
        // The expected indexes give celsius/fahrenheit/kelvin 0/1/2, hpa/psi/mmhg 0/1/2,
        // kilometer/mile 0/1 and meters/feets/kmh/mileh 0/1/2/3; 1013 hPa is shown with a grouping
        // comma.
        assertEquals("20° 25°C 1,013 hPa 10 5 m/s | 0000", show("celsius hpa kilometer meters", "20", "1013", "10000", "5"));
        // 20°C gives 68°F, 1013 hPa gives 14.7 psi, 10000 m gives 6.214 miles, and 5 m/s gives
        // about 16.4 ft/s, shown as 16.
        assertEquals("68° 77°F 14.7 psi 6.214 16 ft/s | 1111", show("fahrenheit psi mile feets", "20", "1013", "10000", "5"));
        // 20 + 273.15 shows as 293, and 5 m/s × 3.6 is 18 km/h.
        assertEquals("293° 298°K 759.8 mmHg 10 18 km/h | 2202", show("kelvin mmhg kilometer kmh", "20", "1013", "10000", "5"));
        assertEquals("20° 25°C 1,013 hPa 6.214 11 mph | 0013", show("celsius hpa mile mileh", "20", "1013", "10000", "5"));
        // A visibility of 400 m is shown as 0.4 km.
        assertEquals("20° 25°C 1,013 hPa 0.4 18 km/h | 0002", show("celsius hpa kilometer kmh", "20", "1013", "400", "5"));
    }

    @Test
    public void missingOrZeroReadingsShowDashes() {
        // An empty pressure, a visibility of 0 and a wind of 0.1 m/s each show -/-, while the
        // temperatures and unit indexes are unchanged.
        assertEquals("20° 25°C -/- hPa -/- -/- m/s | 0000", show("celsius hpa kilometer meters", "20", "", "0", "0.1"));
        assertEquals(View.GONE, MainActivity.visibilitySymbolText.getVisibility());
        // INVISIBLE keeps the wind unit's space in the layout, whereas the visibility symbol is
        // GONE and takes none.
        assertEquals(View.INVISIBLE, MainActivity.windSpeedUnitText.getVisibility());
    }

    /** A forecast of 40 three-hourly entries from the given UTC time; entry x is x degrees, or dayBased. */
    private static JSONObject forecast(LocalDateTime first, boolean dayBased) throws Exception {
        JSONArray list = new JSONArray();
        for (int x = 0; x < 40; x++) {
            // Entries are three hours apart in UTC epoch seconds, so 40 of them span five days.
            long dt = first.plusHours(3L * x).toEpochSecond(ZoneOffset.UTC);
            // With dayBased, each block of eight entries starts ten degrees higher: entries 0–7
            // are 0–7, 8–15 are 10–17.
            int temperature = dayBased ? 10 * (x / 8) + x % 8 : x;
            // temp_min and temp_max are zero, so any high or low other than 0 must come from the
            // temp values.
            list.put(new JSONObject("{\"dt\":" + dt + ",\"main\":{\"temp\":" + temperature + ",\"temp_min\":0,\"temp_max\":0,"
                    + "\"humidity\":50,\"pressure\":1010},\"weather\":[{\"description\":\"clear\",\"icon\":\"01d\"}],"
                    + "\"wind\":{\"speed\":1,\"deg\":90}}"));
        }
        return new JSONObject().put("city", new JSONObject().put("name", "Test")).put("list", list);
    }

    private static String day(TextView name, TextView high, TextView low) {
        return name.getText() + " " + high.getText() + "/" + low.getText();
    }

    @Test
    public void forecastDaysTakeNamesAtNoonAndHighsAndLowsUpToEachMidnight() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        // With UTC as the default zone, each entry falls on the same clock hour as the
        // LocalDateTime it was built from.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Starting at midnight, the first slot closes at once and each later one runs 03:00 to 00:00.
            new NotificationUpdater(activity, forecast(LocalDateTime.of(2026, 12, 14, 0, 0), true));
            assertEquals("Monday 0°/0°", day(MainActivity.day0Text, MainActivity.day0TempText, MainActivity.day0LowTempText));
            assertEquals("Tuesday 10°/1°", day(MainActivity.day1Text, MainActivity.day1TempText, MainActivity.day1LowTempText));
            assertEquals("Friday 40°/31°", day(MainActivity.day4Text, MainActivity.day4TempText, MainActivity.day4LowTempText));
            assertEquals(40, MainActivity.hourlyLayout.getChildCount());

            // Starting after 15:00, the first partial day and its closing entry are left out.
            new NotificationUpdater(activity, forecast(LocalDateTime.of(2026, 12, 14, 18, 0), false));
            assertEquals("Tuesday 10°/3°", day(MainActivity.day0Text, MainActivity.day0TempText, MainActivity.day0LowTempText));
            assertEquals("Wednesday 18°/11°", day(MainActivity.day1Text, MainActivity.day1TempText, MainActivity.day1LowTempText));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    private static String row(LinearLayout rows, int i) {
        LinearLayout row = (LinearLayout) rows.getChildAt(i);
        // Child 0 of a row holds the time and child 2 the temperature.
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(2)).getText();
    }

    @Test
    public void forecastRowsKeepEveryCompleteEntryTheirMinutesAndTheDevicesDigits() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        Locale deviceLocale = Locale.getDefault();
        // A half-hour offset means UTC midnight shows as 05:30, so entry 2 (06:00 UTC) shows
        // 11:30.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // Under this locale the expected minus sign is U+2212 rather than a hyphen.
        Locale.setDefault(new Locale("sv", "SE"));
        try {
            JSONObject data = forecast(LocalDateTime.of(2026, 12, 14, 0, 0), false);
            for (int x = 0; x < 40; x++) {
                data.getJSONArray("list").getJSONObject(x).getJSONObject("main").put("temp", -x);
            }
            // Removing deg from entry 1 leaves 39 rows, so row 1 is entry 2, at −2°.
            data.getJSONArray("list").getJSONObject(1).getJSONObject("wind").remove("deg");
            new NotificationUpdater(activity, data);
            // The entry without a wind direction is left out; the others keep their half hours and minus signs.
            assertEquals(39, MainActivity.hourlyLayout.getChildCount());
            assertEquals("11:30 \u22122°", row(MainActivity.hourlyLayout, 1));
            assertEquals(6, NotificationUpdater.dayNameViews.size());
            // The screen opened by "More" must list the same 39 rows as the main screen.
            Harness.tap(activity, "More");
            LinearLayout rows = (LinearLayout) Harness.find(activity, "lin_hourly");
            assertEquals(39, rows.getChildCount());
            assertEquals("11:30 \u22122°", row(rows, 1));

            // Digits of the device's language still find the days.
            Locale.setDefault(new Locale("ar", "EG"));
            // Clearing the text first means the later length check proves this run filled it
            // again.
            MainActivity.day1Text.setText("");
            new NotificationUpdater(activity, forecast(LocalDateTime.of(2026, 12, 14, 0, 0), true));
            assertEquals(40, MainActivity.hourlyLayout.getChildCount());
            assertTrue(MainActivity.day1Text.getText().length() > 0);
        } finally {
            TimeZone.setDefault(deviceZone);
            Locale.setDefault(deviceLocale);
        }
    }
}
