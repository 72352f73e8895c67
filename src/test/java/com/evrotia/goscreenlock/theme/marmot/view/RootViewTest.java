/*
 * Tests RootView's lifecycle on the 720x1280 screen through ThemeHost. onStart reads the screen
 * metrics into DrawUtils and sizes the content FrameLayout by the fullscreen and translucent-bar
 * settings, and that size drives Constant.scaleY. onMonitor messages land in Constant fields and
 * the moon's preview flag. Drawn frames are checked pixel by pixel for each layer, the views keep
 * invalidating only while resumed, and onDestroy unregisters both receivers, recycles the art,
 * clears the bitmap cache and empties the root.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import static com.evrotia.goscreenlock.theme.marmot.view.ThemeHost.message;
import static com.evrotia.goscreenlock.theme.marmot.view.ThemeHost.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.marmot.util.BitmapManager;
import com.evrotia.goscreenlock.theme.marmot.util.DrawUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.evrotia.goscreenlock.theme.marmot")
public class RootViewTest {
    private final ThemeHost host = new ThemeHost();

    /**
     * The root's first child is the content FrameLayout, whose layout params carry the size and
     * top margin onStart chose.
     */
    private FrameLayout.LayoutParams contentParams() {
        return (FrameLayout.LayoutParams) host.root.getChildAt(0).getLayoutParams();
    }

    @Test
    public void startSizesContentBelowTranslucentBarAndBuildsScene() {
        // Date shown, quake on, not fullscreen, translucent status bar.
        host.start(settings(true, true, false, true));

        int bar = DrawUtils.statusBarHeight;
        assertTrue(bar > 0);
        assertEquals(720, DrawUtils.screenWidth);
        assertEquals(1280, DrawUtils.screenHeight);
        assertEquals(0, DrawUtils.navigationBarHeight);
        FrameLayout.LayoutParams lp = contentParams();
        assertEquals(720, lp.width);
        // With a translucent bar the content starts below it: with a 48 px bar it is 1232 px tall
        // at a 48 px top margin, and scaleY is 1232 / 1280 = 0.9625.
        assertEquals(1280 - bar, lp.height);
        assertEquals(bar, lp.topMargin);
        assertEquals((1280 - bar) / 1280f, Constant.scaleY, 1e-6f);
        // ratioX is 720 / 720 = 1, since the screen matches the design width.
        assertEquals(1f, Constant.ratioX, 0f);
        assertNotNull(host.root.getBackground());
        assertNotNull(RootView.fontTypeface);
        FrameLayout content = (FrameLayout) host.root.getChildAt(0);
        // FrameLayout draws later children over earlier ones, so the moon is at the back and the
        // scene in front.
        assertTrue(content.getChildAt(0) instanceof MoonDragView);
        assertTrue(content.getChildAt(1) instanceof ClockView);
        assertTrue(content.getChildAt(2) instanceof MarmotSceneView);
    }

    @Test
    public void fullScreenKeepsWholeHeightAndOpaqueBarLeavesNoMargin() {
        // Fullscreen keeps all 1280 px with no margin, so scaleY is exactly 1; the date is hidden
        // here too.
        host.start(settings(false, true, true, true));
        assertEquals(1280, contentParams().height);
        assertEquals(0, contentParams().topMargin);
        assertEquals(1f, Constant.scaleY, 0f);
        assertNull("a hidden date leaves the clock out", host.find(ClockView.class));

        ThemeHost opaque = new ThemeHost();
        // Opaque bar, not fullscreen: the height still loses the bar but there is no top margin.
        opaque.start(settings(true, true, false, false));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) opaque.root.getChildAt(0).getLayoutParams();
        assertEquals(1280 - DrawUtils.statusBarHeight, lp.height);
        assertEquals(0, lp.topMargin);

        // Null settings: onResume still sets isResumed, but the root gets no children.
        ThemeHost empty = new ThemeHost().start(null);
        assertTrue("no settings build no content, and resume still runs", Constant.isResumed);
        assertEquals(0, empty.root.getChildCount());
    }

    @Test
    public void monitorMessagesUpdateConstantAndReachTheMoon() {
        host.start(settings(true, true, false, false));
        MoonDragView moon = host.find(MoonDragView.class);

        // The four known types each set their Constant field; the "weather" message sent after
        // them leaves those values as they were.
        host.root.onMonitor(message("call", 3));
        host.root.onMonitor(message("sms", 4));
        host.root.onMonitor(message("batterystate", 1));
        host.root.onMonitor(message("batterylevel", 77));
        host.root.onMonitor(message("weather", 9));
        assertEquals(3, Constant.callState);
        assertEquals(4, Constant.smsState);
        assertEquals(1, Constant.batteryState);
        assertEquals(77, Constant.batteryLevel);

        // themepreview with param 1 switches the moon's preview flag on and 0 switches it off.
        host.root.onMonitor(message("themepreview", 1));
        assertTrue(moon.previewActive);
        host.root.onMonitor(message("themepreview", 0));
        assertFalse(moon.previewActive);
    }

    @Test
    public void framesDrawEveryLayerAndRedrawOnlyWhileResumed() {
        // ThemeHost sets the clock to 30 s, so no cloud covers the sample points checked below.
        host.start(settings(true, true, false, false));
        Bitmap frame = host.frame();

        assertEquals("room1", 0xFFC0504D, frame.getPixel(50, 800));
        assertEquals("room2", 0xFFE8A33D, frame.getPixel(170, 720));
        assertEquals("cactus", 0xFF2E8B57, frame.getPixel(560, 560));
        assertEquals("fog", 0xFF8FA3B8, frame.getPixel(650, 830));
        assertEquals("ground", 0xFF5B3A1E, frame.getPixel(650, 900));
        assertEquals("plant", 0xFF3C9D4E, frame.getPixel(20, 1150));
        assertEquals("star", 0xFFFFF4A0, frame.getPixel(60, 120));
        assertEquals("hole", 0xFF1A1010, frame.getPixel(225, 935));
        assertEquals("marmot", 0xFFA0703C, frame.getPixel(300, 850));
        assertEquals("moon", 0xFFF4EBC0, frame.getPixel(175, 221));
        // Clouds move, so only their presence somewhere in the top 700 px is checked.
        assertTrue("cloud", ThemeHost.count(frame, 0xFFD8DDE6, 0, 0, 720, 700) > 0);

        MarmotSceneView scene = host.find(MarmotSceneView.class);
        MoonDragView moon = host.find(MoonDragView.class);
        // View.isDirty is true when a view was invalidated after its last draw: while resumed both
        // views ask for the next frame, and after onPause a frame leaves them clean.
        assertTrue(scene.isDirty());
        assertTrue(moon.isDirty());
        host.root.onPause();
        host.frame();
        assertFalse(scene.isDirty());
        assertFalse(moon.isDirty());
    }

    /**
     * Classes of the receivers the Robolectric application currently holds as registered.
     */
    private List<Class<?>> receivers() {
        List<Class<?>> out = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(host.app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            out.add(r.getClass());
        }
        return out;
    }

    @Test
    public void destroyUnregistersReceiversRecyclesBitmapsAndClearsCache() {
        host.start(settings(true, true, false, false));
        host.frame();
        MarmotSceneView scene = host.find(MarmotSceneView.class);
        MoonDragView moon = host.find(MoonDragView.class);
        // The old bitmaps are kept here because after destroy the fields can point to freshly
        // loaded ones.
        Bitmap[] sceneBitmaps = scene.sceneBitmaps;
        Bitmap star = scene.starBitmap;
        BitmapManager cache = BitmapManager.getInstance();
        assertTrue(receivers().contains(TimeTickReceiver.class));
        assertTrue(receivers().contains(ThemeReceiver.class));

        host.root.onPause();
        host.root.onStop();
        host.root.onDestroy();

        assertFalse(receivers().contains(TimeTickReceiver.class));
        assertFalse(receivers().contains(ThemeReceiver.class));
        for (Bitmap b : sceneBitmaps) {
            assertTrue(b.isRecycled());
        }
        assertTrue(star.isRecycled());
        // onDestroy clears BitmapManager, so getInstance then builds a new one.
        assertNotSame(cache, BitmapManager.getInstance());
        assertEquals(0, host.root.getChildCount());

        // Drawn again after destroy, the scene and the moon load their art anew.
        host.frame(scene);
        host.frame(moon);
        // The star drawn after destroy is a new bitmap, not the recycled one.
        assertFalse(scene.starBitmap.isRecycled());
    }

    @Test
    public void destroyBeforeAnyFrameIsDrawn() {
        // The receivers are unregistered even when no frame was ever drawn.
        host.start(settings(true, true, false, false));
        host.root.onDestroy();
        assertFalse(receivers().contains(ThemeReceiver.class));
    }
}
