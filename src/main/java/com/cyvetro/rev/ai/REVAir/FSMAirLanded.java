/*
 * Runs the landed state. Entry posts a task that calls revairLandOrTakeOff(true) and, 100 ms
 * later, sets the LED red. Its only forward state is TakeOff, and it uses the inherited
 * shouldChangeToState.
 */
package com.cyvetro.rev.ai.REVAir;

import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.rev.ai.States.FSMState;

import java.util.HashMap;

public class FSMAirLanded extends FSMAirBase
{
    public FSMAirLanded(){
        this.type = FSMState.FSM_STATE_REVAIR_Landed;
        this.forwardStates.add(FSMState.FSM_STATE_REVAIR_TakeOff);
    }

    public void onEnterWithMeta(HashMap<String, Object> info) {
        super.onEnterWithMeta(info);

        this.isFinishedOnEnter = false;
        if (this.revair != null)
        {
            // Held as a final local so the nested tasks can reach the robot.
            final RevAirRobot robot = this.revair;

            this.handler.post(new Runnable()
            {
                public void run()
                {
                    robot.revairLandOrTakeOff(true);

                    FSMAirLanded.this.handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            robot.revAirSetLEDColor(RevAirCommandValues.kRevAirRed);
                        }
                    }, 100L);
                }
            });
        }
        // Set right after posting, outside the tasks, so entry counts as finished before the land
        // command has run, and also when there is no robot.
        this.isFinishedOnEnter = true;
    }

    public String description(){ return "FSMAirLanded"; }
}
