/*
 * Turret behaviour. On entry it switches the robot to turret tracking. It then allows a move to
 * get-shot whenever an unprocessed shot is waiting, or to attack when the beacon is found and the
 * player's robot exists with health above zero.
 */
package com.cyvetro.rev.ai.States;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.rev.utils.REVPlayer;

import java.util.HashMap;

public class FSMTurret extends FSMState
{
	public FSMTurret()
	{
		type = FSMState.FSM_STATE_TURRET;
		forwardStates.add(FSMState.FSM_STATE_GET_SHOT);
		forwardStates.add(FSMState.FSM_STATE_ATTACK);
	}
	
	public void onEnterWithMeta(HashMap<String, Object> meta)
	{
		super.onEnterWithMeta(meta);
		
		if(rev != null)
		{
			rev.revSetTrackingMode(REVRobotConstant.revRobotTrackingMode.REVTrackingTurret);
		}
	}
	
	
	
	public void onExit()
	{
		
	}
	
	public void step()
	{
		
	}
	
	public boolean shouldChangeToState(int stateID, HashMap<String, Object> meta)
	{
		if(stateID == FSM_STATE_GET_SHOT)
		{
			if(rev != null && rev.revContainsUnprocessedGunShot())
			{
				return true;
			}
		}
		else if(stateID == FSM_STATE_ATTACK)
		{
			// The null check on getPlayerRev comes first, so the health read cannot throw.
			if(rev != null && rev.beaconFound && REVPlayer.getInstance().getPlayerRev() != null && REVPlayer.getInstance().getPlayerRev().health > 0)
			{				
				return true;
			}
		}
		
		return false;
	}

    public String toString() {
    	return "FSMTurret";
	}
}
