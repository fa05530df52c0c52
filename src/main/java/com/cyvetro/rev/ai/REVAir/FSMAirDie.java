/*
 * Runs the death state. Entry marks the robot dead and, 100 ms later, sets the LED purple and
 * marks entry finished. Its only way out is Landed, allowed 500 ms after entry.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMAirDie extends FSMAirBase
{
    public FSMAirDie(){
        this.type = FSMState.FSM_STATE_REVAIR_Die;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
    }

    public void onEnterWithMeta(HashMap<String, Object> info) {
        super.onEnterWithMeta(info);

        // Set before anything is posted, so the dead flag holds while the LED command is still
        // queued.
        this.revair.setIsDead(true);
        this.isFinishedOnEnter = false;
        
        this.handler.postDelayed(new Runnable()
        {
            public void run()
            {
                FSMAirDie.this.revair.revAirSetLEDColor(RevAirCommandValues.kRevAirPurple);

                FSMAirDie.this.isFinishedOnEnter = true;
            }
        }, 100L);
    }

    public boolean shouldChangeToState(int state, HashMap<String, Object> status) {
        boolean ret = false;

        if (state == FSMState.FSM_STATE_REVAIR_Landed)
        {
            // The elapsed milliseconds are compared with a float 500, e.g. 499 ms stays and 500 ms
            // leaves.
            if (System.currentTimeMillis() - this.enterStateTimestamp >= 500.0F) {
                ret = true;
            }
        }

        return ret;
    }

    String description(){ return "FSMAirEDie"; }
}
