// Stand-in for Sketch's me.xiaopan.sketch.feature.zoom.ImageZoomer: pinch, double-tap zoom and drag of an ImageView through its matrix, with tap and long-press callbacks.
package me.xiaopan.sketch.feature.zoom;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class ImageZoomer {
    private static final float MAX_SCALE = 8f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnViewLongPressListener {
        void onViewLongPress(View view, float x, float y);
    }

    private final ImageView view;
    private final Matrix base = new Matrix();
    private final Matrix user = new Matrix();
    private final Matrix draw = new Matrix();
    private final float[] values = new float[9];
    private final GestureDetector gestures;
    private final ScaleGestureDetector scales;
    private ScaleType scaleType;
    private boolean readMode;
    private OnViewTapListener tapListener;
    private OnViewLongPressListener longPressListener;
    private ValueAnimator animator;

    public ImageZoomer(ImageView imageView) {
        view = imageView;
        scaleType = view.getScaleType() == ScaleType.MATRIX ? ScaleType.FIT_CENTER : view.getScaleType();
        view.setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(view, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longPressListener != null) {
                    longPressListener.onViewLongPress(view, e.getX(), e.getY());
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // In this stub a double tap switches between the fixed scales 1 and 2, whereas
                // Sketch's zoomer works out its double-tap scales from the sizes of the image and
                // the view.
                zoom(getZoomScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The image moves only while the finger is down, because this stub has no fling;
                // Sketch's zoomer keeps the image moving after a fast swipe.
                user.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        scales = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, getZoomScale() * detector.getScaleFactor()));
                scaleTo(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        update();
    }

    /** Zooms about the view's centre; scale 1 is the image as the scale type shows it. */
    public void zoom(float scale, boolean animate) {
        zoom(scale, view.getWidth() / 2f, view.getHeight() / 2f, animate);
    }

    public float getZoomScale() {
        user.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** In read mode an image taller than the view fills its width and starts at its top. */
    public void setReadMode(boolean readMode) {
        this.readMode = readMode;
        update();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    public void setOnViewLongPressListener(OnViewLongPressListener listener) {
        longPressListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        scales.onTouchEvent(event);
        if (!scales.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    /** A new image starts unzoomed. */
    public void reset() {
        if (animator != null) {
            animator.cancel();
        }
        user.reset();
        update();
    }

    /** Refits the image after the view or the image changed size. */
    public void update() {
        base.reset();
        Drawable d = view.getDrawable();
        float vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            RectF src = new RectF(0, 0, dw, dh);
            RectF dst = new RectF(0, 0, vw, vh);
            float fit = Math.min(vw / dw, vh / dh);
            if (readMode && dh / dw > vh / vw) {
                base.setScale(vw / dw, vw / dw);
            } else if (scaleType == ScaleType.CENTER) {
                base.setTranslate(Math.round((vw - dw) / 2), Math.round((vh - dh) / 2));
            } else if (scaleType == ScaleType.CENTER_CROP || scaleType == ScaleType.CENTER_INSIDE) {
                float s = scaleType == ScaleType.CENTER_CROP ? Math.max(vw / dw, vh / dh) : Math.min(1f, fit);
                base.setScale(s, s);
                base.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
            } else if (scaleType == ScaleType.FIT_XY) {
                base.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
            } else if (scaleType == ScaleType.FIT_START) {
                base.setRectToRect(src, dst, Matrix.ScaleToFit.START);
            } else if (scaleType == ScaleType.FIT_END) {
                base.setRectToRect(src, dst, Matrix.ScaleToFit.END);
            } else {
                base.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            }
        }
        apply();
    }

    private void zoom(final float scale, final float px, final float py, boolean animate) {
        if (!animate) {
            scaleTo(scale, px, py);
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(getZoomScale(), scale);
        animator.setDuration(200);
        animator.addUpdateListener(a -> scaleTo((Float) a.getAnimatedValue(), px, py));
        animator.start();
    }

    private void scaleTo(float scale, float px, float py) {
        float factor = scale / getZoomScale();
        user.postScale(factor, factor, px, py);
        apply();
    }

    /** Keeps a zoomed image over the view: no gap at an edge, centred along a side it does not fill. */
    private void apply() {
        Drawable d = view.getDrawable();
        if (getZoomScale() <= 1f) {
            user.reset();
        } else if (d != null) {
            draw.set(base);
            draw.postConcat(user);
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            draw.mapRect(r);
            float vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            float vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            user.postTranslate(shift(r.left, r.right, vw), shift(r.top, r.bottom, vh));
        }
        draw.set(base);
        draw.postConcat(user);
        view.setImageMatrix(draw);
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
