/*
 * Hosts the app's bottom tabs after login and keeps static handles on itself and on a speech
 * synthesizer. SelectTab decides which fragment shows in main_content: it makes each fragment on
 * first use, keeps it keyed by view id, and hides the one shown before, so each tab keeps its
 * state. Activity and permission results go on to every attached fragment, and the foreground flag
 * follows onResume and onPause.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.fragment.HomeFragment;
import com.solsano.cpprhgj.fragment.MeFragment;
import com.solsano.cpprhgj.fragment.ProwledFragment;
import com.solsano.cpprhgj.fragment.WorkFragment;
import com.solsano.cpprhgj.fragment.WorkerFragment;

/** The shell after login: the tab fragments above, the bottom bar main_lil below. */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Set in onCreate and never cleared here, so it points to the most recently created
     * MainActivity.
     */
    public static MainActivity instance;
    public static boolean isForeground;
    public static SpeechSynthesizer mSpeechSynthesizer;
    public View ivRbRedotD;
    public LinearLayout main_lil;
    private int[] tabs = {R.id.mian_lil1, R.id.mian_lil2, R.id.mian_lil3};
    /** Each tab's fragment (and the inspection home's, under the 巡查 tile's id): added once, then shown and hidden. */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private Fragment shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The synthesizer is static and gets the application context, so it is not tied to one
        // activity's context.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(getApplicationContext());
        mSpeechSynthesizer.initTts(TtsMode.MIX);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the old fragments, but the SparseArray
        // starts empty; removing them stops SelectTab from adding a second copy on top.
        if (savedInstanceState != null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f != null) {
                    t.remove(f);
                }
            }
            // commitNow finishes the removal before SelectTab starts its own transaction.
            t.commitNow();
        }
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

    /** Shows a tab, or with R.id.home_fragment_rel_xunc the inspection home in the home tab's place. */
    public void SelectTab(int viewId) {
        for (int id : tabs) {
            // With the inspection id the first tab stays highlighted, since that page takes the
            // home tab's place.
            findViewById(id).setSelected(id == (viewId == R.id.home_fragment_rel_xunc ? R.id.mian_lil1 : viewId));
        }
        Fragment f = fragments.get(viewId);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (f == null) {
            f = newTab(viewId);
            fragments.put(viewId, f);
            t.add(R.id.main_content, f);
        } else {
            t.show(f);
        }
        // The shown != f check keeps a reselected tab from being hidden right after it is shown.
        if (shown != null && shown != f) {
            t.hide(shown);
        }
        shown = f;
        // commitNow applies the add, show and hide before this method returns.
        t.commitNow();
    }

    private Fragment newTab(int viewId) {
        if (viewId == R.id.mian_lil2) {
            return new WorkFragment();
        } else if (viewId == R.id.mian_lil3) {
            return new MeFragment();
        } else if (viewId == R.id.home_fragment_rel_xunc) {
            return new ProwledFragment();
        }
        // a worker's home is the worker home (工人首页)
        return "normal".equals(new SharePreferenceUtil(this).getString("role", "")) ? new WorkerFragment() : new HomeFragment();
    }

    /** Results of what fragments asked through this activity (the home's LLKActivity, JieDanFragment's location permission) go on to them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment gets every result, shown or hidden, so each must check requestCode
        // itself.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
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

    @Override
    protected void onDestroy() {
        // A newer MainActivity may already have replaced instance, and only the current one
        // releases the shared synthesizer.
        if (instance == this) {
            mSpeechSynthesizer.release();
        }
        super.onDestroy();
    }
}
