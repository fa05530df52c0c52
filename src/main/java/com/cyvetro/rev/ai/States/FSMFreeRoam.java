package com.cyvetro.rev.ai.States;

import java.util.HashMap;

/**
 * Free roam state, type 2. A beacon sighting leads to chase and an unprocessed gun shot to
 * get-shot. No condition here returns true for 6.
 */
public class FSMFreeRoam extends FSMState {
	
	public FSMFreeRoam()
	{
		super();
		type = FSMState.FSM_STATE_FREE_ROAM;
		forwardStates.add(FSMState.FSM_STATE_GET_SHOT);
		forwardStates.add(FSMState.FSM_STATE_CHASE);
		forwardStates.add(FSMState.FSM_STATE_TURRET);
	}
	
	public void step() {}
	
	public void onEnterWithMeta(HashMap<String, Object> metadata)
	{
		super.onEnterWithMeta(metadata);
	}
	
	public void onExit() {}
	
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
			if(rev != null && rev.beaconFound)
			{
				result = true;
			}
		}

		return result;
	}
	
	@Override
	public String toString()
	{
		return "FSMFreeRoam";
	}
}
