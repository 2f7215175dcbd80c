package com.calteto.radiofx_kernel.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring around the station logo: the part of it up to the progress angle (clockwise from the
 * top) is drawn in the progress colour, the rest in light grey. The logo image itself is a
 * separate view laid inside the ring.
 */
public class LogoView extends View {

    /**
     * The ring's diameter as a part of the view's smaller side.
     */
    public static final float LOGO_SIZE_PERCENTAGE = 0.8f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progressAngle;

    public LogoView(Context context) {
        this(context, null);
    }

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.DKGRAY);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProgressAngle(int angle) {
        progressAngle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float diameter = Math.min(getWidth(), getHeight()) * LOGO_SIZE_PERCENTAGE;
        float stroke = diameter / 25f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = (diameter - stroke) / 2f;
        ring.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(ring, trackPaint);
        canvas.drawArc(ring, -90, progressAngle, false, progressPaint);
    }
}
