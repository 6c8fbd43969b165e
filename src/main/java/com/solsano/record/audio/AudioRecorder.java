package com.solsano.record.audio;

/** The voice tab's recorder: records like the report form's and tells where its file is. */
public class AudioRecorder extends com.solsano.cpprhgj.recorder.AudioRecorder {

    public AudioRecorder(String name) {
        super(name);
    }

    public java.io.File getPath() {
        return file;
    }
}
