/*
 * Reacts to the ramp being hit. Entry reads the AIRamp's current play mode and posts the matching
 * IR shoot command with RampTXAll. Modes 1 and 4 send it twice, 200 ms apart, and modes 2 and 8
 * send it once; then the robot's gun shot list is cleared. After delay, 0.4 s from entry, the
 * state allows Change Mode when the AIRamp asks for a mode change, and Idle in any case.
 */
package com.cyvetro.rev.ai.RampStates;

import android.os.Handler;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.AIRamp;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMRampGetShot extends FSMState {
    Handler         handler;
    /**
     * Seconds to stay in this state after entry; it is 0 until the first entry sets 0.4.
     */
    float           delay;

    public FSMRampGetShot() {
        super();
        this.type = FSMState.FSM_STATE_RAMP_GET_SHOT;
        delay = 0;
        this.forwardStates.add(FSMState.FSM_STATE_RAMP_CHANGE_MODE);
        this.forwardStates.add(FSMState.FSM_STATE_RAMP_IDLE);
    }

    public void setHandler(Handler anotherHandler) {
        this.handler = anotherHandler;
    }

    public void onEnterWithMeta(HashMap<String, Object> metaData) {
        super.onEnterWithMeta(metaData);
        delay = 0.4f;
        // A local copy so the null checks and the AIRamp lookup below use one reference; the
        // posted runnables read the field again when they run.
        REVRobot rev = this.rev;

        if(handler == null) {
            // Android's no-argument Handler binds to the current thread's Looper, so this fallback
            // needs onEnterWithMeta to run on a thread that has one.
            handler = new Handler();
        }

        final AIRamp aiRamp = AIPlayerManager.getInstance().getAIRamp(rev);
        if (rev != null && aiRamp != null) {
            // Any other mode value queues no command, but the shot list below is still cleared.
            if (aiRamp.getRampCurrentPlayMode() == 1) {
                handler.post(new Runnable() {
                    public void run() {
                        FSMRampGetShot.this.rev.rampSendIRCommand(REVRobotConstant.revRampShootID.REVRampShoot_Invincible.getValue(), REVRobotConstant.rampTxDirection.RampTXAll);
                    }
                });
                handler.postDelayed(new Runnable() {
                    public void run() {
                        FSMRampGetShot.this.rev.rampSendIRCommand(REVRobotConstant.revRampShootID.REVRampShoot_Invincible.getValue(), REVRobotConstant.rampTxDirection.RampTXAll);
                    }
                }, 200);

            } else if (aiRamp.getRampCurrentPlayMode() == 2) {
                handler.post(new Runnable() {
                    public void run() {
                        FSMRampGetShot.this.rev.rampSendIRCommand(REVRobotConstant.revRampShootID.REVRampShoot_EMP.getValue(), REVRobotConstant.rampTxDirection.RampTXAll);
                    }
                });

            } else if (aiRamp.getRampCurrentPlayMode() == 4) {
                handler.post(new Runnable() {
                    public void run() {
                        FSMRampGetShot.this.rev.rampSendIRCommand(REVRobotConstant.revRampShootID.REVRampShoot_HealthPack.getValue(), REVRobotConstant.rampTxDirection.RampTXAll);
                    }
                });
                handler.postDelayed(new Runnable() {
                    public void run() {
                        FSMRampGetShot.this.rev.rampSendIRCommand(REVRobotConstant.revRampShootID.REVRampShoot_HealthPack.getValue(), REVRobotConstant.rampTxDirection.RampTXAll);
                    }
                }, 200);
            } else if(aiRamp.getRampCurrentPlayMode() == 8){
                handler.post(new Runnable() {
                    public void run() {
                        FSMRampGetShot.this.rev.rampSendIRCommand(REVRobotConstant.revRampShootID.REVRampShoot_SnowFlake.getValue(), REVRobotConstant.rampTxDirection.RampTXAll);
                    }
                });

            }
        }

        if (rev != null) {
            // revClearGunShotDataList is called whether or not a command was queued.
            rev.revClearGunShotDataList(true);
        }
    }

    public boolean shouldChangeToState(int toState, HashMap<String, Object> metaData) {
        boolean shouldGo = false;
        if(toState == FSMState.FSM_STATE_RAMP_CHANGE_MODE){
            if(rev != null && AIPlayerManager.getInstance().getAIRamp(rev) != null && AIPlayerManager.getInstance().getAIRamp(rev).isRequiredChangeMode()) {
                long currentTime = System.currentTimeMillis();
                // 0.4 x 1000 = 400 ms. Both transitions use this same test, and Change Mode also
                // needs isRequiredChangeMode, so when both pass, the caller's check order decides
                // which one is taken.
                if(currentTime - enterStateTimestamp >= delay * 1000) {
                    shouldGo = true;
                }
            }
        }else if(toState == FSMState.FSM_STATE_RAMP_IDLE){
            long currentTime = System.currentTimeMillis();
            if (currentTime - enterStateTimestamp >= delay * 1000) {
                shouldGo = true;
            }
        }
        return shouldGo;
    }

    public String description() {
        return "FSMRampGetShot";
    }

    public void step() {}

    public void onExit() {}
}
