/*
 * Chase state: on entry it switches the robot to chase tracking, draws a random wait before
 * attacking, and picks a tracking distance and speed. Close, fast tracking (very close, speed 10)
 * is used while a mad-dog, enraged or overheat mad-dog condition holds; otherwise the AI player's
 * own tracking settings are used. step watches these conditions and switches between the close
 * setting and the default one. shouldChangeToState offers get-shot on a hit, attack after the
 * wait, free roam when a beacon seen during the chase is lost, and turret once the player's robot
 * has no health left.
 */
package com.cyvetro.rev.ai.States;

import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant.revRobotTrackingDistance;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant.revRobotTrackingMode;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant.revRobotTrackingSpeed;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.utils.REVPlayer;

import java.util.HashMap;

public class FSMChase extends FSMState {

	/**
	 * Milliseconds to stay in chase before attack is offered, drawn again on each entry.
	 */
	private float waitTimeToAttack;
	private boolean isInMadDogMode;
	private boolean isInEnragedMode;
	private boolean isInOverheatMadDogMode;
	/**
	 * Latched to true once a beacon has been seen during this chase; free roam is offered only
	 * after that.
	 */
	private boolean isBeaconFoundWhenEnter;

	public FSMChase()
	{
		super();
		type = FSMState.FSM_STATE_CHASE;
		forwardStates.add(FSMState.FSM_STATE_GET_SHOT);
		forwardStates.add(FSMState.FSM_STATE_ATTACK);
		forwardStates.add(FSMState.FSM_STATE_FREE_ROAM);
		forwardStates.add(FSMState.FSM_STATE_TURRET);
	}

	public void step()
	{
		AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
		if(aiPlayer != null)
		{
			// Only one branch of this else-if chain runs per step, so at most one mode flag
			// changes per call. Health values are fractions, and 0.2f is the mad-dog and enrage
			// threshold.
			if(aiPlayer.isHealthMadDog() && !isInMadDogMode
					&& REVPlayer.getInstance().getPlayerRev() != null
					&& REVPlayer.getInstance().getPlayerRev().health <= 0.2f)
			{
				isInMadDogMode = true;
				if(rev != null)
				{
					rev.revSetCurrentTrackingSetting(revRobotTrackingDistance.REVTrackingDistanceVeryClose,
							revRobotTrackingSpeed.REVRobotTrackingSpeed10);
				}
			}
			else if(isInMadDogMode
					&& REVPlayer.getInstance().getPlayerRev() != null
					&& REVPlayer.getInstance().getPlayerRev().health > 0.2f)
			{
				isInMadDogMode = false;
				if(rev != null)
				{
					// Restores the AI player's configured tracking, whose values are cast to byte
					// for the getParamWithValue lookups.
					rev.revSetCurrentTrackingSetting(revRobotTrackingDistance.getParamWithValue((byte)aiPlayer.getTrackingDistance()),
							revRobotTrackingSpeed.getParamWithValue((byte)aiPlayer.getTrackingSpeed()));
				}
			}
			else if(isInEnragedMode 
					&& rev.health > 0.2f)
			{
				// Enraged mode is only entered in onEnterWithMeta; step can only leave it, once
				// the robot's health rises above 0.2.
				isInEnragedMode = false;
				if(rev != null)
				{
					rev.revSetCurrentTrackingSetting(revRobotTrackingDistance.getParamWithValue((byte)aiPlayer.getTrackingDistance()),
							revRobotTrackingSpeed.getParamWithValue((byte)aiPlayer.getTrackingSpeed()));
				}
			}
			else if(aiPlayer.isOverheatMadDog() 
					&& !isInOverheatMadDogMode 
					&& REVPlayer.getInstance().isPlayerOverheating)
			{
				isInOverheatMadDogMode = true;
				if(rev != null)
				{
					rev.revSetCurrentTrackingSetting(revRobotTrackingDistance.REVTrackingDistanceVeryClose,
							revRobotTrackingSpeed.REVRobotTrackingSpeed10);
				}
			}
			else if(isInOverheatMadDogMode 
					&& !REVPlayer.getInstance().isPlayerOverheating)
			{
				isInOverheatMadDogMode = false;
				if(rev != null)
				{
					rev.revSetCurrentTrackingSetting(revRobotTrackingDistance.getParamWithValue((byte)aiPlayer.getTrackingDistance()),
							revRobotTrackingSpeed.getParamWithValue((byte)aiPlayer.getTrackingSpeed()));
				}
			}
		}
	}

	public void onEnterWithMeta(HashMap<String, Object> metadata)
	{
		super.onEnterWithMeta(metadata);

		// Flags are reset so that modes from an earlier chase do not suppress the transitions in
		// step.
		isInMadDogMode =  false;
		isInEnragedMode = false;
		isInOverheatMadDogMode = false;
		
		isBeaconFoundWhenEnter = rev != null && rev.beaconFound;

		AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
		if(aiPlayer != null)
		{
			// If no AI player is found, the value from the previous entry is kept, or 0 on the
			// first entry.
			waitTimeToAttack = aiPlayer.generateChaseToAttackWaitTime();
		}

		Log.d("AI", "FSMChase generate waitTimeToAttack: " + waitTimeToAttack);

		if(rev != null && aiPlayer != null)
		{
			// Chase tracking is switched on only while the robot still has health.
			if(rev.health > 0)
			{
				rev.revSetTrackingMode(revRobotTrackingMode.REVTrackingChase);
			}

			// Priority order is health mad dog, then enrage, then overheat mad dog, then default
			// settings. For example, if the player's robot is at 0.15 health and this robot is at
			// 0.1, only mad-dog mode is set.
			if(aiPlayer.isHealthMadDog()
					&& REVPlayer.getInstance().getPlayerRev() != null
					&& REVPlayer.getInstance().getPlayerRev().health <= 0.2f)
			{
				isInMadDogMode = true;
				rev.revSetCurrentTrackingSetting(revRobotTrackingDistance.REVTrackingDistanceVeryClose,
						revRobotTrackingSpeed.REVRobotTrackingSpeed10);
			}
			else if(aiPlayer.isEnrage() && rev.health <= 0.2f)
			{
				isInEnragedMode = true;
				rev.revSetCurrentTrackingSetting(revRobotTrackingDistance.REVTrackingDistanceVeryClose,
						revRobotTrackingSpeed.REVRobotTrackingSpeed10);
			}
			else if(aiPlayer.isOverheatMadDog()
					&& REVPlayer.getInstance().isPlayerOverheating)
			{
				isInOverheatMadDogMode = true;
				rev.revSetCurrentTrackingSetting(revRobotTrackingDistance.REVTrackingDistanceVeryClose,
						revRobotTrackingSpeed.REVRobotTrackingSpeed10);
			}
			else
			{
				rev.revSetCurrentTrackingSetting(revRobotTrackingDistance.getParamWithValue((byte)aiPlayer.getTrackingDistance()),
						revRobotTrackingSpeed.getParamWithValue((byte)aiPlayer.getTrackingSpeed()));
			}
		}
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
		else if(stateType == FSMState.FSM_STATE_ATTACK)
		{
			// The attack check compares elapsed milliseconds since entry with waitTimeToAttack.
			if(System.currentTimeMillis() - enterStateTimestamp >= waitTimeToAttack)
			{
				result = true;
			}
		}
		else if(stateType == FSMState.FSM_STATE_FREE_ROAM)
		{
			// Example: the state is entered without a beacon, so nothing is offered. A later query
			// while the beacon is found sets the latch, and a query after the beacon is lost
			// returns true. The latch only updates during free-roam queries.
			if(rev != null && !rev.beaconFound)
			{
				if(isBeaconFoundWhenEnter)
					result = true;
			}
			else
			{
				if(!isBeaconFoundWhenEnter)
					isBeaconFoundWhenEnter = true;
			}
		}
		else if(stateType == FSMState.FSM_STATE_TURRET)
		{
			// Turret is offered once the human player's robot reaches zero health.
			if(REVPlayer.getInstance().getPlayerRev() != null &&
					REVPlayer.getInstance().getPlayerRev().health <= 0)
			{
				result = true;
			}
		}
		
		return result;
	}

	@Override
	public String toString()
	{
		return "FSMChase";
	}
}
