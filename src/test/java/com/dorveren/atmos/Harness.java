package com.dorveren.atmos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import weather.WeatherStub;

/**
 * What the host does around the app: runs the weather stand-in, points the app's setting at it,
 * lets the main looper run until the screen settles, and finds views as a user sees them.
 */
public class Harness {

    /**
     * One WeatherStub is shared by every test in the JVM; AppStart stops it and clears this field.
     */
    static WeatherStub stub;

    /** Starts the stand-in once and writes its address into the app's setting. */
    static void pointAtStub() throws IOException {
        if (stub == null) {
            stub = new WeatherStub(0, Paths.get("stubs/places.csv"));
        }
        // commit rather than apply, so the address is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MainActivity.weatherServerKey, stub.address()).commit();
    }

    /** The app's statics as a new process has them, and the setting pointed at the stand-in. */
    static void freshProcess() throws IOException {
        // These statics outlive an activity within one JVM. Without resetting them, one test's
        // state would carry into the next.
        AddLocationFragment.locationSelected = false;
        MainActivity.exitConfirmed = false;
        MainActivity.needsLocation = false;
        MainActivity.forecastList = null;
        MainActivity.requestQueue = null;
        MainActivity.pendingBitmap = null;
        pointAtStub();
    }

    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /** Starts the app with a place already saved, as on any start after the first. */
    static MainActivity startAt(String lat, String lon) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MainActivity.latitudeKey, lat).putString(MainActivity.longitudeKey, lon).commit();
        return start();
    }

    /** Runs the main looper, its clock going on, until what the screen shows has not changed for half a second. */
    static void settle(Activity activity) throws InterruptedException {
        String last = null;
        // Fifteen seconds is a cap: if the screen never stops changing, this returns without
        // failing, and the assertions see whatever is shown.
        long stableSince = System.currentTimeMillis(), end = stableSince + 15000;
        while (System.currentTimeMillis() < end) {
            runFor(100);
            String now = String.join("|", texts(activity));
            // Only the joined texts are compared, so changes in views without text don't delay
            // settling.
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 500) {
                return;
            }
            // This is a real sleep, so work on other threads, such as requests to the stub or
            // geocoding, can post its results.
            Thread.sleep(50);
        }
    }

    /**
     * Runs the main looper's tasks due in the next given milliseconds, then moves its clock there. Each
     * frame moves the clock on by itself, so frames that keep coming can't keep the looper busy.
     */
    static void runFor(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        // A zero next-task time means nothing is queued. The 1000 cap bounds one call even if
        // tasks keep scheduling more inside the window.
        for (int i = 0; i < 1000 && !main.getNextScheduledTaskTime().isZero()
                && main.getNextScheduledTaskTime().toMillis() <= end; i++) {
            main.runOneTask();
        }
        // Only the rest of the window is advanced; max(0, …) covers tasks that already moved the
        // clock past end.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }

    /** The texts of the shown TextViews, in layout order. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (View view : shown(activity)) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    /** The topmost shown view whose text is the given one, or else whose id has that name. */
    static View find(Activity activity, String textOrId) {
        // getIdentifier returns 0 when no id has that name, which is why id 0 never matches below.
        int id = activity.getResources().getIdentifier(textOrId, "id", activity.getPackageName());
        View byText = null, byId = null;
        for (View view : shown(activity)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(textOrId)) {
                // Later views overwrite earlier ones, so the last in drawing order, the topmost,
                // wins. A text match beats an id match.
                byText = view;
            }
            if (id != 0 && view.getId() == id) {
                byId = view;
            }
        }
        return byText != null ? byText : byId;
    }

    /** Taps the view as a finger would: a list row goes to its list, anything else is clicked. */
    static void tap(Activity activity, String textOrId) throws InterruptedException {
        View view = find(activity, textOrId);
        if (view == null) {
            throw new AssertionError("nothing shown is called " + textOrId);
        }
        // Climbs to the nearest clickable ancestor, but stops at a list row so the list handles
        // it.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle(activity);
    }

    /** The shown views of every window of the app, the activity's first, in drawing order. */
    static List<View> shown(Activity activity) {
        List<View> out = new ArrayList<>();
        // Windows come in WindowManagerGlobal's order, so dialogs follow the activity and count as
        // topmost in find.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            out.addAll(shown(WindowManagerGlobal.getInstance().getRootView(name)));
        }
        return out;
    }

    static List<View> shown(View root) {
        List<View> out = new ArrayList<>();
        // A view that is not shown hides its whole subtree.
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
