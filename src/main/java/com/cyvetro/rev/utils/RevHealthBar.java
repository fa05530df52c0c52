/*
 * A colored bar view whose width shows a health fraction. setHealth clamps the value to 0..1,
 * anchors the bar to the parent's left edge at a margin of offset dp, scaled by
 * Settings.scaleRatio, and shrinks it horizontally by scaleX. It then picks a color: always red
 * for the AI, otherwise one of three thresholds.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvetro.rev.R;

public class RevHealthBar extends View {

    private Context context;
    /**
     * Left margin in dp before scaling; each constructor sets it to 80.
     */
    private int offset;
    private boolean isAI;
    private float health;

    public RevHealthBar(Context context) {
        super(context);
        this.context = context;
        offset = 80;
    }
    public RevHealthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        offset = 80;
    }

    public RevHealthBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        offset = 80;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setAI(boolean AI) {
        isAI = AI;
    }
    public void setHealth(float value) {

        // Clamps to 0..1, so 1.7 becomes 1.0 and a full-width bar, and -0.2 becomes 0.0 and an
        // empty one.
        if (value > 1.0f) {
            health = 1.0f;
        }
        else if (value < 0.0f) {
            health = 0.0f;
        }
        else {
            health = value;
        }

        // A pivot at the left edge makes setScaleX shrink the bar toward its left end rather than
        // toward its center.
        setPivotX(0);
        setPivotY(0);
        // The cast needs a RelativeLayout parent, and the view must already be attached so that
        // getLayoutParams is not null.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = (int)((REVConfig.getInstance().pxFromDp(context, offset * Settings.scaleRatio)));
        setLayoutParams(layoutParams);
        setScaleX(health);

        if (isAI) {
            setBackgroundColor(context.getResources().getColor(R.color.red));
        }
        else {
            // The player's thresholds: 0.8 shows green, 0.5 shows yellow and exactly 0.3 falls
            // through to red.
            if (value > 0.6f) {
                setBackgroundColor(context.getResources().getColor(R.color.health_green));
            } else if (value > 0.3f) {
                setBackgroundColor(context.getResources().getColor(R.color.yellow));
            } else {
                setBackgroundColor(context.getResources().getColor(R.color.red));
            }
        }
    }

}
