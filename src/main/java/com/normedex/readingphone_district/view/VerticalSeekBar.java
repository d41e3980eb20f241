/*
 * Stands a SeekBar upright by swapping width and height for measuring and sizing, and by rotating
 * the canvas a quarter turn before the stock drawing. Touches bypass SeekBar's own handling: the
 * touch height becomes the progress, which goes to this class's own listener, separate from
 * SeekBar's, as start, change and stop calls.
 */
package com.normedex.readingphone_district.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the top is its maximum, and dragging up and down sets the progress.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener onSeekBarChangeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured as a horizontal bar with the specs swapped, then the result is swapped back so
        // the view stands upright.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After rotating −90° about the origin the bar would lie above the view; shifting by
        // −height along the rotated x axis brings it back onto the view, with its start at the
        // bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN has no break: after the start callback it falls through and sets the
                // progress from the touch point, as a move does.
                if (onSeekBarChangeListener != null)
                    onSeekBarChangeListener.onStartTrackingTouch(this);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // y is clamped to the view and inverted so that the top gives the maximum. For
                // example, with height 200 and max 100, a touch at y = 50 gives fraction 0.75 and
                // progress 75.
                float fraction = 1 - Math.max(0, Math.min(event.getY(), getHeight())) / getHeight();
                int progress = Math.round(getMax() * fraction);
                setProgress(progress);
                // Re-runs the size update, which in AbsSeekBar also places the thumb for the new
                // progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onProgressChanged(this, progress, true);
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        onSeekBarChangeListener.onStopTrackingTouch(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (onSeekBarChangeListener != null)
                    onSeekBarChangeListener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }
}
