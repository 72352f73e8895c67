/*
 * Draws a draggable moon hanging on a faint vertical line from the top edge, with a shine whose
 * alpha pulses on a 1.5 second cycle. dispatchDraw paints at the current centre, then updates
 * centerY from the state flags set by onTouchEvent (dragging, releasing) and by onMonitor
 * (previewActive). It keeps invalidating while Constant.isResumed, so each position change shows
 * on the next frame. A release or a preview pulse runs a 700 ms ElasticInterpolator animation
 * timed from animStartTime, which onTouchEvent back-dates when touches come in quick succession.
 * Bitmaps are loaded lazily in dispatchDraw and recycled by onDestroy.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.marmot.R;
import com.evrotia.goscreenlock.theme.marmot.util.BitmapManager;
import com.evrotia.goscreenlock.theme.marmot.util.MarmotActions;

/**
 * 拖动视图
 */
public final class MoonDragView extends FrameLayout implements LifecycleView, MonitorListener {

	private Bitmap				shineBitmap;
	private Bitmap				moonBitmap;

	// 基点
	private PointF				anchorPoint;
	private float				centerX;
	private float				centerY;
	private Paint				paint;
	private Path				linePath;

	/**
	 * Set from themepreview messages in onMonitor; while true and neither dragging nor releasing,
	 * the moon replays a pull-and-bounce pulse.
	 */
	boolean						previewActive		= false;
	Context						context;

	// 光晕透明度
	int							shineAlpha			= 255;

	// 本次触摸时用户的手指与控制点的偏移量
	PointF						dragOffset;

	// 指示是否正在拖动
	private boolean				dragging;

	// 指示是否正在释放
	private boolean				releasing;

	// 指示是否已超出
	private boolean				pastThreshold;

	// 获取点击坐标
	float						hitLeft;
	float						hitTop;

	private static final Interpolator	bounceInterpolator		= new BounceInterpolator();

	private static final Interpolator	decelerateInterpolator	= new DecelerateInterpolator();

	private static final Interpolator	overshootInterpolator	= new OvershootInterpolator();

	private long				downTime;
	private long				animStartTime;
	/**
	 * Start of the release animation; its y is the clamped drag offset plus 150 * scaleY, not the
	 * moon's y at release.
	 */
	private PointF				releasePoint;

	private float				downX				= 0;
	private float				downY				= 0;

	public MoonDragView(Context context) {
		super(context);
		this.context = context;
		// 初始化锚点坐标
		anchorPoint = new PointF(175 * Constant.scaleX, 230 * Constant.scaleY);
		releasing = false;
		dragging = false;
		pastThreshold = false;
		dragOffset = new PointF();

		releasePoint = new PointF();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);

		linePath = new Path();
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		long globalTime = System.currentTimeMillis();
		// Phase index 0..99 that advances every 15 ms, so one cycle lasts 1500 ms; it drives the
		// shine pulse and the preview trigger.
		long curTime = (globalTime / 15) % 100;

		// 加载bitmap
		if (shineBitmap == null || shineBitmap.isRecycled()) {
			shineBitmap = BitmapManager.getInstance().loadScaledBitmap(
					context.getResources(), R.drawable.moon_shine, Constant.scaleY);
		}
		if (moonBitmap == null || moonBitmap.isRecycled()) {
			moonBitmap = BitmapManager.getInstance().loadScaledBitmap(
					context.getResources(), R.drawable.moon, Constant.scaleY);
		}

		// 重置位置
		if (!dragging && !releasing && !previewActive) {
			centerX = anchorPoint.x;
			centerY = anchorPoint.y;
		}
		// 直线长度
		float lineLen = centerY;
		// 月亮宽高
		float moonW = moonBitmap.getWidth();
		float moonH = moonBitmap.getHeight();

		canvas.save();
		// 绘制直线
		int lineColor = 0xB2F0D2;
		paint.setColor(lineColor);
		paint.setAlpha(0x1A);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		linePath.reset();
		linePath.moveTo(centerX, 0);
		linePath.lineTo(centerX, lineLen);
		linePath.close();
		canvas.drawPath(linePath, paint);

		// 绘制光线
		if (curTime <= 30) {
			shineAlpha = 255 - (int) ((curTime * 200) / 30f);
		} else if (curTime > 30 && curTime <= 60) {
			shineAlpha = ((int) (((curTime - 30) * 200) / 30f) + 55);
		} else {
			shineAlpha = 255;
		}
		paint.setAlpha(shineAlpha);
		// The shine is placed using the moon's size, so both bitmaps share the same top-left
		// corner.
		canvas.drawBitmap(shineBitmap, centerX - moonW / 2, centerY - moonH / 2, paint);

		// 绘制月亮
		paint.setAlpha(0xFF);
		canvas.drawBitmap(moonBitmap, centerX - moonW / 2, centerY - moonH / 2, paint);
		canvas.restore();

		// 拖拽月亮时
		if (dragging) {
			centerY = dragOffset.y;
			if (dragOffset.y < 0) {
				centerY = anchorPoint.y;
			} else if (dragOffset.y > 200 * Constant.scaleY) {
				centerY = anchorPoint.y + 200 * Constant.scaleY;
			} else {
				centerY = dragOffset.y + anchorPoint.y;
			}
		}

		// 拖拽后返回锚点
		if (releasing) {
			// Because the interpolator returns 1 at the start, the moon begins at the anchor,
			// reaches releasePoint.y a quarter in, then bounces back. Example with scaleY 1,
			// anchor y 230 and drag 100: releasePoint.y is 250 and distance -20, so y goes 230,
			// then 250 at 175 ms, then back to 230 by 700 ms.
			long currentTime = System.currentTimeMillis() - animStartTime;
			if (currentTime < 700) {
				float startPos = releasePoint.y;
				float distance = anchorPoint.y - releasePoint.y;
				Interpolator interpolator = new ElasticInterpolator();
				centerY = startPos
						+ distance * interpolator.getInterpolation((float) (currentTime) / 700f);
			} else {
				centerY = anchorPoint.y;
				releasing = false;
			}
		}

		// swipe up and down
		if (previewActive && !dragging && !releasing) {
			// Restarts the pulse once per 1500 ms cycle, but only if a frame is drawn during the
			// 15 ms slot where curTime is 50.
			if (curTime == 50) {
				animStartTime = System.currentTimeMillis();
			}
			long currentTime = System.currentTimeMillis() - animStartTime;
			if (currentTime < 700) {
				float startPos = 150 * Constant.scaleY;
				float distance = anchorPoint.y - 150 * Constant.scaleY;
				Interpolator interpolator = new ElasticInterpolator();
				float diff = interpolator.getInterpolation((float) (currentTime) / 700f);
				centerY = startPos + distance * diff;
			} else {
				centerY = anchorPoint.y;
			}
		}

		// 刷新界面
		if (Constant.isResumed) {
			invalidate();
		}
	}

	@Override
	public final void onDestroy() {
		// Recycling here makes dispatchDraw reload both bitmaps if the view draws again.
		BitmapRecycler.recycle(moonBitmap);
		BitmapRecycler.recycle(shineBitmap);
	}

	@Override
	public final void initViews() {
	}

	@Override
	public final void onResume() {
		if (Constant.isResumed) {
			invalidate();
		}
	}

	@Override
	public final void onPause() {
	}

	@Override
	public final void onMonitor(Bundle data) {
		String msg = data.getString("type");
		// Any other message type is ignored; a nonzero param turns the preview pulse on and zero
		// turns it off.
		if (msg.equals("themepreview")) {
			int show = data.getInt("param");
			if (show != 0) {
				previewActive = true;
			} else {
				previewActive = false;
			}
		}
	}

	// 检测触摸监听
	@Override
	public final boolean onTouchEvent(MotionEvent evt) {
		float triggerThreshold = Constant.scaleY * 100;
		// The hit box is in view coordinates but is compared with raw screen coordinates, so taps
		// line up only when the view sits at the screen origin.
		hitLeft = centerX - moonBitmap.getWidth() / 2;
		hitTop = centerY - moonBitmap.getHeight() / 2;

		switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = evt.getRawY();
				downX = evt.getRawX();

				if (!moonBitmap.isRecycled() && downX >= hitLeft && downX <= hitLeft + moonBitmap.getWidth()
						&& downY >= hitTop && downY <= hitTop + moonBitmap.getHeight()) {
					dragging = true;
					dragOffset.x = 0;
					dragOffset.y = 0;
					// Only this return consumes a down; under Android touch dispatch, the later
					// moves and up of a gesture reach this view only after such a consumed down.
					return true;
				} else {
					// A miss back-dates downTime by the time left in a running 700 ms animation,
					// so the release timing below can continue that animation.
					long curTimeMill = System.currentTimeMillis();
					long timeGap = curTimeMill - animStartTime;
					if (timeGap < 700) {
						downTime = System.currentTimeMillis() - (700 - timeGap);
					} else {
						downTime = System.currentTimeMillis();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					dragOffset.y = evt.getRawY() - downY;
				}
				// A downward drag past 100 * scaleY makes the release count as a trigger; dragging
				// back above that line cancels it.
				if (dragOffset.y > triggerThreshold) {
					pastThreshold = true;
				} else {
					pastThreshold = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Broadcasts the themepreview action only when the drag crossed the threshold
				// while the preview was on.
				if (pastThreshold && previewActive) {
					MarmotActions.dispatch(getContext(), "themepreview");
				}
				releasing = true;
				dragOffset.y = dragOffset.y < 0 ? 0 : dragOffset.y;
				dragOffset.y = dragOffset.y > (200 * Constant.scaleY) ? 200 * Constant.scaleY
						: dragOffset.y;

				releasePoint.x = anchorPoint.x + 150 * Constant.scaleY;
				releasePoint.y = dragOffset.y + 150 * Constant.scaleY;
				dragging = false;
				// Example: a press made 300 ms ago gives curTime 300, so animStartTime is set 400
				// ms back and only 300 ms of the release animation remains.
				long curTime = System.currentTimeMillis() - downTime;
				if (curTime < 700) {
					animStartTime = System.currentTimeMillis() - (700 - curTime);
				} else {
					animStartTime = System.currentTimeMillis();
				}
				break;
		}
		return false;
	}
}
