// Stand-in for Sketch's me.xiaopan.sketch.SketchImageView: an ImageView that loads through Universal-Image-Loader, reports progress and can zoom.
package me.xiaopan.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.xiaopan.sketch.feature.zoom.ImageZoomer;
import me.xiaopan.sketch.request.CancelCause;
import me.xiaopan.sketch.request.DisplayListener;
import me.xiaopan.sketch.request.DisplayOptions;
import me.xiaopan.sketch.request.DownloadProgressListener;
import me.xiaopan.sketch.request.ErrorCause;
import me.xiaopan.sketch.request.ImageFrom;

public class SketchImageView extends ImageView {
    private final Paint progressPaint = new Paint();
    private DisplayListener displayListener;
    private DownloadProgressListener downloadProgressListener;
    private boolean showDownloadProgress;
    private boolean supportLargeImage;
    private float progress = -1;
    private ImageFrom imageFrom;
    private ImageZoomer zoomer;
    private DisplayOptions displayOptions;

    public SketchImageView(Context context) {
        this(context, null);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(0x88000000);
    }

    public void setDisplayListener(DisplayListener listener) {
        displayListener = listener;
    }

    public void setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
    }

    /** Shades the part of the view whose image has not downloaded yet. */
    public void setShowDownloadProgress(boolean show) {
        showDownloadProgress = show;
        invalidate();
    }

    /** Large images are decoded at full size (as far as the GPU allows) so zooming shows their detail; takes effect from the next displayImage. */
    public void setSupportLargeImage(boolean support) {
        // This stub only turns off sampling, so the whole image is decoded at once; Sketch instead
        // shows a large image in blocks that it decodes as they are needed.
        supportLargeImage = support;
    }

    /** Options for the next displayImage; their displayer, if any, puts the loaded image on this view. */
    public void setOptions(DisplayOptions options) {
        displayOptions = options;
    }

    public void setSupportZoom(boolean support) {
        if (support && zoomer == null) {
            zoomer = new ImageZoomer(this);
        } else if (!support && zoomer != null) {
            zoomer = null;
            setImageMatrix(null);
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    /** The zoomer, or null while zoom is not supported. */
    public ImageZoomer getImageZoomer() {
        return zoomer;
    }

    public void displayImage(String uri) {
        // Memory and disk caching are always on here, and only the displayer is taken from the
        // options; in Sketch, the display options can turn off either cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(supportLargeImage ? ImageScaleType.NONE_SAFE : ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        imageFrom = loadedFrom == LoadedFrom.NETWORK ? ImageFrom.NETWORK
                                : loadedFrom == LoadedFrom.DISC_CACHE ? ImageFrom.DISK_CACHE : ImageFrom.MEMORY_CACHE;
                        if (displayOptions != null && displayOptions.getImageDisplayer() != null) {
                            displayOptions.getImageDisplayer().display(SketchImageView.this, new BitmapDrawable(getResources(), bitmap));
                        } else {
                            imageAware.setImageBitmap(bitmap);
                        }
                    }
                })
                .build();
        imageFrom = null;
        ImageLoader.getInstance().displayImage(uri, this, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(0);
                if (displayListener != null) {
                    displayListener.onStarted();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setProgress(-1);
                if (displayListener != null) {
                    displayListener.onError(ErrorCause.valueOf(failReason.getType().name()));
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                setProgress(-1);
                if (displayListener != null) {
                    displayListener.onCompleted(imageFrom, imageUri);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setProgress(-1);
                if (displayListener != null) {
                    displayListener.onCanceled(CancelCause.CANCELED);
                }
            }
        }, (imageUri, view, current, total) -> {
            setProgress(total > 0 ? current / (float) total : 0);
            if (downloadProgressListener != null) {
                downloadProgressListener.onUpdateDownloadProgress(total, current);
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomer != null) {
            zoomer.reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (zoomer != null) {
            zoomer.update();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return zoomer != null ? zoomer.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDownloadProgress && progress >= 0 && progress < 1) {
            canvas.drawRect(0, getHeight() * progress, getWidth(), getHeight(), progressPaint);
        }
    }

    private void setProgress(float value) {
        progress = value;
        invalidate();
    }
}
