package com.evrotia.goscreenlock.theme.marmot.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives RootView as the lock-screen host does, on the 720x1280 screen that the tests configure.
 * The tests instrument the theme's package, so its System.currentTimeMillis follows later(). The
 * scene starts at 30 s, when for the next seconds no cloud crosses the rooms, the marmot, the
 * cactus's lower half or the flyers' later paths.
 */
final class ThemeHost {
    static final int W = 720;
    static final int H = 1280;

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Application app = activity.getApplication();
    RootView root;

    static Bundle settings(boolean displayDate, boolean quake, boolean fullscreen, boolean translucent) {
        Bundle b = new Bundle();
        b.putBoolean("isdisplaydate", displayDate);
        b.putBoolean("isquake", quake);
        b.putBoolean("isfullscreen", fullscreen);
        b.putBoolean("translucentSysBar", translucent);
        b.putInt("istime24", 1);
        return b;
    }

    static Bundle message(String type, int param) {
        Bundle b = new Bundle();
        b.putString("type", type);
        b.putInt("param", param);
        return b;
    }

    ThemeHost start(Bundle settings) {
        later(30_000 - ShadowSystem.currentTimeMillis());
        root = new RootView(activity);
        root.onStart(settings);
        root.onResume();
        return this;
    }

    Bitmap frame() {
        return frame(root);
    }

    /** Lays the whole tree out on the screen, then draws this view of it alone. */
    Bitmap frame(View view) {
        root.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, W, H);
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    boolean touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = root.dispatchTouchEvent(event);
        event.recycle();
        idle();
        return handled;
    }

    /** A press, moves to each y in turn, and a release at the last point. */
    void drag(float x, float y, float... ys) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (float to : ys) {
            touch(MotionEvent.ACTION_MOVE, x, to);
        }
        touch(MotionEvent.ACTION_UP, x, ys[ys.length - 1]);
    }

    static void later(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The extra of each MarmotActions broadcast of this action, in order. */
    List<String> sent(String action, String extra) {
        List<String> out = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                out.add(intent.getStringExtra(extra));
            }
        }
        return out;
    }

    <T extends View> T find(Class<T> type) {
        return find(root, type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pixels of exactly this colour in the rectangle. */
    static int count(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }
}
