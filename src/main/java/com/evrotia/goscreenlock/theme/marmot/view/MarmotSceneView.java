/*
 * Draws an animated lock-screen scene (rooms, a swaying cactus with three flying sprites, fog
 * drifting out from the middle, ground, swaying foliage, hanging stars, drifting clouds) and a
 * marmot in a hole that the user can press and pull upward. dispatchDraw loads each bitmap group
 * lazily on the first frame and derives every animation from System.currentTimeMillis(), so no
 * per-frame progress is stored; it keeps frames coming by calling invalidate() while
 * Constant.isResumed is true. onTouchEvent only sets flags, offsets and timestamps that
 * dispatchDraw and drawCharacter read on the next frame. It reads sceneBitmaps and headBitmaps
 * directly, so it depends on at least one frame having been drawn. onDestroy recycles and nulls
 * every group, and a later draw would load them again.
 */
package com.evrotia.goscreenlock.theme.marmot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import com.evrotia.goscreenlock.theme.marmot.R;
import com.evrotia.goscreenlock.theme.marmot.util.BitmapManager;
import com.evrotia.goscreenlock.theme.marmot.util.MarmotActions;

/**
 * The LifecycleView hooks below let the host restart the redraw loop (onResume) and release
 * bitmaps (onDestroy); initViews and onPause have empty bodies.
 */
public final class MarmotSceneView extends FrameLayout implements
		LifecycleView {
	private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
	private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
	private static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

	Context context;
	Paint paint;

	Bitmap[] holeBitmaps;
	/**
	 * Index order is fixed by the loader in dispatchDraw: 0 earth, 1 room1, 2 room2, 3 cactus, 4
	 * fog, 5 to 7 the sprites l_1, l_2, l_3. Touch hit tests and drawing both use these indices.
	 */
	Bitmap[] sceneBitmaps;

	/**
	 * Left/right pairs: 0 and 1 closed, 2 and 3 the second closed pair shown while pressed, 4 and
	 * 5 open.
	 */
	Bitmap[] eyeBitmaps;
	Bitmap[] headBitmaps;
	Bitmap[] bodyBitmaps;
	/**
	 * Rest position of the marmot's body top, centred horizontally and 356 scaled units above the
	 * bottom edge. That is the same y as the hole top in dispatchDraw, so the body starts at the
	 * hole rim. It is computed once, from the Constant values present when the view is built.
	 */
	private PointF headOrigin = new PointF(Constant.screenWidth / 2 ,
			Constant.screenHeight - 356.0F * Constant.scaleY);
	/**
	 * Recomputed at the start of every drawCharacter call: headOrigin, plus dragOffset.y while
	 * dragging.
	 */
	private float headX, headY;
	/**
	 * Top-left of the cactus for the hit test, reset on every touch event to the same spot where
	 * dispatchDraw draws the cactus.
	 */
	float buttonX ;
	float buttonY ;
	/**
	 * Only y drives the drawing. While dragging it ranges from -395·scaleY (finger 400 or more
	 * scaled px above the down point) to +5·scaleY.
	 */
	PointF dragOffset = new PointF();
	private float downRawX = 0.0F;
	private float downRawY = 0.0F;
	private float moveRawX = 0.0F;
	private float moveRawY = 0.0F;
	/**
	 * Set when the shake fires during a drag. Releasing with it still set runs the "home" action.
	 */
	private boolean homeTriggered = false;

	PointF[] anchorPoints = {
			new PointF(Constant.screenWidth / 2, 400.0F * Constant.scaleY),
			new PointF(530.0F * Constant.scaleX, 280.0F * Constant.scaleY + 400.0F * Constant.scaleX / 2.0F),
			new PointF(220.0F * Constant.scaleX, Constant.screenHeight / 2.0F + 200.0F * Constant.scaleX / 4.0F),
			new PointF(450.0F * Constant.scaleX, Constant.screenHeight / 2.0F + 200.0F * Constant.scaleX),
			new PointF(250.0F * Constant.scaleX, 1050.0F * Constant.scaleY) };
	/**
	 * Shared vertical scale. The body stretch and shake wobble, the ear and the mouth all write it
	 * in turn within one frame, so the body step can see the value the mouth step left on the
	 * previous frame.
	 */
	private float headScaleY = 0.0f;
	private PointF spareAnchor = new PointF(175.0F * Constant.scaleX,
			230.0F * Constant.scaleY);

	/**
	 * One Paint serves every draw; later blocks change its alpha, colour, style and xfermode and
	 * reset what they need. The Path is reused for the star strings.
	 */
	public MarmotSceneView(Context context) {
		super(context);
		this.context = context;

		paint = new Paint();
		paint.setAntiAlias(true); 
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2f);
		
		path = new Path();
		
	}



	/**
	 * Hit zones are tested in order cactus, rooms, marmot, and the first hit returns true. By
	 * standard Android dispatch, a DOWN that returns false gets no later MOVE or UP for that
	 * gesture, so dragging only works because a head-press DOWN returns true.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		buttonX = 500 * Constant.scaleX;
		buttonY = Constant.screenHeight - 950 * Constant.scaleY;
		final int action = event.getAction();

		switch (action) {

		// A new touch stops any wobble still running from the previous shake.
		case MotionEvent.ACTION_DOWN:
			shakeActive = false;
			downRawX = event.getRawX();
			downRawY = event.getRawY();

			// touch on the cactus
			if (!this.sceneBitmaps[3].isRecycled()) {
				// Horizontally the zone spans the cactus bitmap width from buttonX. Vertically it
				// runs from buttonY to buttonY - 100·scaleY + height, so it is 100 scaled px
				// shorter than the bitmap. With scaleY 1 and height 300, y hits from buttonY to
				// buttonY + 200.
				if (downRawX - buttonX >= 0
						&& downRawX - buttonX <= this.sceneBitmaps[3]
								.getWidth()
						&& downRawY - buttonY >= 0
						&& (downRawY - (buttonY - 100 * Constant.scaleY)) <= this.sceneBitmaps[3]
								.getHeight()) {
					// Starts the squeeze, and through flyingActive the three fliers, in
					// dispatchDraw; both are timed from cactusStartTime.
					cactusPressed = true;

					cactusStartTime = System.currentTimeMillis();


					return true;
				}
				cactusPressed = false;
			}

			// touch on the rooms
			if (!this.sceneBitmaps[1].isRecycled()) {
				if(!sceneBitmaps[2].isRecycled()){
				// The x range runs from 10·scaleX to 110·scaleX + room2 width. The y range starts
				// at room2's drawn top (screenHeight - 566·scaleY) and ends at screenHeight -
				// 596·scaleY + room2 height, 30 scaled px above room2's bottom.
				if ((downRawX - 10 * Constant.scaleX >= 0)
						&& (downRawX - 10 * Constant.scaleX <= 100
								* Constant.scaleX + sceneBitmaps[2].getWidth())
						&& (downRawY - (Constant.screenHeight - 566 * Constant.scaleY) >= 0)
						&& (downRawY - (Constant.screenHeight - 566
								* Constant.scaleY - 30 * Constant.scaleY) <= sceneBitmaps[2]
								.getHeight())) {
					// Starts the 300 ms bounce in dispatchDraw, which clears the flag itself when
					// the bounce ends.
					roomsPressed = true;

					roomsStartTime = System.currentTimeMillis();
					return true;
				}
				cactusPressed = false;}
			}

			// touch on the marmot
			if (!this.headBitmaps[0].isRecycled()) {
				// The zone is built around headOrigin, not the dragged position. x runs from the
				// head's left edge to its right edge plus the cactus bitmap width. y runs from the
				// head top + 7·scaleX to 100·scaleX below the body top.
				if ( (downRawX - (headOrigin.x - headBitmaps[0]
						.getWidth() / 2) >= 0)
						&& (downRawX
								- (headOrigin.x + headBitmaps[0]
										.getWidth() / 2 + sceneBitmaps[3]
										.getWidth()) <= 0)
						&& (downRawY
								- (headOrigin.y - headBitmaps[0]
										.getHeight() + 7 * Constant.scaleX) >= 0)
						&& (downRawY
								- (headOrigin.y + Constant.scaleX * 100) <= 0)) {
					// A press raises both hands, swaps the eyes, and lets ACTION_MOVE begin a
					// drag. The offset is zeroed so the character starts at rest.
					headPressed = true;

					dragOffset.x = 0;
					dragOffset.y = 0;
					return true;
				}
				headPressed = false;
			}

			// Reached only when no zone was hit. A down within 300 ms of lastTapTime is backdated
			// by (300 - elapsed): a tap 100 ms after the last one gives touchDownTime = now - 200.
			homeTriggered = false;
			moveRawX = downRawX;
			moveRawY = downRawY;
			long time = System.currentTimeMillis() - lastTapTime;
			if (time < 300) {
				touchDownTime = System.currentTimeMillis() - (300 - time);
			} else {
				touchDownTime = System.currentTimeMillis();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			shakeActive = false;
			// Ending a drag records headEndPoint as the head position shifted 100·scaleX on both
			// axes. It also sets lastTapTime with the same 300 ms backdating: a hold of 120 ms
			// gives now - 180.
			if (dragging) {
				dragging = false;
				long holdTime = System.currentTimeMillis() - touchDownTime;
				headEndPoint.x=(headX+100 * Constant.scaleX);
				headEndPoint.y=(headY+100* Constant.scaleX);
				if (holdTime < 300) {
					lastTapTime = System.currentTimeMillis() - (300 - holdTime);
				} else {
					lastTapTime = System.currentTimeMillis();
				}
			}

			// Clearing headPressed together with dragging stops the stretch, the hand shake and
			// the raised hands on the next frame.
			cactusPressed = false;
			headPressed = false;

			// Home runs only on release, and only if the shake fired during this drag and the
			// finger did not fall back below the threshold.
			if (homeTriggered) {
				MarmotActions.performAction(getContext(), "home");

				this.homeTriggered = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			moveRawX = event.getRawX();
			moveRawY = event.getRawY();

			// The drag begins once the finger is 5 scaled px above the down point while the head
			// is pressed. It stays active until release, even if the finger comes back down.
			if (headPressed && (moveRawY - downRawY) <= (-5 * Constant.scaleY)) {
				dragging = true;
			}
			if (dragging) {
				// Clamp with scaleY 1: finger 100 px up gives -95, 500 px up gives -395, any point
				// below the down point gives 0.
				if (moveRawY - downRawY < (-400 * Constant.scaleY)) {
					dragOffset.y = (-400 * Constant.scaleY + 5 * Constant.scaleY);
				} else if (moveRawY - downRawY > 0) {
					dragOffset.y = 0;
				} else {
					dragOffset.y = (moveRawY - downRawY + 5 * Constant.scaleY);
				}
			}
			// Past 300 scaled px of pull, the first crossing in a drag runs performShake and
			// starts the wobble, provided Constant.isQuake is set. Without it nothing fires,
			// homeTriggered stays false and release does nothing extra.
			if (dragging
					&& dragOffset.y < -300* Constant.scaleY) {

				if (!homeTriggered) {
					
					if(Constant.isQuake){
					MarmotActions.performShake(getContext());
					shakeStartTime = System.currentTimeMillis();
					homeTriggered = true;
					shakeActive = true;
					}
				}

			} else {
				// Falling back under the threshold clears homeTriggered, so releasing there does
				// not go home, and crossing again fires the shake again. The wobble is cut off
				// only once the offset is back within 10 scaled px of rest.
				homeTriggered = false;
				if(dragOffset.y>=-10* Constant.scaleY){
					shakeActive=false;
				}
			}
			Log.e("scene", "dragOffset.y = " + dragOffset.y);
			break;


		}

		// Every path that reaches here, including MOVE and UP, returns false.
		return false;
	}


	Bitmap[] cloudBitmaps;
	Bitmap[] leafBitmaps;
	Bitmap[] flowerBitmaps;

	private float cloudX;
	private float cloudY;
	private float flyX;
	private float flyY;
	/**
	 * Alpha of the fading star, between 55 and 255.
	 */
	private int glowAlpha = 0;
	
	/**
	 * Only its y is used: the first cloud bobs around 450·scaleY.
	 */
	private PointF cloudAnchor = new PointF(160 * Constant.scaleX,
			450 * Constant.scaleY);

	Bitmap[] dandelionBitmaps;

	private boolean cactusPressed = false;

	private long touchDownTime = 0L;
	private long lastTapTime = 0L;
	

	/**
	 * Uniform scale applied to the cactus about its centre. It stays 1 except during the squeeze.
	 */
	private float pulseScale = 1.0F;
	private float fogX1;
	private float fogY = Constant.screenHeight - 440.0F * Constant.scaleY;
	private float fogX2;
	/**
	 * Scratch angle. Each block sets it just before its own rotate, so its value never carries
	 * meaning between blocks.
	 */
	float swayAngle = 0.0F;
	private long cactusStartTime = 0L;

	private PointF headEndPoint = new PointF();
	/**
	 * Stays true after the finger lifts. Only the flier timeline ending (t > 250) clears it, so
	 * the fliers finish even though the squeeze stops on release.
	 */
	private boolean flyingActive = false;
	private Path path;
	/**
	 * Paints back to front: rooms, cactus and fliers, both fog halves, earth, left and right
	 * foliage, stars and strings, clouds, hole, character, and finally children via super. Each
	 * block sits inside save/restore so its rotate or scale cannot move the next block.
	 */
	@Override
	protected final void dispatchDraw(Canvas canvas) {
		canvas.save();
		long animTime = System.currentTimeMillis();

		// First frame only. The array order here is the index scheme that onTouchEvent and every
		// draw below depend on.
		if (this.sceneBitmaps == null) {
			this.sceneBitmaps = new Bitmap[] {
					BitmapManager.getInstance().loadScaledBitmap(this.
							context.getResources(), R.drawable.earth,
							Constant.ratioX),
					BitmapManager.getInstance().loadScaledBitmap(this.
							context.getResources(), R.drawable.room1,
							Constant.ratioX),
					BitmapManager.getInstance().loadScaledBitmap(this.
							context.getResources(), R.drawable.room2,
							Constant.ratioX),
					BitmapManager.getInstance().loadScaledBitmap(this.
							context.getResources(), R.drawable.cactus,
							Constant.ratioX),
					BitmapManager.getInstance().loadScaledBitmap(this.
							context.getResources(), R.drawable.fog,
							Constant.ratioX) ,
							
					BitmapManager.getInstance().loadScaledBitmap(this.
							context.getResources(), R.drawable.l_1 ,
							Constant.ratioX) ,
					BitmapManager.getInstance().loadScaledBitmap(this.
							context.getResources(), R.drawable.l_2 ,
							Constant.ratioX) ,
					BitmapManager.getInstance().loadScaledBitmap(this.
							context.getResources(), R.drawable.l_3 ,
							Constant.ratioX) 
							
							};
		}
		this.paint.setAlpha(255);
		float room2Y = Constant.screenHeight - 566 * Constant.scaleY;
		float room1Y = Constant.screenHeight - 496 * Constant.scaleY;
		// rooms bounce after being touched
		if (this.roomsPressed) {
			// room1 drops by up to 50·scaleY·interp(t/300) over 0 to 300 ms. room2 starts 100 ms
			// later with progress (t - 100)/500, so it reaches only 0.4 of its curve before both
			// snap back at 300 ms. At t = 200, room1's progress is 0.667 and room2's is 0.2.
			long time2 = System.currentTimeMillis() - this.roomsStartTime;
			if (time2 < 300L) {
				float progress = (float) time2 / 300.0F;
				DecelerateBounceInterpolator interpolator = new DecelerateBounceInterpolator();
				room1Y = Constant.screenHeight - 496 * Constant.scaleY + 50
						* Constant.scaleY * interpolator.getInterpolation(progress);
				if (time2 - 100 > 0) {
					progress = (float) (time2 - 100) / 500.0F;
					interpolator = new DecelerateBounceInterpolator();
					room2Y = Constant.screenHeight - 566 * Constant.scaleY + 80
							* Constant.scaleY * interpolator.getInterpolation(progress);
				}
			} else {
				room1Y = Constant.screenHeight - 496 * Constant.scaleY;
				room2Y = Constant.screenHeight- 566 * Constant.scaleY;
				this.roomsPressed = false;
			}
		}
		// room2 is drawn first so room1 overlaps it.
		canvas.drawBitmap(sceneBitmaps[2], 115 * Constant.scaleX, room2Y, this.paint);
		canvas.drawBitmap(sceneBitmaps[1], 10 * Constant.scaleX, room1Y, this.paint);
		
		
		canvas.restore();
		canvas.save();
		// cactus shrinks twice after being touched
		if (cactusPressed) {
			this.flyingActive = true;
			long squeezeTick = (System.currentTimeMillis() - cactusStartTime) / 10;
			if (squeezeTick < 20) {
				pulseScale = 1.0f - (0.03f * squeezeTick) / 20;
			} else if (squeezeTick < 40 && squeezeTick >= 20) {
				pulseScale = 1.0f - (0.03f * (squeezeTick - 20)) / 20;
			} else {
				pulseScale = 1.0f;
			}
		} else {
			pulseScale = 1.0f;
		}
		float bmpHalf = this.sceneBitmaps[3].getWidth() / 2;
		float bmpHalfh = this.sceneBitmaps[3].getHeight() / 2;
		canvas.scale(pulseScale, pulseScale, 500.0F * Constant.scaleX + bmpHalf, Constant.screenHeight - 950.0F * Constant.scaleY + bmpHalfh);
		
		// currentTimeMillis/10 % 1000 covers 0 to 999 in 10 s, so one full sine cycle of ±2
		// degrees every 10 s. The pivot is the cactus bottom centre, so the top moves most.
		swayAngle=FloatMath.sin((float) (System.currentTimeMillis() / 10 % 1000 * 3.14 / 500.0)) * 2;
		canvas.rotate(swayAngle,500.0F * Constant.scaleX + bmpHalf, Constant.screenHeight - 950.0F * Constant.scaleY + 2*bmpHalfh);
		canvas.drawBitmap(sceneBitmaps[3], 500.0F * Constant.scaleX, Constant.screenHeight - 950.0F * Constant.scaleY,paint);
		
		
		
		// Fliers start at the cactus top centre. They are drawn before the restore below, so the
		// cactus scale and rotation also move them.
		flyX=500.0F * Constant.scaleX + bmpHalf;
		flyY=Constant.screenHeight - 925.0F * Constant.scaleY + bmpHalfh/4.0F;
		// Flier l_2 flies from tick 20 to 220 (2 s). It travels 300 px left (unscaled) and down by
		// the cactus height, with a ±10 px wobble of period 100 ticks (1 s). At tick 120, progress
		// 0.5 gives x = start - 150 + 10·sin(2.4π) ≈ start - 140.5. Outside its window it sits at
		// the default point above.
		if(flyingActive){
		long t=(System.currentTimeMillis() - cactusStartTime) / 10;
		if(t>20&&t<220){
			flyX=490.0F * Constant.scaleX + bmpHalf-300*((float)(t-20)/200.0f)+10*FloatMath.sin((float) ((t ) * 3.14 / 50.0));
			flyY=(float)(t-20)/200.0f*(2*bmpHalfh)+(Constant.screenHeight - 920.0F * Constant.scaleY + bmpHalfh/4.0F);
		}else if(t>250){
			flyingActive=false;
		}
		canvas.drawBitmap(sceneBitmaps[6],flyX,flyY,
				this.paint);
		}
		
		// Flier l_1 moves from tick 40 to 240, 150 px left, starting lower at screenHeight -
		// 750·scaleY. Outside its window it reuses whatever flyX/flyY the previous block left this
		// frame, so the block order matters.
		if(flyingActive){
			long t=(System.currentTimeMillis() - cactusStartTime) / 10;
			if(t>40&&t<240){
				flyX=500.0F * Constant.scaleX + bmpHalf-150*((float)(t-40)/200.0f)+10*FloatMath.sin((float) ((t ) * 3.14 / 50.0));
				flyY=(float)(t-40)/200.0f*(2*bmpHalfh)+(Constant.screenHeight - 750.0F * Constant.scaleY + bmpHalfh/4.0F);
			}else if(t>250){
				flyingActive=false;
			}
			canvas.drawBitmap(sceneBitmaps[5],flyX,flyY,
					this.paint);
			}
		
		// Flier l_3 moves from tick 50 to 250, 130 px right, starting at screenHeight -
		// 620·scaleY. Outside its window it falls back to the previous block's position.
		if(flyingActive){
			long t=(System.currentTimeMillis() - cactusStartTime) / 10;
			Log.e("scene","time = "+t);
			if(t>50&&t<250){
				flyX=bmpHalf+500.0F * Constant.scaleX+130*((float)(t-50)/200.0f)+10*FloatMath.sin((float) ((t ) * 3.14 / 50.0));
				flyY=Constant.screenHeight - 620.0F * Constant.scaleY + bmpHalfh/4.0F+bmpHalfh*2*((float)(t-50)/200.0f);
			}else if(t>250){
				flyingActive=false;
			}
			canvas.drawBitmap(sceneBitmaps[7],flyX,flyY,
					this.paint);
			
			}
		
		canvas.restore();
		canvas.save();
		// One tick per 30 ms, wrapping at 1500, so the fog cycle repeats every 45 s.
		animTime = System.currentTimeMillis() / 30L % 1500L;

		// fog drifting towards the left on the left half
		float fogRange = -684.0F * Constant.scaleX;

		// Both copies move left by 3·684·scaleX over the cycle, 1.368·scaleX per tick, starting
		// 684·scaleX apart. Once a copy passes -684·scaleX it jumps right by 1368·scaleX. With
		// scaleX 1 at tick 600, fogX1 = -820.8 wraps to 547.2, while fogX2 = -136.8 stays put.
		this.fogX2 = 684.0F * Constant.scaleX - ((float) animTime * (-3.0F * fogRange) / 1500.0F);
		this.fogX1 = 0.0F - ((float) animTime * (-3.0F * fogRange) / 1500.0F);
				
		
		if (this.fogX1 < fogRange) {
			this.fogX1 += 2*(684.0F * Constant.scaleX);
		}
		if (this.fogX2 < fogRange) {
			this.fogX2 += 2*(684.0F * Constant.scaleX);
		}
		this.paint.setAlpha(255);

		// Canvas.ALL_SAVE_FLAG includes clip-to-layer, so fog drawn here is cut at the screen's
		// midline and the two halves can drift apart.
		canvas.saveLayer(0, 0,  Constant.screenWidth / 2, Constant.screenHeight, null, Canvas.ALL_SAVE_FLAG);

		// Both copies land in the left-half layer; the restore below composites only what lies
		// inside that half.
		canvas.drawBitmap(this.sceneBitmaps[4], this.fogX2,
				this.fogY, this.paint);
		canvas.drawBitmap(this.sceneBitmaps[4], this.fogX1,
				this.fogY, this.paint);
		
		canvas.restore();
		canvas.save();
		
		
		// fog drifting towards the right on the right half
		this.fogX2 = Constant.screenWidth/2.0F-684*Constant.scaleX+((float) animTime * (3*684.0F * Constant.scaleX) / 1500.0F);
		// Mirror of the left half: the copies start at the centre and 684·scaleX left of it, move
		// right 1.368·scaleX per tick, and jump back 1368·scaleX once past the right edge.
		this.fogX1 = 684.0F * Constant.scaleX * 3.0F * animTime / 1500.0F + Constant.screenWidth/2.0F;
		if (this.fogX1 >   Constant.screenWidth) {
			this.fogX1 -= (2 * (684.0F * Constant.scaleX));
		}
		if (this.fogX2 >   Constant.screenWidth) {
			this.fogX2 -= (2 * (684.0F * Constant.scaleX));
		}
		this.paint.setAlpha(255);

		canvas.saveLayer( Constant.screenWidth / 2, 0,Constant.screenWidth, Constant.screenHeight, null, Canvas.ALL_SAVE_FLAG);

		canvas.drawBitmap(this.sceneBitmaps[4], this.fogX2,
				this.fogY, this.paint);
		canvas.drawBitmap(this.sceneBitmaps[4], this.fogX1,
				this.fogY, this.paint);
		
		canvas.restore();
		canvas.save();
		// The earth is drawn after the fog, so it covers the fog's lower part.
		canvas.drawBitmap(sceneBitmaps[0],0,Constant.screenHeight-396*Constant.scaleY, paint);
		canvas.restore();

		// invalidate() only marks the view dirty, so the several calls in one pass produce one
		// next frame. With Constant.isResumed false, animation stops after this frame.
		if (Constant.isResumed) {
			invalidate();
		}
		
		canvas.save();
		// Leaves come in image/shadow pairs (0 with 1 and 2, 3 with 4, then 5/6 to 15/16). Index
		// 17 is the mask used with DST_IN below.
		if (this.leafBitmaps == null) {
			this.leafBitmaps = new Bitmap[18] ;
			leafBitmaps[0]= BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_l1, Constant.ratioX);
			leafBitmaps[1]= BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_l1shadow, Constant.ratioX);
			leafBitmaps[2] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_l1shadow2, Constant.ratioX);
			leafBitmaps[3] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_l2, Constant.ratioX);
			leafBitmaps[4] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_l2shadow, Constant.ratioX);
			leafBitmaps[5] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r1, Constant.ratioX);
			leafBitmaps[6] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r1shadow, Constant.ratioX);
			leafBitmaps[7] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r2, Constant.ratioX);
			leafBitmaps[8] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r2shadow, Constant.ratioX);
			leafBitmaps[9] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r3, Constant.ratioX);
			leafBitmaps[10] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r3shadow, Constant.ratioX);
			leafBitmaps[11] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r4, Constant.ratioX);
			leafBitmaps[12] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r4shadow, Constant.ratioX);
			leafBitmaps[13] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r5, Constant.ratioX);
			leafBitmaps[14] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r5shadow, Constant.ratioX);
			leafBitmaps[15] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r6, Constant.ratioX);
			leafBitmaps[16] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_r6shadow, Constant.ratioX);
			leafBitmaps[17] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.leaf_l2_mask, Constant.ratioX);
		}
		if (this.dandelionBitmaps == null) {
			this.dandelionBitmaps =new Bitmap[4];
			dandelionBitmaps[0] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.dandelion, Constant.ratioX);
			dandelionBitmaps[1] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.dandelion_shadow, Constant.ratioX);
			dandelionBitmaps[2] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.dandelion2, Constant.ratioX);
			dandelionBitmaps[3] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.dandelion2_shadow, Constant.ratioX);
		}

		

		if (this.flowerBitmaps == null) {
			this.flowerBitmaps=new Bitmap[8];
			flowerBitmaps[0]= BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.flower1, Constant.ratioX);
			flowerBitmaps[1]= BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.flower1_shadow, Constant.ratioX);
			flowerBitmaps[2] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.flower2, Constant.ratioX);
			flowerBitmaps[3] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.flower2_shadow, Constant.ratioX);
			flowerBitmaps[4] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.flower3, Constant.ratioX);
			flowerBitmaps[5] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.flower3_shadow, Constant.ratioX);
			flowerBitmaps[6] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.flower4, Constant.ratioX);
			flowerBitmaps[7] = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.flower4_shadow, Constant.ratioX);
		}
		
		
		// Shared 10-second phase for all foliage. Each group has its own amplitude and pivot but
		// sways in step with the others.
		long swayTick = ((System.currentTimeMillis() )/10)%1000;
		 swayAngle=3*FloatMath.sin((float) (swayTick * 3.14 / 500.0));
		canvas .rotate (swayAngle,30 * Constant.scaleX,Constant.screenHeight);
		
		
		
		// Every left-side leaf top is measured from leaf_l1's height h.
		int w=leafBitmaps[0].getWidth(),
		h=leafBitmaps[0].getHeight(),
		vw=Constant.screenWidth,
		vh=Constant.screenHeight;
		paint.setAlpha(255);
		
		
		float left=  -45*Constant.scaleX,top1=(vh+67*Constant.scaleY-h);
		// A null paint here means the alpha and xfermode changes on the shared paint do not reach
		// these two leaves.
		canvas.drawBitmap(leafBitmaps[4],left,top1,null);
		float leafX=-45*Constant.scaleX,top2=(vh+50*Constant.scaleY-h);
		canvas.drawBitmap(leafBitmaps[3],leafX,top2,null);
		
		canvas.restore();
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		swayAngle=5*FloatMath.sin((float) (swayTick * 3.14 / 500.0));
		canvas.rotate (swayAngle, 30*Constant.scaleX, Constant.screenHeight);
	
		// the shadow leaf is cut by the mask leaf
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// The layer isolates the shadow leaf, so DST_IN (which keeps destination pixels only where
		// the mask is opaque) cuts only that shadow, not the scene beneath. The extra -2·sin
		// rotate added to the +5·sin one gives the mask a net 3·sin, the same sway as the first
		// left group.
		int count = canvas.saveLayer(0, 0, vw, vh, null,
		Canvas.ALL_SAVE_FLAG); 
		left=(-25*Constant.scaleX);top2=(vh+35*Constant.scaleY-h);
		canvas.drawBitmap(leafBitmaps[1],left,top2,null);
		left=(-45*Constant.scaleX);top2=(vh+22*Constant.scaleY-h);
		 swayAngle=-2*FloatMath.sin((float) (swayTick * 3.14 / 500.0));
		canvas .rotate (swayAngle,30 * Constant.scaleX,Constant.screenHeight);
		canvas.drawBitmap(leafBitmaps[17],left,top2,paint);
		 // Pops the layer and the inner rotate together. The xfermode must be cleared right after,
		 // or every later paint draw would also act as a DST_IN mask.
		 canvas.restoreToCount(count);
		 paint.setXfermode(null);
		 
		 // Pops the matrix-only save made before the +5 rotate.
		 canvas.restore();
		 canvas.save();
		 swayAngle=5*FloatMath.sin((float) (swayTick * 3.14 / 500.0));
			canvas .rotate (swayAngle,0,Constant.screenHeight);
			left=  -25*Constant.scaleX;top2=(vh+57*Constant.scaleY-h);
			canvas.drawBitmap(leafBitmaps[2],left,top2,null);
			leafX=-25*Constant.scaleX;top2=(vh+35*Constant.scaleY-h);
			canvas.drawBitmap(leafBitmaps[0],leafX,top2,null);
		
		canvas.restore();
		
		canvas.save();
		 // Dandelions sway 10 degrees about (50·scaleX, bottom). Each shadow is drawn first,
		 // offset down and right, so the plant covers it.
		 swayAngle=10*FloatMath.sin((float) (swayTick * 3.14 / 500.0));
		canvas .rotate (swayAngle,50*Constant.scaleX,Constant.screenHeight);
		
		int w2=dandelionBitmaps[2].getWidth(),
		h2=dandelionBitmaps[2].getHeight();
		left=35*Constant.scaleX;top2=(vh-h2+37*Constant.scaleY);
		canvas.drawBitmap(dandelionBitmaps[3],left,top2,paint);
		leafX=25*Constant.scaleX;top2=(vh-h2+5*Constant.scaleY);
		canvas.drawBitmap(dandelionBitmaps[2],leafX,top2,paint);
		
		int w3=dandelionBitmaps[0].getWidth(),
		h3=dandelionBitmaps[0].getHeight();
		left=70*Constant.scaleX;top2=(vh-h3+37*Constant.scaleY);
		canvas.drawBitmap(dandelionBitmaps[1],left,top2,paint);
		leafX=60*Constant.scaleX;top2=(vh-h3+5*Constant.scaleY);
		canvas.drawBitmap(dandelionBitmaps[0],leafX,top2,paint);
		canvas.restore();
		canvas.save();
		
		 swayAngle=3*FloatMath.sin((float) (swayTick * 3.14 / 500.0));
		// The right-hand clump sways 3 degrees about a bottom point near three quarters of the
		// width.
		canvas .rotate (swayAngle,vw*3/4-40*Constant.scaleX-10*Constant.scaleY,vh);
	
		int w4=leafBitmaps[5].getWidth();
		int h4=leafBitmaps[5].getHeight();
		left=vw*3/4-40*Constant.scaleX;top2=(vh-h4+67*Constant.scaleY);
		// Same pattern for every pair in this clump: shadow first, then the leaf 10 px further
		// right and about 32 px higher.
		canvas.drawBitmap(leafBitmaps[6],left,top2,paint);
		leafX=vw*3/4-40*Constant.scaleX+10*Constant.scaleX;top2=(vh-h4+35*Constant.scaleY);
		canvas.drawBitmap(leafBitmaps[5],leafX,top2,paint);
		
		int w5=leafBitmaps[7].getWidth();
		int h5=leafBitmaps[7].getHeight();
		left=vw*3/4-35*Constant.scaleX;top2=(vh-h5+67*Constant.scaleY);
		canvas.drawBitmap(leafBitmaps[8],left,top2,paint);
		leafX=vw*3/4-35*Constant.scaleX+10*Constant.scaleX;top2=(vh-h5+35*Constant.scaleY);
		canvas.drawBitmap(leafBitmaps[7],leafX,top2,paint);
		
		int w6=leafBitmaps[9].getWidth();
		int h6=leafBitmaps[9].getHeight();
		left=vw*3/4-50*Constant.scaleX-100*Constant.scaleY;top2=(vh-h6+67*Constant.scaleY);
		canvas.drawBitmap(leafBitmaps[10],left,top2,paint);
		leafX=vw*3/4-50*Constant.scaleX-90*Constant.scaleY;top2=(vh-h6+35*Constant.scaleY);
		canvas.drawBitmap(leafBitmaps[9],leafX,top2,paint);
		
		int w7=leafBitmaps[11].getWidth();
		int h7=leafBitmaps[11].getHeight();
		left=vw*3/4-40*Constant.scaleX-20*Constant.scaleY;top2=(vh-h7+70*Constant.scaleY);
		canvas.drawBitmap(leafBitmaps[12],left,top2,paint);
		leafX=vw*3/4-40*Constant.scaleX-10*Constant.scaleY;top2=(vh-h7+42*Constant.scaleY);
		canvas.drawBitmap(leafBitmaps[11],leafX,top2,paint);
		
		int w8=leafBitmaps[13].getWidth();
		int h8=leafBitmaps[13].getHeight();
		left=vw*3/4-50*Constant.scaleX-110*Constant.scaleY;top2=(vh-h8+67*Constant.scaleY);
		canvas.drawBitmap(leafBitmaps[14],left,top2,paint);
		leafX=vw*3/4-50*Constant.scaleX-100*Constant.scaleX;top2=(vh-h8+35*Constant.scaleY);
		canvas.drawBitmap(leafBitmaps[13],leafX,top2,paint);

	canvas.restore();
	 
	 
	 
		canvas.save();
		 // The first two flowers sway 2 degrees about a pivot on the right edge, 130·scaleX above
		 // the bottom.
		 swayAngle=2*FloatMath.sin((float) (swayTick * 3.14 / 500.0));
		canvas .rotate (swayAngle,vw,vh-130*Constant.scaleX);
		int wxx=flowerBitmaps[0].getWidth(),
		hxx=flowerBitmaps[0].getHeight();
		float leftxx=vw-wxx-60*Constant.scaleX,top2xx=(vh-hxx+32*Constant.scaleY);
		canvas.drawBitmap(flowerBitmaps[1],leftxx,top2xx,paint);
		float leafXxx=vw-wxx-60*Constant.scaleX+10*Constant.scaleX;top2xx=(vh-hxx-5*Constant.scaleY);
		canvas.drawBitmap(flowerBitmaps[0],leafXxx,top2xx,paint);
		
		int wx2=flowerBitmaps[2].getWidth(),
		hx2=flowerBitmaps[2].getHeight();
		left=vw-wx2;top2=(vh-hx2-33*Constant.scaleY);
		canvas.drawBitmap(flowerBitmaps[3],left,top2,paint);
		leafX=vw-wx2+10*Constant.scaleX;top2=(vh-hx2-75*Constant.scaleY);
		canvas.drawBitmap(flowerBitmaps[2],leafX,top2,paint);
		
		
		
		canvas.restore();
		canvas.save();
		 // Flowers 3 and 4 and leaf_r6 sway 5 degrees about a right-edge pivot lower down, so they
		 // move more than the flowers above.
		 swayAngle=5*FloatMath.sin((float) (swayTick * 3.14 / 500.0));
		 canvas .rotate (swayAngle,vw,vh-30*Constant.scaleX);
		 
			int wx4=flowerBitmaps[4].getWidth(),
			hx4=flowerBitmaps[4].getHeight();
			float leftx=vw*3/4+110*Constant.scaleX,top2x=(vh-hx4+57*Constant.scaleY);
			canvas.drawBitmap(flowerBitmaps[5],leftx,top2x,paint);
			float leafXx=vw*3/4+110*Constant.scaleX+10*Constant.scaleX;top2x=(vh-hx4+25*Constant.scaleY);
			canvas.drawBitmap(flowerBitmaps[4],leafXx,top2x,paint);
			int wx3=flowerBitmaps[6].getWidth(),
			hx3=flowerBitmaps[6].getHeight();
			leftxx=vw*3/4;top2xx=(vh-hx3+77*Constant.scaleY);
			canvas.drawBitmap(flowerBitmaps[7],leftxx,top2xx,paint);
			leafXxx=vw*3/4+10*Constant.scaleX;top2xx=(vh-hx3+45*Constant.scaleY);
			canvas.drawBitmap(flowerBitmaps[6],leafXxx,top2xx,paint);
			
			wxx=leafBitmaps[15].getWidth();
			hxx=leafBitmaps[15].getHeight();
			leftxx=vw-wxx+35*Constant.scaleY;top2xx=(vh-hxx+87*Constant.scaleY);
			canvas.drawBitmap(leafBitmaps[16],leftxx,top2xx,paint);
			leafXxx=vw-wxx+25*Constant.scaleY;top2xx=(vh-hxx+55*Constant.scaleY);
			canvas.drawBitmap(leafBitmaps[15],leafXxx,top2xx,paint);
	
			
		canvas.restore();
		
		
		if (Constant.isResumed) {
			invalidate();
		}
		canvas.save();
		// One tick per 15 ms, wrapping at 100, so the fading star's cycle lasts 1.5 s.
		long tick =  System.currentTimeMillis() / 15L % 100L;
		
		if (this.starBitmap == null) {
			this.starBitmap = BitmapManager.getInstance().loadScaledBitmap(this.context.getResources(), R.drawable.star, Constant.ratioX);
		}
 
		float bmpwidth = this.starBitmap.getWidth();
		float bmpheight = this.starBitmap.getHeight();
		
		this.paint.setAlpha(255);
		// Stars are drawn centred on the same points where the strings below end: 120, 130, 210,
		// 300 and 200 scaled units down.
		canvas.drawBitmap(
				this.starBitmap,
				50f * Constant.scaleX - bmpwidth / 2.0f,
				120f * Constant.scaleY - bmpheight / 2.0f,
				this.paint);
		
		canvas.restore();
		canvas.save();
		canvas.scale(0.8f, 0.8f, 300.0F * Constant.scaleX, 130.0F
				* Constant.scaleX);

		canvas.drawBitmap(this.starBitmap, 300.0F * Constant.scaleX - bmpwidth
				/ 2.0f, 130.0F * Constant.scaleY - bmpheight / 2.0f,
				this.paint);
		canvas.restore();
		canvas.save();
		
		canvas.scale(0.9f, 0.9f, 450.0F * Constant.scaleX, 210.0F * Constant.scaleY);
		canvas.rotate(45, 450.0F * Constant.scaleX, 210.0F * Constant.scaleY);
		
		canvas.drawBitmap(this.starBitmap, 450.0F * Constant.scaleX - bmpwidth / 2.0f, 210.0F * Constant.scaleY
				- bmpheight / 2.0f, this.paint);
		canvas.restore();
		canvas.save();
		
		

		
		// this star fades in, stays, then fades out while turning
		canvas.scale(1.2f, 1.2f, 555.0F
				* Constant.scaleX, 300.0F * Constant.scaleY);
		// Ticks 0 to 29 ramp alpha from 55 toward 255, ticks 30 to 69 hold 255, and ticks 70 to 99
		// fall back toward 55. Tick 15 gives 200·15/30 + 55 = 155; tick 85 gives 255 - 100 = 155.
		if (tick < 30) {
			this.glowAlpha = (int) (200L * tick / 30.0F) + 55;
		} else if (tick >= 30 && tick < 70) {
			this.glowAlpha = 255;
		} else {
			this.glowAlpha = 255 - (int) ((tick - 70) * 200L / 30.0F);
		}

		// From tick 51 the star also turns, reaching 88.2 degrees at tick 99, before the cycle
		// restarts at 0.
		if (tick > 50) {
			float degrees = 90.0f * ((float) (tick - 50) / 50.0f);
			canvas.rotate(degrees, 555.0F
					* Constant.scaleX, 300.0F * Constant.scaleY);
		}
		this.paint.setAlpha(this.glowAlpha);
		canvas.drawBitmap(this.starBitmap, 555.0F
				* Constant.scaleX - bmpwidth / 2.0f, 300.0F * Constant.scaleY
				- bmpheight / 2.0f, this.paint);
		canvas.restore();
		
		canvas.save();
		
		// Restores full opacity after the fading star left glowAlpha on the shared paint.
		this.paint.setAlpha(255);
		canvas.scale(0.7f, 0.7f, 660.0F
				* Constant.scaleX, 200.0F * Constant.scaleY);
		canvas.rotate(45, 660.0F
				* Constant.scaleX, 200.0F * Constant.scaleY);
		canvas.drawBitmap(
				this.starBitmap,
				660.0F
						* Constant.scaleX
						- bmpwidth
						/ 2.0f,
				200.0F * Constant.scaleY - bmpheight / 2.0f,
				this.paint);
		canvas.restore();
		canvas.save();
		// strings the stars hang on
		this.paint.setColor(0xb2f0d2);
		this.paint.setAlpha(26);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(2);
		// Each string is a closed segment from the top edge straight down to its star's centre,
		// rebuilt in the same Path.
		this.path.reset();
		this.path.moveTo(50f * Constant.scaleX,0);
		this.path.lineTo(50f * Constant.scaleX,120f * Constant.scaleY);
		this.path.close();
		canvas.drawPath(this.path, paint);
		this.path.reset();
		this.path.moveTo(300f * Constant.scaleX,0);
		this.path.lineTo(300f * Constant.scaleX,130f * Constant.scaleY);
		this.path.close();
		canvas.drawPath(this.path, paint);
		this.path.reset();
		this.path.moveTo(450f * Constant.scaleX,0);
		this.path.lineTo(450f * Constant.scaleX,210f * Constant.scaleY);
		this.path.close();
		canvas.drawPath(this.path, paint);
		this.path.reset();
		this.path.moveTo(555f * Constant.scaleX,0);
		this.path.lineTo(555f * Constant.scaleX,300f * Constant.scaleY);
		this.path.close();
		canvas.drawPath(this.path, paint);
		this.path.reset();
		this.path.moveTo(660f * Constant.scaleX,0);
		this.path.lineTo(660f * Constant.scaleX,200f * Constant.scaleY);
		this.path.close();
		canvas.drawPath(this.path, paint);
		
		
		
		canvas.restore();
		if (Constant.isResumed) {
			invalidate();
		}
		canvas.save();
		// Clouds use a 45-second cycle of 1500 ticks of 30 ms each.
		tick = System.currentTimeMillis() / 30L % 1500L;

		if (this.cloudBitmaps == null) {
			this.cloudBitmaps =new Bitmap[3] ;
			cloudBitmaps[0] = BitmapManager.getInstance().loadScaledBitmap(
					this.context.getResources(), R.drawable.cloud1,
					Constant.ratioX);
			cloudBitmaps[1] = BitmapManager.getInstance().loadScaledBitmap(
					this.context.getResources(), R.drawable.cloud2,
					Constant.ratioX);
			cloudBitmaps[2] = BitmapManager.getInstance().loadScaledBitmap(
					this.context.getResources(), R.drawable.cloud3,
					Constant.ratioX);
		}

		// clouds float from right to left while bobbing up and down
		cloudX = cloudAnchor.x;
		cloudY = cloudAnchor.y;
		float bmpwidth2 = this.cloudBitmaps[0].getWidth();
		float bmpheight2 = this.cloudBitmaps[0].getHeight();


		if (cloudX < -(bmpwidth2 / 2)) {
			cloudX = Constant.screenWidth+bmpwidth2/2 - cloudX;
		}
		// The centre goes from screenWidth + w/2 down to -w/2 over one cycle, then wraps. With
		// screenWidth 720 and w 200, tick 750 gives 820 - 460 = 360, mid-screen. The y bobs ±h/4
		// with one full sine per cycle.
		cloudX = Constant.screenWidth+bmpwidth2/2 - (tick * (Constant.screenWidth+bmpwidth2) / 1500.0f);
		cloudY = cloudAnchor.y + FloatMath.sin((float) (tick * 3.14 / 750.0))
				* (bmpheight2 / 4.0f);
		this.paint.setAlpha(255);
		
	
		canvas.drawBitmap(this.cloudBitmaps[0], cloudX - bmpwidth2 / 2.0f,
				cloudY - bmpheight2 / 2.0f, this.paint);
		// Shifting the clock by 15000 ms puts this cloud 500 ticks out of phase. Its track is
		// longer (screenWidth + 3w, from 1.5w past the right edge), so it moves faster and waits
		// off screen.
		tick = (System.currentTimeMillis() - 15000L) / 30L % 1500L;
		bmpwidth2 = this.cloudBitmaps[1].getWidth();
		bmpheight2 = this.cloudBitmaps[1].getHeight();
		if (cloudX < -(bmpwidth2 / 2)) {
			cloudX = Constant.screenWidth+bmpwidth2*3/2 - cloudX;
		}

		cloudX = Constant.screenWidth+bmpwidth2*3/2 - (tick * (Constant.screenWidth+bmpwidth2*3) / 1500.0f);
		cloudY = 300.0F * Constant.scaleY
				+ (FloatMath.sin((float) (tick * 3.14 / 750.0)) * (bmpheight2 / 4.0f));
		canvas.drawBitmap(this.cloudBitmaps[1], cloudX - bmpwidth2 / 2.0f,
				cloudY - bmpheight2 / 2.0f, this.paint);
		// A 28000 ms shift staggers the third cloud from the other two; it bobs around 400·scaleY.
		tick = (System.currentTimeMillis() - 28000L) / 30L % 1500L;
		bmpwidth2 = this.cloudBitmaps[2].getWidth();
		bmpheight2 = this.cloudBitmaps[2].getHeight();
		if (cloudX < -(bmpwidth2 / 2)) {
			cloudX = Constant.screenWidth+bmpwidth2/2 - cloudX;
		}
		cloudX = Constant.screenWidth+bmpwidth2/2 - ( tick * (Constant.screenWidth+bmpwidth2) / 1500.0f);
		cloudY = 400.0F * Constant.scaleY
				+( FloatMath.sin((float) (tick * 3.14 / 750.0)) * (bmpheight2 / 4.0f));
		canvas.drawBitmap(this.cloudBitmaps[2], cloudX - bmpwidth2 / 2.0f,
				cloudY - bmpheight2 / 2.0f, this.paint);
		
		
		
		canvas.restore();
		if (Constant.isResumed) {
			invalidate();
		}
		
		
		canvas.save();
		
		
		if (this.holeBitmaps == null) {
			this.holeBitmaps = new Bitmap[2];
			holeBitmaps[0] = BitmapManager.getInstance().loadScaledBitmap(
					this.context.getResources(), R.drawable.hole,
					Constant.ratioX);
			holeBitmaps[1] = BitmapManager.getInstance().loadScaledBitmap(
					this.context.getResources(), R.drawable.hole_shade,
					Constant.ratioX);
		}
		this.paint.setAlpha(255);
		// The hole is centred with its top at the same y as headOrigin. The hole shade is drawn
		// again over the character at the end of drawCharacter.
		float holeleft = Constant.screenWidth / 2 - this.holeBitmaps[0].getWidth() / 2.0f;
		float holeY = Constant.screenHeight - 356.0F * Constant.scaleY;
		canvas.drawBitmap(this.holeBitmaps[0], holeleft  , holeY, this.paint);
		canvas.drawBitmap(this.holeBitmaps[1], holeleft  , holeY, this.paint);
		
		if (Constant.isResumed) {
			invalidate();
		}

		// The character is drawn after the hole so the body appears inside it. Child views are
		// drawn last, on top of everything.
		this.drawCharacter(canvas);

		super.dispatchDraw(canvas);
		
	}

	/**
	 * Draws the marmot back to front: both hands, the body (stretched or wobbling, then cut at the
	 * hole rim inside a layer), ear, head, eyes, mouth, nose, and finally the hole shade over the
	 * rim. Its poses depend on headPressed, dragging and shakeActive from onTouchEvent.
	 */
	private void drawCharacter(Canvas canvas) {
		canvas.save();

		// 0 headonly (also used by the touch hit test), 1 nose, 2 mouse, 3 ear.
		if (this.headBitmaps == null) {
			this.headBitmaps = new Bitmap[4];
					headBitmaps[0] = BitmapManager.getInstance()
							.loadScaledBitmap(this.context.getResources(),
									R.drawable.headonly,
									Constant.ratioX);
					headBitmaps[1] = BitmapManager.getInstance()
							.loadScaledBitmap(this.context.getResources(),
									R.drawable.nose,
									Constant.ratioX);
					headBitmaps[2] = BitmapManager.getInstance()
							.loadScaledBitmap(this.context.getResources(),
									R.drawable.mouse,
									Constant.ratioX);
					headBitmaps[3] = BitmapManager.getInstance()
							.loadScaledBitmap(this.context.getResources(),
									R.drawable.ear,
									Constant.ratioX);

		}
		// Drawn indices: 0 body, 3 left hand, 4 right hand, 5 hole_shade overlay, 6 hole_cover cut
		// mask.
		if (this.bodyBitmaps == null) {
			this.bodyBitmaps = new Bitmap[7];
			
					bodyBitmaps[0] = BitmapManager.getInstance()
							.loadScaledBitmap(this.context.getResources(),
									R.drawable.body_3,
									Constant.ratioX);
					bodyBitmaps[1] = BitmapManager.getInstance()
							.loadScaledBitmap(this.context.getResources(),
									R.drawable.body_2,
									Constant.ratioX);
					bodyBitmaps[2] = BitmapManager.getInstance()
							.loadScaledBitmap(this.context.getResources(),
									R.drawable.legs_2,
									Constant.ratioX);
					bodyBitmaps[3] = BitmapManager.getInstance()
							.loadScaledBitmap(this.context.getResources(),
									R.drawable.handleft,
									Constant.ratioX);
					bodyBitmaps[4] = BitmapManager.getInstance()
							.loadScaledBitmap(this.context.getResources(),
									R.drawable.handright,
									Constant.ratioX);
					bodyBitmaps[5] = BitmapManager.getInstance()
							.loadScaledBitmap(this.context.getResources(),
									R.drawable.hole_shade,
									Constant.ratioX);
					bodyBitmaps[6] = BitmapManager.getInstance()
							.loadScaledBitmap(this.context.getResources(),
									R.drawable.hole_cover,
									Constant.ratioX);
		}
		if (this.eyeBitmaps == null) {
			this.eyeBitmaps = new Bitmap[6];
			eyeBitmaps[0] = BitmapManager.getInstance().loadScaledBitmap(
					this.context.getResources(), R.drawable.l_eye_closed,
					Constant.ratioX);
			eyeBitmaps[1] = BitmapManager.getInstance().loadScaledBitmap(
					this.context.getResources(), R.drawable.r_eye_closed,
					Constant.ratioX);
			eyeBitmaps[2] = BitmapManager.getInstance().loadScaledBitmap(
					this.context.getResources(), R.drawable.l_eye_closed_2,
					Constant.ratioX);
			eyeBitmaps[3] = BitmapManager.getInstance().loadScaledBitmap(
					this.context.getResources(), R.drawable.r_eye_closed_2,
					Constant.ratioX);
			eyeBitmaps[4] = BitmapManager.getInstance().loadScaledBitmap(
					this.context.getResources(), R.drawable.l_eye_open,
					Constant.ratioX);
			eyeBitmaps[5] = BitmapManager.getInstance().loadScaledBitmap(
					this.context.getResources(), R.drawable.r_eye_open,
					Constant.ratioX);

		}
		this.paint.setAlpha(255);


		// dragOffset.y is negative when pulled, so the whole character rises: an offset of -200
		// lifts it 200 px.
		if(dragging){
		headX=headOrigin.x;
		headY=headOrigin.y  + dragOffset.y;
		}else{headX=headOrigin.x;
		headY=headOrigin.y;
		}
		canvas.restore();
		canvas.save();
		// One tick per 6 ms, wrapping at 450, so the idle cycle lasts 2.7 s. headAnimTime below
		// uses the same clock.
		long tick = System.currentTimeMillis() / 6 % 450;
		float sin;
		float bw = this.bodyBitmaps[0].getWidth();
		int bh = this.bodyBitmaps[0].getHeight();
		// left hand waves while the marmot is idle
		if (tick >= 50 && tick < 150 && !this.headPressed) {
			sin = FloatMath.sin((float) (tick * 3.14 / 100.0));
			swayAngle = (FloatMath.sin((float) (tick * 3L * 3.14 / 100.0)) * sin + 1.0F) * 35.0F;
			canvas.rotate(swayAngle, headX - bw / 2 - 35 * Constant.scaleX
					+ bodyBitmaps[3].getWidth(), headY + 10
					* Constant.scaleX );
		}
		// While pressed, the left hand is raised a fixed 50 degrees. Dragging adds a ±15 degree
		// shake with a 250 ms period (50 ticks of 5 ms).
		if (headPressed) {
			canvas.rotate(50, headX - bw / 2 - 35 * Constant.scaleX
					+ bodyBitmaps[3].getWidth(), headY + 10
					* Constant.scaleX );
		}
		if (headPressed && dragging) {
			long time2 = System.currentTimeMillis() / 5 % 450;
			swayAngle = FloatMath.sin((float) (time2 * 3.14 / 25.0)) * 15.0F;
			canvas.rotate(swayAngle, headX - bw / 2 - 35 * Constant.scaleX
					+ bodyBitmaps[3].getWidth(), headY + 10
					* Constant.scaleX);
		}
		canvas.drawBitmap(this.bodyBitmaps[3],  headX - bw / 2 - 25
				* Constant.scaleX, headY - 10 * Constant.scaleX, this.paint);
		canvas.restore();
		canvas.save();
		// The right hand mirrors the left: -50 degrees while pressed, plus the opposite-sign shake
		// while dragging.
		if (headPressed) {
			canvas.rotate(-50, headX + bw / 2 - 20
					* Constant.scaleX, headY + 10 * Constant.scaleX);
		}
		if (headPressed && dragging) {
			long time2 = System.currentTimeMillis() / 5 % 450;
			swayAngle = FloatMath.sin((float) (time2 * 3.14 / 25.0)) * -15.0F;
			canvas.rotate(swayAngle, headX + bw / 2 - 30
					* Constant.scaleX, headY - 10 * Constant.scaleX);
		}
		canvas.drawBitmap(this.bodyBitmaps[4],  headX + bw / 2 - 30
				* Constant.scaleX, headY - 10 * Constant.scaleX, this.paint);
		canvas.restore();
		// The layer confines the DST_OUT cut below to the body; without it the hole cover would
		// erase the scene behind as well.
		int sc = canvas.saveLayer(0,0, Constant.screenWidth,Constant.screenHeight, null, Canvas.ALL_SAVE_FLAG);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// body stretches while being pulled up
		if(!shakeActive&&dragging&&dragOffset.y>-300* Constant.scaleY){
		headScaleY= 1+2*dragOffset.y/(-250*Constant.scaleY );
		}
		// damped wobble after the shake was triggered
		if (shakeActive) {
			long time2 = System.currentTimeMillis() - shakeStartTime;
			if (time2 < 600) {
				headScaleY = FloatMath.sin((float) (time2 * 3.14 / 75.0))
						* (0.3F * (1.0F - time2 / 600.0F)) + 1.0F;
			} else {
				
				headScaleY = 1;
			}
		}
		canvas.scale(1, headScaleY,headX ,headY);
		canvas.drawBitmap(this.bodyBitmaps[0],  headX - bw / 2,
				headY, null);
		canvas.restore();
		// cut away the part of the body below the hole edge
		int shadeW = this.bodyBitmaps[5].getWidth();
		int shadeH = this.bodyBitmaps[5].getHeight();
		float shadeLeft = Constant.screenWidth / 2 - shadeW / 2.0f;
		float shadeTop = Constant.screenHeight - 356.0F * Constant.scaleY;
		// DST_OUT erases body pixels wherever hole_cover is opaque, so the part below the rim
		// disappears. The cover is placed at the hole top and centred using the shade's width.
		this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawBitmap(this.bodyBitmaps[6],  shadeLeft,
				shadeTop, this.paint);
		// Pops the scale save and composites the layer; the xfermode is then cleared so the head
		// parts blend normally.
		canvas.restoreToCount(sc);
		this.paint.setXfermode(null);
		// Every save in this method has been matched by now, so this restore pops the save
		// dispatchDraw made just before drawing the hole.
		canvas.restore();
		canvas.save();
		long headAnimTime = System.currentTimeMillis() / 6 % 450;
		float headOffsetY = 0.0F;
		// Ticks 220 to 319 bob the head ±2 px with a 300 ms period. At tick 232.5 the angle is
		// 8.5π, giving +2.
		if (headAnimTime >= 220 && headAnimTime < 320 && !headPressed) {
			headOffsetY = 2.0F * FloatMath.sin((float) ((headAnimTime - 20) * 3.14 / 25.0));
		}
		// Ticks 240 to 339 shrink the ear by up to 2% about a point above the head. It is drawn
		// before the head, which covers most of it.
		if (headAnimTime >= 240 && headAnimTime < 340 && !headPressed) {
			headScaleY = 1.0F - 0.02F * FloatMath.sin((float) ((headAnimTime - 40) * 3.14 / 25.0));
		} else {
			headScaleY = 1.0F;
		}
		int bmpWidth = this.headBitmaps[0].getWidth();
		int bmpHeight = this.headBitmaps[0].getHeight();

		canvas.scale(headScaleY, headScaleY, headX, headY-bmpHeight-10*Constant.scaleX+ headOffsetY);
		canvas.drawBitmap(this.headBitmaps[3],headX-bmpWidth/2.0F, headY-bmpHeight+9*Constant.scaleX+ headOffsetY,paint);
		canvas.restore();
		canvas.save();
		bmpWidth = this.headBitmaps[0].getWidth();
		bmpHeight = this.headBitmaps[0].getHeight();
		canvas.drawBitmap(this.headBitmaps[0],
				headX - bmpWidth / 2.0F,
				headY - bmpHeight + 10
						* Constant.scaleY + headOffsetY,
				this.paint);
		

		bmpWidth = this.eyeBitmaps[0].getWidth();
		bmpHeight = this.eyeBitmaps[0].getHeight();
		// Pressed shows the second closed pair and the blink (ticks 170 to 199, 180 ms) shows the
		// first; both skip headOffsetY. That changes nothing, since the bob runs only at ticks 220
		// to 319 and only when not pressed. Each left eye ends 20·scaleX left of headX and each
		// right eye starts 20·scaleX right of it.
		if (headPressed) {
			canvas.drawBitmap(this.eyeBitmaps[2], headX
					- 20 * Constant.scaleX - bmpWidth, headY
					- this.headBitmaps[0].getHeight() / 2 - 40
					* Constant.scaleY, this.paint);

			canvas.drawBitmap(
					this.eyeBitmaps[3],
					headX+ 20 * Constant.scaleX, headY
							- this.headBitmaps[0].getHeight() / 2
							- 40 * Constant.scaleY, this.paint);
		} else if (headAnimTime >= 170 && headAnimTime < 200) {
			// blink
			canvas.drawBitmap(this.eyeBitmaps[0], headX
					- 20 * Constant.scaleX - bmpWidth, headY
					- this.headBitmaps[0].getHeight() / 2 - 40
					* Constant.scaleY, this.paint);

			canvas.drawBitmap(
					this.eyeBitmaps[1],
					headX
							+ 20 * Constant.scaleX, headY
							- this.headBitmaps[0].getHeight() / 2
							- 40 * Constant.scaleY, this.paint);
		}
		else{

			canvas.drawBitmap(this.eyeBitmaps[4], headX
					- 20 * Constant.scaleX - bmpWidth, headY
					- this.headBitmaps[0].getHeight() / 2 - 40
					* Constant.scaleY + headOffsetY, this.paint);

			canvas.drawBitmap(
					this.eyeBitmaps[5],
					headX + 20 * Constant.scaleX, headY-this.headBitmaps[0].getHeight()/2 -40*Constant.scaleY + headOffsetY, this.paint);
			
		}
		
		// The mouth squashes vertically by up to 5% about its own top. The value left in
		// headScaleY here is what the body step reads on the next frame when it neither stretches
		// nor wobbles.
		if (headAnimTime >= 240 && headAnimTime < 340 && !headPressed) {
			headScaleY = 1.0F - FloatMath.sin((float) ((headAnimTime - 40) * 3.14 / 25.0)) * 0.05F;
		} else {
			headScaleY = 1.0F;
		}
		bmpWidth = this.headBitmaps[2].getWidth();
		bmpHeight = this.headBitmaps[2].getHeight();
		canvas.scale(1.0F, headScaleY, headX, headY-
				this.headBitmaps[0].getHeight() / 2 + 5 * Constant.scaleX+ headOffsetY);
		canvas.drawBitmap(
				this.headBitmaps[2],
				headX - bmpWidth
						/ 2.0f,
				headY
						- this.headBitmaps[0].getHeight() / 2
						+ 5 * Constant.scaleX + headOffsetY,
				this.paint);
		// Pops the mouth scale so the nose is drawn unscaled.
		canvas.restore();
		canvas.save();
		 bmpWidth = this.headBitmaps[1].getWidth();
		 bmpHeight = this.headBitmaps[1].getHeight();
		canvas.drawBitmap(this.headBitmaps[1],
				headX - bmpWidth / 2.0f, headOffsetY + (headY
				- this.headBitmaps[0].getHeight() / 2),
				this.paint);
		shadeW = this.bodyBitmaps[5].getWidth();
		shadeH = this.bodyBitmaps[5].getHeight();
		shadeLeft = Constant.screenWidth / 2 - shadeW / 2.0f;
		shadeTop = Constant.screenHeight - 356.0F * Constant.scaleY;
		// Redrawing the hole shade over the character darkens the body where it meets the rim.
		canvas.drawBitmap(this.bodyBitmaps[5], shadeLeft, shadeTop, null);
		
		canvas.restore();
		
		if (Constant.isResumed) {
			invalidate();
		}
	}

	Bitmap starBitmap;
	private boolean roomsPressed;
	private boolean headPressed;
	
	/**
	 * True from the first 5 px upward pull after a head press until ACTION_UP or ACTION_CANCEL.
	 */
	private boolean dragging;
	/**
	 * Drives the damped body wobble, timed from shakeStartTime. A new ACTION_DOWN, a release, or
	 * an offset back near rest clears it.
	 */
	private boolean shakeActive;
	private long shakeStartTime;
	private long roomsStartTime;
	@Override
	public final void initViews() {
	}

	/**
	 * The redraw loop stops once Constant.isResumed is false, so this restarts it; one invalidate
	 * is enough, as each frame requests the next.
	 */
	@Override
	public final void onResume() {
		if (Constant.isResumed) {
			invalidate();
		}
	}

	@Override
	public final void onPause() {

	}
	
	/**
	 * Each group is recycled through BitmapRecycler and its array nulled, so a later dispatchDraw
	 * would load fresh bitmaps through BitmapManager.
	 */
	@Override
	public final void onDestroy() {
		if (this.starBitmap != null) {
			BitmapRecycler.recycle(this.starBitmap);
		}
		this.starBitmap = null;
		if (this.leafBitmaps != null) {
			for (int i = 0; i < this.leafBitmaps.length; i++) {
				BitmapRecycler.recycle(this.leafBitmaps[i]);
			}
		}
		this.leafBitmaps = null;
		if (this.flowerBitmaps!=null) {
			for (int i = 0; i < this.flowerBitmaps.length; i++) {
				BitmapRecycler.recycle(this.flowerBitmaps[i]);
			}
		}
		this.flowerBitmaps=null;
		if (this.dandelionBitmaps!=null) {
			for (int i = 0; i < this.dandelionBitmaps.length; i++) {
				BitmapRecycler.recycle(this.dandelionBitmaps[i]);
			}
		}
		this.dandelionBitmaps=null;

		if (this.headBitmaps != null) {
			for (int i = 0; i < this.headBitmaps.length; i++) {
				BitmapRecycler.recycle(this.headBitmaps[i]);
			}
		}
		this.headBitmaps = null;
		
		if (this.eyeBitmaps != null) {
			for (int i = 0; i < this.eyeBitmaps.length; i++) {
				BitmapRecycler.recycle(this.eyeBitmaps[i]);
			}
		}
		this.eyeBitmaps = null;

		if (this.bodyBitmaps != null) {
			for (int i = 0; i < this.bodyBitmaps.length; i++) {
				BitmapRecycler.recycle(this.bodyBitmaps[i]);
			}
		}
		this.bodyBitmaps = null;

		if (this.cloudBitmaps != null) {
			for (int i = 0; i < this.cloudBitmaps.length; i++) {
				BitmapRecycler.recycle(this.cloudBitmaps[i]);
			}
		}
		this.cloudBitmaps = null;
		
		

		if (this.sceneBitmaps != null) {
			for (int i = 0; i < this.sceneBitmaps.length; i++) {
				BitmapRecycler.recycle(this.sceneBitmaps[i]);
			}
		}
		this.sceneBitmaps = null;

		if (this.holeBitmaps != null) {
			for (int i = 0; i < this.holeBitmaps.length; i++) {
				BitmapRecycler.recycle(this.holeBitmaps[i]);
			}
		}
		this.holeBitmaps = null;

		this.removeAllViews();
	}
}
