/*
 * Runs the state that searches for the car. Entry sets the LED yellow, turns off follow-me mode
 * and sends a position command in handler tasks 100 ms apart. Each step refreshes the estimated
 * position, stores its distance from (0, 0), and restarts an out-of-range timer whenever that
 * distance is under 140. shouldChangeToState returns to Patrol when the distance is under 130 and
 * moves to CarOFR once the timer has gone 3 s without a restart, besides Landed on a land error
 * and GetShot on an unprocessed gunshot.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMAirFindCar extends FSMAirBase
{
    /**
     * Last time, in milliseconds, that the drone was within 140; set to the entry time so the 3 s
     * count starts at entry.
     */
    double outOfRangeTimestamp;
    /**
     * Distance from (0, 0) set in step; it is not reset on entry.
     */
    double displacement;

    public FSMAirFindCar() {
        this.type = FSMState.FSM_STATE_REVAIR_FindCar;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_GetShot);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Patrol);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_CarOFR);
    }

    public void onEnterWithMeta(HashMap<String, Object> info) {
        super.onEnterWithMeta(info);

        this.isFinishedOnEnter = false;
        // Without this, a timestamp left from an earlier visit could trigger CarOFR at once.
        this.outOfRangeTimestamp = System.currentTimeMillis();

        if (this.revair != null)
        {
            final RevAirRobot robot = this.revair;

            this.handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    robot.revAirSetLEDColor(RevAirCommandValues.kRevAirYellow);

                    FSMAirFindCar.this.handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            robot.revairDeactivateFollowMeMode();

                            FSMAirFindCar.this.handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    robot.revAirGoToPosition(0, 0, 100, 1.0);

                                    FSMAirFindCar.this.isFinishedOnEnter = true;
                                }
                            }, 100L);
                        }
                    }, 100L);
                }
            }, 100L);
        }
    }

    public void step() {
        this.revair.revAirGetCurrentEstimatedPosition();
        this.displacement = Math.sqrt(this.revair.currentEstimatedX * this.revair.currentEstimatedX + this.revair.currentEstimatedY * this.revair.currentEstimatedY);

        // The 140 limit is above Patrol's 130, so a distance of 135 keeps restarting the timer
        // without releasing the state to Patrol.
        if (this.displacement < 140.0D) {
            this.outOfRangeTimestamp = System.currentTimeMillis();
        }
    }

    public boolean shouldChangeToState(int state, HashMap<String, Object> status) {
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
        else if (state == FSMState.FSM_STATE_REVAIR_Patrol)
        {
            if (this.displacement < 130.0D) {
                ret = true;
            }
        }
        else if ((state == FSMState.FSM_STATE_REVAIR_CarOFR) && 
                    System.currentTimeMillis() - this.outOfRangeTimestamp >= 3000.0D) {
            ret = true;
        }

        return ret;
    }

    String description(){ return "FSMAIRFindCar"; }
}
