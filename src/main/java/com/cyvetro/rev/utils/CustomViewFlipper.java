/*
 * Draws page-indicator dots along the bottom edge, on top of the flipped children. The dot for the
 * displayed child is white and the rest are gray. Both constructors create the shared Paint.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class CustomViewFlipper extends ViewFlipper {

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomViewFlipper(Context context) {
        super(context);
        init();
    }

    Paint paint;
    public void init() {
        paint = new Paint();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Centers a row of dots spaced 24 px apart. Example: width 300 with 3 children gives 150 -
        // 36 = 114, so the dots sit at 114, 138 and 162.
        float wPosition = (getWidth()/2) - ((float)getChildCount() * 24 /2);
        // A 10 px radius 10 px above the bottom makes each dot touch the bottom edge.
        float hPosition = (float)getHeight() - 10;
        float rad = 10;
        float dist = 24;

        canvas.save();

        for(int i=0; i<getChildCount(); i++) {
            if(i==getDisplayedChild()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(wPosition, hPosition, rad, paint);
            } else {
                paint.setColor(Color.GRAY);
                canvas.drawCircle(wPosition, hPosition, rad, paint);
            }
            wPosition += dist;
        }
        canvas.restore();
    }
}
