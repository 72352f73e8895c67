package com.evrotia.goscreenlock.theme.marmot.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the status Bundle of a MarmotActions.dispatch broadcast back to the container.
 */
final class ThemeReceiver extends BroadcastReceiver {
    private final PreviewContainer container;

    ThemeReceiver(PreviewContainer container) {
        this.container = container;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        container.setArgs(intent.getExtras());
    }
}
