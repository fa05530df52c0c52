package com.cyvetro.rev.data;

import android.graphics.PointF;

/**
 * State of one canvas-drawn joystick: which side it is, how far the knob may travel, and where
 * the touch that holds it started and is now. With no touch held nothing is drawn.
 */
public class JoystickData {

    public enum TYPE {
        LEFT,
        RIGHT
    }

    private TYPE type;
    private float maxJoystickValue;
    // null while no touch holds this joystick
    private PointF center;
    private PointF position;

    public JoystickData(TYPE type) {
        this.type = type;
    }

    public void setMaxJoystickValue(float maxJoystickValue) {
        this.maxJoystickValue = maxJoystickValue;
    }

    public float getMaxJoystickValue() {
        return maxJoystickValue;
    }

    public PointF getCenter() {
        return center;
    }

    public PointF getPosition() {
        return position;
    }
}
