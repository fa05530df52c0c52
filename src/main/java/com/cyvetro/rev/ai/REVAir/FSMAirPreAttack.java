package com.cyvetro.rev.ai.REVAir;

import java.util.HashMap;
import java.util.Random;

public class FSMAirPreAttack extends FSMAirBase {

    private boolean shouldExit;
    private float prepareDuration;

    public FSMAirPreAttack() {
        super();
        this.type = 19;
        this.forwardStates.add(13);
        this.forwardStates.add(21);
        this.forwardStates.add(20);
    }

    public void ledSlowBlink() {
        revair.revAirFlashLEDColor(2, 200, 200, 10);
    }

    public void ledFastBlink() {
        revair.revAirFlashLEDColor(2, 100, 100, 10);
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
        prepareDuration = prepareDuration + (random.nextInt(10) / 10.0f);
        prepareDuration *= aiPlayer.getPrepareAttackDurationRatio();

        // Try to go to high.
        revair.revairActivateFollowMeMode();

        revair.revAirGoToPosition(0, 0, 70);

        isFinishedOnEnter = true;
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
        if (toState == 13) {

            if (isReceivedLandError()) {
                return true;
            }

        } else if (toState == 21) {

            if (revair.revContainsUnprocessedGunShot()) {
                return true;
            }

        } else if (toState == 20) {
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
