/*
 * Drives the drone's patrol phase. On entry it queues a short chain of robot commands on the
 * shared handler, and each step refreshes the drone's estimated position and its distance from the
 * origin. shouldChangeToState reads that distance, the land-error and gunshot flags, and the time
 * since revair.attackTimestamp to choose the next state. isFinishedOnEnter stays false until the
 * last queued command runs, about 400 ms after entry.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.rev.ai.AIREVAir;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMAirPatrol extends FSMAirBase {
    /**
     * Drawn from aiPlayer on every entry and compared directly with the milliseconds elapsed since
     * revair.attackTimestamp.
     */
    float attackWait;
    /**
     * Distance of the last estimated X/Y from the origin. step writes it and the FindCar check
     * reads it, so the check sees the value from the latest step.
     */
    double displacement;

    public FSMAirPatrol() {
        super();
        this.type = FSMState.FSM_STATE_REVAIR_Patrol;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_GetShot);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_FindCar);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_PreAttack);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Calibrate);
    }

    public void onEnterWithMeta(HashMap<String, Object> metaData) {
        super.onEnterWithMeta(metaData);
        attackWait = aiPlayer.generateChaseToAttackWaitTime();
        // The patrol ratio is scaled to 80 but never drops below 60. A ratio of 0.5 gives 40,
        // which is raised to 60; a ratio of 1.0 gives 80.
        final int patrolHeight = Math.max(60, (int)(aiPlayer.getPatrolHeightRatio() * 80.0f));
        isFinishedOnEnter = false;

        if (revair != null) {
            final RevAirRobot robot = revair;
            // The steps run 100 ms, 200 ms and 100 ms apart: blue LED, then a move to (0, 40,
            // patrolHeight), then the wall detection strength is set and entry is marked finished.
            this.handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            robot.revAirSetLEDColor(RevAirCommandValues.kRevAirBlue);
                            FSMAirPatrol.this.handler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            robot.revAirGoToPosition(0, 40, patrolHeight);
                                            FSMAirPatrol.this.handler.postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            robot.revAirSetWallDetectionStrength((byte)0xC8);
                                                            isFinishedOnEnter = true;
                                                        }
                                                    }, 100);
                                        }
                                    },200);
                        }
                    },100);
        }
    }

    public void step() {
        revair.revAirGetCurrentEstimatedPosition();
        displacement = Math.sqrt(revair.currentEstimatedX * revair.currentEstimatedX + revair.currentEstimatedY * revair.currentEstimatedY);
    }

    public boolean shouldChangeToState(int toState, HashMap<String, Object> metaData) {
        if (toState == FSMState.FSM_STATE_REVAIR_Landed) {

            if (isReceivedLandError()) {
                return true;
            }

        } else if (toState == FSMState.FSM_STATE_REVAIR_GetShot) {

            if (revair.revContainsUnprocessedGunShot()) {
                return true;
            }

        } else if (toState == FSMState.FSM_STATE_REVAIR_FindCar) {

            // An estimate of (100, 100) gives about 141.4 and allows FindCar, while (90, 90) gives
            // about 127.3 and does not.
            if (displacement >= 140) {
                return true;
            }

        } else if (toState == FSMState.FSM_STATE_REVAIR_PreAttack) {

            // FSMAirTakeOff stamps attackTimestamp on its entry, so this wait counts from the
            // latest such stamp.
            double duration = System.currentTimeMillis() - revair.attackTimestamp;
            if (duration >= attackWait && AIREVAir.isDroneInAttackArea(revair.currentEstimatedX, revair.currentEstimatedY)) {
                return true;
            }

        } else if (toState == FSMState.FSM_STATE_REVAIR_Calibrate) {

            // Same elapsed-time test as PreAttack but without the attack-area check, so once the
            // wait passes this target is allowed wherever the drone is.
            double duration = System.currentTimeMillis() - revair.attackTimestamp;
            if (duration >= attackWait) {
                return true;
            }

        }
        return false;
    }

    String description() {
        return "FSMAirPatrol";
    }
}
