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
		type = 2;
		forwardStates.add(3);
		forwardStates.add(1);
		forwardStates.add(6);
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

		if(stateType == 3)
		{
			if(rev != null && rev.revContainsUnprocessedGunShot())
			{
				result = true;
			}
		}
		else if(stateType == 1)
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
		String stateString = "FSMFreeRoam";
		return stateString;
	}
}
