/*
 * Base state of the robot AI state machine. Each subclass sets its type ID and the list of state
 * IDs it may move to, then overrides onEnterWithMeta, step, shouldChangeToState and onExit; here
 * these do nothing except stamp the entry time. setREV stores the robot in rev or revair according
 * to its type. onPause stops the robot and onResume restores its tracking mode, shifting the entry
 * time so that paused time is not counted.
 */
package com.cyvetro.rev.ai.States;

import android.content.Context;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FSMState
{
	/**
	 * These integer IDs are compared with type and forwardStates, and subclasses match them in
	 * shouldChangeToState, so each value must stay distinct.
	 */
	public static final int FSM_STATE_IDLE = 0;
	public static final int FSM_STATE_CHASE = 1;
	public static final int FSM_STATE_FREE_ROAM = 2;
	public static final int FSM_STATE_GET_SHOT = 3;
	public static final int FSM_STATE_PLAY_PATTERN = 4;
	public static final int FSM_STATE_AVOID = 5;
	public static final int FSM_STATE_TURRET = 6;
	public static final int FSM_STATE_ATTACK = 7;
	public static final int FSM_STATE_DIE = 8;
    public static final int FSM_STATE_FREEZE = 9;
	public static final int FSM_STATE_RAMP_IDLE = 10;
	public static final int FSM_STATE_RAMP_GET_SHOT = 11;
	public static final int FSM_STATE_RAMP_CHANGE_MODE = 12;

	public static final int FSM_STATE_REVAIR_Landed = 13;
	public static final int FSM_STATE_REVAIR_Calibrate = 14;
	public static final int FSM_STATE_REVAIR_TakeOff = 15;
	public static final int FSM_STATE_REVAIR_Patrol = 16;
	public static final int FSM_STATE_REVAIR_FindCar = 17;
	public static final int FSM_STATE_REVAIR_CarOFR = 18;
	public static final int FSM_STATE_REVAIR_PreAttack = 19;
	public static final int FSM_STATE_REVAIR_Attack = 20;
	public static final int FSM_STATE_REVAIR_GetShot = 21;
	public static final int FSM_STATE_REVAIR_Evade = 22;
	public static final int FSM_STATE_REVAIR_Die = 23;
	public static final int FSM_STATE_REVAIR_Freeze = 24;

	public static final double REV_AIR_FIND_CAR_DISPLACEMENT = 140.0;
	public static final double REV_AIR_BACK_TO_PATROL_DISPLACEMENT =130.0;

	protected int type;
	// possible future states
	protected List<Integer> forwardStates = new ArrayList<Integer>();
	protected REVRobot rev;
	protected RevAirRobot revair;
	public Context context;
	protected long enterStateTimestamp;
	protected long pauseTimestamp;
	private REVRobotConstant.revRobotTrackingMode pauseTrackingMode;
	public boolean isFinishedOnEnter = true;

	public void setREV(REVRobot r)
	{
		// REV, REV2 and RAMP robots go to rev, and REVAIR goes to revair. Any other type leaves
		// both fields as they were.
		if(r.getRevType() == REVRobot.REVType.REV || r.getRevType() == REVRobot.REVType.REV2 || r.getRevType() == REVRobot.REVType.RAMP)
		{
			rev = r;
		}
		else if(r.getRevType() == REVRobot.REVType.REVAIR){
			// The cast requires the object to be a RevAirRobot. A REVAIR-typed robot of another
			// class would throw ClassCastException.
			revair = (RevAirRobot)r;
		}
	}
	public void setREVAir(RevAirRobot r)
	{
		revair = r;
	}

	public List<Integer> getForwardStates()
	{
		return forwardStates;
	}

	public int getType()
	{
		return type;
	}
	
	public void setContext(Context c)
	{
		context = c;
	}
	
	public void step()
	{
		
	}
	
	public void onEnterWithMeta(HashMap<String, Object> meta)
	{
		// Subclasses that override this must call super so that timing in shouldChangeToState
		// starts from entry.
		enterStateTimestamp = System.currentTimeMillis();
	}
	
	public void onPause()
	{
		pauseTimestamp = System.currentTimeMillis();
		if(rev != null)
		{
			// The current mode is saved before switching to user control so that onResume can put
			// it back.
			pauseTrackingMode = rev.revTrackingMode;
			rev.revSetTrackingMode(REVRobotConstant.revRobotTrackingMode.REVTrackingUserControl);
			rev.revStop();
		}
	}
	
	public void onResume()
	{
		// Zero marks "not paused", so a resume without a prior pause changes nothing. A second
		// resume is ignored because the field is cleared.
		if(pauseTimestamp != 0)
		{
			// Moves the entry time forward by the paused span. Entered at 1000, paused at 3000 and
			// resumed at 5000 gives 3000, so elapsed time at resume is 2000, just as it was when
			// paused.
			enterStateTimestamp = (long)(enterStateTimestamp + (System.currentTimeMillis() - pauseTimestamp));
			pauseTimestamp = 0;
			if(rev != null && pauseTrackingMode != null)
			{
				rev.revSetTrackingMode(pauseTrackingMode);
			}
		}
	}
	
	public void onExit()
	{
		
	}
	
	/**
	 * By default every transition is refused. Subclasses return true for a target ID when its
	 * condition holds.
	 */
	public boolean shouldChangeToState(int stateID, HashMap<String, Object> meta)
	{
		return false;
	}
}
