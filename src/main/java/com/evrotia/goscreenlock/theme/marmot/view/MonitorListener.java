/*
 * Callback that receives one monitoring update packed in a Bundle.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import android.os.Bundle;

public interface MonitorListener {
    public void onMonitor(Bundle bundle);
}
