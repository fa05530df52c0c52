/*
 * Handles hits on the drone. On entry it applies each unprocessed shot's damage to the robot's
 * health and sets how many recent shots trigger Evade from the new health. For hits that are not
 * fatal and not Snowflake stuns, it queues a wobble stunt and a red LED flash. It then counts the
 * shots in the list from the last 3 s, calls revClearGunShotDataList(false) and finishes entry at
 * once. shouldChangeToState uses that count and the health to choose Die, Evade, Freeze or Patrol,
 * or Landed on a land error.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;
import java.util.Random;

public class FSMAirGetShot extends FSMAirBase
{
    /**
     * Shots in the list no older than 3000 ms at the end of entry.
     */
    int numOfShotsTakenRecently;
    /**
     * Recent shots needed before Evade; starts at 4 and is recomputed from health after each
     * applied shot.
     */
    int shotToleranceToEvadeState;

    public FSMAirGetShot(){
        this.type = FSMState.FSM_STATE_REVAIR_GetShot;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Die);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Freeze);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Evade);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Attack);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Patrol);
        this.shotToleranceToEvadeState = 4;
    }

    public void onEnterWithMeta(HashMap<String, Object> info) {
        super.onEnterWithMeta(info);

        this.isFinishedOnEnter = false;

        // The loop stops at the first shot already marked processed, so only unprocessed shots
        // ahead of it are applied.
        for (GunShotData shot : this.revair.processGunShotDataList)
        {
            if (shot.isProcessed) {
                break;
            }

            double damage = shot.getDamageLevel();

            // Damage is divided by healthRatio and then scaled by the shield or absorber, e.g. 0.2
            // with healthRatio 2 and shieldValue 0.5 gives 0.05. The absorber factor is negative,
            // so such a hit raises health.
            damage *= 1.0D / this.revair.healthRatio;
            if (this.revair.isShieldActivated) {
                damage *= 1.0D - this.revair.shieldValue;
            } else if (this.revair.isAbsorberActivated) {
                damage *= -1.0D * this.revair.absorberValue;
            }
            // Clamped to the range 0 to 1, e.g. health 0.1 minus 0.3 becomes 0.
            this.revair.setHealth((float)Math.min(Math.max(this.revair.health - damage, 0.0D), 1.0D));

            // Higher health tolerates one more shot: with getNumOfShotsToAvoidMode at 3, health
            // 0.8 needs 4, 0.5 needs 3 and 0.2 needs 2, never fewer than 1.
            if (this.revair.health >= 0.7F) {
                this.shotToleranceToEvadeState = (this.aiPlayer.getNumOfShotsToAvoidMode() + 1);
            } else if (this.revair.health >= 0.35F) {
                this.shotToleranceToEvadeState = this.aiPlayer.getNumOfShotsToAvoidMode();
            } else {
                this.shotToleranceToEvadeState = Math.max(1, this.aiPlayer.getNumOfShotsToAvoidMode() - 1);
            }

            // Fatal hits and Snowflake stuns get no stunt or flash.
            if ((this.revair.health != 0.0F) && 
                    (shot.getShotStun() != GunShotData.WeaponGetShotStun.Snowflake))
            {
                this.handler.post(new Runnable()
                {
                    public void run()
                    {
                        // Picks roll or pitch with roughly even odds.
                        if (Math.abs(new Random().nextInt() % 100) < 50)
                        	FSMAirGetShot.this.revair.revAirPerformStunt(RevAirCommandValues.kRevAirStuntWobbleRoll, 0, 0);
                        else {
                        	FSMAirGetShot.this.revair.revAirPerformStunt(RevAirCommandValues.kRevAirStuntWobblePitch, 0, 0);
                        }

                        FSMAirGetShot.this.handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                            	FSMAirGetShot.this.revair.revAirFlashLEDColor(RevAirCommandValues.kRevAirRed, 300, 300, 2);
                            }
                        }, 100L);
                    }
                });
            }

            // Marked so a later entry skips this shot.
            shot.isProcessed = true;
        }

        this.numOfShotsTakenRecently = 0;
        double now = System.currentTimeMillis();
        // Counts every shot in the list, including ones processed on earlier entries, if they are
        // under 3 s old.
        for (GunShotData shot : this.revair.processGunShotDataList)
        {
            double tmp = now - shot.getTimestamp();
            if (tmp <= 3000) {
                this.numOfShotsTakenRecently += 1;
            }

        }

        this.revair.revClearGunShotDataList(false);
        // Finished at once; the stunt and flash may still be queued on the handler.
        this.isFinishedOnEnter = true;
    }

    public boolean shouldChangeToState(int state, HashMap<String, Object> status) {
        boolean ret = false;

        if (state == FSMState.FSM_STATE_REVAIR_Die)
        {
            // Any health at or below 0 leads to Die.
            if (this.revair.health <= 0.0F) {
                ret = true;
            }
        }
        else if (state == FSMState.FSM_STATE_REVAIR_Landed)
        {
            if (isReceivedLandError()) {
                ret = true;
            }
        }
        else if (state == FSMState.FSM_STATE_REVAIR_Evade)
        {
            // E.g. 3 shots within 3 s against a tolerance of 3 allow Evade once 500 ms have passed
            // since entry.
            if ((System.currentTimeMillis() - this.enterStateTimestamp >= 500.0F) && 
                    (this.numOfShotsTakenRecently >= this.shotToleranceToEvadeState)) {
                ret = true;
            }
        }
        else if (state == FSMState.FSM_STATE_REVAIR_Attack)
        {
        }
        else if (state == FSMState.FSM_STATE_REVAIR_Patrol)
        {
            // Patrol needs only 500 ms since entry, whatever the shot count.
            if (System.currentTimeMillis() - this.enterStateTimestamp >= 500.0F) {
                ret = true;
            }
        }
        else if ((state == FSMState.FSM_STATE_REVAIR_Freeze) && 
                    this.revair.isFreezed()) {
            ret = true;
        }

        return ret;
    }

    String description(){ return "FSMAirGetShot"; }
}
