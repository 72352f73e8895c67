/*
 * Stand-in for the lock-screen host app, which is not to be had here. Robolectric is the Android
 * host; this example plays the lock-screen host's part and no more: it loads the theme's RootView
 * into an Activity on a 720x1280 xhdpi screen, drives its lifecycle, passes status messages,
 * prints the MarmotActions broadcasts it hears and draws the window into target/host-screen.png.
 * It is no test. Run it with: mvn -B -Phost test
 */
package com.evrotia.goscreenlock.theme.marmot.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.marmot.util.MarmotActions;
import com.evrotia.goscreenlock.theme.marmot.view.RootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Robolectric runs this as a JUnit class only to get an Android runtime; the qualifiers ask for
 * 360x640 dp at xhdpi, whose density of 2 gives the 720x1280 px screen the theme's art is drawn
 * for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenHost {

    /**
     * Plays one lock-screen session in host order: start the theme with settings, attach it,
     * resume, send status messages, let the main looper run, draw the window, then pause, stop and
     * destroy; each step's output goes to standard out.
     */
    @Test
    public void run() throws Exception {
        // setup() creates, starts and resumes the Activity, so its window exists before the
        // theme's view is put into it.
        final Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // One filter takes both MarmotActions broadcasts; an ACTION_DISPATCH intent carries "type"
        // rather than "action", so getStringExtra returns null for it and the check below is
        // false.
        IntentFilter filter = new IntentFilter(MarmotActions.ACTION_PERFORM);
        filter.addAction(MarmotActions.ACTION_DISPATCH);
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("host: heard " + intent.getAction() + " " + intent.getExtras());
                // "home" means unlock and go home, and finishing the Activity stands in for it
                // here.
                if ("home".equals(intent.getStringExtra(MarmotActions.EXTRA_ACTION))) {
                    activity.finish();
                }
            }
        }, filter);

        // RootView takes the Activity as its Context, so the broadcasts it sends reach the
        // receiver registered above.
        RootView root = new RootView(activity);
        Bundle settings = new Bundle();
        settings.putBoolean("translucentSysBar", false);
        settings.putBoolean("isdisplaydate", true);
        settings.putString("dateformat", "yyyy-MM-dd");
        settings.putBoolean("islocksound", false);
        settings.putBoolean("isunlocksound", true);
        settings.putBoolean("isquake", true);
        // istime24 is an int flag: the clock tests show 1 as the padded 24-hour clock and 0 as the
        // 12-hour clock.
        settings.putInt("istime24", 1);
        settings.putInt("call", 0);
        settings.putInt("sms", 0);
        settings.putInt("lockbg", 0);
        settings.putBoolean("isfullscreen", false);
        settings.putInt("batterystate", 0);
        settings.putInt("batterylevel", 50);
        settings.putBoolean("isweatherserviceopened", false);
        System.out.println("host: onStart " + settings);
        // The theme gets its settings before it is attached or resumed; per the root tests, null
        // settings would build no content at all.
        root.onStart(settings);
        activity.setContentView(root);
        root.onResume();

        // Each value differs from the one in the start settings (call 0 to 2, batterylevel 50 to
        // 80), so the printed screen shows the messages took effect.
        monitor(root, "call", 2);
        monitor(root, "sms", 1);
        monitor(root, "batterystate", 1);
        monitor(root, "batterylevel", 80);
        // Runs the main looper's queued work, such as broadcasts sent meanwhile, so the theme's
        // state is settled before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        // The decor view holds the whole window; Bitmap.createBitmap throws when the width or
        // height is 0, so the window must be laid out by now.
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target/host-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: drew " + screen.getWidth() + "x" + screen.getHeight()
                + " into " + png.getAbsolutePath());
        // Walks the tree to print whatever text the theme's TextViews show after the status
        // messages.
        printTexts(root);

        // Teardown follows the host's order, and the final idle runs anything the theme posts
        // while it shuts down.
        root.onPause();
        root.onStop();
        root.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("host: theme paused, stopped and destroyed");
    }

    /** The host's lock-screen window: no title bar. */
    public static class HostActivity extends Activity {
        /**
         * requestWindowFeature has to run before any content is set on the window, so it comes
         * first in onCreate.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * A status message is a Bundle with a String "type" and an int "param", the shape
     * RootView.onMonitor is fed.
     */
    private static void monitor(RootView root, String type, int param) {
        Bundle message = new Bundle();
        message.putString("type", type);
        message.putInt("param", param);
        System.out.println("host: onMonitor " + message);
        root.onMonitor(message);
    }

    /**
     * Depth-first, in child order: each TextView, subclasses included, is printed under the
     * "clock" label, other leaves are skipped, and a TextView's own children are never visited.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("host: clock shows \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
