/*
 * Serves as the top-level lock-screen frame. Construction loads display metrics and a shared font.
 * onStart copies host settings from a Bundle into Constant, recomputes sizes, and adds one
 * PreviewContainer sized to the usable screen. The resume, pause and destroy calls update
 * Constant.isResumed and are forwarded to that container. onMonitor records call, SMS and battery
 * updates in Constant before passing the whole bundle on. onDestroy pauses and destroys the
 * container, then recycles BitmapManager's cached bitmaps.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.marmot.R;
import com.evrotia.goscreenlock.theme.marmot.util.BitmapManager;
import com.evrotia.goscreenlock.theme.marmot.util.DrawUtils;

public class RootView extends FrameLayout {
    private PreviewContainer contentView;
    public static boolean translucentStatusBar = false;
    /**
     * Static, so it is loaded by the first RootView in the process and reused afterwards,
     * including by ClockView.
     */
    public static Typeface fontTypeface;
    int lockBackground = 0;

    public RootView(Context context) {
        super(context);
        initResources(context);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    private void initResources(Context context) {
        DrawUtils.init(context);
        if (fontTypeface == null)
            fontTypeface = Typeface.createFromAsset(getContext().getAssets(),
                    "font/Lobster.otf");
    }

    public void setBG(int resId) {
        setBackgroundResource(R.drawable.bg);
    }

    public void onMonitor(Bundle param) {
        // param and its "type" string must be non-null, or the equals call throws.
        String type = param.getString("type");
        if(type.equals("call")) {
            Constant.callState = param.getInt("param");
        } else if(type.equals("sms")) {
            Constant.smsState = param.getInt("param");
        } else if(type.equals("weather")) {
            // 天气消息不做处理
        } else if (type.equals("batterystate")) {
            Constant.batteryState = param.getInt("param");
        } else if (type.equals("batterylevel")) {
            Constant.batteryLevel = param.getInt("param");
        }

        // The container receives every message, including weather, which Constant ignores.
        if (contentView != null) {
            contentView.setArgs(param);
        }
        
    }

    public void onStart(Bundle param) {
        // A null bundle changes nothing and creates no content view.
        if (param != null) {
            translucentStatusBar = param.getBoolean("translucentSysBar");
            Constant.isDisplayDate = param.getBoolean("isdisplaydate");// 是否显示日期
            Constant.dateFormat = param.getString("dateformat");// 日期格式
            Constant.isLockSound = param.getBoolean("islocksound");// 锁屏音
            Constant.isUnlockSound = param.getBoolean("isunlocksound");// 解锁音
            Constant.isQuake = param.getBoolean("isquake");// 震荡
            // Bundle getters return 0 or false for missing keys, so a missing "istime24" selects
            // 12-hour mode, since only 1 means 24-hour.
            Constant.time24Mode = param.getInt("istime24");
            Constant.callState = param.getInt("call");// 未接电话
            Constant.smsState = param.getInt("sms");// 未接短信
            lockBackground = param.getInt("lockbg"); //锁屏壁纸
            Constant.isFullscreen = param.getBoolean("isfullscreen");
            Constant.batteryState = param.getInt("batterystate");
            Constant.batteryLevel = param.getInt("batterylevel");
            // Must follow the isfullscreen read, because that flag decides whether the status bar
            // is subtracted.
            Constant.updateSizes(getContext());
            boolean isWeatherServiceOpened = param.getBoolean("isweatherserviceopened"); // 是否打开天气服务

            setBG(R.drawable.bg);

            Log.e("dly", " Root Constant.screenHeight : " + Constant.screenHeight);
            // The container is created only once; a repeated onStart updates Constant but keeps
            // the original layout size.
            if (contentView == null) {
                contentView = new PreviewContainer(getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        Constant.screenWidth, Constant.screenHeight,
                        Gravity.TOP | Gravity.LEFT);
                // Pushes the content below a translucent status bar only when not full-screen.
                if (!Constant.isFullscreen && translucentStatusBar) {
                    lp.topMargin = DrawUtils.statusBarHeight;
                } else {
                    lp.topMargin = 0;
                }
                contentView.setLayoutParams(lp);
                addView(contentView, lp); 
                Log.e("dly", " Root lp.topMargin : " + lp.topMargin);
                contentView.initViews();
            }
        }
    }

    public void onActivity(Activity activity) {
    }

    /**
     * Without a content view (onStart had no settings) only the resumed flag is set.
     */
    public void onResume() {
        Constant.isResumed = true;
        if (contentView != null) {
            contentView.onResume();
        }
    }

    public void onPause() {
        Constant.isResumed = false;
        if (contentView != null) {
            contentView.onPause();
        }
    }

    public void onStop() {
        Constant.isResumed = false;
    }

    public void onDestroy() {
        Log.e("dly", "root onDestroy");
        Constant.isResumed = false;
        if (contentView != null) {
            // Pausing before destroying gives the container the usual pause-then-destroy order.
            contentView.onPause();
            contentView.onDestroy();
        }
        // clear also drops the shared manager, so a later getInstance starts with an empty one.
        BitmapManager.getInstance().clear();
        removeAllViews();
    }
}
