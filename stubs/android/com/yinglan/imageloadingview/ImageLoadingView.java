// Stand-in for the ImageLoadingView widget (com.yinglan.imageloadingview): a ring that fills with load progress, a cross on failure, gone when done.
package com.yinglan.imageloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ImageLoadingView extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private double progress;
    private boolean failed;

    public ImageLoadingView(Context context) {
        this(context, null);
    }

    public ImageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(0x55FFFFFF);
        arc.setStyle(Paint.Style.STROKE);
        arc.setColor(0xFFFFFFFF);
        text.setColor(0xFFFFFFFF);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /** progress runs from 0 to 1. */
    public void setProgress(double progress) {
        this.progress = progress;
        failed = false;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void loadCompleted() {
        progress = 1;
        setVisibility(GONE);
    }

    public void loadFaild() {
        failed = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size / 2f - stroke;
        ring.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(oval, ring);
        if (failed) {
            arc.setColor(0xFFE53935);
            float k = r * 0.45f;
            canvas.drawLine(cx - k, cy - k, cx + k, cy + k, arc);
            canvas.drawLine(cx + k, cy - k, cx - k, cy + k, arc);
            arc.setColor(0xFFFFFFFF);
            return;
        }
        canvas.drawArc(oval, -90, (float) (360 * progress), false, arc);
        text.setTextSize(r * 0.6f);
        Paint.FontMetrics fm = text.getFontMetrics();
        canvas.drawText(Math.round(progress * 100) + "%", cx, cy - (fm.ascent + fm.descent) / 2f, text);
    }
}
