// Stand-in for Baidu TTS's com.baidu.tts.client.SpeechSynthesizerListener: progress of what SpeechSynthesizer speaks.
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSpeechStart(String utteranceId);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
