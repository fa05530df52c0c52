/*
 * Shakes a FrameLayout by moving its margins by a fixed step on each tick, bouncing between start
 * and end bounds, and reposts itself on its Handler every 50 ms. The caller posts it once; each
 * run reads the current layout params, changes them and applies them with setLayoutParams. Stop
 * clears the handler, so the next run does not repost, and the loop ends after at most one more
 * tick.
 */
package com.cyvetro.rev.utils;

import android.os.Handler;
import android.widget.FrameLayout;

import java.util.Random;

public class VibrationRunnable implements Runnable {
    
    protected Handler m_handler;
    protected FrameLayout m_layout;
    protected FrameLayout.LayoutParams m_layoutParams;
    
    protected int m_startPositionX;
    protected int m_endPositionX;
    protected int m_startPositionY;
    protected int m_endPositionY;
    
    protected int m_stepValueX;
    protected int m_stepValueY;
    
    protected boolean m_isRepeat;
    
    protected float m_timeStep;
    protected Random m_random;
    
    /**
     * Leaves the layout params, layout and Random null, so these must be set before run is called.
     */
    public VibrationRunnable() {
        
    }
    
    public VibrationRunnable(FrameLayout layout, FrameLayout.LayoutParams layoutParams, int startPositionX, int endPositionX, int startPositionY, int endPositionY, int stepValue,
            boolean isRepeat, Handler handler, float timeStep) {
        m_layout = layout;
        m_layoutParams = layoutParams;
        
        m_startPositionX = startPositionX;
        m_endPositionX = endPositionX;
        m_startPositionY = startPositionY;
        m_endPositionY = endPositionY;
        
        // Both axes start with the same step size, but each axis flips its own sign on its own.
        m_stepValueX = stepValue;
        m_stepValueY = stepValue;

        m_isRepeat = isRepeat;
        
        m_random = new Random();
        m_random.setSeed(System.currentTimeMillis());
        
        m_handler = handler;
        m_timeStep = timeStep;
    }
    
    @Override
    public void run() {
        
        int leftMargin = m_layoutParams.leftMargin;
        // At a left margin of 0, a coin flip may reverse the horizontal direction, so the shake
        // does not always start the same way.
        if (leftMargin == 0 && m_random.nextBoolean())
        {
            m_stepValueX = -m_stepValueX;
        }
        
        leftMargin = leftMargin + m_stepValueX;
        // An overshoot is clamped to the bound and the step reversed: with start 0, end 10 and
        // step 4, margin 8 becomes 12, is clamped to 10, and the step becomes -4.
        if (leftMargin >= m_endPositionX) {
            m_stepValueX = -m_stepValueX;
            leftMargin = (int)(m_endPositionX);
        }
        else if (leftMargin <= m_startPositionX) {
            m_stepValueX = -m_stepValueX;
            leftMargin = (int)(m_startPositionX);
        }
        m_layoutParams.leftMargin = leftMargin;
        
        int topMargin = m_layoutParams.topMargin;
        // The vertical sign may flip on any tick, which gives an uneven jitter instead of a steady
        // bounce.
        if (m_random.nextBoolean())
        {
            m_stepValueY = -m_stepValueY;
        }
        
        topMargin = topMargin + m_stepValueY;
        
        if (topMargin >= m_endPositionY) {
            m_stepValueY = -m_stepValueY;
            topMargin = (int)(m_endPositionY);
        }
        else if (topMargin <= m_startPositionY) {
            m_stepValueY = -m_stepValueY;
            topMargin = (int)(m_startPositionY);
        }
        m_layoutParams.bottomMargin = topMargin;
        
        m_layout.setLayoutParams(m_layoutParams);
        
        // Reposts only while a handler is set; setHandler(null) or Stop ends the loop.
        if (m_handler != null)
            m_handler.postDelayed(this, 50);   
    }
    
    public void setHandler(Handler handler) {
        m_handler = handler;
    }
    
    public Handler getHandler() {
        return m_handler;
    }

    public void Stop() {
        this.setHandler(null);
    }
}
