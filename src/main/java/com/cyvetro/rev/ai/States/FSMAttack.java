/*
 * Attack state of the robot AI's state machine. On entry it asks the AI player for a special shot
 * based on the previous state; if no special fires, it starts a held normal fire and records this
 * in isSpecialFired. Pause and resume release and re-press that normal fire only when no special
 * was fired, while exit always releases fire. shouldChangeToState offers get-shot when an
 * unprocessed gun shot is waiting, and chase once a special has fired or the fire duration has
 * elapsed since entry.
 */
package com.cyvetro.rev.ai.States;

import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;

import java.util.HashMap;

public class FSMAttack extends FSMState {

	private boolean isSpecialFired;

	public FSMAttack()
	{
		super();
		type = FSMState.FSM_STATE_ATTACK;
		forwardStates.add(FSMState.FSM_STATE_GET_SHOT);
		forwardStates.add(FSMState.FSM_STATE_AVOID);
		forwardStates.add(FSMState.FSM_STATE_CHASE);
	}

	public void onEnterWithMeta(HashMap<String, Object> metadata) {
		super.onEnterWithMeta(metadata);
		// The metadata must hold an Integer under previousState; a missing entry throws when it is
		// unboxed.
		int previousState = (Integer)(metadata.get("previousState"));
		AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
		// When no AI player is found the else branch runs, so isSpecialFired is true and pause,
		// resume and the chase check behave as after a special shot.
		if(aiPlayer != null && !aiPlayer.fireSpecial(previousState))
		{
			aiPlayer.fire();
			isSpecialFired = false;
		}
		else
		{
			isSpecialFired = true;
		}
	}
	
	

	@Override
	public void onExit() {
		super.onExit();
		AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
		if(aiPlayer != null)
		{
			aiPlayer.releaseFire();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(!isSpecialFired)
		{
			AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
			if(aiPlayer != null)
			{
				aiPlayer.releaseFire();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!isSpecialFired)
		{
			AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
			if(aiPlayer != null)
			{
				aiPlayer.fire();
			}
		}
	}

	public void step()
	{
		super.step();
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
			AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
			// A special shot ends the attack at once; a normal fire lasts until getFireDuration
			// milliseconds have passed since enterStateTimestamp.
			if(aiPlayer != null 
					&& (isSpecialFired || System.currentTimeMillis() - enterStateTimestamp >=  aiPlayer.getFireDuration()))
			{
				result = true;
			}
		}

		return result;
	}

	@Override
	public String toString()
	{
		return "FSMAttack";
	}
}
