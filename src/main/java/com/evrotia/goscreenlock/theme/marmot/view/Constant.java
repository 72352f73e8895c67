/*
 * Holds global static settings and layout scale shared by the view classes. RootView writes the
 * lock-screen options and notification counts into it from incoming bundles. updateSizes takes the
 * display size and subtracts the status bar unless full-screen mode is on. It then divides by a
 * 720x1280 design size, so it must run after isFullscreen is set. getStatusBarHeight caches its
 * reflective lookup in statusBarHeight.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import android.content.Context;
import android.util.DisplayMetrics;

import com.evrotia.goscreenlock.theme.marmot.util.MarmotActions;

import java.lang.reflect.Field;

public final class Constant {

    public static float scaleX = 1.0f;
    public static float scaleY = 1.0f;

    public static int screenWidth = 480;
    public static int screenHeight = 800;

    public static int statusBarHeight = 0;

    public static boolean isDisplayDate = true;// 是否显示日期
    public static String dateFormat = "yyyy-MM-dd"; // 日期格式
    public static boolean isLockSound = false;// 锁屏音
    public static boolean isUnlockSound = true;// 解锁音
    public static boolean isQuake = true;// 震荡
    public static int time24Mode = 1;// 1 为24小时制
    public static int callState = 0;// 未接电话
    public static int smsState = 0;// 未接短信

    public static boolean isFullscreen = false;
    public static int batteryState = 0; //插电状态
    public static int batteryLevel = 50; //电池电量

    public static boolean isResumed = false; // 当前锁屏页面是否在前台
    public static int lockMode = 0;

    public static float ratioX = 1.0f;
    public static float ratioY = 1.0f;

    /**
     * Returns the cached height when positive. A failed lookup leaves 0, so the next call tries
     * again.
     */
    private static int getStatusBarHeight(Context context) { 
        if(statusBarHeight>0){
            return statusBarHeight;
        }
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int resId = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            resId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;

    }

    public static void updateSizes(Context context) {
        // set screen size
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        MarmotActions.screenWidth = dm.widthPixels;
        MarmotActions.screenHeight = dm.heightPixels;
        screenWidth = MarmotActions.screenWidth;
        if (isFullscreen) {
            screenHeight = MarmotActions.screenHeight;
        } else {
            // The status bar is subtracted only outside full-screen mode, and the scale factors
            // below are based on this height.
            screenHeight = MarmotActions.screenHeight - getStatusBarHeight(context);
        }         
        ratioX = BitmapRecycler.getRatioX();
        ratioY = BitmapRecycler.getRatioY();
        // Example: a 1080x1920 display with a 72-pixel status bar, not full-screen, gives
        // screenHeight 1848, scaleX 1.5 and scaleY 1.44375.
        scaleX = screenWidth / 720.0f;
        scaleY = screenHeight / 1280.0f;
    }
}
