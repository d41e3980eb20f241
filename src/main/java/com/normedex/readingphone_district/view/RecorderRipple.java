/*
 * Draws three concentric stroked circles at the centre of the view, but only while running.
 * setAmplitude takes effect only while running, and setRunning(false) resets the level to zero and
 * clears the drawing.
 */
package com.normedex.readingphone_district.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.normedex.readingphone_district.R;

/**
 * Rings around the record button that reach as far as the recorded level while running.
 */
public class RecorderRipple extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private float amplitude;

    public RecorderRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(getResources().getColor(R.color.fab0));
    }

    public void setRunning(boolean running) {
        this.running = running;
        if (!running)
            amplitude = 0;
        // Redraws at once, so a stopped ripple disappears without waiting for another level.
        invalidate();
    }

    /**
     * @param amplitude 0 to 1; ignored while not running
     */
    public void setAmplitude(float amplitude) {
        if (!running)
            return;
        this.amplitude = amplitude;
        invalidate();
    }

    public float getAmplitude() {
        return amplitude;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running)
            return;
        // At level 1 the outer ring touches the shorter side. For example, a 200×100 view at
        // amplitude 0.6 has maxRadius 50 and draws radii 10, 20 and 30 (50 × 0.6 × ring / 3).
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int ring = 1; ring <= 3; ring++)
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * amplitude * ring / 3, paint);
    }
}
