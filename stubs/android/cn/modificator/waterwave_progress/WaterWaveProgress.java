// Stand-in for the WaterWaveProgress view (cn.modificator.waterwave_progress): a circle filled to the progress with a moving wave.
package cn.modificator.waterwave_progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaterWaveProgress extends View {
    private static final int MAX_PROGRESS = 100;
    private static final long FRAME_MS = 30;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();

    private int progress;
    private boolean showProgress;
    private boolean animating;
    private float phase;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            phase += 0.2f;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public WaterWaveProgress(Context context) {
        this(context, null);
    }

    public WaterWaveProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterWaveProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The colors here are fixed and attrs is not read, unlike the library's view, which takes
        // its colors and sizes from XML attributes.
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFF4FC3F7);
        backPaint.setColor(0xFFE1F5FE);
        wavePaint.setColor(0xFF29B6F6);
        textPaint.setColor(0xFF01579B);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void animateWave() {
        if (!animating) {
            animating = true;
            post(step);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        animating = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float ring = radius / 20f;
        float inner = radius - ring;

        ringPaint.setStrokeWidth(ring);
        canvas.drawCircle(cx, cy, radius - ring / 2f, ringPaint);

        clip.reset();
        clip.addCircle(cx, cy, inner, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawCircle(cx, cy, inner, backPaint);
        float level = cy + inner - 2 * inner * progress / MAX_PROGRESS;
        float amplitude = inner / 15f;
        float left = cx - inner;
        float right = cx + inner;
        wave.reset();
        wave.moveTo(left, cy + inner);
        for (float x = left; x <= right; x += 2) {
            wave.lineTo(x, level + amplitude * (float) Math.sin((x - left) / inner * Math.PI + phase));
        }
        wave.lineTo(right, cy + inner);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        canvas.restore();

        if (showProgress) {
            textPaint.setTextSize(inner / 2.5f);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }
}
