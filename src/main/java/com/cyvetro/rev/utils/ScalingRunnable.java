/*
 * A Runnable that scales an ImageView evenly by a step each run and turns back at either bound, so
 * repeated runs make a pulse. When m_isRepeat is false, the first reach of the upper bound marks
 * it finished.
 */
package com.cyvetro.rev.utils;

import android.widget.ImageView;

public class ScalingRunnable implements Runnable {

    protected ImageView m_imgView;

    protected double m_stepValue;

    protected double m_startFadingValue;
    protected double m_endFadingValue;
    protected boolean m_isRepeat;
    protected boolean m_didFinished;

    public ScalingRunnable() {
    }
    public ScalingRunnable(ImageView imgView, double from, double to, double stepValue, boolean isReverse) {
        m_imgView = imgView;

        m_startFadingValue = from;
        m_endFadingValue = to;

        this.m_stepValue = stepValue;
        this.m_isRepeat = isReverse;
        m_didFinished = false;
    }

    @Override
    public void run() {
        // From 0.8 to 1.0 with step 0.1, a scale of 0.95 gives 1.05 here. That is clamped to 1.0
        // and the step becomes -0.1, so the next run gives 0.9.
        float v = (float) (m_imgView.getScaleX() + m_stepValue);
        if (v >= m_endFadingValue) {
            if (!m_isRepeat) {
                m_didFinished = true;
            }
            m_stepValue = -m_stepValue;
            v = (float) m_endFadingValue;
        }
        else if (v <= m_startFadingValue) {
            // The lower bound only reverses direction; it never sets the finished flag.
            m_stepValue = -m_stepValue;
            v = (float)m_startFadingValue;
        }

        m_imgView.setScaleX(v);
        m_imgView.setScaleY(v);
    }
    public boolean IsFinished() {
        return  m_didFinished;
    }
}
