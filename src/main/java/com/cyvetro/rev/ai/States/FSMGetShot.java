/*
 * Hit-processing state. On entry, under a lock on the robot, it applies every pending unprocessed
 * gun shot to health, with shield or absorber modifiers, and plays the hit animation. It then
 * clears the robot's shot list, rolls a chance to fire back at a front hit, and counts shots taken
 * in the last 3000 ms. shouldChangeToState uses these results to offer die, freeze, attack, avoid,
 * chase after 500 ms, or play pattern. For avoid and play pattern it passes the last processed
 * shot through the metadata under gunShotData.
 */
package com.cyvetro.rev.ai.States;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.utils.REVAnimator;

import java.util.HashMap;
import java.util.Random;

public class FSMGetShot extends FSMState {

	/**
	 * Last shot handled on entry, handed to the next state through metadata.
	 */
	private GunShotData processedGunShotData;
	private int numOfShotsTakenRecently;
	private boolean shouldReturnFireImmediately;
	private Random rand = new Random();

	public FSMGetShot()
	{
		super();
		type = FSMState.FSM_STATE_GET_SHOT;
		forwardStates.add(FSMState.FSM_STATE_DIE);
		forwardStates.add(FSMState.FSM_STATE_FREEZE);
		forwardStates.add(FSMState.FSM_STATE_ATTACK);
		forwardStates.add(FSMState.FSM_STATE_AVOID);
		forwardStates.add(FSMState.FSM_STATE_CHASE);
		forwardStates.add(FSMState.FSM_STATE_PLAY_PATTERN);
	}

	public void step() {}

	public void onEnterWithMeta(HashMap<String, Object> metadata)
	{
		super.onEnterWithMeta(metadata);
		boolean isGetHitFromFront = false;

		// Locks on rev, so rev must be non-null when this state is entered.
		synchronized (rev) 
		{
			// Unprocessed entries are expected at the front of the list, because the loop stops at
			// the first null or processed entry.
			for(GunShotData gunShotData : rev.processGunShotDataList)
			{
				// stop at the first empty or already processed entry
				if(gunShotData == null || gunShotData.isProcessed)
				{
					break;
				}

				// Damage is scaled by the inverse of healthRatio: a 0.1 shot at healthRatio 0.5
				// does 0.2.
				float revDamage = gunShotData.getDamageLevel() * (1.0f / ((REVRobot)rev).healthRatio);

				//apply absorber and shield
				if(rev != null && ((REVRobot)rev).isShieldActivated)
				{
					// A shield removes the shieldValue fraction of damage: 0.2 with shieldValue
					// 0.25 becomes 0.15.
					revDamage *= (1 - ((REVRobot)rev).shieldValue);
				}
				else if(rev != null &&
						rev.isAbsorberActivated())
				{
					revDamage *= rev.getAbsorberValue();
					// The absorber turns damage negative, so the hit heals: 0.2 with absorber
					// value 0.5 gives -0.1, raising health by 0.1.
					revDamage *= -1;
				}

				if(rev != null)
					rev.setHealth(Math.min(Math.max(rev.health - revDamage, 0), 1.0f));

				// The hit animation is skipped for the killing shot, leaving the die state to
				// animate.
				if(rev != null && rev.health != 0)
				{
					REVAnimator.getInstance().revGotHit(rev, gunShotData.getSensor(), gunShotData);					
				}

				gunShotData.isProcessed = true;
				if(gunShotData.getSensor() == REVRobotConstant.revRobotRXSensor.REVRobotRXSensorFront)
					isGetHitFromFront = true;

				this.processedGunShotData = gunShotData;	
			}
		}
		rev.revClearGunShotDataList(false);

		shouldReturnFireImmediately = false;

		if(isGetHitFromFront)
		{
			// The remainder is in -99..99, so randomNum is 0..99. With <=, a chance of 30 succeeds
			// for 31 of the 100 values.
			int randomNum = Math.abs(rand.nextInt() % 100);
			AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
			if(aiPlayer != null
					&& randomNum <= aiPlayer.getGetShotFrontFireBackChance())
			{
				shouldReturnFireImmediately = true;
			}
		}

		numOfShotsTakenRecently = 0;

		long currentTime = System.currentTimeMillis();
		// The snapshot is copied outside the lock, and only entries still in the list after
		// clearing are counted.
		GunShotData[] gunShotDataArray = rev.processGunShotDataList.toArray(new GunShotData[rev.processGunShotDataList.size()]);
		for (GunShotData gunShotData : gunShotDataArray) 
		{
			if(gunShotData != null)
			{
				if(currentTime - gunShotData.getTimestamp() <= 3000.0f)
				{
					numOfShotsTakenRecently++;
				}
			}
		}
	}

	public void onExit() {}

	public boolean shouldChangeToState(int stateType, HashMap<String, Object> metadata)
	{
		boolean result = false;

		if(stateType == FSMState.FSM_STATE_DIE)
		{
			if(rev != null && rev.health == 0)
			{
				result = true;
			}
		}
		else if(stateType == FSMState.FSM_STATE_FREEZE)
		{
			if(rev != null && rev.isFreezed())
				result = true;
		}
		else if(stateType == FSMState.FSM_STATE_ATTACK)
		{
			if(shouldReturnFireImmediately)
			{
				result = true;
			}
		}
		else if(stateType == FSMState.FSM_STATE_CHASE)
		{
			// Chase is the timed default, offered 500 ms after entry.
			if(System.currentTimeMillis() - enterStateTimestamp >= 500L)
			{
				result = true;
			}
		}
		else if(stateType == FSMState.FSM_STATE_AVOID)
		{
			AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(rev);
			// A getNumOfShotsToAvoidMode value of 0 turns off the shot-count rule. With a value of
			// 3, three shots within 3000 ms give avoid. Low health alone also gives avoid, and
			// both branches write the same metadata.
			if(aiPlayer != null 
					&& aiPlayer.getNumOfShotsToAvoidMode() > 0
					&& numOfShotsTakenRecently >= aiPlayer.getNumOfShotsToAvoidMode())
			{
				metadata.put("gunShotData", processedGunShotData);
				result = true;
			}

			if(aiPlayer != null && rev.health <= aiPlayer.getHealthToAvoidMode())
			{
				metadata.put("gunShotData", processedGunShotData);
				result = true;
			}
		}
		else if(stateType == FSMState.FSM_STATE_PLAY_PATTERN)
		{
			// Without a beacon, play pattern is offered; metadata must be non-null here and in the
			// avoid branch.
			if(rev != null && !rev.beaconFound)
			{
				metadata.put("gunShotData", processedGunShotData);
				result = true;
			}
		}

		return result;
	}

	@Override
	public String toString()
	{
		return "FSMGetShot";
	}
}
