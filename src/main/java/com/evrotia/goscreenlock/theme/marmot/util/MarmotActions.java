package com.evrotia.goscreenlock.theme.marmot.util;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.util.Locale;

/**
 * The theme's channel back to the lock-screen host: screen size, locale, vibration and the
 * broadcasts that the host listens for.
 */
public final class MarmotActions {
    /** Asks the host to perform the action in EXTRA_ACTION ("home": unlock and go home). */
    public static final String ACTION_PERFORM = "com.evrotia.goscreenlock.theme.marmot.PERFORM_ACTION";
    /** The theme's own message; its extras are a status Bundle whose "type" names it. */
    public static final String ACTION_DISPATCH = "com.evrotia.goscreenlock.theme.marmot.DISPATCH";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_TYPE = "type";

    private static final long SHAKE_MILLIS = 60;

    // Written by Constant.updateSizes from the display metrics.
    public static int screenWidth;
    public static int screenHeight;

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    public static void performShake(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(SHAKE_MILLIS);
        }
    }

    public static void performAction(Context context, String action) {
        context.sendBroadcast(new Intent(ACTION_PERFORM).putExtra(EXTRA_ACTION, action));
    }

    public static void dispatch(Context context, String type) {
        context.sendBroadcast(new Intent(ACTION_DISPATCH).putExtra(EXTRA_TYPE, type));
    }
}
