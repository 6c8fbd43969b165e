/*
 * Wraps one MediaRecorder. start creates it and configures it to record the microphone as AAC in
 * an MPEG-4 container at the named file. getAmplitude polls the level while it runs, and stop ends
 * and frees it. stop and getAmplitude need a successful start first.
 */
package com.solsano.cpprhgj.recorder;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** Records the microphone into <external storage>/mlgj/<name>.mp3. */
public class AudioRecorder {
    protected File file;
    private MediaRecorder recorder;

    public AudioRecorder(String name) {
        file = new File(Environment.getExternalStorageDirectory(), "mlgj/" + name + ".mp3");
    }

    public void start() throws IOException {
        // Creates the mlgj folder when it is missing, since the recorder will not create it.
        file.getParentFile().mkdirs();
        // The setter order follows MediaRecorder's state rules: source, then format, then encoder
        // and output file, all before prepare.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getPath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            // Frees the native recorder when prepare fails, then rethrows to the caller.
            recorder.release();
            throw e;
        }
    }

    public void stop() throws IOException {
        try {
            recorder.stop();
        } finally {
            // Release runs even if stop throws, e.g. when stop comes too soon after start for
            // anything to have been recorded.
            recorder.release();
        }
    }

    /** The loudest level since the last call (0 to 32767). */
    public double getAmplitude() {
        return recorder.getMaxAmplitude();
    }
}
