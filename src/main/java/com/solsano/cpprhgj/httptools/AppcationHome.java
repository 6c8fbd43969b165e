/*
 * Keeps state shared across the app: the class name of the resumed activity, the activities passed
 * to addActivity for exit(), one notification sound and, after consent, the location client.
 * onCreate loads the sound and hooks the lifecycle callbacks at every start. It calls initAll only
 * when the "onstart" preference "yinsi" holds "Y". Location fixes go to whichever screen last
 * called setMyLocationListener, one listener at a time.
 */
package com.solsano.cpprhgj.httptools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;

import org.xutils.x;

import java.util.LinkedList;
import java.util.List;

public class AppcationHome extends Application {
    /**
     * Null until initAll runs, so callers must not touch it before the consent-bound services have
     * started.
     */
    public LocationClient client;
    private setLocation locationListener;
    /**
     * Holds only activities passed to addActivity; the destroy callback drops each one as it goes.
     */
    private List<Activity> activities = new LinkedList<Activity>();
    private String resumed;
    private SoundPool soundPool;
    private int orderSound;

    public interface setLocation {
        boolean locationListent(BDLocation location);
    }

    /** Set before onCreate: components made before it (the push receiver) read the application through AppcationUtils. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppcationUtils.getInstance().setAppcationHome(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Allows one playing stream at a time on the notification stream; load returns the id at
        // once while the sample decodes in the background.
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        orderSound = soundPool.load(this, R.raw.solsano_repair_notice, 1);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
                // Set on resume and cleared on pause, so getResumedActivity returns null between
                // one activity's pause and the next one's resume.
                resumed = a.getClass().getName();
            }

            public void onActivityPaused(Activity a) {
                resumed = null;
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
                activities.remove(a);
            }
        });
        // Any stored value other than "Y", including none at all, leaves the image loader, xUtils
        // and location client unstarted here.
        if ("Y".equals(getSharedPreferences("onstart", MODE_PRIVATE).getString("yinsi", ""))) {
            initAll();
        }
    }

    /** Starts what needs the user's consent: runs at the first consent and at every later start. */
    public void initAll() {
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        client = new LocationClient(this);
        // The client gets one listener that forwards each fix to the setLocation set last, and the
        // listener ignores that callback's boolean result.
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (locationListener != null) {
                    locationListener.locationListent(location);
                }
            }
        });
    }

    public void setMyLocationListener(setLocation listener) {
        locationListener = listener;
    }

    /** 1: the new order sound, played when a push comes while the app is not in front. */
    public void playSoundPool(int sound) {
        soundPool.play(orderSound, 1, 1, 1, 0, 1);
    }

    /** The class name of the activity in front, or null. */
    public String getResumedActivity() {
        return resumed;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void exit() {
        // finish only schedules each destroy, so the callback's remove runs after this loop, when
        // clear has already emptied the list.
        for (Activity a : activities) {
            a.finish();
        }
        activities.clear();
    }
}
