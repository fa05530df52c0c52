/*
 * Gives REV-series robot screens one base fragment that receives both REV and REV Air robot
 * callbacks, so subclasses override only the events they use. Most handlers are empty defaults.
 * The toy-activation callbacks from both robot families lead to one shared handler that records a
 * first activation. backToScanFragment and disconnectRamp tear down robot connections and UI or AI
 * state. revDeviceDisconnected calls disconnectRamp when the robot that dropped is the player's
 * ramp.
 */
package com.cyvetro.rev.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVGameStatistics;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVTrackingStatus;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.FSMManager;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RevRobotBaseFragment extends BaseViewFragment implements REVRobot.REVRobotInterface,
		RevAirRobot.REVAIRRobotInterface {
	/**
	 * Nothing in this class assigns this field. It is cleared in onDestroyView so the fragment
	 * holds no reference to a destroyed view hierarchy.
	 */
	protected View view;

	public RevRobotBaseFragment(final int revLayout) {
		super(revLayout);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		view = null;
	}

	/**
	 * Acts only on a first activation, where status is true and statusIsPreviouslySet is false.
	 * For example, (true, true) and (false, false) do nothing. It marks the robot's activation as
	 * uploaded on the UI thread and logs a statistics event built from the robot's type and
	 * firmware versions.
	 */
	public void didReceiveToyActivationStatus(final REVRobot rev, final boolean status, final boolean statusIsPreviouslySet) {
		if (status && !statusIsPreviouslySet) {
			// getFragmentActivity() is called without a check here, so this handler needs the
			// fragment to be attached to an activity.
			this.getFragmentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rev.setProductActivationUploaded();
				}
			});
			if (rev != null) {
				// The map collects at most three keys. The robot type is added only for the four
				// listed REVType values, and each firmware version is added only when it is
				// non-null.
				HashMap<String, String> params = new HashMap<String, String>();
				if (rev.getRevType() == REVRobot.REVType.REV) {
					params.put("Type", "REV");
				} else if (rev.getRevType() == REVRobot.REVType.REV2) {
					params.put("Type", "REV2");
				} else if (rev.getRevType() == REVRobot.REVType.RAMP) {
					params.put("Type", "Ramp");
				} else if (rev.getRevType() == REVRobot.REVType.REVAIR) {
					params.put("Type", "REVAIR");
				}
                if(rev.bleModuleSoftwareVersion != null) {
                    params.put("Module software firmware", rev.bleModuleSoftwareVersion);
                }
				if(rev.getSoftwareVersion() != null) {
					params.put("Current firmware", rev.getSoftwareVersion());
				}
				// The event is skipped in debug builds, and also when no key was added (an
				// unlisted type with both versions null), so an empty map is never logged.
				if(params.size() > 0 && !Settings.isDebug()) {
				  	REVGameStatistics.getInstance(this.getFragmentActivity()).logProductActivationWithParam(params);
				}
			}		
		}		
	}
	
	/**
	 * Resets the app to the scan screen. It first empties the found-robot list and disconnects
	 * every connected REV and ramp, then removes the overlay and menu fragments and shows a new
	 * RevScanFragment.
	 */
	public void backToScanFragment() {
		REVRobotFinder.getInstance().clearFoundREVList();
		// The robots are disconnected before the activity check, so they are dropped even when the
		// fragment is detached and the UI cannot be changed.
		for(REVRobot revRobot: REVRobotFinder.getInstance().getmRevRobotConnectedList()) {
			revRobot.disconnect();
		}
		for(REVRobot rampRobot: REVRobotFinder.getInstance().getmRampConnected()) {
			rampRobot.disconnect();
		}
		FragmentActivity activity = getFragmentActivity();
		if(activity != null && activity.getSupportFragmentManager() != null) {
			// The overlays are removed from the second sub-overlay outward to the main overlay and
			// the menu, before the content container is switched to the scan screen.
			FragmentHelper.removeFragment(activity.getSupportFragmentManager(), R.id.view_id_sub_overlay2);		
			FragmentHelper.removeFragment(activity.getSupportFragmentManager(), R.id.view_id_sub_overlay);
			FragmentHelper.removeFragment(activity.getSupportFragmentManager(), R.id.view_id_overlay);
			FragmentHelper.removeFragment(activity.getSupportFragmentManager(), R.id.menu_content_layout);
			FragmentHelper.switchFragment(activity.getSupportFragmentManager(), new RevScanFragment(), R.id.view_id_content, false);		
		}
	}
	
	/**
	 * Detaches the player's ramp from the AI layer. It does nothing when no ramp is set.
	 */
	public void disconnectRamp() {
		REVRobot rampRobot = REVPlayer.getInstance().getPlayerRamp();
		if(rampRobot != null) {
			AIPlayerManager.getInstance().revDetachRamp(rampRobot);
			// The FSM manager is looked up by ramp, so this lookup has to come before
			// revDetachFSMManager. Its state machine and timer are stopped before it is detached.
			FSMManager fsmManager = AIPlayerManager.getInstance().getFSMManager(rampRobot);
			if (fsmManager != null) {
				fsmManager.stop();
				fsmManager.stopFSMStateTimer();
			}
			AIPlayerManager.getInstance().revDetachFSMManager(rampRobot);
			// The player's ramp is cleared last, so the lookups above still see it. A later
			// disconnect event no longer matches in revDeviceDisconnected.
			REVPlayer.getInstance().setPlayerRamp(null);
		}		
	}
	
	/**
	 * The empty handlers from here to the end of the class are defaults. A subclass overrides only
	 * the callbacks it reacts to.
	 */
	@Override
	public void revDeviceReady(REVRobot rev) {
	}

	@Override
	public void revDeviceDisconnected(REVRobot rev) {
		// The identity comparison (==) matches only the exact ramp object held by REVPlayer. Other
		// robots disconnecting leave the ramp attached.
		if(REVPlayer.getInstance().getPlayerRamp() != null && rev == REVPlayer.getInstance().getPlayerRamp()) {
			disconnectRamp();
		}
	}

	@Override
	public void revDeviceReconnecting(REVRobot rev) {
	}

	@Override
	public void revDidReceiveSoftwareVersion(REVRobot rev, String version, String bleModuleVersion) {
	}

	@Override
	public void revDidReceiveBatteryInfo(REVRobot rev, int batteryType, int batteryLevel) {
	}
	@Override
	public void revRobotDidJumpedOverRamp(REVRobot revRobot) {
	}
	@Override
	public void revAvatarIconBroadcastDriverIDChanged(REVRobot rev) {
	}

	@Override
	public void revDidReceiveVolumeLevel(REVRobot rev, int volumeLevel) {
	}

	@Override
	public void revDidReceiveCurrentTraction(REVRobot rev, byte currentTraction) {
	}

	@Override
	public void revDidReceiveCurrentLEDColor(REVRobot rev, byte currentColor) {
	}

	@Override
	public void revDidReceiveUserStatus(REVRobot rev, byte status,
			byte lastActionId) {
	}

	@Override
	public void revDidReceiveTrackingUpdateStatus(REVRobot rev,
			byte trackingStatus) {
	}

	@Override
	public void revDidReceiveIRCommand(REVRobot rev, byte pinLocation,
			byte irCommand) {
	}

	@Override
	public void revDidReceiveTrackingMode(REVRobot rev, byte currentMode) {
	}

	@Override
	public boolean revBluetoothDidProcessedReceiveRobotCommand(
			REVRobot rev, RobotCommand command) {
		// The REV default returns false, while the REV Air counterpart below returns true. A
		// subclass that handles commands must override the one for its robot family.
		return false;
	}

	@Override
	public void revDidReceiveTrackingStatus(
			REVTrackingStatus trackingStatus) {
	}

	@Override
	public void revDidReceiveRawData(REVRobot rev, ArrayList<Byte> rawData) {
	}

	@Override
	public void revDidReceiveTrackingDistanceAndSpeed(REVRobot rev,
			byte distance, byte speed) {
	}

	@Override
	public void revDidReceiveHardwareVersion(REVRobot rev, int majorVersion,
			int minorVersion) {
	}

	@Override
	public void revDidReceiveToyActivationStatus(REVRobot rev, boolean status, boolean statusIsPreviouslySet) {
		// Forwards to the shared handler, so REV and REV Air activations follow the same logging
		// path.
		didReceiveToyActivationStatus(rev, status, statusIsPreviouslySet);
	}
	
	@Override
	public void revairDidReceiveIRCommand(ArrayList<Byte> data, int motionValue) {
	}
	
	@Override
	public void revairDidReceiveHardwareVersion(int major, int minor) {
	}
	
	@Override
	public void revairDidReceiveSoftwareVersion(Date date, int minor) {
	}
	
	@Override
	public void revairDidReceiveUserStatus(RevAirRobot rev, int status, int balancingStae) {
	}
	
	@Override
	public void revairDidReceiveVolumeLevel(int volumeLevel) {
	}
	
	@Override
	public boolean revairBluetoothDidProcessedReceiveRobotCommand(RevAirRobot rev, RobotCommand command) {
		// Unlike the REV default above, this REV Air default returns true.
		return true;
	}
	
	@Override
	public void revairDidReceiveToyActivationStatus(RevAirRobot rev, boolean status, boolean statusIsPreviouslySet) {
		// RevAirRobot is accepted where a REVRobot is expected, so a REV Air activation is handled
		// as a REVRobot. With getRevType() equal to REVAIR, it is logged as type "REVAIR".
		didReceiveToyActivationStatus(rev, status, statusIsPreviouslySet);
	}
	
	@Override
	public void revairDidReceivePosition(RevAirRobot revAirRobot, int x, int y, int z) {
	}
	
	@Override
	public void revairDidReceiveWallDetected(RevAirRobot revAirRobot, int impact) {
	}
	
	@Override
		public void revairDidReceiveWallDetectionModeResponse(RevAirRobot revAirRobot, boolean success) {
		}
	
	@Override
	public void revairDidReceiveWallLost(RevAirRobot revAirRobot, int value) {
	}
	
	@Override
	public void revairDidReceiveNotifyError(RevAirRobot revAirRobot, int errorCode) {
	}
	
	@Override
	public void revairDidReceiveBatteryInfo(RevAirRobot revAirRobot, int batteryLevel) {
	}
	
	@Override
	public void revairDidReceiveFirmwareVersion(RevAirRobot revAirRobot, int firmwareVersion, int value) {
	}
	
	@Override
	public void revairDidReceiveRawData(RevAirRobot revAirRobot, ArrayList<Byte> data) {
	}
	
	@Override
	public void revairDidReceiveCurrentEstimatedPosition(RevAirRobot revAirRobot, int x, int y, int z) {
	}
	
	@Override
	public void revairIsCurrentlyInBootloader(RevAirRobot revAirRobot, boolean isInBootloader) {
	}
	
	@Override
	public void revairDidReceiveQuadcopterStatus(RevAirRobot revAirRobot, int quadcopterStatus) {
	}
	
	@Override
	public void revairDidReceiveBatteryLevelReading(RevAirRobot revAirRobot, int value) {
	}
	
	@Override
	public void revairDidReceiveWeightReading(byte phoneID, boolean heavy) {
	}
	
	@Override
	public void revairDidCalibrate(RevAirRobot revAirRobot, boolean success) {
	}
	
	@Override
	public void revairDidRCTimeout(RevAirRobot revAirRobot) {
	}
	
	@Override
	public void revairDidReceiveCrashDetectionModeResponse(RevAirRobot revAirRobot, boolean success) {
	}
	
	@Override
	public void revairDidReceiveStallDetectionModeResponse(RevAirRobot revAirRobot, boolean success) {
	}
	
	@Override
	public void revairDidReceiveAltitudeMode(RevAirRobot revAirRobot, boolean success) {
	}
	
	@Override
	public void revairDidReceiveSignalStrength(RevAirRobot revAirRobot, int value) {
	}
	
	@Override
	public void revairDidReceivedIRCommand(RevAirRobot revAirRobot, byte pinLocation, byte irCommand) {
	}
	
	@Override
	public void revairDidReceiveBeaconMode(RevAirRobot revAirRobot, boolean success) {
	}
	
	@Override
	public void revairDidReceiveTestModeResponse(RevAirRobot revAirRobot, String response) {
	}

	@Override
	public void revairRobotFirmwareSent(int percentage) {
	}

	@Override
	public void revairRobotFirmwareDataStatus(BluetoothRobotConstants.nuvotonFirmwareStatus status) {
	}

	@Override
	public void revairRobotNuvotonChipstatus(BluetoothRobotConstants.nuvotonBootloaderMode status) {
	}
	
	@Override
	public void revairRobotFirmwareCompleteStatus(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus status) {
	}

	@Override
	public void revairDidReceiveCustomUserData(byte phoneType, byte audioID) {
	}

	public void revairRobotFirmwareToChip(int percentage) {
		
	}
	
	@Override
	public void revSpecialBroadcastIDChanged(REVRobot rev) {}
	
	@Override
	public void revDidReceiveBumpNotify(REVRobot rev) {
		
	}
}
