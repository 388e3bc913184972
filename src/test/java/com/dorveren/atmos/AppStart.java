package com.dorveren.atmos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: MainActivity under Robolectric as the host, pointed at the weather stand-in. Taps are
 * given as -Dtaps="Rome,img_back_icon" (a shown view's text or id name, or "back" for the back key);
 * the texts on screen are printed after each step, and a screenshot is written at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Harness.pointAtStub();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Harness.settle(activity);
            System.out.println("[screen] " + Harness.texts(activity));
            // An unset property splits into a single empty string, which the blank check skips, so
            // then no taps are made.
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (tap.isBlank()) {
                    continue;
                }
                // This is compared before trimming, so " back" with a space is looked up as a view
                // name instead.
                if (tap.equals("back")) {
                    // onBackPressed does not settle by itself, unlike Harness.tap.
                    activity.onBackPressed();
                    Harness.settle(activity);
                } else {
                    Harness.tap(activity, tap.trim());
                }
                System.out.println("[after " + tap + "] " + Harness.texts(activity));
            }
            View root = activity.getWindow().getDecorView();
            // The window is laid out again at its current size so the picture includes what the
            // last step changed.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // This path is relative to the working directory. The target directory must already
            // exist, or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/atmos-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[screenshot] target/atmos-screen.png");
        } finally {
            // Clearing the static makes the next pointAtStub start a new WeatherStub instead of
            // reusing this stopped one.
            Harness.stub.stop();
            Harness.stub = null;
        }
    }
}
