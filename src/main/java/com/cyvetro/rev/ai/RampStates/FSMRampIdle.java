/*
 * Holds the ramp idle for a timed countdown shown on its LED, then lets it move to Get Shot. Entry
 * clears the gun shot list, picks a color from the AIRamp's play mode, and chains delayed steps on
 * the handler: LED off, a slow flash, two fast flashes, and finally shouldProceedToShoot set true,
 * which shouldChangeToState reads. Without a robot or an AIRamp the flag is set at once.
 */
package com.cyvetro.rev.ai.RampStates;

import android.os.Handler;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant.revRobotColor;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.AIRamp;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMRampIdle extends FSMState {
    /**
     * Idle length in seconds, used to time the slow-flash phase; the constructor sets it to 8.
     */
    float                               duration;
    /**
     * Kept across entries: a play mode other than 1, 2, 4 or 8 leaves the previous color, or white
     * on the first entry.
     */
    REVRobotConstant.revRobotColor      ledColor;
    Handler                             handler;
    /**
     * Written by the last delayed runnable and read by shouldChangeToState.
     */
    boolean                             shouldProceedToShoot;

    public FSMRampIdle() {
        super();
        this.type = FSMState.FSM_STATE_RAMP_IDLE;
        duration = 8;
        this.forwardStates.add(FSMState.FSM_STATE_RAMP_GET_SHOT);
        ledColor = revRobotColor.REVRobotColorWhite;
    }

    public void setHandler(Handler anotherHandler) {
        this.handler = anotherHandler;
    }

    public void onEnterWithMeta(HashMap<String, Object> metaData) {
        super.onEnterWithMeta(metaData);
        shouldProceedToShoot = false;

        if (rev != null)
            rev.revClearGunShotDataList(true);

        REVRobot rev = this.rev;
        AIRamp aiRamp = AIPlayerManager.getInstance().getAIRamp(rev);
        if (rev != null && aiRamp != null) {
            if (aiRamp.getRampCurrentPlayMode() == 1) {
                ledColor = revRobotColor.REVRobotColorGreen;
            } else if (aiRamp.getRampCurrentPlayMode() == 2) {
                ledColor = revRobotColor.REVRobotColorRed;
            } else if (aiRamp.getRampCurrentPlayMode() == 4) {
                ledColor = revRobotColor.REVRobotColorYellow;
            } else if (aiRamp.getRampCurrentPlayMode() == 8) {
                ledColor = revRobotColor.REVRobotColorCyan;
            }
        } else {
            shouldProceedToShoot = true;
        }

        // Returns before the handler is used, so with no robot only the flag set above lets the
        // state advance.
        if (rev == null)
            return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FSMRampIdle.this.rev.revSetRGBLed(revRobotColor.REVRobotColorBlack);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FSMRampIdle.this.rev.revFlashRGBLed(ledColor, 500, 500, 100);
                        // 8 - 2 - 1 = 5 s, the duration minus the 2 s and 1 s waits that follow,
                        // so the span from the slow flash to the flag is 8 s. With the 500 ms and
                        // 750 ms lead-in, the flag is set 9.25 s after entry.
                        float delay = duration - 2 - 1;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FSMRampIdle.this.rev.revFlashRGBLed(ledColor, 100, 100, 100);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FSMRampIdle.this.rev.revFlashRGBLed(ledColor, 100, 100, 100);
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                shouldProceedToShoot = true;
                                            }
                                        }, 1000);
                                    }
                                }, 2000);
                            }
                        }, (long)(delay * 1000));
                    }
                }, 750);
            }
        }, 500);
    }

    public boolean shouldChangeToState(int toState, HashMap<String, Object> metaData) {
        boolean shouldGo = false;
        if (toState == FSMState.FSM_STATE_RAMP_GET_SHOT) {
            if (shouldProceedToShoot) {
                shouldGo = true;
            }
        }
        return shouldGo;
    }

    public void step() {

    }


    public String description() {
        return "FSMRampIdle";
    }

    public void onExit() {
    }
}
