/*
 * Draws a day's sun path: a horizon line, a dashed cubic arc, and the start and end times in
 * MainActivity.pendingNote and pendingHint, both below the arc and in a labelled list at the top
 * right. The sun bitmap moves along the arc one step per frame, out of 50 steps, until it reaches
 * the share of the span between those two times that has passed. The share is measured at the time
 * in pendingDateText, or at the current time when that is absent. The region between the travelled
 * arc and the horizon is filled as the sun moves. The paths and points are fields that onDraw
 * appends to on each frame; only a touch-down clears them and restarts the animation.
 */
package com.dorveren.atmos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class SunPathView extends View {
    /**
     * These paths persist across frames. onDraw appends to curvePath, horizonPath, segmentPath and
     * areaPath without resetting them, and onTouchEvent resets all five.
     */
    Path curvePath, segmentPath,resetPath,areaPath,horizonPath;
    Paint dashedPaint, sunPaint,glowPaint,areaPaint,textPaint,timePaint,horizonPaint;
    Bitmap sunBitmap;
     String sunriseText,sunsetText;
    int sunHalfWidth, sunHalfHeight,screenHeight,screenWidth,bottomMargin,textSize,topMargin,margin,topMargin2,textSize2,horizLineMargin,graphHeight,rightMargin,rightMargin2;
     /**
      * Counts the animation steps drawn so far and is also the index of the next step; it is reset
      * only on touch-down.
      */
     int  drawnCount = 0;
    float sunX,sunY;
    View layout;
    /**
     * Set once the current time is at or past the end time. After the animation catches up, the
     * sun is then no longer drawn.
     */
    boolean finished;
    RelativeLayout mainLayout;
    /**
     * Holds, for each step drawn, the sun's integer position on the arc; onDraw builds the filled
     * area from these points.
     */
    ArrayList points;
    public SunPathView(Context ctx) {
        this(ctx, null, 0);
    }
    public SunPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.graph_line2, null);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Positions use the display width, not the view's measured width, so layout assumes the
        // view spans the full screen.
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        mainLayout = (RelativeLayout)layout.findViewById(R.id.lin_graph_line_main);
        bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.graph_bot_mar);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.graph_text_size);
        margin = context.getResources().getDimensionPixelSize(R.dimen.graph_mar);
        horizLineMargin = context.getResources().getDimensionPixelSize(R.dimen.graph_horizline_mar);
        graphHeight = context.getResources().getDimensionPixelSize(R.dimen.graph_height);
        topMargin = context.getResources().getDimensionPixelSize(R.dimen.graph_top_mar);
        topMargin2 = context.getResources().getDimensionPixelSize(R.dimen.graph_top_mar2);
        textSize2 = context.getResources().getDimensionPixelSize(R.dimen.graph_text_size2);
        rightMargin = context.getResources().getDimensionPixelSize(R.dimen.graph_right_mar);
        rightMargin2 = context.getResources().getDimensionPixelSize(R.dimen.graph_right_mar2);
        curvePath = new Path();
        resetPath = new Path();
        segmentPath = new Path();
        areaPath = new Path();
        horizonPath = new Path();
        points = new ArrayList();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(6f);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));

        timePaint = new Paint();
        timePaint.set(textPaint);
        timePaint.setTextSize(textSize2);


        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStrokeWidth(2f);
        dashedPaint.setColor(Color.WHITE);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        BlurMaskFilter blurFilter = new BlurMaskFilter(25, BlurMaskFilter.Blur.OUTER);
        sunPaint = new Paint();
        sunPaint.setAntiAlias(true);
        sunPaint.setColor(Color.YELLOW);
        sunPaint.setStyle(Paint.Style.FILL);

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setColor( getResources().getColor(R.color.white_translucent));
        areaPaint.setStyle(Paint.Style.FILL);


        glowPaint = new Paint();
        glowPaint.set(sunPaint);
        glowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        glowPaint.setStrokeWidth(5f);
        glowPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.OUTER));

        horizonPaint = new Paint();
        horizonPaint.setAntiAlias(true);
        horizonPaint.setStrokeWidth(2f);
        horizonPaint.setColor(Color.WHITE);
        horizonPaint.setStyle(Paint.Style.STROKE);

        sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sun);
        // Half sizes let each drawBitmap call centre the sun on a point of the arc.
        sunHalfWidth = sunBitmap.getWidth()/2;
        sunHalfHeight = sunBitmap.getHeight()/2;

        sunriseText = context.getResources().getString(R.string.sunrise);
        sunsetText = context.getResources().getString(R.string.sunset);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Times shorter than four characters skip all drawing and hide the sun section in
        // MainActivity; an "H:mm" value such as "6:05" just passes.
        if(MainActivity.pendingNote.length()<4||MainActivity.pendingHint.length()<4){

            MainActivity.sunContainer.setVisibility(GONE);
            MainActivity.sunDividerLayout.setVisibility(GONE);

        }else{

        Point startPoint = new Point(horizLineMargin, graphHeight);
        Point endPoint = new Point(screenWidth-horizLineMargin, graphHeight);
        horizonPath.moveTo(startPoint.x, startPoint.y);
        horizonPath.lineTo(endPoint.x, endPoint.y);
        canvas.drawPath(horizonPath, horizonPaint);

        Point point1 = new Point(margin, graphHeight);
        // The arc ends at four fifths of the width. With width 1080 and margin 40, point2.x = 824
        // and the control x is (40+824)/2 = 432, using integer division. The second control point
        // lies above the view's top, at -graphHeight/4, which lifts the arc's peak.
        Point point2 = new Point(screenWidth*4/5 - margin, graphHeight);
        float x = (point1.x + point2.x) / 2;
        Point controlPoint1 = new Point((int)x, -graphHeight*1/4);
        ArrayList pointList = new ArrayList();
        pointList.add(point1);
        pointList.add(controlPoint1);
        pointList.add(point2);
        curvePath.moveTo(((Point)pointList.get(0)).x, ((Point)pointList.get(0)).y);
        // The first control point equals the start point, so the arc leaves the horizon steeply
        // and leans toward the middle control point.
        curvePath.cubicTo((float)point1.x, (float)point1.y, (float)controlPoint1.x, (float)controlPoint1.y, (float)point2.x, (float)point2.y);
        canvas.drawPath(curvePath,dashedPaint);



            Rect bounds1 = new Rect();
            textPaint.getTextBounds(MainActivity.pendingNote, 0, MainActivity.pendingNote.length(), bounds1);
            // Subtracting the text bounds' centre from the endpoint's x roughly centres each time
            // under its end of the arc.
            float sunriseX = (float) (point1.x - bounds1.centerX());
            Rect bounds2 = new Rect();
            textPaint.getTextBounds(MainActivity.pendingHint, 0, MainActivity.pendingHint.length(), bounds2);
            float sunsetX = (float) (point2.x - bounds2.centerX());

            canvas.drawText(MainActivity.pendingNote,sunriseX,point2.y+bottomMargin,textPaint);
            canvas.drawText(MainActivity.pendingHint, sunsetX, point2.y+bottomMargin, textPaint);



            Rect bounds3 = new Rect();
            textPaint.getTextBounds(sunriseText, 0, sunriseText.length(), bounds3);

            Rect boundsd = new Rect();
            timePaint.getTextBounds(MainActivity.pendingNote, 0, MainActivity.pendingNote.length(), boundsd);

            Rect bounds4 = new Rect();
            textPaint.getTextBounds(sunsetText, 0, sunsetText.length(), bounds4);

            // Each time is drawn 15 px right of its label. Both rows subtract the width of
            // pendingNote in timePaint, so the two times line up.
            canvas.drawText(sunriseText,screenWidth-bounds3.width()-boundsd.width()-rightMargin,topMargin,textPaint);
            canvas.drawText(MainActivity.pendingNote,screenWidth-bounds3.width()-boundsd.width()-rightMargin+bounds3.width()+15,topMargin,timePaint);

            canvas.drawText(sunsetText,screenWidth-bounds4.width()-boundsd.width()-rightMargin2,topMargin2,textPaint);
            canvas.drawText(MainActivity.pendingHint,screenWidth-bounds4.width()-boundsd.width()-rightMargin2+bounds4.width()+15,topMargin2,timePaint);

            // Both times must be "hour:minute" text with digits on each side of the colon, or
            // Integer.valueOf throws.
            String[] timePartsEnd = MainActivity.pendingHint.split(":");

            int endHour = Integer.valueOf(timePartsEnd[0]).intValue();
            int endMinute = Integer.valueOf(timePartsEnd[1]).intValue();
            String[] timePartsStart = MainActivity.pendingNote.split(":");

            int startHour = Integer.valueOf(timePartsStart[0]).intValue();
            int startMinute = Integer.valueOf(timePartsStart[1]).intValue();
            Calendar sunriseCal = Calendar.getInstance();
            // pendingDateText holds seconds since the epoch. It is used only when longer than four
            // characters; otherwise the current time is used.
            if (null != MainActivity.pendingDateText && MainActivity.pendingDateText.length()>4) {
                long utcTime = Long.valueOf(MainActivity.pendingDateText);
                sunriseCal.setTimeInMillis(utcTime * 1000);
            }
            int currentHour = sunriseCal.get(Calendar.HOUR_OF_DAY);
            int currentMinute = sunriseCal.get(Calendar.MINUTE);
            // Example: start "6:30", end "18:30", now 12:30. The offset is -390, elapsed is
            // 750-390 = 360, daylight is 1110-390 = 720, progress is 50*360/720 = 25 and percent
            // is 0.5.
            int offset = (startHour * 60 + startMinute) * -1;
            // Minutes since sunrise and length of the day, both relative to sunrise
            int elapsedMinutes = (currentHour*60+currentMinute) + offset;
            int daylightMinutes = endHour * 60 + endMinute + offset;
            float steps = 50;
            // Elapsed part of the day expressed in animation steps
            float progress = steps * elapsedMinutes / daylightMinutes;
            float percent = progress / 50.0F;
            // Before the start time progress is negative; after the end time it exceeds 50 and
            // finished is set.
            if (percent >= 1.0F) {
            finished = true;
            } else {
              finished = false;
            }

        // PathMeasure measures only the first contour, so the copies of the arc appended on later
        // frames do not change the length or the positions.
        PathMeasure pathMeasure = new PathMeasure(curvePath, false);
        float pathLength = pathMeasure.getLength();
        float divisions = steps;
        float segmentLength = pathLength / divisions;

        float[] positionOnPath = new float[]{0, 0};
        // While drawnCount is at most progress, each frame draws the sun at the next step, records
        // the point and requests another frame. With progress 25, steps 0 to 25 take 26 frames,
        // and later frames hold the sun at step 25. PathMeasure clamps distances to the path's
        // length, so a negative progress keeps the sun at the start.
        if(drawnCount <= progress){
            pathMeasure.getPosTan(drawnCount * segmentLength, positionOnPath, null);

            canvas.drawBitmap(sunBitmap,positionOnPath[0]-sunHalfWidth,positionOnPath[1]-sunHalfHeight,textPaint);
            points.add(new Point((int)positionOnPath[0], (int)positionOnPath[1]));
            drawnCount++;
            invalidate();

        }else{
            // Once caught up, the sun stays at the last step drawn and is hidden only if finished.
            pathMeasure.getPosTan((drawnCount-1) * segmentLength, positionOnPath, null);

            if(!finished) {
                canvas.drawBitmap(sunBitmap,positionOnPath[0]-sunHalfWidth,positionOnPath[1]-sunHalfHeight,textPaint);

            }

        }
            // For each consecutive pair of points, a quad is added from point i down to the y of
            // the first point, which lies on the horizon, and back at point i-1's x. Together
            // these fill the area under the travelled arc.
            for(int i = 0; i<points.size();i++){
                Path page = this.segmentPath;
                float pointX = (float)((Point)points.get(i)).x;
                float pointY = (float)((Point)points.get(i)).y;
                if(i==0){
                    page.moveTo(pointX,pointY);

                }else{

                    page.lineTo(pointX,pointY);
                    segmentPath.lineTo((float)((Point)points.get(i)).x,(float)((Point)points.get(0)).y);
                    segmentPath.moveTo((float)((Point)points.get(i-1)).x,(float)((Point)points.get(i-1)).y);
                    segmentPath.close();
                    areaPath.lineTo((float)((Point)points.get(i)).x,(float)((Point)points.get(i)).y);
                    areaPath.lineTo((float)((Point)points.get(i)).x,(float)((Point)points.get(0)).y);
                    areaPath.lineTo((float)((Point)points.get(i-1)).x,(float)((Point)points.get(0)).y);



                }

                areaPath.moveTo((float)((Point)points.get(i)).x,(float)((Point)points.get(i)).y);


            }

            // areaPath is rebuilt on top of the previous frame's contours, and the translucent
            // fill is drawn over them.
            canvas.drawPath(areaPath, areaPaint);
            PathMeasure pathMeasure2 = new PathMeasure(segmentPath, false);

        canvas.drawCircle(sunX, sunY, 20, dashedPaint);

    }



    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Restart the sun animation from the beginning


                PathMeasure pathMeasure = new PathMeasure(curvePath, false);

                float[] positions = new float[]{0, 0};

                pathMeasure.getPosTan(touchX, positions, null);


                drawnCount = 0;
                points.clear();
                curvePath.reset();
                segmentPath.reset();
                resetPath.reset();
                areaPath.reset();

                invalidate();
                // falls through
            case MotionEvent.ACTION_MOVE:
                PathMeasure pathMeasure2 = new PathMeasure(curvePath, false);

                float[] positions2 = new float[]{0, 0};

                pathMeasure2.getPosTan(touchX, positions2, null);


                invalidate(); // Redraw the view
                break;
        }

        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }


}
