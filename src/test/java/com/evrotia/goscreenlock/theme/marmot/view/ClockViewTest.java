/*
 * Checks the text of ClockView's time and date rows after the theme starts through ThemeHost. Each
 * expectation is computed from calendars read just before and just after start, so a minute or day
 * rollover during start still matches one of them. The cases cover 24-hour and 12-hour time,
 * English and Chinese date order, refresh on ACTION_TIME_TICK until onDestroy, and a tick reaching
 * a theme whose date is hidden.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import static com.evrotia.goscreenlock.theme.marmot.view.ThemeHost.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.evrotia.goscreenlock.theme.marmot")
public class ClockViewTest {
    private static final String[] WEEK = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static final String[] MONTH = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
            "Sep", "Oct", "Nov", "Dec"};
    private static final String[] ZH_WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private final ThemeHost host = new ThemeHost();

    /**
     * 24-hour pads to two digits; 12-hour maps 0 to 12 and 13 to 1 and keeps 12, so 00:05 gives
     * "12:05"; minutes are always padded.
     */
    private static String time(Calendar now, boolean h24) {
        int h = now.get(Calendar.HOUR_OF_DAY);
        String hour = h24 ? String.format("%02d", h) : String.valueOf(h == 0 ? 12 : h > 12 ? h - 12 : h);
        return hour + String.format(":%02d", now.get(Calendar.MINUTE));
    }

    /**
     * DAY_OF_WEEK runs 1 to 7 from Sunday, hence the -1; parts are joined by two spaces, as in
     * "Wed  Mar  5".
     */
    private static String english(Calendar now) {
        return WEEK[now.get(Calendar.DAY_OF_WEEK) - 1] + "  " + MONTH[now.get(Calendar.MONTH)]
                + "  " + now.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * MONTH is 0-based, so March reads 3月.
     */
    private static String chinese(Calendar now) {
        return (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日  "
                + ZH_WEEK[now.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Starts the theme and checks the clock against the time just before and just after. */
    private ClockView startAndCheck(int time24, boolean h24, boolean zh) {
        // The date must be shown, since the root tests find no ClockView at all when isdisplaydate
        // is false.
        Bundle settings = settings(true, true, false, false);
        settings.putInt("istime24", time24);
        Calendar before = Calendar.getInstance(Locale.ENGLISH);
        host.start(settings);
        Calendar after = Calendar.getInstance(Locale.ENGLISH);
        ClockView clock = host.find(ClockView.class);
        String text = clock.timeView.getText().toString();
        String date = clock.dateView.getText().toString();
        assertTrue(text, Arrays.asList(time(before, h24), time(after, h24)).contains(text));
        assertTrue(date, zh ? Arrays.asList(chinese(before), chinese(after)).contains(date)
                : Arrays.asList(english(before), english(after)).contains(date));
        return clock;
    }

    @Test
    public void showsPaddedTimeAndEnglishDateAndRefreshesOnEveryTickUntilDestroyed() {
        ClockView clock = startAndCheck(1, true, false);

        // Any time string has at least 4 characters ("1:05"), so a blank that survived the tick
        // would fail the check.
        clock.timeView.setText("");
        host.activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ThemeHost.idle();
        assertTrue(clock.timeView.getText().length() >= 4);

        // After onDestroy the tick receiver is unregistered, so the blanked text stays blank.
        host.root.onDestroy();
        clock.timeView.setText("");
        host.activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ThemeHost.idle();
        assertEquals("", clock.timeView.getText().toString());
    }

    @Test
    public void twelveHourModeShowsUnpaddedHour() {
        startAndCheck(0, false, false);
    }

    @Test
    @Config(qualifiers = "zh-w360dp-h640dp-xhdpi")
    public void chineseLocaleOrdersDateMonthDayWeek() {
        startAndCheck(1, true, true);
    }

    @Test
    public void tickReachesClockWhoseDateIsHidden() {
        host.start(settings(false, true, false, false));
        host.activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ThemeHost.idle();
    }
}
