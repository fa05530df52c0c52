package com.cyvetro.rev.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Base of the on-screen sticks: a frame image with a knob image inside it. Subclasses bind the
 * two images and move the knob; this class keeps the tracked touch and the vector in [-1, 1].
 */
public class JoystickView extends FrameLayout {

    protected Context context;
    // -1 marks a radius not yet measured
    protected float frameRadius = -1;
    protected float joystickCenterRadius = -1;
    protected ImageView joystickFrame;
    protected ImageView joystickCenter;
    protected float joystickVectorX;
    protected float joystickVectorY;
    protected Point ptCenter;
    protected MotionEvent touchToTrack;
    // pointer id of the tracked finger
    protected int id = -1;
    // true: the knob moves only vertically, false: only horizontally
    protected boolean isLeft;
    protected float scale_x = 1;
    protected float scale_y = 1;

    public JoystickView(Context context) {
        super(context);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Context context) {
        this.context = context;
        this.frameRadius = -1;
        this.joystickCenterRadius = -1;
    }

    /**
     * Multiplies the view's own size in place, like REVJoystick. The view must hold
     * RelativeLayout.LayoutParams with fixed sizes.
     */
    public void setScale(float x, float y) {
        scale_x = x;
        scale_y = y;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width = (int) (params.width * x);
        params.height = (int) (params.height * y);
        setLayoutParams(params);
    }

    public void UpdateLeftView() {
    }

    public void UpdateRightView() {
    }

    public void updateJoystickVector() {
    }

    public void SetCenter(Point ptCenter) {
        this.ptCenter = ptCenter;
    }

    public boolean touchesBegan(MotionEvent touch) {
        return false;
    }

    public boolean touchesMoved(MotionEvent touch, int index) {
        return false;
    }

    public void touchesEnded(MotionEvent touch) {
    }

    public boolean IsTouchToTrack() {
        return touchToTrack != null;
    }

    /**
     * Compares the event by reference, as the other sticks do.
     */
    public boolean IsTouchToTrack(MotionEvent event, int id) {
        return touchToTrack == event && this.id == id;
    }

    /**
     * (null, -1) releases the stick and zeroes the vector.
     */
    public void SetTouchToTrack(MotionEvent event, int id) {
        touchToTrack = event;
        this.id = id;
        if (touchToTrack == null && this.id == -1) {
            joystickVectorX = 0;
            joystickVectorY = 0;
        }
    }

    public float getJoystickVectorX() {
        return joystickVectorX;
    }

    public float getJoystickVectorY() {
        return joystickVectorY;
    }
}
