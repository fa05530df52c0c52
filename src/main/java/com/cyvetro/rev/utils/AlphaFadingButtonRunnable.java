/*
 * Fades a DimmableButton's alpha back and forth between a lower and an upper bound, one step per
 * run. With a Handler, run re-posts itself every stepTime seconds, and Stop removes the pending
 * post and drops the handler to end the cycle. The Timer field is only stored and read back; run
 * uses it solely to decide whether to write the computed alpha.
 */
package com.cyvetro.rev.utils;

import android.os.Handler;

import java.util.Timer;

public class AlphaFadingButtonRunnable implements Runnable {
	protected DimmableButton m_imgView = null;
	protected Timer m_timerAlpha = null;
	protected double m_startFadingValue = 0.0f;
	protected double m_endFadingValue = 0.0f;
	protected double  m_stepValue = 0.0f;
	protected boolean m_isRepeat = false;
	protected boolean m_didFinished = false;
	
	// used handler instead of timer
	protected Handler m_handler = null;
	/**
	 * Seconds between steps; run converts them to milliseconds, so 0.05 becomes a 50 ms delay.
	 */
	protected float m_stepTime = 0.0f;
	
	public AlphaFadingButtonRunnable(){}
	
	public 	AlphaFadingButtonRunnable(DimmableButton imgView, double startFadingValue, double endFadingValue, double stepValue, boolean isRepeat) {
		m_imgView = imgView;
		m_startFadingValue = startFadingValue;
		m_endFadingValue = endFadingValue;
		m_stepValue = stepValue;
		m_isRepeat = isRepeat;
		m_didFinished = false;
		m_handler = null;
		m_stepTime = 0.0f;
	}
	
	public 	AlphaFadingButtonRunnable(DimmableButton imgView, double startFadingValue, double endFadingValue, double stepValue, boolean isRepeat, Handler handler, float stepTime) {
		m_imgView = imgView;	
		m_startFadingValue = startFadingValue;
		m_endFadingValue = endFadingValue;
		m_stepValue = stepValue;
		m_isRepeat = isRepeat;
		m_didFinished = false;
		m_handler = handler;
		m_stepTime = stepTime;
	}
	
	
	@Override
	public void run() {

		float currentAlphaValue = (float) (m_imgView.getAlpha() + m_stepValue);					
		
		// Example: alpha 0.95 with step 0.1 and end 1.0 gives 1.05, which is clamped to 1.0, and
		// the step flips to -0.1 so the next run fades down.
		if (currentAlphaValue >= m_endFadingValue) {					
			if (m_isRepeat == false) {
				m_didFinished = true;
			}
			m_stepValue = -m_stepValue;
			currentAlphaValue = (float) m_endFadingValue;
		} 
		else if (currentAlphaValue <= m_startFadingValue) {
			m_stepValue = -m_stepValue;
			currentAlphaValue = (float)m_startFadingValue;
		}
		
		// Without a timer or handler the button is simply made fully visible.
		if (m_timerAlpha == null && m_handler == null) {
			m_imgView.setAlpha(1.0f); 	  // first time, set to full visible
		}
		else {
			m_imgView.setAlpha(currentAlphaValue);
		}	
					
		if (m_handler != null) {
			m_handler.postDelayed(this, (int)(m_stepTime * 1000.0f));
		}
		
	}

	public boolean IsFinished() {
		return m_didFinished;
		
	}
	
	public void setHandler(Handler handler) {
		m_handler = handler;
	}
	
	public Handler getHandler() {
		return m_handler;
	}
	
	public void Stop() {
		if (m_handler != null) {
			m_handler.removeCallbacks(this);
		}
		
		setHandler(null);
	}
	
	public Timer getM_timerAlpha() {
		return m_timerAlpha;
	}

	public void setM_timerAlpha(Timer m_timerAlpha) {
		this.m_timerAlpha = m_timerAlpha;
	}
}
