/*
 * Runs a scan loop tied to the activity lifecycle. onResume opens the camera once the preview
 * surface exists, either directly or from surfaceCreated. initCamera starts the preview and asks
 * for one frame. onPreviewFrame decodes that frame on a new thread and posts the outcome to the
 * main thread, which asks for another frame when nothing was found and calls handleDecode when a
 * code was. onPause releases the camera and nulls it, which also makes any result still in flight
 * be dropped.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.ToastUtil;

import org.json.JSONException;

import java.util.Collections;

/**
 * QR scanner: shows the camera on the SurfaceView preview_view and decodes its frames with zxing.
 * A code goes to handleDecode, which here returns its text as "result" with RESULT_OK; subclasses
 * with their own layout (holding a preview_view) override handleDecode.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * True while the preview surface exists; surfaceCreated sets it and surfaceDestroyed clears
     * it.
     */
    protected boolean hasSurface;
    private Camera camera;
    private MediaPlayer mediaPlayer;
    /**
     * One reader shared by the decode threads, with its hints set once in onCreate.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Created on the main thread, so the runnables posted to it run there.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.capture_header);
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        setMiddleTextview(header, "扫一扫");
        // TRY_HARDER spends more time on each frame in exchange for finding codes more often.
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, (Object) Boolean.TRUE));
        hasSurface = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // An open camera means its surface is still there, and no surfaceCreated will come.
        if (hasSurface || camera != null) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
        // The beep player is made once and kept across pauses until onDestroy.
        initBeepSound();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopPreview and release, so no frame arrives for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // null marks the camera as closed for onResume and for the posted decode result.
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /** Opens the camera on the surface (once) and asks for a frame to decode. */
    protected void initCamera(SurfaceHolder surfaceHolder) {
        try {
            if (camera == null) {
                camera = Camera.open();
                // Turning by 90 degrees rights only the drawn preview for portrait; the frames
                // passed to onPreviewFrame keep the sensor's orientation.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
            // A one-shot callback delivers a single frame and then stops, so each further frame
            // must be asked for again.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // Camera.open or the preview setup can fail, for example when the camera is in use;
            // the preview then stays empty.
            ToastUtil.show("无法打开相机");
        }
    }

    /** Decodes a preview frame off the main thread; no code in it asks for the next frame. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The preview size gives the luminance source the frame's width and height.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The source reads the first width×height bytes of the frame as brightness, which
                // is the Y plane of the default preview format.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false);
                Result found = null;
                try {
                    found = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // no code in this frame
                } finally {
                    // reset clears the state left from this frame whether or not a code was found.
                    reader.reset();
                }
                final Result result = found;
                // A thumbnail of the frame is built only when a code was found.
                final Bitmap barcode = result == null ? null : Bitmap.createBitmap(source.renderThumbnail(),
                        source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onPause may have released the camera while the frame was being decoded,
                        // and the result is then ignored.
                        if (camera == null) {
                            return;
                        }
                        if (result == null) {
                            // Nothing was found, so the next frame is asked for, which keeps the
                            // loop going.
                            camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
                            return;
                        }
                        try {
                            handleDecode(result, barcode);
                        } catch (JSONException e) {
                            // 无法识别的二维码 means 'unrecognised QR code'.
                            ToastUtil.show("无法识别的二维码");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Declares JSONException so that subclasses which parse the text can throw it; the posted task
     * in onPreviewFrame turns it into a toast.
     */
    public void handleDecode(Result result, Bitmap barcode) throws JSONException {
        playBeepSoundAndVibrate();
        // The caller reads the scanned text from the "result" extra in onActivityResult.
        setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
        finish();
    }

    /** Redraws the preview area. */
    public void drawViewfinder() {
        findViewById(R.id.preview_view).invalidate();
    }

    protected void initBeepSound() {
        if (mediaPlayer == null) {
            // MediaPlayer.create returns null when the sound cannot be prepared, and
            // playBeepSoundAndVibrate checks for that.
            mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        }
    }

    protected void playBeepSoundAndVibrate() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            // The flag makes a repeated surfaceCreated open nothing twice.
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera itself is released in onPause, not here.
        hasSurface = false;
    }
}
