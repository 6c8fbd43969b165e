// Stand-in for Baidu TTS's com.baidu.tts.client.SpeechSynthesizer (an outside speech service): speaks through android.speech.tts.TextToSpeech.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private TextToSpeech tts;
    private boolean ready;
    private String pending;
    private int nextId;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int initTts(TtsMode mode) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (ready && pending != null) {
                    String text = pending;
                    pending = null;
                    speak(text);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (listener != null) {
                    listener.onSpeechStart(utteranceId);
                }
            }

            @Override
            public void onDone(String utteranceId) {
                if (listener != null) {
                    listener.onSpeechFinish(utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (listener != null) {
                    listener.onError(utteranceId, new SpeechError(TextToSpeech.ERROR, "speech failed"));
                }
            }
        });
        return 0;
    }

    // Baidu's speed, pitch and volume run 0..15 with 5 as normal (volume 15 as loudest).
    public int speak(String text) {
        if (!ready) {
            pending = text;
            return 0;
        }
        tts.setSpeechRate(level(PARAM_SPEED, 5) / 5f);
        tts.setPitch(level(PARAM_PITCH, 5) / 5f);
        Bundle bundle = new Bundle();
        bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, level(PARAM_VOLUME, 15) / 15f);
        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, String.valueOf(nextId++));
    }

    public int pause() {
        return stop();
    }

    public int stop() {
        pending = null;
        return tts == null ? 0 : tts.stop();
    }

    public void release() {
        if (tts != null) {
            tts.shutdown();
        }
        tts = null;
        ready = false;
        instance = null;
    }

    private float level(String key, int normal) {
        String value = params.get(key);
        return value == null ? normal : Integer.parseInt(value);
    }
}
