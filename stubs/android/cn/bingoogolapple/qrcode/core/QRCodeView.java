// Stand-in for BGAQRCode's cn.bingoogolapple.qrcode.core.QRCodeView: the back camera's preview under a scan frame; the subclass decodes preview frames.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private static final long SPOT_DELAY_MS = 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SurfaceView surface;
    private final View scanBox;
    private Delegate delegate;
    private Camera camera;
    private boolean surfaceReady;
    private boolean previewing;
    private boolean spotting;
    private boolean decoding;

    private final Runnable requestFrame = new Runnable() {
        @Override
        public void run() {
            if (camera != null && previewing && spotting && !decoding) {
                camera.setOneShotPreviewCallback(QRCodeView.this);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The scan frame here is a fixed dimmed mask around a square three fifths of the shorter
        // side, and attrs is not read for it, unlike the library's scan box, which is styled
        // through its qrcv_ XML attributes.
        scanBox = new ScanBox(context);
        scanBox.setVisibility(GONE);
        addView(scanBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Decodes one preview frame (NV21, width x height); null when it holds no code. Runs off the main thread. */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    camera = null;
                }
                break;
            }
        }
        if (camera == null) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation() * 90;
        camera.setDisplayOrientation((info.orientation - rotation + 360) % 360);
        Camera.Parameters params = camera.getParameters();
        List<String> focus = params.getSupportedFocusModes();
        if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
        }
        startPreview();
    }

    public void stopCamera() {
        stopSpot();
        scanBox.setVisibility(GONE);
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startSpot() {
        spotting = true;
        startCamera();
        main.removeCallbacks(requestFrame);
        main.postDelayed(requestFrame, SPOT_DELAY_MS);
    }

    public void stopSpot() {
        spotting = false;
        main.removeCallbacks(requestFrame);
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
        }
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void showScanRect() {
        scanBox.setVisibility(VISIBLE);
    }

    public void openFlashlight() {
        flash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        flash(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    private void flash(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    private void startPreview() {
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(surface.getHolder());
            camera.startPreview();
            previewing = true;
            main.post(requestFrame);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!spotting || decoding) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = processData(data, width, height);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        if (!spotting) {
                            return;
                        }
                        if (TextUtils.isEmpty(result)) {
                            requestFrame.run();
                        } else {
                            spotting = false;
                            if (delegate != null) {
                                delegate.onScanQRCodeSuccess(result);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    private static class ScanBox extends View {
        private final Paint dim = new Paint();
        private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanBox(Context context) {
            super(context);
            dim.setColor(0x66000000);
            frame.setColor(0xFF33B5E5);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            int side = Math.min(w, h) * 3 / 5;
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            canvas.drawRect(0, 0, w, top, dim);
            canvas.drawRect(0, top + side, w, h, dim);
            canvas.drawRect(0, top, left, top + side, dim);
            canvas.drawRect(left + side, top, w, top + side, dim);
            canvas.drawRect(left, top, left + side, top + side, frame);
        }
    }
}
