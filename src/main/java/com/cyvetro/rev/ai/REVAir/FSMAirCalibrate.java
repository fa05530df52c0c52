/*
 * Runs the calibrate state. On entry it turns on follow-me mode, sends a position command and sets
 * the LED to magenta in three handler tasks 100 ms apart, then marks entry finished. While active,
 * step asks the robot for its estimated position, which the PreAttack test reads, and exit turns
 * follow-me mode off again. It releases to Landed on a recent land error, GetShot on an
 * unprocessed gunshot, PreAttack once the attack wait has passed inside an attack area, or Patrol
 * 2 s after entry.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.rev.ai.AIREVAir;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMAirCalibrate extends FSMAirBase
{
    /**
     * Milliseconds that must pass since the robot's attackTimestamp before PreAttack is allowed;
     * reset to 5000 on every entry.
     */
    public int attackWait;

    public FSMAirCalibrate()
    {
        this.type = FSMState.FSM_STATE_REVAIR_Calibrate;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_GetShot);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_PreAttack);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Patrol);
    }

    public void onEnterWithMeta(HashMap<String, Object> info)
    {
        super.onEnterWithMeta(info);

        this.isFinishedOnEnter = false;

        this.attackWait = 5000;
        // Without a robot nothing is posted and isFinishedOnEnter stays false.
        if (this.revair != null)
        {
            // Held as a final local so the nested tasks can reach the robot.
            final RevAirRobot robot = this.revair;

            this.handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    robot.revairActivateFollowMeMode();

                    FSMAirCalibrate.this.handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            robot.revAirGoToPosition(0, 40, 80);

                            FSMAirCalibrate.this.handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    robot.revAirSetLEDColor(RevAirCommandValues.kRevAirMagenta);

                                    FSMAirCalibrate.this.isFinishedOnEnter = true;
                                }
                            }, 100L);
                        }
                    }, 100L);
                }
            }, 100L);
        }
    }

    public void onExit()
    {
        super.onExit();

        this.revair.revairDeactivateFollowMeMode();
    }

    public void step()
    {
        // Asks for a fresh estimate each tick; the PreAttack test reads currentEstimatedX and
        // currentEstimatedY.
        this.revair.revAirGetCurrentEstimatedPosition();
    }

    public boolean shouldChangeToState(int state, HashMap<String, Object> status){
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
        else if (state == FSMState.FSM_STATE_REVAIR_PreAttack)
        {
            // Both conditions must hold, e.g. with the last attack 3 s ago and a 5000 ms wait the
            // state stays even when the drone is inside an attack area.
            if ((System.currentTimeMillis() - this.revair.attackTimestamp >= this.attackWait) && 
                    (AIREVAir.isDroneInAttackArea(this.revair.currentEstimatedX, this.revair.currentEstimatedY))) {
                ret = true;
            }
        }
        else if ((state == FSMState.FSM_STATE_REVAIR_Patrol) && 
                    System.currentTimeMillis() - this.enterStateTimestamp >= 2000L) {
            // Patrol is allowed 2000 ms after entry whatever the position.
            ret = true;
        }

        return ret;
    }

    public String description(){ return "FSMAirCalibrate"; }
}
