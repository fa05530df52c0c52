/*
 * Base for the drone's flight states. It holds the AI player looked up for the robot and the
 * Android Handler on which subclasses queue their timed robot commands, and offers a check for
 * recent flight errors that subclasses use to move to Landed. setHandler must be called before a
 * subclass enters, since entry posts to the handler.
 */
package com.cyvetro.rev.ai.REVAir;

import android.os.Handler;

import com.cyvetro.bluetoothrobotcontrollib.revair.REVAirNotifyErrorItem;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.AIREVAir;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMAirBase extends FSMState
{
    protected AIREVAir aiPlayer;
    protected Handler handler;

    public FSMAirBase()
    {
        // Looked up again in onEnterWithMeta if this gives null.
        this.aiPlayer = ((AIREVAir)AIPlayerManager.getInstance().getAIPlayer(this.revair));
        this.isFinishedOnEnter = false;
    }

    public void setHandler(Handler aHandler) {
        this.handler = aHandler;
    }

    /**
     * Reads only the first entry of flightErrorList. It returns true when that entry is under 2000
     * ms old and is one of six listed error kinds, e.g. a stall logged 1.5 s ago gives true and
     * the same stall at 2.5 s gives false.
     */
    boolean isReceivedLandError() {
        if (this.revair.flightErrorList.size() > 0)
        {
            REVAirNotifyErrorItem errItem = this.revair.flightErrorList.get(0);
            if ((System.currentTimeMillis() - errItem.timestamp < 2000.0D) && ((errItem.error == REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirCrash) || (errItem.error == REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirStall) || (errItem.error == REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirBeaconTimeout) || (errItem.error == REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirBLETimeout) || (errItem.error == REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirSonarTimeout) || (errItem.error == REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirSonarStep))) {
                return true;
            }
        }
        return false;
    }

    public void onEnterWithMeta(HashMap<String, Object> info)
    {
        super.onEnterWithMeta(info);
        if (this.aiPlayer == null)
            this.aiPlayer = ((AIREVAir)AIPlayerManager.getInstance().getAIPlayer(this.revair));
    }
}
