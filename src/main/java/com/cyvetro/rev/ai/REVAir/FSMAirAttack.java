/*
 * Runs the drone's attack state. On entry it records the attack time and picks a move name from
 * the attack area holding the drone's estimated position. It then fires a special or, failing
 * that, a normal shot, and queues a chain of handler tasks that send a position command and two
 * LED commands before marking entry finished. shouldChangeToState releases the state to Landed on
 * a recent land error, to GetShot on an unprocessed gunshot, or to Patrol once the AI player's
 * fire duration has passed. Pause and resume stop and restart only a normal fire, and exit turns
 * the tracker beam off and releases fire.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.rev.ai.AIREVAir;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMAirAttack extends FSMAirBase
{
    private double attackDuration;
    /**
     * Move name chosen on entry, where each attack area maps to the name for the opposite side.
     */
    private String attackMove;
    /**
     * True when fireSpecial accepted the area on entry; onPause and onResume read it to decide
     * whether a held normal fire must be released and restarted.
     */
    protected boolean isSpecialFired;

    public FSMAirAttack(){
        this.type = FSMState.FSM_STATE_REVAIR_Attack;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Landed);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_GetShot);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Evade);
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_Patrol);
    }

    public void onEnterWithMeta(HashMap<String, Object> meta) {
        super.onEnterWithMeta(meta);
        // Cleared here and set only by the last task in the chain below, about 300 ms after the
        // first task runs, so entry counts as unfinished until every command has gone out.
        this.isFinishedOnEnter = false;
        AIREVAir.REVAirAttackArea area = AIREVAir.getCurrentAttackArea(this.revair.currentEstimatedX, this.revair.currentEstimatedY);
        // Far areas choose a _now move and close areas a flyback move for the opposite side, e.g.
        // CloseFront yields atk_back_flyback_01; any other area falls back to the front flyback
        // move.
        switch (area)
        {
            case REVAirAttackAreaFarFront:
                this.attackMove = "atk_bak_now";
                break;
            case REVAirAttackAreaFarBack:
                this.attackMove = "atk_front_now";
                break;
            case REVAirAttackAreaFarLeft:
                this.attackMove = "atk_right_now";
                break;
            case REVAirAttackAreaFarRight:
                this.attackMove = "atk_left_now";
                break;
            case REVAirAttackAreaCloseFront:
                this.attackMove = "atk_back_flyback_01";
                break;
            case REVAirAttackAreaCloseBack:
                this.attackMove = "atk_front_flyback_01";
                break;
            case REVAirAttackAreaCloseLeft:
                this.attackMove = "atk_right_flyback_01";
                break;
            case REVAirAttackAreaCloseRight:
                this.attackMove = "atk_left_flyback_01";
                break;
            default:
                this.attackMove = "atk_front_flyback_01";
        }
        // Stamped before firing; FSMAirCalibrate compares it with its attackWait, so PreAttack is
        // not allowed again until that wait has passed since this attack.
        this.revair.attackTimestamp = System.currentTimeMillis();

        // fireSpecial decides from the area; when it returns false a normal fire starts instead
        // and stays held until onPause or onExit releases it.
        if (!this.aiPlayer.fireSpecial(area))
        {
            this.aiPlayer.fire();
            this.isSpecialFired = false;
        }
        else
        {
            this.isSpecialFired = true;
        }

        // Commands go out one handler task at a time, 100 ms apart: position, LED off, LED set
        // with extra parameters, then the finished flag.
        this.handler.post(new Runnable()
        {
            public void run()
            {
               FSMAirAttack.this.revair.revAirGoToPosition(0, 0, 80);

                FSMAirAttack.this.handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        FSMAirAttack.this.revair.setLEDRGB(0, 0, 0);

                        FSMAirAttack.this.handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                FSMAirAttack.this.revair.setLEDRGB(0, 255, 0, 200, 200, 10);

                                FSMAirAttack.this.handler.postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        FSMAirAttack.this.isFinishedOnEnter = true;
                                    }
                                }, 100L);
                            }
                        }, 100L);
                    }
                }, 100L);
            }
        });
    }

    /**
     * No per-tick work; leaving depends only on the timestamps and robot flags read in
     * shouldChangeToState.
     */
    public void step()
    {
    }

    public void onExit()
    {
        // Exit always releases fire, whether a special or a normal fire was started.
        this.revair.revAirSetTrackerBeam(false, 0.0);

        this.aiPlayer.releaseFire();
    }

    public void onPause()
    {
        super.onPause();

        if (!this.isSpecialFired)
        {
            this.aiPlayer.releaseFire();
        }
    }

    public void onResume()
    {
        super.onResume();

        if (!this.isSpecialFired)
        {
            this.aiPlayer.fire();
        }
    }

    public boolean shouldChangeToState(int state, HashMap<String, Object> status)
    {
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
        else if (state == FSMState.FSM_STATE_REVAIR_Evade)
        {
        }
        else if ((state == FSMState.FSM_STATE_REVAIR_Patrol) && 
                    System.currentTimeMillis() - this.enterStateTimestamp >= this.aiPlayer.getFireDuration()) {
            ret = true;
        }

        return ret;
    }

    String description(){ return "FSMAirAttack"; }
}
