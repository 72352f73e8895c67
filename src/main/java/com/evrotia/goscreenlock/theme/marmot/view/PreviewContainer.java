/*
 * Builds the lock screen preview from three stacked children and forwards lifecycle calls and
 * argument bundles to every descendant. initViews adds a full-screen MoonDragView, an optional
 * ClockView 280 * scaleY from the top and a full-screen MarmotSceneView drawn last. It also
 * registers the dispatch broadcast receiver, then runs the init phase. Each public lifecycle
 * method calls dispatchToChildren with a phase number: 1 init, 2 resume, 3 pause, 4 destroy, 6
 * argument bundle, 7 start. initViews has to run before onDestroy, which unregisters the receiver
 * initViews registered.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.marmot.util.MarmotActions;

/**
 * 界面UI容器
 * 
 */
public final class PreviewContainer extends FrameLayout implements LifecycleView {
	// 传递的数据包
	private Bundle	args;
	private Bundle savedArgs;

	ClockView		clockView;
	// 主题广播信息
	ThemeReceiver	themeReceiver	= new ThemeReceiver(this);

	public PreviewContainer(Context context) {
		super(context);
	}

	/**
	 * 初始化界面元素
	 */
	@Override
	public final void initViews() {
		Context context = getContext();
		FrameLayout.LayoutParams lps;
		context.registerReceiver(themeReceiver, new IntentFilter(MarmotActions.ACTION_DISPATCH));

		lps = new FrameLayout.LayoutParams(Constant.screenWidth, Constant.screenHeight,
				Gravity.TOP | Gravity.LEFT);
		MoonDragView view = new MoonDragView(context);
		addView(view, lps);

		// 时间
		lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		lps.topMargin = (int) (280 * Constant.scaleY);
		clockView = new ClockView(context);
		// The clock is built either way, but it is only added, and so only reached by dispatch,
		// when dates are shown.
		if (Constant.isDisplayDate) {
			addView(clockView, lps);
		}

		lps = new FrameLayout.LayoutParams(Constant.screenWidth, Constant.screenHeight,
				Gravity.TOP | Gravity.LEFT);
		MarmotSceneView sceneView = new MarmotSceneView(context);
		addView(sceneView, lps);

		dispatchToChildren(this, 1);
	}

	@Override
	public final void onResume() {
		clearAnimation();
		dispatchToChildren(this, 2);
	}

	@Override
	public final void onPause() {
		dispatchToChildren(this, 3);
	}

	@Override
	public final void onDestroy() {
		dispatchToChildren(this, 4);
		// Children get onDestroy before the receiver is unregistered and the views are removed.
		getContext().unregisterReceiver(themeReceiver);

		removeAllViews();
	}

	public final void setArgs(Bundle args) {
		this.args = args;
		// Phase 6 hands the bundle to every MonitorListener descendant, such as MoonDragView,
		// which reads the themepreview toggle from it; a null bundle is not delivered.
		dispatchToChildren(this, 6);
	}

	public final void onStart() {
		dispatchToChildren(this, 7);
	}

	/**
	 * The walk is depth first: each child is handled before its own children. An exception from
	 * one child is logged and the walk goes on.
	 */
	private void dispatchToChildren(ViewGroup viewGroup, int phase) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			try {
				switch (phase) {
					case 1:
						if (view instanceof LifecycleView) {
							((LifecycleView) view).initViews();
						} else if (view instanceof CallMarker) {

						}
						break;
					case 2:
						if (view instanceof LifecycleView) {
							((LifecycleView) view).onResume();
						} else if (view instanceof ThemeMarker) {
						}
						break;
					case 3:
						if (view instanceof LifecycleView) {
							((LifecycleView) view).onPause();
						} else if (view instanceof SettingsMarker) {
						}
						break;
					case 4:
						if (view instanceof LifecycleView) {
							((LifecycleView) view).onDestroy();
						} else if (view instanceof DestroyMarker) {
						}
						break;
					// Phase 5 falls through into phase 6, so it also delivers args.
					case 5:
						if (view instanceof StatusMarker && savedArgs != null) {
						}
						// 继续分发数据包
					case 6:
						if (view instanceof MonitorListener) {
							MonitorListener m = (MonitorListener) view;

							if (args != null) {
								m.onMonitor(args);
							}
						}
						break;
					default:
				}
			} catch (Exception e) {
				Log.e("PreviewContainer", "dispatch phase " + phase, e);
			}

			// Recursion happens for every child, including one whose call threw.
			if (view instanceof ViewGroup) {
				dispatchToChildren((ViewGroup) view, phase);
			}
		}
	}
}
