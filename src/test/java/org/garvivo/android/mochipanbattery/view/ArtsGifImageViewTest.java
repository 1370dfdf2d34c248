/*
 * Checks the frame animation view. Start reports false with no frames, and setFrames shows the
 * first frame. Start advances to the next frame at once, and each frame is then held for its own
 * duration before the sequence loops. Stop freezes the current frame.
 */
package org.garvivo.android.mochipanbattery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.battery.resources.BatteryImages;

@RunWith(RobolectricTestRunner.class)
public class ArtsGifImageViewTest {
    private final int[] frames = {BatteryImages.successImages[0], BatteryImages.successImages[1], BatteryImages.successImages[2]};

    private int shown(ArtsGifImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startLoopsThroughFramesAndStopHolds() {
        ArtsGifImageView view = new ArtsGifImageView(RuntimeEnvironment.getApplication());
        assertFalse(view.start());

        view.setFrames(frames, new int[] {100, 200, 300});
        assertEquals(frames[0], shown(view));
        // Start shows frame 1 immediately, and frame 1 is held for its 200 ms.
        view.start();
        assertEquals(frames[1], shown(view));
        advance(199);
        assertEquals(frames[1], shown(view));
        // The 200th millisecond moves to frame 2. After another 300 ms it wraps to frame 0, and
        // 100 ms later it reaches frame 1.
        advance(1);
        assertEquals(frames[2], shown(view));
        advance(300);
        assertEquals(frames[0], shown(view));
        advance(100);
        assertEquals(frames[1], shown(view));

        view.stop();
        // Time passing after stop must leave frame 1 in place.
        advance(1000);
        assertEquals(frames[1], shown(view));
    }
}
