/*
 * Terminal death state with no forward states; shouldChangeToState always refuses. On entry it
 * marks the robot dead and starts the die animation. On the UI thread it also schedules a switch
 * to user-control tracking 500 ms later.
 */
package com.cyvetro.rev.ai.States;

import android.app.Activity;
import android.os.Handler;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.rev.utils.REVAnimator;

import java.util.HashMap;

public class FSMDie extends FSMState {

	/**
	 * Created lazily on the UI thread, so its callbacks run on that thread's looper.
	 */
	Handler handler;
	public FSMDie()
	{
		super();
		type = FSMState.FSM_STATE_DIE;
	}

	public void step() {}

	public void onEnterWithMeta(HashMap<String, Object> metadata)
	{
		super.onEnterWithMeta(metadata);
		// Final copy of rev so the delayed runnable can use it.
		final REVRobot robot = rev;
		if(rev != null)
			rev.setIsDead(true);
		
		// context must be an Activity for the cast to succeed; without a context, the tracking
		// switch is skipped.
		if(context != null)
		{
			((Activity)context).runOnUiThread(new Runnable() {			
				
				@Override
				public void run() 
				{
					if(handler == null)
					{
						handler = new Handler();
					}
					
					if(handler != null)
					{
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								robot.revSetTrackingMode(REVRobotConstant.revRobotTrackingMode.REVTrackingUserControl);
							}
						}, 500);
					}
				}
			});
		}		
		
		if(rev != null)
		{
			REVAnimator.getInstance().revDie(rev);
		}
	}
	
	@Override
	public void onExit() {
		super.onExit();
	}

	public boolean shouldChangeToState(int stateType, HashMap<String, Object> metadata)
	{
		return false;
	}

	@Override
	public String toString()
	{
		return "FSMDie";
	}
}
