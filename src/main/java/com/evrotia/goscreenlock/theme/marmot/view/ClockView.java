/*
 * Shows a date line above a large time line in a vertical layout, both in white text sized from
 * Constant's 720x1280 design scale. The constructor registers a receiver for the system's
 * once-a-minute time-tick broadcast. initViews builds both text views and fills them once.
 * updateTime formats the time in 12- or 24-hour form per Constant.time24Mode, and the date from
 * month and weekday string arrays. onDestroy is the only place the receiver is unregistered.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.marmot.R;
import com.evrotia.goscreenlock.theme.marmot.util.MarmotActions;

import java.util.Calendar;
import java.util.Locale;

public final class ClockView extends LinearLayout implements LifecycleView {
    TextView timeView;
    TextView dateView;
    TimeTickReceiver tickReceiver;

    public ClockView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        // Registered at construction, before initViews has created the text views.
        tickReceiver = new TimeTickReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(tickReceiver, intentFilter);
    }

    @Override
    public void initViews() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        dateView = new TextView(getContext());
        dateView.setTextColor(Color.WHITE);
        // Raw pixels, scaled from the 720-wide layout. For example, 30 becomes 45 at scaleX 1.5.
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * Constant.scaleX));
        addView(dateView, lp);

        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The 20-unit gap between date and time is scaled vertically, while text sizes follow the
        // horizontal scale.
        lp.topMargin = (int) (20 * Constant.scaleY);
        timeView = new TextView(getContext());
        timeView.setTextColor(Color.WHITE);
        // Uses the font RootView loads once per process.
        timeView.setTypeface(RootView.fontTypeface);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (94 * Constant.scaleX));
        addView(timeView, lp);
    
        updateTime();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        if (tickReceiver != null) {
            getContext().unregisterReceiver(tickReceiver);
            // Clearing the field keeps a second onDestroy from unregistering again, which would
            // throw IllegalArgumentException.
            tickReceiver = null;
        }
        removeAllViews();
    }

    final void updateTime() {
        String hourStr = null;
        String minuteStr = null;
        Calendar now = Calendar.getInstance(Locale.ENGLISH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int week = now.get(Calendar.DAY_OF_WEEK);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        hourStr = "" + hour;
        minuteStr = "" + minute;
        if (minute < 10) {
            minuteStr = "0" + minute;
        }

        // Any value other than 1 selects 12-hour form with no AM/PM marker and an unpadded hour:
        // 0:05 gives "12:05", 12:30 gives "12:30", 15:07 gives "3:07". The 24-hour path pads the
        // hour, so 9:05 gives "09:05".
        if (Constant.time24Mode != 1) {
            if (hour == 0) {
                hourStr = "12";
            }

            if (hour < 12) {
                timeView.setText(new StringBuilder(hourStr).append(":")
                        .append(minuteStr).toString());
            } else if (hour == 12) {
                timeView.setText(new StringBuilder(hourStr).append(":")
                        .append(minuteStr).toString());
            } else {
                hourStr = "" + (hour - 12);
                timeView.setText(new StringBuilder(hourStr).append(":")
                        .append(minuteStr).toString());
            }
        } else {
            if (hour < 10) {
                hourStr = "0" + hour;
            }
            timeView.setText(new StringBuilder(hourStr).append(":")
                    .append(minuteStr).toString());
        }

        // set date
        if (dateView != null) {
            // MONTH runs 0 to 11 and is used directly; DAY_OF_WEEK runs 1 (Sunday) to 7, hence
            // week - 1. The arrays need at least 12 and 7 entries.
            String[] monthList = getResources().getStringArray(R.array.month_short);
            String[] weekList = getResources().getStringArray(R.array.week_short); 
            // The Chinese form is month, day and a fixed suffix, then weekday; the other form is
            // weekday, month and day separated by two spaces.
            if (MarmotActions.isChinese(getContext())) {
                dateView.setText(new StringBuilder(monthList[month])
                        .append(day).append("\u65e5  ").append(weekList[week - 1]).toString());
            } else {
                dateView.setText(new StringBuilder(weekList[week - 1])
                    .append("  ")
                    .append(monthList[month])
                    .append("  ")
                    .append(day).toString());
            }
        }
        
    }

}
