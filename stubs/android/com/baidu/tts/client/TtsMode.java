// Stand-in for Baidu TTS's com.baidu.tts.client.TtsMode: the engine mode passed to initTts.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
