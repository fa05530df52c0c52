package com.cyvetro.rev.utils;

import android.widget.ImageView;

/**
 * A Runnable that turns an ImageView by a fixed step each time it runs, with no bound. Posted from
 * a 50 ms timer, a step of 6 turns the image 120 degrees per second.
 */
public class RotationRunnable implements Runnable {
    protected ImageView m_imgView;

    protected double m_stepValue;

    protected double m_startFadingValue;
    protected double m_endFadingValue;
    protected boolean m_didFinished;

    public RotationRunnable() {
    }
    public RotationRunnable(ImageView imgView, double stepValue) {
        m_imgView = imgView;

        m_startFadingValue = 0.0f;
        m_endFadingValue = 360.0f;

        m_stepValue = stepValue;
        m_didFinished = false;
    }

    @Override
    public void run() {
        // The step is added to the current rotation, so the angle keeps growing past 360.
        m_imgView.setRotation((float) (m_imgView.getRotation() + m_stepValue));
    }
    public boolean IsFinished() {
        return m_didFinished;
    }
}
