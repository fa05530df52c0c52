/*
 * Draws a one-axis on-screen joystick: a frame image, a draggable knob and eight indicator images
 * (four arrows and four diagonal ring segments). UpdateLeftView or UpdateRightView must run first
 * to bind the image views for one side and scale them. SetCenter then places the view and caches
 * the frame and knob radii. Touches flow through touchesBegan, which claims one pointer, then
 * touchesMoved, which clamps the knob to the frame and calls updateJoystickVector to turn its
 * margins into a value in [-1, 1] and light indicators, and finally touchesEnded, which recenters
 * the knob and clears everything. A left instance moves only vertically and reports Y; otherwise
 * the knob moves only horizontally and reports X.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvetro.rev.R;

public class Joystick2View extends JoystickView {

    /**
     * Direction indicators named by angle: arrows at 0, 90, 180 and 270 and rings at the
     * diagonals. They stay null until UpdateLeftView or UpdateRightView binds them, so one of
     * those must be called before any touch method.
     */
    private ImageView arrow0;
    private ImageView arrow90;
    private ImageView arrow180;
    private ImageView arrow270;
    private ImageView ring45;
    private ImageView ring135;
    private ImageView ring225;
    private ImageView ring315;

    public Joystick2View(Context context) {
        super(context);
        init(context);
    }

    public Joystick2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Joystick2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Binds the left-side images, marks this instance as left, then multiplies the frame and knob
     * layout sizes by Settings.scaleRatio, e.g. a 200-pixel frame at ratio 1.5 becomes 300. Each
     * call multiplies the current layout size again.
     */
    @Override
    public void UpdateLeftView() {
        this.joystickVectorX = 0;
        this.joystickVectorY = 0;

        joystickFrame = (ImageView) findViewById(R.id.joystick2BaseL);
        joystickCenter = (ImageView) findViewById(R.id.joystick2L);
        arrow0 = (ImageView) findViewById(R.id.joystick2BaseLArrow0);
        arrow90 = (ImageView) findViewById(R.id.joystick2BaseLArrow90);
        arrow180 = (ImageView) findViewById(R.id.joystick2BaseLArrow180);
        arrow270 = (ImageView) findViewById(R.id.joystick2BaseLArrow270);
        ring45 = (ImageView) findViewById(R.id.joystick2BaseLRing45);
        ring135 = (ImageView) findViewById(R.id.joystick2BaseLRing135);
        ring225 = (ImageView) findViewById(R.id.joystick2BaseLRing225);
        ring315 = (ImageView) findViewById(R.id.joystick2BaseLRing315);
        // isLeft selects the vertical-only behaviour in touchesMoved and updateJoystickVector.
        isLeft = true;
        setScale(Settings.scaleRatio, Settings.scaleRatio);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.joystickFrame.getLayoutParams();
        lp.width = (int)(lp.width * this.scale_x);
        lp.height = (int)(lp.height * this.scale_y);
        this.joystickFrame.setLayoutParams(lp);

        FrameLayout.LayoutParams lpCenter = (FrameLayout.LayoutParams)this.joystickCenter.getLayoutParams();
        lpCenter.width = (int)(lpCenter.width * this.scale_x);
        lpCenter.height = (int)(lpCenter.height * this.scale_y);
        this.joystickCenter.setLayoutParams(lpCenter);
    }


    /**
     * Same binding and scaling as UpdateLeftView, but for the right-side images; isLeft is not
     * assigned here, so it keeps whatever value it already had.
     */
    @Override
    public void UpdateRightView() {
        this.joystickVectorX = 0;
        this.joystickVectorY = 0;

        joystickFrame = (ImageView) findViewById(R.id.joystick2BaseR);
        joystickCenter = (ImageView) findViewById(R.id.joystick2R);
        arrow0 = (ImageView) findViewById(R.id.joystick2BaseRArrow0);
        arrow90 = (ImageView) findViewById(R.id.joystick2BaseRArrow90);
        arrow180 = (ImageView) findViewById(R.id.joystick2BaseRArrow180);
        arrow270 = (ImageView) findViewById(R.id.joystick2BaseRArrow270);
        ring45 = (ImageView) findViewById(R.id.joystick2BaseRRing45);
        ring135 = (ImageView) findViewById(R.id.joystick2BaseRRing135);
        ring225 = (ImageView) findViewById(R.id.joystick2BaseRRing225);
        ring315 = (ImageView) findViewById(R.id.joystick2BaseRRing315);

        setScale(Settings.scaleRatio, Settings.scaleRatio);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.joystickFrame.getLayoutParams();
        lp.width = (int)(lp.width * this.scale_x);
        lp.height = (int)(lp.height * this.scale_y);
        this.joystickFrame.setLayoutParams(lp);

        FrameLayout.LayoutParams lpCenter = (FrameLayout.LayoutParams)this.joystickCenter.getLayoutParams();
        lpCenter.width = (int)(lpCenter.width * this.scale_x);
        lpCenter.height = (int)(lpCenter.height * this.scale_y);
        this.joystickCenter.setLayoutParams(lpCenter);

        // Centers the knob using this view's layout size, e.g. a 300-wide view and a 90-wide knob
        // give a left margin of 105.
        lpCenter.leftMargin = (getLayoutParams().width - lpCenter.width) / 2;
        lpCenter.topMargin = (getLayoutParams().height - lpCenter.height) / 2;
        this.joystickCenter.setLayoutParams(lpCenter);
    }

    /**
     * Half the view width, computed on first use and cached; -1 marks the not-yet-computed state.
     */
    public float getFrameRadius()
    {
        if( this.frameRadius == -1 )
            this.frameRadius = this.getWidth() / 2;
        return this.frameRadius;
    }

    @Override
    public void updateJoystickVector()
    {
        // Offset of the knob from the center of the frame
        FrameLayout.LayoutParams LP = (FrameLayout.LayoutParams) this.joystickCenter.getLayoutParams();
        // At rest the knob margin equals frameRadius minus joystickCenterRadius, so subtracting it
        // gives the offset from center, and dividing by that same travel scales it to [-1, 1].
        // Example: frame radius 100, knob radius 20, leftMargin 120 gives offset 40 and vectorX
        // 0.5. Y is negated because screen y grows downward, so pushing up gives a positive value.
        Point Pt = new Point();
        Pt.x = (int) (LP.leftMargin - (this.frameRadius - this.joystickCenterRadius));// zero'ified
        Pt.y = (int) (LP.topMargin - (this.frameRadius - this.joystickCenterRadius));// zero'ified
        float vectorX = (float) Pt.x / (this.frameRadius - this.joystickCenterRadius);
        float vectorY = (float) Pt.y / -(this.frameRadius - this.joystickCenterRadius);

        // Only this side's axis is written; the other component keeps its last value, which the
        // Update*View methods and touchesEnded set to zero.
        if (isLeft) {
            this.joystickVectorY = Math.max(-1, Math.min(1, vectorY));
        }

        if (!isLeft) {
            this.joystickVectorX = Math.max(-1, Math.min(1, vectorX));
        }

        // Everything is hidden first so that only indicators matching the current vector remain
        // visible.
        arrow0.setVisibility(View.INVISIBLE);
        arrow90.setVisibility(View.INVISIBLE);
        arrow180.setVisibility(View.INVISIBLE);
        arrow270.setVisibility(View.INVISIBLE);
        ring45.setVisibility(View.INVISIBLE);
        ring135.setVisibility(View.INVISIBLE);
        ring225.setVisibility(View.INVISIBLE);
        ring315.setVisibility(View.INVISIBLE);

        // A dead zone of 0.1 keeps small offsets from lighting anything. The X and Y checks are
        // independent, so a ring shared by two directions, such as ring45 for right and up, is
        // shown by either one.
        if( this.joystickVectorX > 0.1f ) {
            arrow90.setVisibility(View.VISIBLE);
            ring45.setVisibility(View.VISIBLE);
            ring135.setVisibility(View.VISIBLE);
        } else if( this.joystickVectorX < -0.1f ) {
            arrow270.setVisibility(View.VISIBLE);
            ring225.setVisibility(View.VISIBLE);
            ring315.setVisibility(View.VISIBLE);
        }

        if( this.joystickVectorY > 0.1f ) {
            arrow0.setVisibility(View.VISIBLE);
            ring45.setVisibility(View.VISIBLE);
            ring315.setVisibility(View.VISIBLE);
        } else if( this.joystickVectorY < -0.1f ) {
            arrow180.setVisibility(View.VISIBLE);
            ring135.setVisibility(View.VISIBLE);
            ring225.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The radii are read here, once the views have real widths, because updateJoystickVector and
     * touchesMoved use them. The parent must give this view RelativeLayout params, or the cast
     * fails. The margins put the view's center on ptCenter, e.g. center (400, 300) with radius 100
     * puts its top-left corner at (300, 200).
     */
    @Override
    public void SetCenter(Point ptCenter)
    {
        if( this.frameRadius == -1 )
            this.frameRadius = this.getWidth() / 2;

        if( this.joystickCenterRadius == -1 )
            this.joystickCenterRadius = this.joystickCenter.getWidth() / 2;

        // translate the layout to a new point
        RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) this.getLayoutParams();
        LP.setMargins(ptCenter.x - (int)this.frameRadius, ptCenter.y - (int)this.frameRadius, 0, 0);
        this.ptCenter = ptCenter;
        this.setLayoutParams(LP);

        // center the knob inside the frame
        FrameLayout.LayoutParams LP2 = (FrameLayout.LayoutParams)this.joystickCenter.getLayoutParams();
        LP2.leftMargin = (int) frameRadius - (int) joystickCenterRadius;
        LP2.topMargin  = (int) frameRadius - (int) joystickCenterRadius;
        this.joystickCenter.setLayoutParams(LP2);
    }

    /**
     * Claims a touch only when none is tracked and the triggering pointer lies inside this view's
     * visible rect. It stores the pointer id and the event object, and touchesMoved and
     * touchesEnded require both to match.
     */
    @Override
    public boolean touchesBegan(MotionEvent touch) {
        if( this.touchToTrack == null ) {
            Rect r = new Rect();
            this.getGlobalVisibleRect(r);

            if (r.contains((int) touch.getX(touch.getActionIndex()), (int) touch.getY(touch.getActionIndex()))) {
                this.id = touch.getPointerId(touch.getActionIndex());
                this.touchToTrack = touch;
                return true;
            }
        }
        return false;
    }

    // return true if this event was handled by this touch control
    @Override
    public boolean touchesMoved(MotionEvent touch, int index) {
        // This is a reference comparison, so only the same MotionEvent object that touchesBegan
        // stored is handled.
        if( this.touchToTrack != touch )
            return false;

        if (this.id != touch.getPointerId(index))
            return false;

        // get the position
        Point Pt = new Point((int) touch.getX(index), (int) touch.getY(index));

        // figure out the vector
        Point Vect = new Point(Pt.x - ptCenter.x, Pt.y - ptCenter.y);

        // atan2 gets x first, so theta is measured from the +y axis. Its sine and cosine then give
        // the x and y parts of a point on a circle whose radius is the frame radius minus half the
        // knob size. A coordinate is replaced only when the touch lies past that point in the same
        // direction. Example: frame radius 100, knob 40 wide, touch 120 right of center: theta is
        // pi/2, clampX is 80, so Pt.x becomes center plus 80.
        double theta = (float) Math.atan2((float) Vect.x, (float) Vect.y);
        float clampX = (float) Math.sin(theta) * (this.frameRadius - joystickCenter.getWidth() / 2.0f);
        float clampY = (float) Math.cos(theta) * (this.frameRadius - joystickCenter.getHeight() / 2.0f);

        if( (0 < clampX && Vect.x > clampX) || (0 > clampX && Vect.x < clampX) )
            Pt.x = (int) clampX + ptCenter.x;

        if( (0 < clampY && Vect.y > clampY) || (0 > clampY && Vect.y < clampY) )
            Pt.y = (int) clampY + ptCenter.y;

        // position the small dot
        FrameLayout.LayoutParams LP = (FrameLayout.LayoutParams) this.joystickCenter.getLayoutParams();

        // Each margin is the knob's rest margin plus the clamped offset. A left stick then pins
        // the horizontal margin to rest, and otherwise the vertical one is pinned, which limits
        // movement to one axis. Both margins use the knob width.
        LP.leftMargin = (int) frameRadius - joystickCenter.getWidth() / 2 + Pt.x - ptCenter.x;
        LP.topMargin = (int) frameRadius - joystickCenter.getWidth() / 2 + Pt.y - ptCenter.y;
        if (isLeft) {
            LP.leftMargin = (int)(frameRadius - joystickCenter.getWidth() / 2);
        } else {
            LP.topMargin = (int)(frameRadius - joystickCenter.getWidth() / 2);
        }

        this.joystickCenter.setLayoutParams(LP);

        // The vector is derived from the margins just applied, so this call must come after
        // setLayoutParams.
        this.updateJoystickVector();

        return true;
    }

    @Override
    public void touchesEnded(MotionEvent touch) {
        // Only the tracked event and pointer release the stick. Releasing sets the vector to zero,
        // hides every indicator and recenters the knob using this view's layout size, as
        // UpdateRightView does.
        if( this.touchToTrack == null || this.touchToTrack != touch )
            return;

        if (id != touch.getPointerId(touch.getActionIndex()) )
            return;

        this.touchToTrack = null;
        this.joystickVectorX = 0;
        this.joystickVectorY = 0;
        arrow0.setVisibility(View.INVISIBLE);
        arrow90.setVisibility(View.INVISIBLE);
        arrow180.setVisibility(View.INVISIBLE);
        arrow270.setVisibility(View.INVISIBLE);
        this.ring45.setVisibility(View.INVISIBLE);
        this.ring135.setVisibility(View.INVISIBLE);
        this.ring225.setVisibility(View.INVISIBLE);
        this.ring315.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams lpCenter = (FrameLayout.LayoutParams)this.joystickCenter.getLayoutParams();
        lpCenter.leftMargin = (getLayoutParams().width - lpCenter.width) / 2;
        lpCenter.topMargin = (getLayoutParams().height - lpCenter.height) / 2;
        this.joystickCenter.setLayoutParams(lpCenter);

    }
}
