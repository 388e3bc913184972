package com.dorveren.atmos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import weather.WeatherStub;

/**
 * What the host does around the app: runs the weather stand-in, points the app's setting at it,
 * lets the main looper run until the screen settles, and finds views as a user sees them.
 */
public class Harness {

    static WeatherStub stub;

    /** Starts the stand-in once and writes its address into the app's setting. */
    static void pointAtStub() throws IOException {
        if (stub == null) {
            stub = new WeatherStub(0, Paths.get("stubs/places.csv"));
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MainActivity.weatherServerKey, stub.address()).commit();
    }

    /** Runs the main looper until what the screen shows has not changed for half a second. */
    static void settle(Activity activity) throws InterruptedException {
        String last = null;
        long stableSince = System.currentTimeMillis(), end = stableSince + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = String.join("|", texts(activity));
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 500) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /** The texts of the shown TextViews, in layout order. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (View view : shown(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    /** The shown view whose text is the given one, or else the last shown view with that id name. */
    static View find(Activity activity, String textOrId) {
        int id = activity.getResources().getIdentifier(textOrId, "id", activity.getPackageName());
        View byId = null;
        for (View view : shown(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(textOrId)) {
                return view;
            }
            if (id != 0 && view.getId() == id) {
                byId = view;
            }
        }
        return byId;
    }

    static void tap(Activity activity, String textOrId) throws InterruptedException {
        View view = find(activity, textOrId);
        if (view == null) {
            throw new AssertionError("nothing shown is called " + textOrId);
        }
        view.performClick();
        settle(activity);
    }

    private static List<View> shown(View root) {
        List<View> out = new ArrayList<>();
        if (!root.isShown()) {
            return out;
        }
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(shown(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
