/*
 * Lifts the drone off. Entry stamps revair.attackTimestamp and queues a timed chain of commands on
 * the handler: red LED, follow-me off, take-off, a climb in two steps to height 80, then wall
 * detection on. isFinishedOnEnter stays false until that last step, about 3.7 s after entry.
 * shouldChangeToState offers Landed on a land error and Patrol by elapsed time, and FSMAirPatrol
 * measures its attack wait from the timestamp set here.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

/**
 * Take off state for revAir
 */
public class FSMAirTakeOff extends FSMAirBase {
    public FSMAirTakeOff() {
        super();
        this.type = FSMState.FSM_STATE_REVAIR_TakeOff;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Patrol);
    }

    public void onEnterWithMeta(HashMap<String, Object> metaData) {
        super.onEnterWithMeta(metaData);
        isFinishedOnEnter = false;

        if (revair != null) {
            // Stamped before the delayed steps run, so the patrol's attack wait counts from the
            // start of take-off, not from reaching height.
            revair.attackTimestamp = System.currentTimeMillis();
            final RevAirRobot robot = revair;
            // The delays between steps are 100, 300, 300, 2000, 500 and 500 ms, a total of 3700 ms
            // from entry to isFinishedOnEnter = true.
            this.handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        robot.revAirSetLEDColor(RevAirCommandValues.kRevAirRed);
                        FSMAirTakeOff.this.handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    robot.revairDeactivateFollowMeMode();
                                    FSMAirTakeOff.this.handler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The next position command is queued 2000 ms after
                                                // this one, the longest gap in the chain.
                                                robot.revairLandOrTakeOff(RevAirCommandValues.COMMAND_TAKE_OFF, 40);
                                                FSMAirTakeOff.this.handler.postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Climbs to 60 first and to 80 half a second later,
                                                            // as two separate position commands.
                                                            robot.revAirGoToPosition(0, 0, 60);
                                                            FSMAirTakeOff.this.handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    robot.revAirGoToPosition(0, 0, 80);
                                                                    FSMAirTakeOff.this.handler.postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            robot.revairSetWallDetectionMode(true);
                                                                            isFinishedOnEnter = true;
                                                                        }
                                                                    }, 500);
                                                                }
                                                            }, 500);
                                                        }
                                                    },2000);
                                            }
                                        },300);
                                }
                            }, 300);
                    }
                }, 100);
        }
    }

    public boolean shouldChangeToState(int toState, HashMap<String, Object> metaData) {

        if (toState == FSMState.FSM_STATE_REVAIR_Landed) {

            if (isReceivedLandError()) {
                return true;
            }

        } else if (toState == FSMState.FSM_STATE_REVAIR_Patrol) {

            // Measured in milliseconds from enterStateTimestamp, so Patrol is allowed once 5 ms
            // have passed, whatever isFinishedOnEnter holds.
            long duration = System.currentTimeMillis() - enterStateTimestamp;
            if(duration >= 5) {
                return true;
            }

        }
        return false;
    }

    public String description() {
        return "FSMAirTakeOff";
    }
}
