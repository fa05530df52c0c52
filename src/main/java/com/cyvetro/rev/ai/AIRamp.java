/*
 * Holds a ramp's robot, a bit set of enabled play modes and the mode now playing, and tells from
 * the bit set whether the ramp needs to change modes.
 */
package com.cyvetro.rev.ai;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;

public class AIRamp {
	private REVRobot rev;
	
	private int rampPlayMode;
	private int rampCurrentPlayMode;
	
	public AIRamp() {
		rampPlayMode = 0;
		rampCurrentPlayMode = 0;
	}
	
	public int getRampPlayMode() {
		return rampPlayMode;
	}
	
	public void setRampCurrentPlayMode(int t) {
		rampCurrentPlayMode = t;
	}
	
	public int getRampCurrentPlayMode() {
		return rampCurrentPlayMode;
	}
	
	public REVRobot getRev() {
		return rev;
	}
	
	public void setRev(REVRobot t_rev) {
		this.rev = t_rev;
	}
	
	public void addRampPlayMode(int t) {
		// Modes only accumulate by OR; no method here clears a bit.
		rampPlayMode = rampPlayMode | t;
	}
	
	public boolean isRampModeEnabled(int mode) {
		// True only when every bit of mode is set: with value 5, mode 4 is enabled but mode 6 is
		// not.
		if ((rampPlayMode&mode)==mode) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isRequiredChangeMode() {
		// E.g. value 3 gives true, value 4 gives false.
		if (isRampModeEnabled(8)) {
			return true;
		} else {
			// More than one of the mode bits 1, 2 and 4 set
			int count = 0;
			if (isRampModeEnabled(1)) {
				count ++;
			}
			if (isRampModeEnabled(2)) {
				count ++;
			}
			if (isRampModeEnabled(4)) {
				count ++;
			}
			if (count > 1) {
				return true;
			} else {
				return false;
			}
		}
	}
}
