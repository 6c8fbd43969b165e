package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.solsano.cpprhgj.R;

/** The shell after login: the tab fragments above, the bottom bar main_lil below. */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    public static MainActivity instance;
    public static boolean isForeground;
    public static SpeechSynthesizer mSpeechSynthesizer;
    public View ivRbRedotD;
    public LinearLayout main_lil;
    private int[] tabs = {R.id.mian_lil1, R.id.mian_lil2, R.id.mian_lil3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);
        mSpeechSynthesizer.initTts(TtsMode.MIX);
        setContentView(R.layout.activity_main);
        main_lil = (LinearLayout) findViewById(R.id.main_lil);
        ivRbRedotD = findViewById(R.id.main_iv_red_dot);
        for (int id : tabs) {
            findViewById(id).setOnClickListener(this);
        }
        SelectTab(R.id.mian_lil1);
    }

    @Override
    public void onClick(View v) {
        SelectTab(v.getId());
    }

    public void SelectTab(int viewId) {
        for (int id : tabs) {
            findViewById(id).setSelected(id == viewId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }
}
