package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;

import java.util.HashMap;

/**
 * Take off state for revAir
 */
public class FSMAirTakeOff extends FSMAirBase {
    public FSMAirTakeOff() {
        super();
        this.type = 15;
        this.forwardStates.add(13);
        this.forwardStates.add(16);
    }

    public void onEnterWithMeta(HashMap<String, Object> metaData) {
        super.onEnterWithMeta(metaData);
        isFinishedOnEnter = false;
        revair.attackTimestamp = System.currentTimeMillis();

        if (revair != null) {
            final RevAirRobot robot = revair;
            this.handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        robot.revAirSetLEDColor(1);
                        FSMAirTakeOff.this.handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    robot.revairDeactivateFollowMeMode();
                                    FSMAirTakeOff.this.handler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                robot.revairLandOrTakeOff(RevAirCommandValues.COMMAND_TAKE_OFF, 40);
                                                FSMAirTakeOff.this.handler.postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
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

        if (toState == 13) {

            if (isReceivedLandError()) {
                return true;
            }

        } else if (toState == 16) {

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
