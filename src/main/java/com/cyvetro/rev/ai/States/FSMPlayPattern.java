/*
 * Reacts to a gun shot. On entry it reads the shot data passed in the meta map, starts a timed
 * drive or turn chosen by which sensor was hit, records in patternDuration how long that move
 * lasts, and may fire back at random. shouldChangeToState then allows a move to get-shot when a
 * new shot is waiting, or to chase once the beacon is found. Free roam is allowed only after the
 * pattern time has run out. onExit releases the fire started on entry.
 */
package com.cyvetro.rev.ai.States;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;

import java.util.HashMap;
import java.util.Random;

public class FSMPlayPattern extends FSMState
{
	private float patternDuration;
	private Random rand = new Random();
	public FSMPlayPattern()
	{
		type = FSMState.FSM_STATE_PLAY_PATTERN;
		forwardStates.add(FSMState.FSM_STATE_GET_SHOT);
		forwardStates.add(FSMState.FSM_STATE_CHASE);
		forwardStates.add(FSMState.FSM_STATE_FREE_ROAM);
	}
	
	public void onEnterWithMeta(HashMap<String, Object> meta)
	{
		super.onEnterWithMeta(meta);
		
		// The meta map must hold a GunShotData under "gunShotData". A missing entry leaves
		// shotData null, and the sensor check below throws.
		GunShotData shotData = (GunShotData)meta.get("gunShotData");
		
		// Resetting here means a sensor that matches none of the four branches leaves a duration
		// of 0, so free roam can follow at once.
		patternDuration = 0;
		if(shotData.getSensor() == REVRobotConstant.revRobotRXSensor.REVRobotRXSensorFront)
		{
			// get shot from front
			if(rev != null)
			{
				rev.revDriveForwardWithTime(1.f);
			}
			patternDuration = 1000;
		}
		else if(shotData.getSensor() == REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear)
		{
			// get shot from rear
			if(rev != null)
			{
				rev.revTurnLeftByTime(1, 1);
			}
			patternDuration = 1000;
		}
		else if(shotData.getSensor() == REVRobotConstant.revRobotRXSensor.REVRobotRXSensorLeft)
		{
			// get shot from left
			if(rev != null)
			{
				rev.revTurnLeftByTime(0.5f, 1.f);
			}
			patternDuration = 500;
		}
		else if(shotData.getSensor() == REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRight)
		{
			// get shot from right
			if(rev != null)
			{
				rev.revTurnRightByTime(0.5f, 1);
			}
			patternDuration = 500;
		}

		AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
		if (aiPlayer!=null){
			// Math.abs of nextInt() % 100 gives 0 to 99, and <= makes the chance inclusive. For
			// example, a chance of 30 fires on 31 of the 100 possible values.
			if (Math.abs(rand.nextInt() % 100) <= aiPlayer.getRespondPatternFinishAttackChance()){
				aiPlayer.fire();
			}
		}
	}
	
	/**
	 * Pairs with the fire() call on entry. releaseFire runs whether or not fire was actually
	 * called.
	 */
	public void onExit()
	{
		AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
		if (aiPlayer!=null){
			aiPlayer.releaseFire();
		}
	}
	
	
	
	
	public void step()
	{
		
	}
	
	/**
	 * Free roam waits until patternDuration milliseconds have passed since enterStateTimestamp,
	 * which onResume shifts past pauses. For example, a side hit (500) entered at 1000 ms allows
	 * roaming from 1500 ms.
	 */
	public boolean shouldChangeToState(int stateID, HashMap<String, Object> meta)
	{
		if(stateID == FSMState.FSM_STATE_GET_SHOT)
		{
			if(rev != null && rev.revContainsUnprocessedGunShot())
			{
				return true;
			}
		}
		else if(stateID == FSMState.FSM_STATE_CHASE)
		{
			// chase once the beacon is found
			if(rev != null && rev.beaconFound )
			{
				return true;
			}
		}
		else if(stateID == FSMState.FSM_STATE_FREE_ROAM)
		{
			// roam when the beacon is not found
			if(rev != null && !rev.beaconFound )
			{
				// check if enough time has passed
				if(System.currentTimeMillis() - enterStateTimestamp >= patternDuration)
				{
					return true;
				}
			}
		}
		
		return false;
	}

    public String toString() {
    	return "FSMPlayPattern";
	}
}
