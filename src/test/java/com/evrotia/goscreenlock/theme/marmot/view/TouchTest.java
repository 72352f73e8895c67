/*
 * Drives touches through RootView.dispatchTouchEvent on a started and drawn theme and reads the
 * results from drawn frames, the ShadowVibrator and the broadcasts the theme sent. Time moves only
 * by later(), so every animation step lands at a known millisecond. Holding the cactus squeezes it
 * twice and sends three flyers drifting off; tapped rooms bounce and settle; pulling the marmot
 * past its threshold vibrates when quake is on and sends "home" on release; dragging the moon in
 * preview sends a themepreview dispatch. The interpolators are checked at three points.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.evrotia.goscreenlock.theme.marmot.view.ThemeHost.count;
import static com.evrotia.goscreenlock.theme.marmot.view.ThemeHost.later;
import static com.evrotia.goscreenlock.theme.marmot.view.ThemeHost.message;
import static com.evrotia.goscreenlock.theme.marmot.view.ThemeHost.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.animation.Interpolator;

import com.evrotia.goscreenlock.theme.marmot.util.MarmotActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Touches on the 720x1280 screen with its 48 px status bar: scaleY is 0.9625, so the marmot's
 * threshold is 288.75 px and the moon's 96.25 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.evrotia.goscreenlock.theme.marmot")
public class TouchTest {
    private static final int CACTUS = 0xFF2E8B57;
    private static final int ROOM1 = 0xFFC0504D;
    private static final int BODY = 0xFFB08050;
    private static final int MOON = 0xFFF4EBC0;
    private static final int[] FLYERS = {0xFF9BE15D, 0xFFF5E663, 0xFFFF8FB1}; // l_2, l_1, l_3

    private final ThemeHost host = new ThemeHost();

    /**
     * The frame lays the tree out, which the touches need to hit the views.
     */
    private ThemeHost start(boolean quake) {
        host.start(settings(true, quake, false, false));
        host.frame();
        return host;
    }

    /**
     * The same vibrator service MarmotActions.performShake fetches, so its shadow shows whether
     * the theme vibrated.
     */
    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private List<String> home() {
        return host.sent(MarmotActions.ACTION_PERFORM, MarmotActions.EXTRA_ACTION);
    }

    private List<String> previews() {
        return host.sent(MarmotActions.ACTION_DISPATCH, MarmotActions.EXTRA_TYPE);
    }

    /** Mean x of the pixels of this colour, or NaN (which no comparison holds) when none shows. */
    private static float meanX(Bitmap frame, int color) {
        long sum = 0;
        int n = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (frame.getPixel(x, y) == color) {
                    sum += x;
                    n++;
                }
            }
        }
        return n == 0 ? Float.NaN : (float) sum / n;
    }

    @Test
    public void heldCactusSqueezesTwiceAndThreeFlyersDriftAway() {
        start(true);
        // The cactus width is counted along the single row y = 560 between x 450 and 680.
        int rest = count(host.frame(), CACTUS, 450, 560, 680, 561);
        assertTrue(host.touch(ACTION_DOWN, 560, 420));
        later(190);
        int first = count(host.frame(), CACTUS, 450, 560, 680, 561);
        later(110);
        int between = count(host.frame(), CACTUS, 450, 560, 680, 561);
        later(90);
        int second = count(host.frame(), CACTUS, 450, 560, 680, 561);
        host.touch(ACTION_UP, 560, 420);
        // Widths at 190, 300 and 390 ms after the press: squeezed, partly back, squeezed again,
        // and all below the resting width.
        assertTrue(first < between && second < between && between < rest);

        // 190 + 110 + 90 + 510 = 900 ms since the press.
        later(510); // 0.9 s after the press
        Bitmap early = host.frame();
        later(400);
        Bitmap late = host.frame();
        assertTrue("l_1 drifts left", meanX(late, FLYERS[1]) < meanX(early, FLYERS[1]));
        assertTrue("l_3 drifts right", meanX(late, FLYERS[2]) > meanX(early, FLYERS[2]));
        later(200); // 1.5 s, when l_2 has sunk below the clouds
        float left = meanX(host.frame(), FLYERS[0]);
        later(500);
        float further = meanX(host.frame(), FLYERS[0]);
        assertTrue("l_2 drifts left", further < left);

        // Now at 3.0 s: the first frame draws the flyers one last time, so only the second may
        // show none.
        later(1000); // past 2.5 s the flyers are drawn one last time, then gone
        host.frame();
        Bitmap after = host.frame();
        for (int flyer : FLYERS) {
            assertTrue(Float.isNaN(meanX(after, flyer)));
        }
    }

    @Test
    public void tappedRoomsBounceAndSettle() {
        start(true);
        assertEquals(ROOM1, host.frame().getPixel(50, 770));
        // A tap at (100, 740) hits the first room.
        assertTrue(host.touch(ACTION_DOWN, 100, 740));
        host.touch(ACTION_UP, 100, 740);
        Bitmap bounced = host.frame();
        assertNotEquals(ROOM1, bounced.getPixel(50, 770));
        assertEquals("48 px lower, above the fog", ROOM1, bounced.getPixel(50, 805));
        // 400 ms after the tap the room is back at its resting place.
        later(400);
        assertEquals(ROOM1, host.frame().getPixel(50, 770));
    }

    @Test
    public void marmotPulledPastThresholdStretchesVibratesAndGoesHome() {
        start(true);
        assertEquals(0, count(host.frame(), BODY, 280, 700, 440, 889));
        // The press at (360, 850) grabs the marmot; moving to 650 is a 200 px pull, short of
        // 288.75, so there is no vibration yet.
        assertTrue(host.touch(ACTION_DOWN, 360, 850));
        host.touch(ACTION_MOVE, 360, 650);
        assertTrue("the body rises out of the hole", count(host.frame(), BODY, 280, 700, 440, 889) > 0);
        assertFalse(vibrator().isVibrating());
        // 850 - 530 = 320 px, past 288.75, so it vibrates, but "home" waits for the release.
        host.touch(ACTION_MOVE, 360, 530);
        assertTrue(vibrator().isVibrating());
        assertEquals(Collections.emptyList(), home());
        host.touch(ACTION_UP, 360, 530);
        assertEquals(Collections.singletonList("home"), home());
    }

    @Test
    public void marmotPullShortOfThresholdOrSlidBackNeverGoesHome() {
        start(true);
        // A 250 px pull stays short; the second drag crosses the threshold at 530 and vibrates,
        // then is released at 700, only 150 px up, so no "home" goes out.
        host.drag(360, 850, 600);
        assertFalse(vibrator().isVibrating());
        host.drag(360, 850, 530, 700);
        assertTrue(vibrator().isVibrating());
        assertEquals(Collections.emptyList(), home());
    }

    @Test
    public void marmotPullWithoutQuakeNeverVibratesOrGoesHome() {
        start(false);
        // The same 320 px pull with quake off neither vibrates nor goes home.
        host.drag(360, 850, 530);
        assertFalse(vibrator().isVibrating());
        assertEquals(Collections.emptyList(), home());
    }

    @Test
    public void moonFollowsFingerAtMost200AndSpringsBackEndingThePreview() {
        start(true);
        MoonDragView moon = host.find(MoonDragView.class);
        host.root.onMonitor(message("themepreview", 1));
        assertTrue(host.touch(ACTION_DOWN, 175, 221));
        // A 300 px drag moves the moon only by its 200 px limit times scaleY: 200 * 0.9625 =
        // 192.5, so from 221 to 413.5, read at pixel 414.
        host.touch(ACTION_MOVE, 175, 521);
        host.frame(moon);
        Bitmap dragged = host.frame(moon);
        assertEquals("192.5 px down", MOON, dragged.getPixel(175, 414));
        assertNotEquals(MOON, dragged.getPixel(175, 221));
        assertNotEquals("not the full 300 px", MOON, dragged.getPixel(175, 480));

        // The release, 300 px past the 96.25 px threshold during preview, sends one themepreview
        // dispatch; ThemeReceiver hands it back to the container, and that ends the preview.
        host.touch(ACTION_UP, 175, 521);
        assertEquals(Collections.singletonList("themepreview"), previews());
        assertFalse("the host's message came back and ended the replay", moon.previewActive);
        later(800);
        host.frame(moon);
        assertEquals(MOON, host.frame(moon).getPixel(175, 221));
    }

    @Test
    public void moonDragSendsNothingShortOfThresholdOrOutsidePreview() {
        start(true);
        host.root.onMonitor(message("themepreview", 1));
        // 50 px is short of 96.25; the later 150 px drag comes after preview is off, and the 800
        // ms between lets the moon spring back first.
        host.drag(175, 221, 271);
        host.root.onMonitor(message("themepreview", 0));
        later(800);
        host.drag(175, 221, 371);
        assertEquals(Collections.emptyList(), previews());
    }

    @Test
    public void tapOutsideEveryHitBoxIsNotTaken() {
        start(true);
        // (650, 150) is outside every hit box, so dispatchTouchEvent reports the press as not
        // handled.
        assertFalse(host.touch(ACTION_DOWN, 650, 150));
    }

    @Test
    public void interpolatorsFallThenBounceBack() {
        // Both start at 1, fall to 0 at a quarter of the way, and come back to 1 at the end.
        for (Interpolator i : Arrays.asList(new ElasticInterpolator(), new DecelerateBounceInterpolator())) {
            assertEquals(1f, i.getInterpolation(0f), 1e-4f);
            assertEquals(0f, i.getInterpolation(0.25f), 1e-4f);
            assertEquals(1f, i.getInterpolation(1f), 1e-4f);
        }
    }
}
