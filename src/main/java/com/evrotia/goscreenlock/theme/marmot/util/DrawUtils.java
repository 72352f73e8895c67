/*
 * Caches screen metrics in static fields for drawing code. init reads density, usable pixel size
 * and touch slop from the context, and the status-bar height from a platform dimension found by
 * reflection. It also calls Display.getRealSize reflectively for the full display size. The
 * navigation-bar size is the real size minus the usable size, and orientation is derived from
 * that. Fields keep their defaults until init runs, and each call overwrites them.
 */
package com.evrotia.goscreenlock.theme.marmot.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class DrawUtils {
    // 屏幕属性
    public static float density = 1.0f;
    public static int screenWidth; // 屏幕宽度（像素）
    public static int screenHeight; // 屏幕高度（像素）
    public static int screenDensityDpi; // 屏幕密度（DPI）

    public static float scaledDensity;
    public static int touchSlop = 15;
    public static float minScaleX = -1;
    public static float minScaleY = -1;

    public static int statusBarHeight = 0;
    
    // 导航按键的宽高
    public static int navigationBarWidth;   
    public static int navigationBarHeight;   
    public static  int orientation;

    // 屏幕真实尺寸
    private static int realWidth;   
    private static int realHeight;

    private static Class displayClass = null;
    
    private static Method reflectMethod = null;
    private static Method reflectMethodAlt = null;

    public static void init(Context context) {

        //从资源对象中获得显示尺寸  
        if (context != null && context.getResources() != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();   
            density = dm.density;
            scaledDensity = dm.scaledDensity;
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            screenDensityDpi = dm.densityDpi;
            try {
                ViewConfiguration config = ViewConfiguration.get(context);
                if (config != null) {
                    touchSlop = config.getScaledTouchSlop();
                }
                // Its return value is ignored; only the statusBarHeight field it sets matters
                // here.
                readStatusBarHeight(context);
            } catch (Error e) {
                Log.i("DrawUtils", "init has error"+ e.getMessage());
            }
        }

        // 通过反射取得屏幕真实尺寸，并据此计算导航栏尺寸
        if (context != null) {

            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);   
            Display display = windowManager.getDefaultDisplay();           
            
            // If getRealSize is missing or fails, the real size falls back to the usable size and
            // navigationBarHeight becomes 0. navigationBarWidth keeps whatever value it had
            // before.
            try {
                if (displayClass == null) {
                    displayClass = Class.forName("android.view.Display");
                }
                Point point = new Point();
                
                displayClass.getMethod("getRealSize",
                        Point.class).invoke(display, point);
                realWidth = point.x;
                realHeight = point.y;
                // Example: real 1080x1920 with usable 1080x1794 gives navigationBarWidth 0 and
                // navigationBarHeight 126.
                navigationBarWidth = point.x - screenWidth;
                navigationBarHeight = point.y - screenHeight;

            } catch (Exception e) {
                realWidth = screenWidth;
                realHeight = screenHeight;
                navigationBarHeight = 0;
            } 
        }
        
        // Gives 1 when the real width exceeds the usable width and 2 otherwise. With a null
        // context, realWidth keeps its earlier value (0 at first), which yields 2.
        orientation = realWidth > screenWidth ? 1 : 2;
    }

    /**
     * Reads the internal status_bar_height resource id by reflection and converts it to pixels. On
     * any failure it prints the trace, leaves statusBarHeight unchanged and returns 0.
     */
    private static int readStatusBarHeight(Context context) { // 获取状态栏高度
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int resId = 0, sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            resId = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(resId);
            statusBarHeight = sbar;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;

    }
}
