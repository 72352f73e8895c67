package com.evrotia.goscreenlock.theme.marmot.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the clock on each minute tick. A clock that never got initViews (date hidden) has no
 * rows to refresh.
 */
final class TimeTickReceiver extends BroadcastReceiver {
    private final ClockView clock;

    TimeTickReceiver(ClockView clock) {
        this.clock = clock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) && clock.timeView != null) {
            clock.updateTime();
        }
    }
}
