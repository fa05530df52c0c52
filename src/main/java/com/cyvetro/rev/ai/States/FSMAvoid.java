/*
 * Avoid state whose only work is deciding where to go next: entry resets avoidDuration, and step
 * and exit do nothing. shouldChangeToState offers get-shot for an unprocessed hit, chase once
 * avoidDuration has elapsed, turret when the robot has no beacon, and attack when the AI player
 * has any special ready.
 */
package com.cyvetro.rev.ai.States;

import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;

import java.util.HashMap;

public class FSMAvoid extends FSMState {

	private float avoidDuration;

	public FSMAvoid()
	{
		super();
		type = FSMState.FSM_STATE_AVOID;
		forwardStates.add(FSMState.FSM_STATE_GET_SHOT);
		forwardStates.add(FSMState.FSM_STATE_ATTACK);
		forwardStates.add(FSMState.FSM_STATE_CHASE);
		forwardStates.add(FSMState.FSM_STATE_TURRET);
	}

	public void step() {}
	
	public void onEnterWithMeta(HashMap<String, Object> metadata)
	{
		super.onEnterWithMeta(metadata);
		// Because avoidDuration is 0 here, the elapsed-time test toward chase already holds on the
		// first query after entry.
		avoidDuration = 0;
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
			if(System.currentTimeMillis() - enterStateTimestamp >= avoidDuration)
			{
				result = true;
			}
		} 
		else if(stateType == FSMState.FSM_STATE_TURRET)
		{
			if(rev != null &&
					!rev.beaconFound)
			{
				result = true;
			}
		}
		else if(stateType == FSMState.FSM_STATE_ATTACK)
		{
			AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
			if(aiPlayer != null && aiPlayer.isAnySpecialReady())
			{
				result = true;
			}
		}

		return result;
	}

	@Override
	public String toString()
	{
		return "FSMAvoid";
	}
}
