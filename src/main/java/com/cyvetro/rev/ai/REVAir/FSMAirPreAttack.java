/*
 * Prepares the drone for an attack. Entry picks a random, health-based prepare duration, turns
 * follow-me mode on, sends the drone to (0, 0, 70), and queues a slow and then a fast green blink
 * on the handler. The Attack transition opens once that duration has passed since
 * enterStateTimestamp. onExit sets shouldExit so blinks that fire after exit are skipped, and it
 * turns follow-me off.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;
import java.util.Random;

public class FSMAirPreAttack extends FSMAirBase {

    /**
     * Set by onExit and read by the delayed blink runnables, which can still fire after the state
     * has been left.
     */
    private boolean shouldExit;
    private float prepareDuration;

    public FSMAirPreAttack() {
        super();
        this.type = FSMState.FSM_STATE_REVAIR_PreAttack;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_GetShot);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Attack);
    }

    public void ledSlowBlink() {
        revair.revAirFlashLEDColor(RevAirCommandValues.kRevAirGreen, 200, 200, 10);
    }

    public void ledFastBlink() {
        revair.revAirFlashLEDColor(RevAirCommandValues.kRevAirGreen, 100, 100, 10);
    }

    public void onEnterWithMeta(HashMap<String, Object> metaData) {
        super.onEnterWithMeta(metaData);
        shouldExit = false;
        isFinishedOnEnter = false;
        Random random = new Random();
        if (revair.health >= 0.7f) {
            prepareDuration = 1.4f;
        } else if (revair.health >= 0.4f) {
            prepareDuration = 1;
        } else {
            prepareDuration = 0.5f;
        }
        // Adds 0.0 to 0.9 s in 0.1 steps, then scales by the AI ratio. Health 0.5 with nextInt 3
        // and ratio 1 gives 1.0 + 0.3 = 1.3 s.
        prepareDuration = prepareDuration + (random.nextInt(10) / 10.0f);
        prepareDuration *= aiPlayer.getPrepareAttackDurationRatio();

        // Try to go to high.
        revair.revairActivateFollowMeMode();

        revair.revAirGoToPosition(0, 0, 70);

        isFinishedOnEnter = true;
        // With 1.3 s, the slow blink starts at 650 ms and the fast blink 325 ms later at 975 ms,
        // both before Attack opens at 1300 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!shouldExit) {
                    ledSlowBlink();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!shouldExit) {
                            ledFastBlink();
                        }
                    }
                }, (int)(prepareDuration / 4.0f * 1000));
            }
        }, (int)(prepareDuration / 2.0f * 1000));
    }

    public void step(){}

    public void onExit() {
        shouldExit = true;
        revair.revairDeactivateFollowMeMode();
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

        } else if (toState == FSMState.FSM_STATE_REVAIR_Attack) {
            // Attack once the prepare duration has passed since entering this state.
            long duration = System.currentTimeMillis() - enterStateTimestamp;
            if (duration >= prepareDuration * 1000) {
                return true;
            }
        }
        return false;
    }

    String description() {
        return "FSMAirPreAttack";
    }
}
