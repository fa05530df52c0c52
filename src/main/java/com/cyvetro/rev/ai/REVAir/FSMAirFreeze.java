/*
 * Runs the freeze state. Entry turns off follow-me mode and, 100 ms later, sends a position
 * command and flashes the LED cyan, but only if the robot still reports itself frozen, then marks
 * entry finished. It releases to Landed on a recent land error, GetShot on an unprocessed gunshot,
 * or Patrol as soon as the robot no longer reports frozen; step and onExit do nothing.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMAirFreeze extends FSMAirBase
{
    public FSMAirFreeze(){
        this.type = FSMState.FSM_STATE_REVAIR_Freeze;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_GetShot);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Evade);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Patrol);
    }

    public void onEnterWithMeta(HashMap<String, Object> info) {
        super.onEnterWithMeta(info);

        this.isFinishedOnEnter = false;
        
        this.handler.post(new Runnable()
        {
            public void run()
            {
            	FSMAirFreeze.this.revair.revairDeactivateFollowMeMode();

            	FSMAirFreeze.this.handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        // Checked when the delayed task runs, not at entry; if the robot is no
                        // longer frozen the commands are skipped but entry still finishes.
                        if (FSMAirFreeze.this.revair.isFreezed())
                        {
                        	FSMAirFreeze.this.revair.revAirGoToPosition(0, 100, 70);

                        	FSMAirFreeze.this.revair.revAirFlashLEDColor(RevAirCommandValues.kRevAirCyan, 200, 200, 20);
                        }
                        FSMAirFreeze.this.isFinishedOnEnter = true;
                    }
                }, 100L);
            }
        });
    }

    public void step() {
    }

    public void onExit() {
    }

    public boolean shouldChangeToState(int state, HashMap<String, Object> status)	{
        boolean ret = false;

        if (state == FSMState.FSM_STATE_REVAIR_Landed)
        {
            if (isReceivedLandError()) {
                ret = true;
            }
        }
        else if (state == FSMState.FSM_STATE_REVAIR_GetShot)
        {
            ret = this.revair.revContainsUnprocessedGunShot();
        }
        else if (state == FSMState.FSM_STATE_REVAIR_Evade)
        {
        }
        else if (state == FSMState.FSM_STATE_REVAIR_Attack)
        {
        }
        else if ((state == FSMState.FSM_STATE_REVAIR_Patrol) && 
                    this.revair.isFreezed() != true) {
            ret = true;
        }

        return ret;
    }

    String description(){ return "FSMAirFreeze"; }
}
