/*
 * Runs the state that FindCar moves to after the drone has stayed 140 or more from the origin for
 * 3 s. Entry sets the LED orange and, 200 ms later, sends a position command and marks entry
 * finished. Each step refreshes the estimated position, drops pending gunshots and stores the
 * distance from (0, 0). shouldChangeToState returns to Patrol once that distance is under 130, or
 * goes to Landed on a land error or 4 s after entry.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMAirCarOFR extends FSMAirBase
{
    /**
     * Distance of the estimated position from (0, 0), set in step; it is not reset on entry, so it
     * keeps its last value until the first step runs.
     */
    private double displacement;

    public FSMAirCarOFR(){
        this.type = FSMState.FSM_STATE_REVAIR_CarOFR;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Patrol);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
    }

    public void onEnterWithMeta(HashMap<String, Object> info) {
        super.onEnterWithMeta(info);

        // Entry finishes about 400 ms after it starts, once both delayed tasks have run.
        this.isFinishedOnEnter = false;

        if (this.revair != null)
        {
        	this.handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    FSMAirCarOFR.this.revair.revAirSetLEDColor(RevAirCommandValues.kRevAirOrange);

                    FSMAirCarOFR.this.handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            FSMAirCarOFR.this.revair.revAirGoToPosition(0, 0, 120);

                            FSMAirCarOFR.this.isFinishedOnEnter = true;
                        }
                    }, 200L);
                }
            }, 200L);
        }
    }

    public void step()
    {
        this.revair.revAirGetCurrentEstimatedPosition();

        // Pending shots are cleared each tick; GetShot is not among this state's forward states.
        if (this.revair.revContainsUnprocessedGunShot()) {
            this.revair.revClearGunShotDataList(true);
        }
        
        // E.g. X 120 and Y 50 give 130, which is not under 130, so Patrol still waits.
        this.displacement = Math.sqrt(this.revair.currentEstimatedX * this.revair.currentEstimatedX + this.revair.currentEstimatedY * this.revair.currentEstimatedY);
    }

    public boolean shouldChangeToState(int state, HashMap<String, Object> status)
    {
        boolean ret = false;

        if (state == FSMState.FSM_STATE_REVAIR_Landed)
        {
            // Either a recent land error or 4000 ms in this state sends the drone to Landed.
            if (isReceivedLandError() ||
                    System.currentTimeMillis() - this.enterStateTimestamp >= 4000L) {
                ret = true;
            }
        }
        else if (state == FSMState.FSM_STATE_REVAIR_Patrol)
        {
            if (this.displacement < 130.0D) {
                ret = true;
            }
        }
        else if ((state == FSMState.FSM_STATE_REVAIR_Landed) && 
                    System.currentTimeMillis() - this.enterStateTimestamp >= 4000L) {
            ret = true;
        }

        return ret;
    }

    String description(){ return "FSMAirCarOFR"; }
}
