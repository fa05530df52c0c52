/*
 * Runs a finite-state machine for one robot: changeState turns a state type code into a fresh
 * FSMState, and a java.util.Timer calls step every 100 ms on its own thread. Each step lets the
 * current state act, asks its forward states in order whether to switch, moves to the first that
 * agrees and reports the change through FSMManagerCallback, holding the report back until the new
 * state has finished entering. The robot and handler are copied into a state only when it is
 * created, so setRev, setHandler and setFSMManagerCallback must come before start to reach the
 * first state. changeState, step, pause and resume are synchronized because the timer thread and
 * outside callers share currentState and the pending-report fields.
 */
package com.cyvetro.rev.ai;

import android.content.Context;
import android.os.Handler;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.rev.ai.REVAir.FSMAirAttack;
import com.cyvetro.rev.ai.REVAir.FSMAirBase;
import com.cyvetro.rev.ai.REVAir.FSMAirCalibrate;
import com.cyvetro.rev.ai.REVAir.FSMAirCarOFR;
import com.cyvetro.rev.ai.REVAir.FSMAirDie;
import com.cyvetro.rev.ai.REVAir.FSMAirEvade;
import com.cyvetro.rev.ai.REVAir.FSMAirFindCar;
import com.cyvetro.rev.ai.REVAir.FSMAirFreeze;
import com.cyvetro.rev.ai.REVAir.FSMAirGetShot;
import com.cyvetro.rev.ai.REVAir.FSMAirLanded;
import com.cyvetro.rev.ai.REVAir.FSMAirPatrol;
import com.cyvetro.rev.ai.REVAir.FSMAirPreAttack;
import com.cyvetro.rev.ai.REVAir.FSMAirTakeOff;
import com.cyvetro.rev.ai.RampStates.FSMRampChangeMode;
import com.cyvetro.rev.ai.RampStates.FSMRampGetShot;
import com.cyvetro.rev.ai.RampStates.FSMRampIdle;
import com.cyvetro.rev.ai.States.FSMAttack;
import com.cyvetro.rev.ai.States.FSMAvoid;
import com.cyvetro.rev.ai.States.FSMChase;
import com.cyvetro.rev.ai.States.FSMDie;
import com.cyvetro.rev.ai.States.FSMFreeRoam;
import com.cyvetro.rev.ai.States.FSMFreeze;
import com.cyvetro.rev.ai.States.FSMGetShot;
import com.cyvetro.rev.ai.States.FSMIdle;
import com.cyvetro.rev.ai.States.FSMPlayPattern;
import com.cyvetro.rev.ai.States.FSMState;
import com.cyvetro.rev.ai.States.FSMTurret;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class FSMManager {

	/**
	 * False while the callback for a state change is still pending because the new state
	 * had not finished entering; the pending callback is sent on the next timer step.
	 */
	boolean didFinishCallbak = true;
	/**
	 * Old state of the pending state change callback.
	 */
	int cacheOldState;
	/**
	 * New state of the pending state change callback.
	 */
	int cacheNextState;

	/**
	 * oldState is -1 in the report sent by startWithState.
	 */
	public interface FSMManagerCallback {
		public abstract void fsmManagerDidChangeState(FSMManager manager,int oldState,int nextState);
	};

	/**
	 * Public and also cleared from outside, e.g. by AIPlayerManager.revDetachFSMManager; a null
	 * state makes step do nothing.
	 */
	public FSMState currentState;
	private final int stepInterval = 100;
	/**
	 * Null whenever stopped: a cancelled Timer cannot take new tasks, so stop drops it and
	 * startWithState builds a new one.
	 */
	private Timer stepTimer;
	private REVRobot rev;
	private RevAirRobot revair;
	private FSMManagerCallback callback;
	private Context context;
	private Handler handler;
	private boolean isPaused;

	/**
	 * Only ramp and REV-AIR states receive this handler, and only when changeState creates them; a
	 * state already running keeps the old one.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public FSMManager(Context context) {
		callback = null;
		this.context = context;
	}

	public void setRev(REVRobot rev) {
		this.rev = rev;
	}

	public REVRobot getRev() {
		return this.rev;
	}

	public void setFSMManagerCallback(FSMManagerCallback callback) {
		this.callback = callback;
	}

	/*********** Function for state change Start *********/
	public void start() {
		startWithState(FSMState.FSM_STATE_IDLE);
	};

	public void startWithState(int stateType) {
		// Cancelling first keeps two timers from stepping the same manager, and resetting the flag
		// drops any report still held back from an earlier run.
		stop();
		didFinishCallbak = true;

		// The first state is entered before the timer starts, so the first tick, at zero delay,
		// already sees it.
		changeState(stateType, null);

		if (stepTimer == null) {
			stepTimer = new Timer();
		}

		stepTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				step();
			}
		}, 0, stepInterval);

		// This first report goes out at once on the caller's thread, even if the state has not
		// finished entering.
		if (callback != null) {
			callback.fsmManagerDidChangeState(this, -1, stateType);
	    }
	};
	
	public void stop() {
		// Only the timer stops; currentState keeps its value and is not exited, and a step already
		// running when cancel is called still completes.
		if (stepTimer != null) {
			stepTimer.cancel();
			stepTimer = null;
		}
	};

	/**
	 * Stop FSMState Timer.
	 */
	public void stopFSMStateTimer() {
		// Runs the current state's exit hook only; currentState and the step timer are left as
		// they are.
		if (currentState != null) {
			currentState.onExit();
		}
	}

	/**
	 * Pause AI (but don`t reset FSMTimer)
	 */
	public synchronized void pause() {
		// The timer keeps firing while paused; step sees the flag and does nothing, so no state
		// steps or switches.
		isPaused = true;

		if (currentState != null) {
			currentState.onPause();
		}
	}
	
	/**
     * Resume AI
     */
    public synchronized void resume() {
        isPaused = false;

        if (currentState != null) {
            currentState.onResume();
        }
    }
	
	/**
	 * Be used to check whether AI is paused.
	 */
	public boolean isPaused() {
		return isPaused;
	}
	
	/*********** Function for state change END *********/

	/**
	 * State Changed Function (Use in FSMState)
	 */
	public synchronized void changeState(int state, HashMap<String, Object> metaData) {
		// A code with no branch below leaves stateClass null: the old state still exits and
		// currentState becomes null, which stops all stepping until a later changeState.
		FSMState stateClass = null;
        
        if (state == FSMState.FSM_STATE_IDLE) {
            stateClass = new FSMIdle();
        } else if (state == FSMState.FSM_STATE_CHASE) {
            stateClass = new FSMChase();
        } else if (state == FSMState.FSM_STATE_GET_SHOT) {
            stateClass = new FSMGetShot();
        } else if (state == FSMState.FSM_STATE_PLAY_PATTERN) {
            stateClass = new FSMPlayPattern();
        } else if (state == FSMState.FSM_STATE_FREE_ROAM) {
            stateClass = new FSMFreeRoam();
        } else if (state == FSMState.FSM_STATE_TURRET) {
            stateClass = new FSMTurret();
        } else if (state == FSMState.FSM_STATE_AVOID) {
            stateClass = new FSMAvoid();
        } else if (state == FSMState.FSM_STATE_ATTACK) {
            stateClass = new FSMAttack();
        } else if (state == FSMState.FSM_STATE_DIE) {
            stateClass = new FSMDie();
        } else if (state == FSMState.FSM_STATE_FREEZE) {
            stateClass = new FSMFreeze();
        }
		//Ramp
		else if (state == FSMState.FSM_STATE_RAMP_IDLE) {
			FSMRampIdle rampIdle = new FSMRampIdle();
			rampIdle.setHandler(handler);
			stateClass = rampIdle;
		}
		else if (state == FSMState.FSM_STATE_RAMP_GET_SHOT) {
			FSMRampGetShot rampGS = new FSMRampGetShot();
			rampGS.setHandler(handler);
			stateClass = rampGS;
		} 
		else if (state == FSMState.FSM_STATE_RAMP_CHANGE_MODE) {
			FSMRampChangeMode rampCM = new FSMRampChangeMode();
			rampCM.setHandler(handler);
			stateClass = rampCM;
		}
        //REV-AIR
        else if (state == FSMState.FSM_STATE_REVAIR_Landed) {
            FSMAirLanded airOne = new FSMAirLanded();
            ((FSMAirBase) airOne).setHandler(this.handler);
            stateClass = airOne;
        }
		else if (state == FSMState.FSM_STATE_REVAIR_TakeOff) {
			FSMAirTakeOff airTakeOff = new FSMAirTakeOff();
			((FSMAirBase) airTakeOff).setHandler(handler);
			stateClass = airTakeOff;
		}
		else if (state == FSMState.FSM_STATE_REVAIR_Patrol) {
			FSMAirPatrol airPatrol = new FSMAirPatrol();
			((FSMAirBase) airPatrol).setHandler(handler);
			stateClass = airPatrol;
		}
		else if (state == FSMState.FSM_STATE_REVAIR_FindCar) {
			FSMAirFindCar airFindCar = new FSMAirFindCar();
			((FSMAirBase) airFindCar).setHandler(handler);
			stateClass = airFindCar;
		}
		else if (state == FSMState.FSM_STATE_REVAIR_CarOFR) {
			FSMAirCarOFR airCarOFR = new FSMAirCarOFR();
			((FSMAirBase) airCarOFR).setHandler(handler);
			stateClass = airCarOFR;
		}
		else if (state == FSMState.FSM_STATE_REVAIR_Attack) {
			FSMAirAttack airAttack = new FSMAirAttack();
			((FSMAirBase) airAttack).setHandler(handler);
			stateClass = airAttack;
		}
		else if (state == FSMState.FSM_STATE_REVAIR_Evade) {
			FSMAirEvade airEvade = new FSMAirEvade();
			((FSMAirBase) airEvade).setHandler(handler);
			stateClass = airEvade;
		}
		else if (state == FSMState.FSM_STATE_REVAIR_GetShot) {
			FSMAirGetShot airGetShot = new FSMAirGetShot();
			((FSMAirBase) airGetShot).setHandler(handler);
			stateClass = airGetShot;
		}
		else if (state == FSMState.FSM_STATE_REVAIR_Die) {
			FSMAirDie airDie = new FSMAirDie();
			((FSMAirBase) airDie).setHandler(handler);
			stateClass = airDie;
		}
		else if (state == FSMState.FSM_STATE_REVAIR_Calibrate) {
			FSMAirCalibrate airCalibrate = new FSMAirCalibrate();
			((FSMAirBase) airCalibrate).setHandler(handler);
			stateClass = airCalibrate;
		}
		else if (state == FSMState.FSM_STATE_REVAIR_Freeze) {
			FSMAirFreeze airFreeze = new FSMAirFreeze();
			((FSMAirBase) airFreeze).setHandler(handler);
			stateClass = airFreeze;
		}
		else if (state == FSMState.FSM_STATE_REVAIR_PreAttack) {
			FSMAirPreAttack airPreAttack = new FSMAirPreAttack();
			((FSMAirBase) airPreAttack).setHandler(handler);
			stateClass = airPreAttack;
		}

		// The old state exits only after the new one is built; the new one then gets the robot and
		// the context and enters with the metadata, which is null when called from startWithState.
		if (currentState != null) { currentState.onExit(); }

		if (stateClass != null) {
			stateClass.setREV(this.rev);
		}
		currentState = stateClass;

		if (currentState != null) {
			currentState.setContext(this.context);
			currentState.onEnterWithMeta(metaData);
		}

	}

	/************State change help function Start ********************/
	private synchronized void step() {
		// Ticks that arrive while paused, with no state, or while the state is still entering are
		// skipped, not queued.
		if (isPaused == false) {
			if (currentState != null && currentState.isFinishedOnEnter == true) {
				if (didFinishCallbak == true) {
					currentState.step();

					HashMap<String, Object> t_meta = new HashMap<String, Object>();
					int nextState = -1;

					if (currentState.getForwardStates() != null) {
						Iterator<Integer> iter = currentState.getForwardStates().iterator();

						while (iter.hasNext()) {
							Integer t_state = iter.next();
							// Cleared for each candidate so that metadata written by a state that
							// declined the switch does not reach the next state.
							t_meta.clear();
							if ((currentState != null) && (currentState.shouldChangeToState(t_state, t_meta) == true)) {
								nextState = t_state;
								t_meta.put("previousState", currentState.getType());
								break;
							}
						}
					}

					if (nextState != -1) {
						// A switch to the state's own type is ignored, so the state is not
						// re-entered and no report is sent.
						if (nextState != currentState.getType()) {
							int oldState = currentState.getType();
							changeState(nextState, t_meta);

							if (callback != null) {
								if (currentState.isFinishedOnEnter == true) {
									didFinishCallbak = true;
									callback.fsmManagerDidChangeState(this, oldState, nextState);
								} else {
									didFinishCallbak = false;
									cacheOldState = oldState;
									cacheNextState = nextState;
								}
							} else {
								// Without a callback nothing is held back, so the next tick steps
								// the new state normally.
								didFinishCallbak = true;
							}
						}
					}
				} else {
					// E.g. for a switch from A to B where B was still entering: ticks are skipped
					// until B finishes, the next tick reports (A, B), and B first steps on the
					// tick after that.
					didFinishCallbak = true;
					if (callback != null) {
						callback.fsmManagerDidChangeState(this, cacheOldState, cacheNextState);
					}
				}
			}
		}
	}
	/************State change help function END ********************/
}
