/*
 * Idle state: on entry and on resume it schedules, 500 ms later on the UI thread, turret tracking
 * plus an LED colour. The colour is yellow when the robot has a nonzero special broadcast ID and
 * green otherwise. Exit, which pause also calls, cancels every pending callback on the shared
 * handler. shouldChangeToState offers get-shot on an unprocessed hit and chase once 4000 ms have
 * passed since entry.
 */
package com.cyvetro.rev.ai.States;

import android.app.Activity;
import android.os.Handler;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;

import java.util.HashMap;

public class FSMIdle extends FSMState {
	
	/**
	 * Shared by the post and cancel paths, so a cancel clears only callbacks that were queued
	 * through this handler.
	 */
	Handler handler;
	public FSMIdle()
	{
		super();
		type = FSMState.FSM_STATE_IDLE;
		forwardStates.add(FSMState.FSM_STATE_GET_SHOT);
		forwardStates.add(FSMState.FSM_STATE_CHASE);
	}
	
	public void step()
	{
		
	}
	
	public void onEnterWithMeta(HashMap<String, Object> metadata)
	{
		super.onEnterWithMeta(metadata);
		postTurretTracking();
	}
	
	private void postTurretTracking()
	{
		// Final copy so the delayed runnable can reach the robot after this method returns.
		final REVRobot robot = rev;
		if(context != null)
		{
			((Activity)context).runOnUiThread(new Runnable() {			
				
				@Override
				public void run() {
					// Created on the UI thread the first time it is needed, so later posts and
					// removals use that thread's looper.
					if(handler == null)
					{
						handler = new Handler();
					}
					
					if(handler != null)
					{
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								robot.revSetTrackingMode(REVRobotConstant.revRobotTrackingMode.REVTrackingTurret);
								if(robot.getSpecialBroadcastID() != 0)
									robot.revSetRGBLed(REVRobotConstant.revRobotColor.REVRobotColorYellow);
								else
									robot.revSetRGBLed(REVRobotConstant.revRobotColor.REVRobotColorGreen);
							}
						}, 500);
					}
				}
			});
		}
		
	}
	
	/**
	 * The pending turret tracking is cancelled while paused and posted again on resume.
	 */
	public void onPause()
	{
		super.onPause();
		onExit();
	}
	
	public void onResume()
	{
		super.onResume();
		postTurretTracking();
	}
	
	public void onExit()
	{
		// The cancel also goes through runOnUiThread, so when it is called from another thread it
		// is queued behind an earlier turret post.
		if(context != null)
		{
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(handler != null)
					{
						// A null token removes all callbacks and messages on this handler,
						// including a turret post still waiting out its 500 ms.
						handler.removeCallbacksAndMessages(null);
					}
				}
			});
		}
	}
	
	public boolean shouldChangeToState(int stateType, HashMap<String, Object> metadata)
	{
		boolean result = false;
		if(stateType == FSMState.FSM_STATE_GET_SHOT)
		{
			if(rev.revContainsUnprocessedGunShot())
			{
				result = true;
			}
		}
		else if(stateType == FSMState.FSM_STATE_CHASE)
		{
			// Chase is offered 4000 ms after enterStateTimestamp.
			if(System.currentTimeMillis() - enterStateTimestamp >= 4000L)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public String toString()
	{
		return "FSMIdle";
	}
}
