/*
 * Callbacks that build a view's children and pass on resume, pause and destroy.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

public interface LifecycleView {
    void initViews();
    void onResume();
    void onPause();
    void onDestroy();
}
