/*
 * Tests for the full-screen image viewer and the video player. The @Before step mounts external
 * storage and records consent. The image test opens the viewer at the second of two URLs, finds
 * the page fragment whose url argument matches, waits for the image to load, then long-presses to
 * open the save menu and checks one file lands in the pictures folder. The video test drives
 * ShadowVideoView's prepared and completion listeners by hand, so it controls the duration and the
 * end of playback.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solsano.cpprhgj.activity.VideoPlayActivity;
import com.solsano.cpprhgj.image.BigImg3;
import com.solsano.cpprhgj.view.MyVideoView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import me.xiaopan.sketch.SketchImageView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class MediaViewerTest extends AppTestBase {

    @Before
    public void device() {
        // Saving writes to the public pictures directory, which needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        consented();
    }

    @Test
    public void viewAnImageZoomedAndSaveItByLongPress() {
        String url = server.state().getAsJsonArray("orders").get(0).getAsJsonObject().getAsJsonArray("images").get(1).getAsString();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BigImg3.class)
                .putExtra("select", 1).putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("http://127.0.0.1:1/x.png", url)));
        BigImg3 viewer = Robolectric.buildActivity(BigImg3.class, open).setup().get();
        // select 1 is a zero-based index, so the indicator shows the 1-based "2/2".
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.big_img_indicator)).getText().toString());
        View page = null;
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            // The viewer holds a page fragment per URL, so the matching one is found by its url
            // argument rather than by position.
            if (url.equals(f.getArguments().getString("url"))) {
                page = f.getView();
            }
        }
        View loaded = page;
        SketchImageView image = page.findViewById(R.id.show);
        // The load is finished once the placeholder view hides. After that the image has a
        // drawable, a zoomer is attached and the failure view stays hidden.
        waitUntil(() -> !shown(loaded.findViewById(R.id.imageSamile)));
        assertNotNull(image.getDrawable());
        assertFalse(shown(page.findViewById(R.id.imgLosd)));
        assertNotNull(image.getImageZoomer());

        // A down with no up, followed by a second of idling, counts as a long press and opens the
        // bottom menu. In that menu only the save entry is checked and the first entry is hidden.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog menu = ShadowDialog.getLatestDialog();
        TextView save = menu.findViewById(R.id.tv_nei_bottem4);
        assertEquals("保存到相册", save.getText().toString());
        assertFalse(shown(menu.findViewById(R.id.tv_nei_bottem1)));
        save.performClick();
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one non-empty file in the pictures directory shows the image bytes were written.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void playAVideoWithItsControls() {
        String url = server.base() + "/files/clip.mp4";
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("video", url)).setup().get();
        MyVideoView video = player.findViewById(R.id.myVideo);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(url, shadow.getVideoPath());
        // The duration is set before the prepared callback so the time label can read it: 75000 ms
        // is 75 s, shown as 01:15.
        shadow.setDuration(75000);
        // The prepared callback starts playback. The play button then pauses it, and a tap on the
        // video hides the controller.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
        assertEquals("01:15", ((TextView) player.findViewById(R.id.video_time)).getText().toString());
        player.findViewById(R.id.video_play).performClick();
        assertFalse(video.isPlaying());
        video.performClick();
        assertFalse(shown(player.findViewById(R.id.video_controller)));
        // Playback completing finishes the player activity.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
