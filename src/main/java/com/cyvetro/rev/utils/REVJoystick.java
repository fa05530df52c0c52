/*
 * Implements an on-screen joystick as a frame holding four ring views: a core ring that follows
 * the tracked finger and three outer rings that animate around it. UpdateView must run first,
 * since it looks up the rings that every other method uses. A caller places the frame with
 * SetCenter, claims a touch with touchesBegan and sets the pointer id with SetTouchToTrack. It
 * then feeds moves to touchesMoved, which clamps the core ring's offset and turns its margins into
 * the vector that getJoystickVectorX and getJoystickVectorY return. Animations run on background
 * Timers that post their work to the UI thread, so the context must be an Activity.
 */
package com.cyvetro.rev.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvetro.rev.R;

import java.util.Timer;
import java.util.TimerTask;

public class REVJoystick extends FrameLayout {
    /**
     * Half the frame width, measured on the first SetCenter call; -1 means not yet measured.
     */
    protected float frameRadius;
    /**
     * Center in parent coordinates from the last SetCenter call; touchesMoved subtracts it, so
     * SetCenter must run before any move.
     */
    protected Point ptCenter;
    protected ImageCircularProgressView outerRing;
    protected ImageCircularProgressView outerGearRing;
    protected ImageCircularProgressView middleRing;
    protected ImageView coreRing;
    /**
     * True while the fade and scale steps of animateIn run; it is cleared from the scaling timer's
     * thread.
     */
    protected boolean isCoreRingAppearing;
    /**
     * The claimed MotionEvent, compared by object identity, never by content.
     */
    protected MotionEvent touchToTrack;
    /**
     * Pointer id of the tracked touch; touchesEnded sets it to -1, and only SetTouchToTrack sets
     * it to anything else.
     */
    protected int id;
    /**
     * Vector components lie in -1..1, and positive Y means the core ring sits above the center.
     */
    protected float joystickVectorX;
    protected float joystickVectorY;
    /**
     * Factors from the last setScale call, reused by UpdateView to scale the child rings.
     */
    protected float scale_x;
    protected float scale_y;
    protected Context context;
    /**
     * These four timers stop themselves when their animation finishes.
     */
    private Timer timerOuterRing;
    private Timer timerCoreRing;
    private Timer timerOuterGearRing;
    private Timer timerMiddleRing;
    
    /**
     * These timers repeat until touchesEnded or reset cancels them.
     */
    private Timer timerOuterRingRotation;
    private Timer timerCoreRingRotation;
    private Timer timerOuterGearRingRotation;
    private Timer timerMiddleRingRotation;
    private Timer timerCoreRingScaling;


    public REVJoystick(Context context) {
        super(context);
        init(context);
    }

    public REVJoystick(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public REVJoystick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All constructors share this; the context is later cast to Activity to post timer work to the
     * UI thread.
     */
    public void init(Context context) {
        this.context = context;
        frameRadius = -1;
    }

    /**
     * Multiplies the current layout size in place, truncating to int: a width of 200 with x 1.5
     * becomes 300. Repeated calls compound, and the parent must use RelativeLayout params or the
     * cast throws.
     */
    public void setScale(float x, float y) {
        scale_x = x;
        scale_y = y;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.width *= x;
        params.height *= y;
    }

    /**
     * Scales the frame and each ring by Settings.scaleRatio, so each call scales again on top of
     * the last one.
     */
    public void UpdateView() {
        joystickVectorX = joystickVectorY = 0;
        outerRing = findViewById(R.id.joystickOuterRing);
        outerGearRing = findViewById(R.id.joystickOuterGearRing);
        middleRing = findViewById(R.id.joystickMiddleRing);
        coreRing = findViewById(R.id.joystickCoreRing);
        setScale(1 * Settings.scaleRatio, 1 * Settings.scaleRatio);
        outerRing.setScale(scale_x, scale_y);
        outerGearRing.setScale(scale_x, scale_y);
        middleRing.setScale(scale_x, scale_y);
        // The core ring has no setScale of its own, so its layout params are scaled and then
        // reapplied.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coreRing.getLayoutParams();
        params.width *= scale_x;
        params.height *= scale_y;
        coreRing.setLayoutParams(params);
    }

    public float getJoystickVectorX() {
        return joystickVectorX;
    }

    public float getJoystickVectorY() {
        return joystickVectorY;
    }

    public void animateIn() {
        // Low-end devices show only the outer ring, with no animation; the other rings keep
        // whatever visibility they had.
        if (!Settings.IS_HIGH_END_DEVICE) {
            outerRing.setVisibility(VISIBLE);
            return;
        }

        // Hides the outer rings and starts the core ring small and fully transparent, so the fade
        // and the scale-up both show.
        outerRing.setVisibility(INVISIBLE);
        outerGearRing.setVisibility(INVISIBLE);
        middleRing.setVisibility(INVISIBLE);
        coreRing.setVisibility(VISIBLE);
        coreRing.setScaleX(0.8f);
        coreRing.setScaleY(0.8f);
        coreRing.setAlpha(0.f);
        isCoreRingAppearing = true;

        // Fade the core ring in, then scale it up, then start the ring animations
        final AlphaFadingRunnable runnable = new AlphaFadingRunnable(coreRing, 0.0, 1.0, 0.5f, false);
        // While a fade timer exists, a second call does nothing, so only one chain runs at a time.
        if (timerCoreRing == null) {
            timerCoreRing = new Timer();
            if (timerCoreRing != null) {
				// Every 50 ms the fade step is posted to the UI thread. Its finished state is
				// polled here on the timer thread, right after posting.
				timerCoreRing.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						((Activity) context).runOnUiThread(runnable);
						if (runnable.IsFinished()) {
							if (timerCoreRingScaling == null) {
                                timerCoreRingScaling = new Timer();
                                // The scaling timer is created only once, even though this check
                                // repeats on every fade tick.
                                final ScalingRunnable scalingRunnable = new ScalingRunnable(coreRing, 0.8f, 1.1f, 0.15f, false);
                                if (timerCoreRingScaling != null) {
                                    timerCoreRingScaling.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            ((Activity) context).runOnUiThread(scalingRunnable);
                                            // The scaling timer cancels itself first, then snaps
                                            // the scale to exactly 1 on the UI thread and starts
                                            // the ring animations.
                                            if (scalingRunnable.IsFinished()) {
                                                if (timerCoreRingScaling != null) {
                                                    timerCoreRingScaling.cancel();
                                                    timerCoreRingScaling = null;
                                                }
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        coreRing.setScaleX(1);
                                                        coreRing.setScaleY(1);
                                                        setupRingAnimations();
                                                    }
                                                });
                                                isCoreRingAppearing = false;
                                            }
                                        }
                                    }, 0L, 50L);
                                }
                            }
                            // The fade timer cancels itself from inside its own task once it has
                            // started the scaling step.
                            if (timerCoreRing != null) {
                                timerCoreRing.cancel();
                                timerCoreRing = null;
                            }
                        }
					}
				}, 0L, 50L);
			}
		}
    }

    /**
     * Resets progress to 0 and shows all three rings. On high-end devices it also starts three
     * progress timers and four rotation timers, each skipped if already running. It ends by
     * recomputing the vector.
     */
    public void setupRingAnimations() {
        outerRing.setProgress(0.f);
        outerGearRing.setProgress(0.f);
        middleRing.setProgress(0.f);
        outerRing.setVisibility(VISIBLE);
        outerGearRing.setVisibility(VISIBLE);
        middleRing.setVisibility(VISIBLE);
        if (Settings.IS_HIGH_END_DEVICE) {
            if (timerOuterRing == null) {
                timerOuterRing = new Timer();
                if (timerOuterRing != null) {
                    timerOuterRing.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each tick steps progress by -1/6, so it reaches -1 after
                                    // about six 50 ms ticks, when the timer stops itself.
                                    float progress = outerRing.getProgress() - (1.0f / 6.0f);
                                    outerRing.setProgress(progress);
                                    if (outerRing.getProgress() <= -1.f) {
                                        if (timerOuterRing != null) {
                                            timerOuterRing.cancel();
                                        }
                                        timerOuterRing = null;
                                    }
                                }
                            });
                        }
                    }, 0L, 50L);
                }
            }
            if (timerOuterGearRing == null) {
                timerOuterGearRing = new Timer();
                if (timerOuterGearRing != null) {
                    timerOuterGearRing.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The gear ring counts up by 1/6 toward +1, opposite to the
                                    // outer ring.
                                    float progress = outerGearRing.getProgress() + (1.0f / 6.0f);
                                    outerGearRing.setProgress(progress);
                                    if (outerGearRing.getProgress() >= 1.f) {
                                        if (timerOuterGearRing != null) {
                                            timerOuterGearRing.cancel();
                                        }
                                        timerOuterGearRing = null;
                                    }
                                }
                            });
                        }
                    }, 0L, 50L);
                }
            }
            if (timerMiddleRing == null) {
                timerMiddleRing = new Timer();
                if (timerMiddleRing != null) {
                    timerMiddleRing.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Steps of 1/8 take about eight ticks, about 400 ms, to reach
                                    // -1.
                                    float progress = middleRing.getProgress() - (1.0f / 8.0f);
                                    middleRing.setProgress(progress);
                                    if (middleRing.getProgress() <= -1.f) {
                                        if (timerMiddleRing != null) {
                                            timerMiddleRing.cancel();
                                        }
                                        timerMiddleRing = null;
                                    }
                                }
                            });
                        }
                    }, 0L, 50L);
                }
            }
            // Rotation timers have no end condition. Only touchesEnded and reset cancel them.
            if (timerOuterRingRotation == null) {
                timerOuterRingRotation = new Timer();
                final RotationRunnable outerRingRunnable = new RotationRunnable(outerRing, 0.3f);
                if (timerOuterRingRotation != null) {
                    timerOuterRingRotation.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(outerRingRunnable);
                        }
                    }, 0L, 50L);
                }
            }
            if (timerOuterGearRingRotation == null) {
                timerOuterGearRingRotation = new Timer();
                // The step is the negative of the outer ring's 0.3.
                final RotationRunnable outerGearRingRunnable = new RotationRunnable(outerGearRing, -0.3f);
                if (timerOuterGearRingRotation != null) {
                    timerOuterGearRingRotation.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(outerGearRingRunnable);
                        }
                    }, 0L, 50L);
                }
            }
            if (timerMiddleRingRotation == null) {
                timerMiddleRingRotation = new Timer();
                final RotationRunnable middleRingRunnable = new RotationRunnable(middleRing, 0.6f);
                if (timerMiddleRingRotation != null) {
                    timerMiddleRingRotation.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(middleRingRunnable);
                        }
                    }, 0L, 50L);
                }
            }
            if (timerCoreRingRotation == null) {
                timerCoreRingRotation = new Timer();
                final RotationRunnable coreRingRunnable = new RotationRunnable(coreRing, 18.0);
                if (timerCoreRingRotation != null) {
                    timerCoreRingRotation.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(coreRingRunnable);
                        }
                    }, 0L, 50L);
                }
            }
        }

        // Recomputes the vector so it matches the core ring's current margins.
        updateJoystickVector();
    }

    /**
     * Drops the tracked touch and stops every timer, the rotation timers included, as no
     * touchesEnded can follow without a tracked touch.
     * The vector is recomputed from the core ring's current margins, not zeroed.
     */
    public void reset() {
        // Clearing this first makes a later touchesEnded for the same event do nothing.
        touchToTrack = null;

        if (timerCoreRingScaling != null) {
            timerCoreRingScaling.cancel();
            timerCoreRingScaling = null;
        }
        if (timerCoreRing != null) {
            timerCoreRing.cancel();
            timerCoreRing = null;
        }
        if (timerOuterRing != null) {
            timerOuterRing.cancel();
            timerOuterRing = null;
        }
        if (timerOuterGearRing != null) {
            timerOuterGearRing.cancel();
            timerOuterGearRing = null;
        }
        if (timerMiddleRing != null) {
            timerMiddleRing.cancel();
            timerMiddleRing = null;
        }
        if (timerOuterRingRotation != null) {
            timerOuterRingRotation.cancel();
            timerOuterRingRotation = null;
        }
        if (timerOuterGearRingRotation != null) {
            timerOuterGearRingRotation.cancel();
            timerOuterGearRingRotation = null;
        }
        if (timerMiddleRingRotation != null) {
            timerMiddleRingRotation.cancel();
            timerMiddleRingRotation = null;
        }
        if (timerCoreRingRotation != null) {
            timerCoreRingRotation.cancel();
            timerCoreRingRotation = null;
        }
        updateJoystickVector();
    }

    /**
     * Divides the core ring's margins by half its size, with integer halving, and negates Y so up
     * is positive. It clamps to -1..1, doubles, then clamps again, so full deflection comes at a
     * quarter of the core width. Example: width 100 gives a half of 50; leftMargin 20 → 0.4 → 0.8,
     * and leftMargin 30 → 0.6 → 1.2 → 1.
     */
    public void updateJoystickVector() {

        FrameLayout.LayoutParams coreRingParam = (FrameLayout.LayoutParams) coreRing.getLayoutParams();
        Point point = new Point();
        point.x = coreRingParam.leftMargin;
        point.y = coreRingParam.topMargin;

        // Before layout the width is 0: a nonzero margin then clamps to ±1, and a zero margin
        // yields NaN, which Math.max and Math.min pass through.
        joystickVectorX = point.x / (float) (coreRing.getWidth() / 2);
        joystickVectorY = point.y / -(float) (coreRing.getHeight() / 2);

        joystickVectorX = Math.max(-1, Math.min(1, joystickVectorX));
        joystickVectorY = Math.max(-1, Math.min(1, joystickVectorY));

        joystickVectorX = joystickVectorX * 2;
        joystickVectorY = joystickVectorY * 2;

        joystickVectorX = Math.max(-1, Math.min(1, joystickVectorX));
        joystickVectorY = Math.max(-1, Math.min(1, joystickVectorY));
    }

    public boolean IsTouchToTrack() {
        return (touchToTrack != null);
    }

    /**
     * Compares by reference only; the pointer id is ignored here.
     */
    public boolean IsTouchToTrack(MotionEvent event) {
        return touchToTrack == event;
    }

    public boolean IsTouchToTrack(MotionEvent event, int id) {
        return (touchToTrack == event && this.id == id);
    }

    /**
     * Passing null with -1 releases the touch and zeroes the vector; any other pair just records
     * the event and id.
     */
    public void SetTouchToTrack(MotionEvent event, int id) {
        touchToTrack = event;
        this.id = id;

        if (event == null && id == -1) {
            joystickVectorX = joystickVectorY = 0;
        }
    }

    public void SetCenter(Point point) {
        // Only -1 triggers measuring, so a call before layout stores a radius of 0 and never
        // measures again.
        if (frameRadius == -1) {
            frameRadius = getWidth() / 2;
        }

        RelativeLayout.LayoutParams relative_params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Offsets the frame so its center lands on the point: width 200 and point (500, 300) give
        // margins (400, 200).
        relative_params.setMargins(point.x - (int) frameRadius, point.y - (int) frameRadius, 0, 0);
        ptCenter = point;
        setLayoutParams(relative_params);

        if (coreRing != null) {
            FrameLayout.LayoutParams frame_params = (FrameLayout.LayoutParams) coreRing.getLayoutParams();
            // Moves the core ring back to zero margins.
            frame_params.leftMargin = frame_params.topMargin = 0;
            coreRing.setLayoutParams(frame_params);
        }
    }

    /**
     * Only one touch can be claimed at a time. The test treats the event's coordinates at the
     * action index as global and checks them against the frame's visible rect on screen.
     */
    public boolean touchesBegan(MotionEvent event) {
        if (touchToTrack != null)
            return false;

        Rect visRect = new Rect();
        getGlobalVisibleRect(visRect);
        if (visRect.contains((int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()))) {
            touchToTrack = event;
            return true;
        }
        return false;
    }

    public boolean touchesMoved(MotionEvent event, int actionIndex) {
        Point point = new Point();
        // Rejects any event that is not the tracked object, or whose pointer at actionIndex has
        // another id. A null event skips this check, and the method then returns false.
        if (event != null && (touchToTrack != event || id != event.getPointerId(actionIndex))) {
            return false;
        }

        if (event != null && coreRing != null) {
            point.x = (int) event.getX(actionIndex);
            point.y = (int) event.getY(actionIndex);

            // Keep the core ring inside the outer ring
            Point offsetPoint = new Point();
            offsetPoint.x = point.x - ptCenter.x;
            offsetPoint.y = point.y - ptCenter.y;
            // The arguments to atan2 are swapped, so sin gives the X share and cos gives the Y
            // share. The limit is half the outer ring minus a quarter of the core ring: an outer
            // ring of 200 and a core of 80 give a limit of 80.
            float angle_rad = (float) Math.atan2(offsetPoint.x, offsetPoint.y);
            float new_offset_x = (float) Math.sin(angle_rad) * (outerRing.getWidth() / 2.0f - coreRing.getWidth() / 4.0f);
            float new_offset_y = (float) Math.cos(angle_rad) * (outerRing.getHeight() / 2.0f - coreRing.getHeight() / 4.0f);

            // Each axis is clamped on its own, and only when it exceeds the limit. With limit 80,
            // an offset of (120, 0) becomes (80, 0), and (60, 60) becomes (56, 56).
            if ((new_offset_x > 0 && offsetPoint.x > new_offset_x) || (new_offset_x < 0 && offsetPoint.x < new_offset_x)) {
                point.x = (int) new_offset_x + ptCenter.x;
            }
            if ((new_offset_y > 0 && offsetPoint.y > new_offset_y) || (new_offset_y < 0 && offsetPoint.y < new_offset_y)) {
                point.y = (int) new_offset_y + ptCenter.y;
            }
            FrameLayout.LayoutParams coreRingParams = (FrameLayout.LayoutParams) coreRing.getLayoutParams();
            // Margins hold the offset from the center, and updateJoystickVector turns them into
            // the vector.
            coreRingParams.leftMargin = point.x - ptCenter.x;
            coreRingParams.topMargin = point.y - ptCenter.y;
            coreRing.setLayoutParams(coreRingParams);

            updateJoystickVector();
            return true;
        }

        return false;
    }

    public void touchesEnded(MotionEvent event) {
        // Ends only for the same event object with the same pointer id. It stops every timer, but
        // leaves the vector and the core ring position unchanged.
        if (touchToTrack != null && touchToTrack == event && this.id == event.getPointerId(event.getActionIndex())) {
            touchToTrack = null;

            if (timerOuterRingRotation != null) {
                timerOuterRingRotation.cancel();
            }
            timerOuterRingRotation = null;
            if (timerOuterGearRingRotation != null) {
                timerOuterGearRingRotation.cancel();
            }
            timerOuterGearRingRotation = null;
            if (timerMiddleRingRotation != null) {
                timerMiddleRingRotation.cancel();
            }
            timerMiddleRingRotation = null;
            if (timerCoreRingRotation != null) {
                timerCoreRingRotation.cancel();
            }
            timerCoreRingRotation = null;
            if (timerCoreRing != null) {
                timerCoreRing.cancel();
            }
            timerCoreRing = null;
            if (timerCoreRingScaling != null) {
                timerCoreRingScaling.cancel();
            }
            timerCoreRingScaling = null;
            if (timerOuterRing != null) {
                timerOuterRing.cancel();
            }
            timerOuterRing = null;
            if (timerOuterGearRing != null) {
                timerOuterGearRing.cancel();
            }
            timerOuterGearRing = null;
            if (timerMiddleRing != null) {
                timerMiddleRing.cancel();
            }
            timerMiddleRing = null;

            // With -1, touchesMoved rejects this pointer until SetTouchToTrack assigns an id
            // again.
            this.id = -1;
        }
    }
}
