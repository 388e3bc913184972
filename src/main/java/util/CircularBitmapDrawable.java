/*
 * Draws a bitmap as a filled circle through a clamped BitmapShader, scaling the canvas so the
 * bitmap's own size maps onto the drawable's bounds. The intrinsic size is the bitmap's, and alpha
 * and color filter go straight to the single paint.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Shows a bitmap cut to a circle that fits the drawable's bounds.
 */
public class CircularBitmapDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // From here on, coordinates are bitmap pixels: a 100x100 bitmap in 200x200 bounds draws at
        // scale 2 on each axis.
        canvas.scale(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        // The radius is half the shorter side, for example 50 for a 200x100 bitmap centred at
        // (100, 50). Unequal x and y scales stretch the circle into an ellipse.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, radius, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports translucent because everything outside the circle is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
