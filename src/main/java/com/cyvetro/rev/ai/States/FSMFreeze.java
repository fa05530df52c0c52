/*
 * Freeze state: on entry the robot is put under user-control tracking so it stops following on its
 * own. On the UI thread it then calls revTurnLeftByTime after 500 ms. If the robot still reports
 * being frozen, it flashes the LED cyan another 500 ms later, so the flash comes about 1000 ms
 * after scheduling. shouldChangeToState offers get-shot for a new hit and chase as soon as the
 * robot is no longer frozen.
 */
package com.cyvetro.rev.ai.States;

import android.app.Activity;
import android.os.Handler;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;

import java.util.HashMap;

public class FSMFreeze extends FSMState {

	Handler handler;
	public FSMFreeze()
	{
		super();
		type = FSMState.FSM_STATE_FREEZE;
		forwardStates.add(FSMState.FSM_STATE_GET_SHOT);
		forwardStates.add(FSMState.FSM_STATE_CHASE);
	}

	public void step() {}

	public void onEnterWithMeta(HashMap<String, Object> metadata)
	{
		super.onEnterWithMeta(metadata);

		// Final copy for the delayed runnables, which run after this method has returned.
		final REVRobot robot = rev;

		if(rev != null)
		{
			rev.revSetTrackingMode(REVRobotConstant.revRobotTrackingMode.REVTrackingUserControl);
		}
		if(context != null)
		{
			((Activity)context).runOnUiThread(new Runnable() {			
				
				@Override
				public void run() {
					// The handler is built on the UI thread so that both delayed steps run there.
					if(handler == null)
					{
						handler = new Handler();
					}
					
					if(handler != null)
					{
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(robot != null)
								{
									robot.revTurnLeftByTime(1.0f, 1.0f);
									// The frozen state is checked again at the time of the turn,
									// so the flash is skipped if the freeze ended during the first
									// delay.
									if(robot.isFreezed())
									{									
										handler.postDelayed(new Runnable() {										
											@Override
											public void run() {
												if(robot != null)
												{
													robot.revFlashRGBLed(REVRobotConstant.revRobotColor.REVRobotColorCyan, 200, 200, 20);
												}															
											}											
										}, 500);										
									}
								}								
							}
						}, 500);
					}
				}
			});
		}

	}
	
	@Override
	public void onExit() {
		super.onExit();
	}

	public boolean shouldChangeToState(int stateType, HashMap<String, Object> metadata)
	{
		boolean result = false;
		if(stateType == FSMState.FSM_STATE_GET_SHOT)
		{
			if(rev != null && rev.revContainsUnprocessedGunShot())
			{
				result = true;
			}
		}
		else if(stateType == FSMState.FSM_STATE_CHASE)
		{
			// Leaving freeze relies only on the robot's own frozen flag, not on time spent in this
			// state.
			if(rev != null && !rev.isFreezed())
			{
				result = true;
			}
		}

		return result;
	}

	@Override
	public String toString()
	{
		return "FSMFreeze";
	}
}
