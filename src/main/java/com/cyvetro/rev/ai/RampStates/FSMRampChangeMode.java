/*
 * Moves the ramp to its next enabled play mode and plays a short color animation on its RGB LED.
 * Entry picks the mode after the current one in the list 1, 2, 4, 8, skipping any the AIRamp
 * reports as disabled. It then starts a Timer whose thread calls colorTimerAction every 300 ms,
 * and each LED change is posted to the handler, which must be set through setHandler first. onExit
 * cancels the timer, and Idle opens after modeDuration.
 */
package com.cyvetro.rev.ai.RampStates;

import android.os.Handler;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant.revRobotColor;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.AIRamp;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FSMRampChangeMode extends FSMState{

    /**
     * Index in colorList of the next color to show; it wraps to 0 after the last one.
     */
    int                 colorIndex;

    Timer                   colorTimer;

    ArrayList<Integer>      modeList;
    Handler                 handler;
    float                   colorInterval;
    int                     colorLoop;
    float                   modeDuration;
    List<revRobotColor>     colorList;

    public FSMRampChangeMode(){
        super();
        this.type = FSMState.FSM_STATE_RAMP_CHANGE_MODE;
        colorList = new ArrayList<revRobotColor>();
        colorInterval = 0.3f;
        colorLoop = 2;
        // 4 colors per loop
        modeDuration = colorInterval * 4 * colorLoop;
        colorList.add(revRobotColor.REVRobotColorGreen);
        colorList.add(revRobotColor.REVRobotColorYellow);
        colorList.add(revRobotColor.REVRobotColorRed);
        colorList.add(revRobotColor.REVRobotColorCyan);
        this.forwardStates.add(FSMState.FSM_STATE_RAMP_IDLE);
        modeList = new ArrayList<Integer>();
        modeList.clear();
        modeList.add(1);
        modeList.add(2);
        modeList.add(4);
        modeList.add(8);
    }

    public void setHandler(Handler anotherHandler) {
        this.handler = anotherHandler;
    }

    public void onEnterWithMeta(HashMap<String, Object> metaData) {
        super.onEnterWithMeta(metaData);
        REVRobot rev = this.rev;
        AIRamp aiRamp = AIPlayerManager.getInstance().getAIRamp(rev);
        if (rev != null && aiRamp != null) {
            int nextIndex = 0;
            // Finds the current mode's index; if the mode is not in the list, nextIndex ends reset
            // to 0. Current 2 gives index 1, which the step below turns into 2, mode 4. Current 8
            // gives index 3, which wraps to 0, mode 1.
            for (Integer mode : modeList) {
                if (mode == aiRamp.getRampCurrentPlayMode()) {
                    break;
                }

                nextIndex += 1;
                if (nextIndex >= modeList.size()) {
                    nextIndex = 0;
                    break;
                }
            }

            nextIndex += 1;
            if (nextIndex >= modeList.size()) {
                nextIndex = 0;
            }

            // Advance to next possible mode:
            while (!aiRamp.isRampModeEnabled(modeList.get(nextIndex))) {
                nextIndex += 1;
                if (nextIndex >= modeList.size()) {
                    nextIndex = 0;
                }
            }

            aiRamp.setRampCurrentPlayMode(modeList.get(nextIndex));
        }

        // Black is posted before the Timer exists, so it runs ahead of the green from the timer's
        // first tick at delay 0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(FSMRampChangeMode.this.rev != null) {
                    FSMRampChangeMode.this.rev.revSetRGBLed(revRobotColor.REVRobotColorBlack);
                }
            }
        });
        colorIndex = 0;

        colorTimer = new Timer();
        colorTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                colorTimerAction();
            }
        }, 0, (long)(colorInterval * 1000));
    }

    public void onExit() {
        if (colorTimer != null) {
            // cancel stops future ticks and purge drops the cancelled task. The field is then
            // nulled because a cancelled Timer cannot schedule again, so the next entry needs a
            // new one.
            colorTimer.cancel();
            colorTimer.purge();
        }
        colorTimer = null;
    }

    public boolean shouldChangeToState(int toState, HashMap<String, Object> metaData) {
        boolean shouldGo = false;
        if (toState == FSMState.FSM_STATE_RAMP_IDLE) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - enterStateTimestamp >= modeDuration * 1000 ){
                shouldGo = true;
            }
        }
        return shouldGo;
    }

    void colorTimerAction() {
        // Runs on the Timer thread; only the LED call is handed to the handler.
        final revRobotColor color = colorList.get(colorIndex);
        colorIndex += 1;
        if(colorIndex >= colorList.size()){
            colorIndex = 0;
        }
        if(rev != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rev.revSetRGBLed(color);
                }
            });
    }

    public void step() {

    }
    public String description(){
        return "FSMRampChangeMode";
    }
}
