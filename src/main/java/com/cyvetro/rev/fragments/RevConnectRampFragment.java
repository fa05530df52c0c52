/*
 * Shows the ramp overlay. The user switches four ramp play modes on or off, connects the found
 * ramp with the strongest signal, or disconnects the current one. The four mode flags are shared
 * by the toggle buttons, the confirm button and the connection callbacks. When a ramp becomes
 * ready, or when confirm is pressed with a ramp already connected, the flags become an AIRamp that
 * is attached through AIPlayerManager. A state-machine manager is then started in its change-mode
 * state. Scanning runs only between onResume and onPause. Each exit path tells the listener and
 * removes the fragment from sub_overlay3.
 */
package com.cyvetro.rev.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVGameStatistics;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVTrackingStatus;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.AIRamp;
import com.cyvetro.rev.ai.FSMManager;
import com.cyvetro.rev.ai.States.FSMState;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RevConnectRampFragment extends RevRobotBaseFragment implements TutorialFragment.TutorialFragmentListener {
	public interface RevConnectRampFragmentListener {
		void exitREVConnectRampView();
	}
	
	/* Constants */
	float kRAMPMODE_DISABLED_ALPHA_VALUE = 0.25f;
	float kRAMPMODE_ENABLED_ALPHA_VALUE = 1.0f;
	
	/* Fields */
	public RevConnectRampFragmentListener revConnectRampFragmentListener;
	
	/**
	 * One flag per ramp play mode: green is 1, red is 2, yellow is 4 and cyan is 8. All start true
	 * and are overwritten from the attached AIRamp in onCreateView if the player already has one.
	 */
	boolean isGreenEnabled = true;
	boolean isYellowEnabled = true;
	boolean isRedEnabled = true;
	boolean isCyanEnabled = true;
	
	AIRamp ramp;
	Handler handler;

	/**
	 * Kept as a field so checkConfirmBtn can dim it when the flags change.
	 */
	DimmableButton confirmBtn;
	
	public RevConnectRampFragment() {
		super(R.layout.fragment_connect_ramp);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Returning true consumes every touch that reaches the root, so taps on empty parts of the
		// overlay are not passed on.
		rootView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return true;
		    }
		});
		
		rootView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return true;
		    }
		});
		
		DimmableButton infoBtn = (DimmableButton) rootView.findViewById(R.id.btn_close_ramp);
		infoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (revConnectRampFragmentListener != null) {
					revConnectRampFragmentListener.exitREVConnectRampView();
				}
				
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);
				// Closing removes whatever fragment sits in sub_overlay3, the container this
				// screen is shown in.
				FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay3);
			}
		});

		confirmBtn = (DimmableButton) rootView.findViewById(R.id.btn_confirm_connect_ramp);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.rev_car_confirm_2);
				
				List<REVRobot> rampConnected = REVRobotFinder.getInstance().getmRampConnected();
				List<REVRobot> rampFound = REVRobotFinder.getInstance().getmRampFound();
				// With no ramp connected but at least one found and a mode on, connect the one with
				// the strongest signal. RSSI is negative, so the larger value wins: -50 beats -70.
				if ((rampConnected.size() == 0) && (rampFound.size() > 0)
						&& (isGreenEnabled || isYellowEnabled || isRedEnabled || isCyanEnabled)) {
					REVRobot rev = rampFound.get(0);
					for (REVRobot tempRev : rampFound) {
						if (rev.rssi < tempRev.rssi) {
							rev = tempRev;
						}
					}

					// Registering this fragment as the callback before connecting routes
					// revDeviceReady and revDeviceDisconnected here, which attach the AI and close
					// the overlay.
					rev.setCallbackInterface(RevConnectRampFragment.this);
					final REVRobot connectRamp = rev;
					// The connect call goes through runOnUiThread. What follows the connection
					// happens later, in the callbacks.
					getFragmentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							connectRamp.connect();
						}
					});
				}
				else if (rampConnected.size() > 0){
					// Ramp play mode bits: 1 invincibility, 2 EMP, 4 health boost, 8 snowflake
					AIRamp tempRamp = new AIRamp();
					if (isGreenEnabled) {tempRamp.addRampPlayMode(1);}
					if (isYellowEnabled) {tempRamp.addRampPlayMode(4);}
					if (isRedEnabled) {tempRamp.addRampPlayMode(2);}
					if (isCyanEnabled) {tempRamp.addRampPlayMode(8);}

					// With all four modes off nothing happens, as with no ramp connected.
					// checkConfirmBtn only dims the button and does not disable it.
					if (isGreenEnabled || isYellowEnabled || isRedEnabled || isCyanEnabled) {
						// The old AIRamp is detached before the new one is attached under the same
						// player ramp, so the new flags replace the previous mode set.
						AIPlayerManager.getInstance().revDetachRamp(REVPlayer.getInstance().getPlayerRamp());
						AIPlayerManager.getInstance().revAttachRamp(REVPlayer.getInstance().getPlayerRamp(), tempRamp);
						
						FSMManager manager = AIPlayerManager.getInstance().getFSMManager(REVPlayer.getInstance().getPlayerRamp());
						// No manager means nothing is restarted. The mode change then takes effect
						// only through the reattached AIRamp.
						if (manager != null) {
							manager.startWithState(FSMState.FSM_STATE_RAMP_CHANGE_MODE);
						}
						
						if (revConnectRampFragmentListener != null) {
							revConnectRampFragmentListener.exitREVConnectRampView();
						}
						
						// The statistics map always names all four modes as Enabled or Disabled.
						// It is sent only outside debug builds.
						HashMap<String, String> logparams = new HashMap<String, String>();
						if (isGreenEnabled) {tempRamp.addRampPlayMode(1);logparams.put("Invincibility", "Enabled");}
						else {logparams.put("Invincibility", "Disabled");}

						if (isRedEnabled) {tempRamp.addRampPlayMode(2);logparams.put("EMP", "Enabled");}
						else {logparams.put("EMP", "Disabled");}

						if (isYellowEnabled) {tempRamp.addRampPlayMode(4);logparams.put("HealthBoost", "Enabled");}
						else {logparams.put("HealthBoost", "Disabled");}

						if (isCyanEnabled) {tempRamp.addRampPlayMode(8);logparams.put("SnowFlake", "Enabled");}
						else {logparams.put("SnowFlake", "Disabled");}

						if (!Settings.isDebug()) {REVGameStatistics.getInstance(getFragmentActivity()).logRampModeSelectedWithParam(logparams);}
						FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay3);
					}
				}
			}
		});
		
		
		// The close button's variable is reused for the info button. The tutorial opens in
		// sub_overlay4, above this overlay, and reports back through exitTutorialFramgent.
		infoBtn = (DimmableButton) rootView.findViewById(R.id.btn_info_ramp);
		infoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
				TutorialFragment fragment = new TutorialFragment(TutorialFragment.TUTORIAL_MODE.RAMP);
				fragment.setTutorialFragmentListener(RevConnectRampFragment.this);
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),fragment, R.id.view_id_sub_overlay4,false);
			}
		});
		
		DimmableButton rampDisconnectBtn = (DimmableButton) rootView.findViewById(R.id.btn_ramp_disconnect);
		rampDisconnectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
				
				List<REVRobot> rampConnected = REVRobotFinder.getInstance().getmRampConnected();
				if (rampConnected.size() > 0) {
					// Only the first connected ramp is disconnected. The resulting
					// revDeviceDisconnected callback clears the player ramp and closes this
					// overlay.
					final REVRobot ramp = rampConnected.get(0);
					ramp.setCallbackInterface(RevConnectRampFragment.this);
					
					getFragmentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ramp.disconnect();
						}
					});
				}
			}
		});
		
		
		// Visibility is decided once, from the connection state when the view is created.
		List<REVRobot> rampConnected = REVRobotFinder.getInstance().getmRampConnected();
		if (rampConnected.size() > 0) {
			rampDisconnectBtn.setVisibility(View.VISIBLE);
		}
		else {
			rampDisconnectBtn.setVisibility(View.INVISIBLE);
		}
		
		
		final RelativeLayout greenBtnLayout = (RelativeLayout) rootView.findViewById(R.id.ramp_green_btn_layout);
		DimmableButton greenBtn = (DimmableButton) rootView.findViewById(R.id.btn_ramp_green);
		// Each toggle flips its flag, sets its layout's alpha to 1.0 or 0.25, and then re-dims
		// confirm if every mode is now off. The modes are applied only on confirm or when a ramp
		// becomes ready.
		greenBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
				
				isGreenEnabled = !isGreenEnabled;
				if (isGreenEnabled) {
					greenBtnLayout.setAlpha(kRAMPMODE_ENABLED_ALPHA_VALUE);
				}
				else {
					greenBtnLayout.setAlpha(kRAMPMODE_DISABLED_ALPHA_VALUE);
				}
				
				checkConfirmBtn();
				
			}
		});
		
		final RelativeLayout redBtnLayout = (RelativeLayout) rootView.findViewById(R.id.ramp_red_btn_layout);
		DimmableButton redBtn = (DimmableButton) rootView.findViewById(R.id.btn_ramp_red);
		// Red drives mode 2 (EMP).
		redBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
				
				isRedEnabled = !isRedEnabled;
				if (isRedEnabled) {
					redBtnLayout.setAlpha(kRAMPMODE_ENABLED_ALPHA_VALUE);
				}
				else {
					redBtnLayout.setAlpha(kRAMPMODE_DISABLED_ALPHA_VALUE);
				}
				
				checkConfirmBtn();
				
			}
		});
		
		final RelativeLayout yellowBtnLayout = (RelativeLayout) rootView.findViewById(R.id.ramp_yellow_btn_layout);
		DimmableButton yellowBtn = (DimmableButton) rootView.findViewById(R.id.btn_ramp_yellow);
		// Yellow drives mode 4 (health boost).
		yellowBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
				
				isYellowEnabled = !isYellowEnabled;
				if (isYellowEnabled) {
					yellowBtnLayout.setAlpha(kRAMPMODE_ENABLED_ALPHA_VALUE);
				}
				else {
					yellowBtnLayout.setAlpha(kRAMPMODE_DISABLED_ALPHA_VALUE);
				}
				
				checkConfirmBtn();
				
			}
		});
		
		final RelativeLayout blueBtnLayout = (RelativeLayout) rootView.findViewById(R.id.ramp_blue_btn_layout);
		DimmableButton blueBtn = (DimmableButton) rootView.findViewById(R.id.btn_ramp_blue);
		// The blue button drives the cyan flag, mode 8 (snowflake).
		blueBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
				
				isCyanEnabled = !isCyanEnabled;
				if (isCyanEnabled) {
					blueBtnLayout.setAlpha(kRAMPMODE_ENABLED_ALPHA_VALUE);
				}
				else {
					blueBtnLayout.setAlpha(kRAMPMODE_DISABLED_ALPHA_VALUE);
				}
				
				checkConfirmBtn();
				
			}
		});
		
		// When an AIRamp is already attached to the player ramp, the flags and alphas start from
		// its enabled modes rather than all on. Confirm's dimming is not recomputed here.
		AIRamp ramp = AIPlayerManager.getInstance().getAIRamp(REVPlayer.getInstance().getPlayerRamp());
		if (ramp != null) {
			if (ramp.isRampModeEnabled(8)) {
				isCyanEnabled = true;
				blueBtnLayout.setAlpha(kRAMPMODE_ENABLED_ALPHA_VALUE);
			}
			else {
				isCyanEnabled = false;
				blueBtnLayout.setAlpha(kRAMPMODE_DISABLED_ALPHA_VALUE);
			}
			
			if (ramp.isRampModeEnabled(1)) {
				isGreenEnabled = true;
				greenBtnLayout.setAlpha(kRAMPMODE_ENABLED_ALPHA_VALUE);
			}
			else {
				isGreenEnabled = false;
				greenBtnLayout.setAlpha(kRAMPMODE_DISABLED_ALPHA_VALUE);
			}
			
			if (ramp.isRampModeEnabled(4)) {
				isYellowEnabled = true;
				yellowBtnLayout.setAlpha(kRAMPMODE_ENABLED_ALPHA_VALUE);
			}
			else {
				isYellowEnabled = false;
				yellowBtnLayout.setAlpha(kRAMPMODE_DISABLED_ALPHA_VALUE);
			}
			
			if (ramp.isRampModeEnabled(2)) {
				isRedEnabled = true;
				redBtnLayout.setAlpha(kRAMPMODE_ENABLED_ALPHA_VALUE);
			}
			else {
				isRedEnabled = false;
				redBtnLayout.setAlpha(kRAMPMODE_DISABLED_ALPHA_VALUE);
			}
		}

		
		// Created on the thread running onCreateView, which is the main thread. revDeviceReady
		// passes it to the new FSMManager, so a ramp becoming ready relies on this view having
		// been created.
		handler = new Handler();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen scans for ramps itself, so that one switched on after the car connected is
		// found whatever the graphics level (the drive screen's background scan is high-end only).
		REVRobotFinder.getInstance().scanForREV();
		// The root view must hold focus to receive key events. Without it, the back key listener
		// below would not fire.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Acting only on ACTION_UP handles one back press once rather than on both its
				// down and up events.
				if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					if (revConnectRampFragmentListener != null) {
						revConnectRampFragmentListener.exitREVConnectRampView();
					}
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay3);
					return true;
				}
				return false;
			}
		} );
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the scan started in onResume so that it runs only while this screen is showing.
		REVRobotFinder.getInstance().stopScanForREV();
	}

	private void checkConfirmBtn() {
		// Confirm is shown at full alpha if any mode is on and at 0.3 otherwise. It stays
		// clickable either way.
		if (isYellowEnabled || isRedEnabled || isGreenEnabled || isCyanEnabled) {
			confirmBtn.setAlpha(1f);
		}
		else {
			confirmBtn.setAlpha(0.3f);
		}
	}

	@Override
	public void exitTutorialFramgent() {
		// Called when the tutorial closes. Taking focus back lets the back key listener from
		// onResume work again.
		if (getView() != null) {
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
		}
	}
	
	public RevConnectRampFragmentListener getRevConnectRampFragmentListener() {
		return revConnectRampFragmentListener;
	}

	public void setRevConnectRampFragmentListener(
			RevConnectRampFragmentListener revConnectRampFragmentListener) {
		this.revConnectRampFragmentListener = revConnectRampFragmentListener;
	}


	@Override
	public void revDeviceReady(REVRobot robot) {
		// Any AIRamp and state machine tied to the previous player ramp are detached before the
		// player ramp is replaced.
		if (REVPlayer.getInstance().getPlayerRamp()!=null)
			AIPlayerManager.getInstance().revDetachRamp(REVPlayer.getInstance().getPlayerRamp());
		if (REVPlayer.getInstance().getPlayerRamp()!=null)
			AIPlayerManager.getInstance().revDetachFSMManager(REVPlayer.getInstance().getPlayerRamp());
		robot.setCallbackInterface(this);

        // The activation status reply arrives in revDidReceiveToyActivationStatus, which hands it
        // to the base class.
        robot.getProductActivationStatus();

		REVPlayer.getInstance().setPlayerRamp(robot);
		
		AIRamp tempRamp = new AIRamp();
		// The manager is given the new ramp and the handler from onCreateView before it is
		// attached and started.
		FSMManager manager = new FSMManager(getFragmentActivity());
		manager.setRev(REVPlayer.getInstance().getPlayerRamp());
		manager.setHandler(handler);
		
		
		HashMap<String, String> logparams = new HashMap<String, String>();
		// Builds the mode set and the statistics map from the flags, the same way as confirm does
		// for a ramp that is already connected.
		if (isGreenEnabled) {tempRamp.addRampPlayMode(1);logparams.put("Invincibility", "Enabled");}
		else {logparams.put("Invincibility", "Disabled");}

		if (isRedEnabled) {tempRamp.addRampPlayMode(2);logparams.put("EMP", "Enabled");}
		else {logparams.put("EMP", "Disabled");}

		if (isYellowEnabled) {tempRamp.addRampPlayMode(4);logparams.put("HealthBoost", "Enabled");}
		else {logparams.put("HealthBoost", "Disabled");}

		if (isCyanEnabled) {tempRamp.addRampPlayMode(8);logparams.put("SnowFlake", "Enabled");}
		else {logparams.put("SnowFlake", "Disabled");}

		// The activity is checked only before logging. The removal at the end calls it again
		// without a check.
		if (getFragmentActivity() != null) {
			if (!Settings.isDebug()) {REVGameStatistics.getInstance(getFragmentActivity()).logRampModeSelectedWithParam(logparams);}
		}
		if (REVPlayer.getInstance().getPlayerRamp()!=null)
			AIPlayerManager.getInstance().revAttachRamp(REVPlayer.getInstance().getPlayerRamp(), tempRamp);
		if (REVPlayer.getInstance().getPlayerRamp()!=null)
			AIPlayerManager.getInstance().revAttachFSMManager(REVPlayer.getInstance().getPlayerRamp(), manager);
		
		// Starts only after the manager and AIRamp are attached under the new player ramp, and
		// then the overlay closes.
		manager.startWithState(FSMState.FSM_STATE_RAMP_CHANGE_MODE);
		
		SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);
		if (revConnectRampFragmentListener != null) {
			revConnectRampFragmentListener.exitREVConnectRampView();
		}
		FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay3);
	}
	
	@Override
	public void revDeviceDisconnected(REVRobot robot) {
		// Compared by reference, so only the ramp the player is using is cleaned up. Any
		// disconnect still closes the overlay.
		if (robot == REVPlayer.getInstance().getPlayerRamp()) {
			AIPlayerManager.getInstance().revDetachRamp(REVPlayer.getInstance().getPlayerRamp());
			FSMManager manager = AIPlayerManager.getInstance().getFSMManager(REVPlayer.getInstance().getPlayerRamp());
			if (manager != null) {
				// The manager and its state timer are stopped before it is detached, and then the
				// player ramp is cleared to null.
				manager.stop();
		    	manager.stopFSMStateTimer();
			}
			AIPlayerManager.getInstance().revDetachFSMManager(REVPlayer.getInstance().getPlayerRamp());
			REVPlayer.getInstance().setPlayerRamp(null);
		}
		
		if (revConnectRampFragmentListener != null) {
			revConnectRampFragmentListener.exitREVConnectRampView();
		}
		
		SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);
		FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay3);
	}
	
	/**
	 * From here on only the activation status callback acts. The others are empty, and the command
	 * callback returns false for every command.
	 */
	@Override
	public void revRobotDidJumpedOverRamp(REVRobot robot) {	
	}
	
	@Override
	public void revDidReceiveRawData(REVRobot robot, ArrayList<Byte> rawData) {	
	}
	
	@Override
	public void revDidReceiveBumpNotify(REVRobot robot) {
	}
	
	@Override
	public boolean revBluetoothDidProcessedReceiveRobotCommand(REVRobot robot, RobotCommand command) {
		return false;
	}
	
	@Override
	public void revDidReceiveCurrentLEDColor(REVRobot robot, byte color) {	
	}
	
	@Override
	public void revDidReceiveSoftwareVersion(REVRobot robot, String boardname,
			String version) {
	}
	
	@Override
	public void revDidReceiveHardwareVersion(REVRobot robot, int hardwareMajorVersion,
			int hardwareMinorVersion) {
	}
	
	@Override
	public void revDidReceiveBatteryInfo(REVRobot robot, int batteryLevel,
			int batteryStatus) {		
	}
	
	@Override
	public void revDidReceiveIRCommand(REVRobot robot, byte channelA,
			byte channelB) {
	}
	
	@Override
	public void revDidReceiveVolumeLevel(REVRobot robot, int volumeLevel) {
	}
	
	@Override
	public void revDidReceiveUserStatus(REVRobot robot, byte lightsCount,
			byte motionCount) {
	}
	
	@Override
	public void revDidReceiveCurrentTraction(REVRobot robot, byte traction) {	
	}
	
	@Override
	public void revDidReceiveTrackingDistanceAndSpeed(REVRobot robot,
			byte distance, byte speed) {
	}
	
	@Override
	public void revDidReceiveTrackingUpdateStatus(REVRobot robot, byte state) {
	}
	
	@Override
	public void revDidReceiveTrackingMode(REVRobot robot, byte mode) {
	}
	
	@Override
	public void revDidReceiveToyActivationStatus(REVRobot robot, boolean bToyActivated, boolean bToyActivatable) {
		didReceiveToyActivationStatus(robot, bToyActivated, bToyActivatable);
	}

	@Override
	public void revSpecialBroadcastIDChanged(REVRobot rev) {
		
	}
	
	@Override
	public void revDidReceiveTrackingStatus(REVTrackingStatus status) {

	}
}
