/*
 * Lets the user record one clip over a live camera preview. surfaceCreated opens the default
 * camera and starts the preview. The record button toggles between start and stop. start hands the
 * unlocked camera to a new MediaRecorder that writes a timestamped .mp4 into Command.IMAGE_DIR.
 * stop ends the recording and finishes the activity, and reaching 60 seconds calls stop on its
 * own. surfaceDestroyed frees whatever recorder and camera are still held.
 */
package com.solsano.cpprhgj.recorder;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;

import java.io.File;
import java.io.IOException;

/** Records a video of up to 60 s with the back camera; returns result code 425 with the file's path as "file". */
public class LLQVideoActivity extends Activity implements SurfaceHolder.Callback {
    public static final int RESULT_VIDEO = 425;
    private SurfaceView surface;
    private TextView record;
    private Camera camera;
    private MediaRecorder recorder;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.llq_video);
        surface = (SurfaceView) findViewById(R.id.llq_video_surface);
        surface.getHolder().addCallback(this);
        record = (TextView) findViewById(R.id.llq_video_record);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recorder doubles as the recording flag: start sets it, and both start's failure
                // path and stop clear it.
                if (recorder == null) {
                    start();
                } else {
                    stop();
                }
            }
        });
        findViewById(R.id.llq_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void start() {
        new File(Command.IMAGE_DIR).mkdirs();
        // The millisecond timestamp keeps successive clips from overwriting each other.
        file = new File(Command.IMAGE_DIR, System.currentTimeMillis() + ".mp4");
        // The camera must be unlocked before MediaRecorder can take it; start's failure path and
        // stop lock it again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // setProfile has to follow the audio and video sources, since the format and encoders it
        // sets depend on them.
        recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
        // Matches the preview's 90-degree display rotation, so players turn the clip the same way
        // the preview was turned.
        recorder.setOrientationHint(90);
        // At 60000 ms the recorder stops writing and reports MAX_DURATION_REACHED, which the
        // listener below turns into a call to stop.
        recorder.setMaxDuration(60 * 1000);
        recorder.setOutputFile(file.getPath());
        recorder.setPreviewDisplay(surface.getHolder().getSurface());
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stop();
                }
            }
        });
        try {
            recorder.prepare();
            recorder.start();
            record.setText("停止");
        } catch (IOException e) {
            ToastUtil.show("无法录像");
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    private void stop() {
        boolean recorded = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, such
            // as a stop right after start; the half-written file is then deleted.
            recorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
            file.delete();
            ToastUtil.show("无法录像");
        }
        recorder.release();
        recorder = null;
        camera.lock();
        // Without a result the caller gets RESULT_CANCELED, so only a finished clip returns 425
        // and its path.
        if (recorded) {
            setResult(RESULT_VIDEO, new Intent().putExtra("file", file.getPath()));
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera. It returns null when there is none, and the
            // failure on the next line then lands in the same catch.
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            ToastUtil.show("无法打开相机");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing without stop drops any recording in progress, since the preview surface is
        // gone.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
