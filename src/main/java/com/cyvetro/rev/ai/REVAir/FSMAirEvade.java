/*
 * Runs the evade state. Entry posts one handler task that sets the LED color, turns off follow-me
 * mode and sends a position command with an extra 1.0 argument, sleeping 100 ms before each, then
 * marks entry finished. It releases to Landed on a recent land error or to Patrol 2 s after entry.
 * Exit clears the gunshot list, so hits taken while evading are not handled afterwards.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMAirEvade extends FSMAirBase
{
    public FSMAirEvade(){
        this.type = FSMState.FSM_STATE_REVAIR_Evade;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Patrol);
    }

    public void onEnterWithMeta(HashMap<String, Object> info) {
        super.onEnterWithMeta(info);

        this.isFinishedOnEnter = false;
        
        this.handler.post(new Runnable()
        {
            public void run()
            {
                // The sleeps run inside the posted task, so they hold the handler's thread for
                // about 300 ms in all and other tasks on this handler wait behind them.
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only printed; the next command is still sent.
                    e.printStackTrace();
                }

                FSMAirEvade.this.revair.revAirSetLEDColor(0, 255, 255);
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                

                FSMAirEvade.this.revair.revairDeactivateFollowMeMode();
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                FSMAirEvade.this.revair.revAirGoToPosition(0, 0, 120, 1.0D);

                FSMAirEvade.this.isFinishedOnEnter = true;
            }
        });
    }

    public void onExit()
    {
        // Called on exit so later states do not see shots taken during evasion.
        this.revair.revClearGunShotDataList(true);
    }

    public boolean shouldChangeToState(int state, HashMap<String, Object> status) {
        boolean ret = false;

        if (state == FSMState.FSM_STATE_REVAIR_Landed)
        {
            if (isReceivedLandError()) {
                ret = true;
            }
        }
        else if ((state == FSMState.FSM_STATE_REVAIR_Patrol) && 
                    System.currentTimeMillis() - this.enterStateTimestamp >= 2000L) {
            // Patrol is allowed 2000 ms after entry.
            ret = true;
        }

        return ret;
    }

    String description(){ return "FSMAirEvade"; }
}
