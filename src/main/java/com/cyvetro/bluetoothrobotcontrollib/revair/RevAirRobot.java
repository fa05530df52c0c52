/*
 * Drives a Bluetooth LE quadcopter robot by packing RobotCommand messages for flight, position,
 * spin, stunts, lights, detection modes and stored user data, and turns the robot's replies into
 * calls on REVAIRRobotInterface. Outgoing commands leave through sendRawCommandData to the
 * send-data service, while colour and tracker-beam settings go to a separate LED service that
 * buildPeripheralServiceDict registers. Incoming bytes arrive at didReceiveRawCommandData or
 * didReceiveRobotCommand, are split into a command byte and a data list, and are decoded by
 * handleReceivedRevAirCommand. A locally kept target position (revairX/Y/Z) is changed by the
 * drive, stunt and take-off methods before it is sent, and the last estimated position with its
 * receive time feeds the timed goto. The public handler field must be assigned before
 * peripheralDidBecomeReady or the timed revAirGoToPosition runs, because both post work to it.
 */
package com.cyvetro.bluetoothrobotcontrollib.revair;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBatteryLevelService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSendDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader.BRNuvotonBootloaderService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RevAirRobot extends REVRobot {
	/**
	 * Listener for decoded replies and firmware-update progress; most reply callbacks fire only
	 * when the reply has the exact data length its branch in handleReceivedRevAirCommand expects.
	 */
	public interface REVAIRRobotInterface extends REVRobotInterface {	
		void revairIsCurrentlyInBootloader(RevAirRobot robot, boolean isInBootloader);
		void revairDidReceiveRawData(RevAirRobot robot, ArrayList<Byte> data);
		void revairDidReceiveQuadcopterStatus(RevAirRobot robot, int status);
		void revairDidReceiveNotifyError(RevAirRobot robot, int errorCode);
		void revairDidCalibrate(RevAirRobot robot, boolean success);	
		void revairDidReceiveBeaconMode(RevAirRobot robot, boolean mode);
		void revairDidReceiveAltitudeMode(RevAirRobot robot, boolean mode);
		void revairDidReceiveSignalStrength(RevAirRobot robot, int value);
		void revairDidReceivePosition(RevAirRobot robot, int x, int y, int z);
		void revairDidRCTimeout(RevAirRobot robot);
		/**
		 * handleReceivedRevAirCommand calls this one for IR replies that carry exactly two bytes,
		 * passing them as command number and command data.
		 */
		void revairDidReceivedIRCommand(RevAirRobot robot, byte commandNumber,byte commandData);
		void revairDidReceiveIRCommand(ArrayList<Byte> data,int bclen);
		void revairDidReceiveFirmwareVersion(RevAirRobot robot, int firmwareVersionMajor, int firmwareVersionMinor);
		void revairDidReceiveCustomUserData(byte key, byte data);
		void revairDidReceiveHardwareVersion(int hardwareVersionMajor, int hardwareVersionMinor);
		void revairDidReceiveTestModeResponse(RevAirRobot robot, String response);
		void revairDidReceiveBatteryInfo(RevAirRobot robot, int batteryLevel);
		void revairDidReceiveBatteryLevelReading(RevAirRobot robot, int batteryLevel);
		void revairDidReceiveSoftwareVersion(Date date, int revision);
		void revairDidReceiveUserStatus(RevAirRobot robot, int userStatus, int userValue);
		void revairDidReceiveVolumeLevel(int volume);
		void revairDidReceiveWeightReading(byte weightReading, boolean state);
		void revairDidReceiveCurrentEstimatedPosition(RevAirRobot robot, int x, int y, int z);
		void revairDidReceiveToyActivationStatus(RevAirRobot robot, boolean isActivated, boolean isActivationUploaded);
		/**
		 * Its return value, combined with disableReceivedCommandProcessing, lets the listener stop
		 * didReceiveRobotCommand before the built-in decoding runs.
		 */
		boolean revairBluetoothDidProcessedReceiveRobotCommand(RevAirRobot robot, RobotCommand robotCommand);
		void revairDidReceiveWallDetected(RevAirRobot robot, int wallIndex);
		void revairDidReceiveWallLost(RevAirRobot robot, int wallIndex);
		void revairDidReceiveWallDetectionModeResponse(RevAirRobot robot, boolean enable);
		void revairDidReceiveCrashDetectionModeResponse(RevAirRobot robot, boolean enable);
		void revairDidReceiveStallDetectionModeResponse(RevAirRobot robot, boolean enable);
		//Nuvoton Base Service
		void revairRobotFirmwareCompleteStatus(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus status);
		/**
		 * Each firmware-update callback in this group is forwarded one-to-one by the didReceive
		 * overrides at the end of the class, which log the status first.
		 */
		void revairRobotFirmwareDataStatus(BluetoothRobotConstants.nuvotonFirmwareStatus status);
		void revairRobotFirmwareSent(int total);
		void revairRobotNuvotonChipstatus(BluetoothRobotConstants.nuvotonBootloaderMode mode);
		void revairRobotFirmwareToChip(int total);
	}
	
	/**
	 * Key under which buildPeripheralServiceDict registers the LED service and under which
	 * setLEDRGB and revAirSetTrackerBeam look it up.
	 */
	static final String kLedServiceUUID   	= "0000fe00-0000-1000-8000-00805f9b34fb";
	static final String kLEDServiceString  = "ledService";
	
	/**
	 * Scale from stick deflection to X/Y units in revairDrive; a rounded stick of 1.0 gives 120,
	 * so the ±128 clamps only act from a rounded 1.1 upward (1.1 × 120 = 132 → 128).
	 */
	private static final int FLIGHT_MAX_XY = 120;
	
	/**
	 * TAKE_OFF_HEIGHT is the Z that revairLandOrTakeOff(false) stores and sends; MIN_HEIGHT is
	 * only the floor that driveDown enforces, while revairPerformStunt clamps Z to MIN_Z instead.
	 */
	public final int TAKE_OFF_HEIGHT = 70;
	public final int MIN_HEIGHT = 60;
	
	/**
	 * Bounds applied to the stored target by revairDrive and revairPerformStunt; Z's upper bound
	 * of 250 still fits one unsigned byte on the wire.
	 */
	private static final int MAX_X = 128;
	private static final int MAX_Y = 128;
	private static final int MAX_Z = 250;
	
	private static final int MIN_X = -128;
	private static final int MIN_Y = -128;
	private static final int MIN_Z = 0;
	/**
	 * Step used by driveUp and driveDown, which change only the stored Z, so the change reaches
	 * the robot with the next position send.
	 */
	private static final int REVAIR_MOVE_UNIT = 10; 
	
	/**
	 * Target position kept on the phone side; drive, stunt, take-off/land and the setters change
	 * it, and the no-argument revairSetPosition sends it.
	 */
	private int revairX;
	private int revairY;
	private int revairZ;
	/**
	 * Last estimated position reply: X and Y hold the received signed bytes times 10, Z the
	 * unsigned byte as is, and estimatedPositionTimestamp the System.currentTimeMillis of receipt,
	 * which revAirGoToPosition treats as fresh for 2000 ms.
	 */
	public int currentEstimatedX;
	public int currentEstimatedY;
	public int currentEstimatedZ;
	public double estimatedPositionTimestamp;
	/**
	 * Written by every revAirGoToPosition call; a running timed move compares it with its own copy
	 * before each step and stops when a newer call has changed it.
	 */
	private double gotoPositionTimestamp;
	
	/**
	 * Parallel arrays read by getStuntMove: the name at index i maps to the move code at index i,
	 * cut to a byte.
	 */
	private String[] stuntNameList;
	private int[] stuntMoveList;
	
	/**
	 * Receives the query runnables from peripheralDidBecomeReady and the timed goto, and is handed
	 * to the bootloader service; nothing in this class assigns it.
	 */
	public Handler handler;
	
	// General Robot State
	public int rssi;
	public int avatarIconBroadcastDriverID;
	public boolean isDFUMode;

	// Health and Power Ups States
	private boolean isDead;
	public boolean isFreezed;
	public float batteryLevel;
	public float shieldValue;
	public float absorberValue;
	public double attackTimestamp;
	public boolean isShieldActivated;
	public boolean isAbsorberActivated;
	public boolean isInvincibleActivated;
	/**
	 * Decoded error notifications, newest first, trimmed to 20 entries by
	 * handleReceivedRevAirCommand.
	 */
	public List<REVAirNotifyErrorItem> flightErrorList;
	public String softwareVersion;
	
	/**
	 * Typed listener stored by both setters alongside the base callbackInterface; while null,
	 * replies are still decoded but most branches report nothing.
	 */
	protected REVAIRRobotInterface revairCallbackInterface = null;

	/**
	 * Passes device, advertising records and the LE service to the base class and starts with an
	 * empty error list.
	 */
	public RevAirRobot(BluetoothDevice device, List<AdRecord> advData, BluetoothLeService bts) {
		super(device, advData, bts);
		flightErrorList = new ArrayList<REVAirNotifyErrorItem>();
	}
	
	/**
	 * Both this method and setREVAirCallbackInterface store the same listener in the base field
	 * and in revairCallbackInterface, so either may be used.
	 */
	public void setCallbackInterface(REVAIRRobotInterface robotCallbackInterface) {
		super.setCallbackInterface(robotCallbackInterface);
		this.revairCallbackInterface = robotCallbackInterface;
	}
	
	/**
	 * When true and a listener is set, handleReceivedRevAirCommand returns at once, and
	 * didReceiveRobotCommand also returns if the listener reports the command as processed.
	 */
	public boolean disableReceivedCommandProcessing = false;
	
	public void setREVAirCallbackInterface(REVAIRRobotInterface robotCallbackInterface) {
		super.setCallbackInterface(robotCallbackInterface);
		this.revairCallbackInterface = robotCallbackInterface;
	}
	
	public REVAIRRobotInterface getREVAirCallbackInterface() {
		return this.revairCallbackInterface;
	}
	
	@Override
	public int getRssi() { return rssi; }
	@Override
	public void setRssi(int rssi) { this.rssi = rssi; }
	@Override
	public String getSoftwareVersion() { return softwareVersion; }

	
	/**
	 * After base handling, registers the robot with the finder singleton and then blocks the
	 * calling thread for 500 ms; an interrupt during the pause is only printed.
	 */
	@Override
	public void peripheralDidConnect() {
		super.peripheralDidConnect();
		REVRobotFinder.getInstance().revDidConnect(this);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * State 2 is the value peripheralDidBecomeReady sets; in that state only the base handling
	 * runs, otherwise the finder is told of the disconnect and the listener gets
	 * revDeviceDisconnected.
	 */
	@Override
	public void peripheralDidDisconnect() {
		if(kBluetoothRobotState == 2){
			super.peripheralDidDisconnect();	
		} else {
			super.peripheralDidDisconnect();	

			REVRobotFinder.getInstance().revDidDisconnect(this);
			if(callbackInterface != null) {
				callbackInterface.revDeviceDisconnected(this);
			}
			
		}			
	}

	/**
	 * Marks state 2, runs checkDFU, then starts a thread that posts four queries to handler spaced
	 * by sleeps of 500, 150, 150 and 150 ms, so the caller is not blocked; the ready callback
	 * follows a further 150 ms later, about 1.1 s after the call.
	 */
	@Override
	public void peripheralDidBecomeReady() {	

		this.kBluetoothRobotState = 2;
		checkDFU();
		new Thread(new Runnable() { 
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Each query is posted rather than called directly, so it runs on the handler's
				// thread while the pauses stay on this worker thread.
				handler.post(new Runnable() { 
					public void run() {
						getBluetoothModuleSoftwareVersion(); 
					}});
				
    			try {
    				Thread.sleep(150);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			
    			handler.post(new Runnable() { 
					public void run() {
						getBluetoothModuleSystemID(); 
					}});
    			
    			try {
    				Thread.sleep(150);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			
				handler.post(new Runnable() { 
					public void run() {
						getProductActivationStatus(); 
					}});

    			try {
    				Thread.sleep(150);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			handler.post(new Runnable() { 
					public void run() {
						// Reads the activation-status user-data slot; the reply is handled in the
						// kGetCustomUserDataCommands branch, which may write the slot back.
						revairGetUserData(RevAirCommandValues.kRevAirCustomDataKey.kRevAirCustomData_ActivationStatus.getValue());
					}});
    			
    			try {
    				Thread.sleep(150);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			
    			//set handler to Nuvoton Service
				BRNuvotonBootloaderService serv = (BRNuvotonBootloaderService)findService(BluetoothRobotConstants.kNuvotonBootloaderServiceUUID);
				// The bootloader service is found under the UUID that buildPeripheralServiceDict
				// registered and receives the same handler.
				serv.setHandler(handler);

							
    			// revDeviceReady is called on the worker thread, not on the handler's thread.
    			if(callbackInterface != null) {
    				callbackInterface.revDeviceReady(RevAirRobot.this);	    				
    			}
			}}).start();
	}

	
	
	/**
	 * Sends colour with the bytes 50, 0, 0 in the fade-in, fade-out and flash slots, the same
	 * layout as the six-argument form, where 50 equals a fadeInTime of 1000 ms.
	 */
	public void setLEDRGB(int red, int green, int blue) {		
		byte[] payload = {(byte)red, (byte)green, (byte)blue, 50, 0, 0};
		BRREVAirLEDService serv = (BRREVAirLEDService)findService(kLedServiceUUID);
		serv.setLEDRGB(payload);
	}

	/**
	 * Fade times are divided by 20 and cut to a byte: 500 ms becomes 25, while 5120 ms gives 256,
	 * which wraps to 0; flashMode is also cut to a byte.
	 */
	public void setLEDRGB(int red, int green, int blue, int fadeInTime, int fadeOutTime, int flashMode) {
		byte[] payload = {
				(byte)red,
				(byte)green,
				(byte)blue,
				(byte)(fadeInTime/20),
				(byte)(fadeOutTime/20),
				(byte)flashMode,
		};		

		BRREVAirLEDService serv = (BRREVAirLEDService)findService(kLedServiceUUID);		
		serv.setLEDRGB(payload);
	}

	/**
	 * powerLevel is scaled to 0..255, so 0.5 gives 127 and anything above 1.0 is capped at 255;
	 * switching off sends level 1, and without the LED service the call only logs.
	 */
	public void revAirSetTrackerBeam(boolean setOnorOff, double powerLevel){
		BRREVAirLEDService serv = (BRREVAirLEDService)findService(kLedServiceUUID);	
		if(serv != null) {
			if(setOnorOff){
				int level = (int)(255*powerLevel);
				level = (level > 255) ? 255 : level; 
				serv.setTracterBeam(level, 50, 0, 0);
			}
			else{
				serv.setTracterBeam(1, 50, 0, 0);
			}
		} else {
			Log.d("BluetoothRobotPrivate", "This device does not support Module Parameters Service");
		}
	}
	
	/**
	 * Reads stick[0] as X and stick[1] as Y, rounds each to one decimal, scales by 120 and clamps,
	 * keeping the stored Z; for {0.46, -0.73} the rounded 0.5 and -0.7 give X 60 and Y -84, which
	 * are stored and sent.
	 */
	public void revairDrive(float[] stick) {
		float xValue = roundToOneDigit(stick[0]);
		float yValue = roundToOneDigit(stick[1]);
		boolean isPositiveY = yValue > 0 ? true : false;
		boolean isPositiveX = xValue > 0 ? true : false;

		if (xValue != 0) {
            if (isPositiveX) {
            	revairX = (int) (xValue * FLIGHT_MAX_XY);
            	if (revairX > MAX_X) revairX = MAX_X;
            } else {
            	revairX = (int) (xValue * FLIGHT_MAX_XY);
            	if (revairX < MIN_X) revairX = MIN_X;
            }
		} else revairX = 0;

		if (yValue != 0) {
            if (isPositiveY) {
            	revairY = (int) (yValue * FLIGHT_MAX_XY);
            	if (revairY > MAX_Y) revairY = MAX_Y;
            } else {
            	revairY = (int) (yValue * FLIGHT_MAX_XY);
            	if (revairY < MIN_Y) revairY = MIN_Y;
            }
		} else revairY = 0;

		this.revairSetPosition(revairX, revairY, revairZ);
	}
	
	/**
	 * Formats with one decimal in the default locale, turns a comma separator into a dot and
	 * parses the text back; 0.46 becomes "0.5" and then 0.5, and a parse failure yields 0.
	 */
	public float roundToOneDigit(float f) {
		float value = 0;
		String s = String.format("%.1f", f).replace(",", ".");
		try {
			value = Float.valueOf(s);
		} catch (Exception e) {
		}
	  return value;
	} 
	
	/**
	 * Resets the stored target to the origin with Z 0; nothing is sent.
	 */
	public void initRevAirCoordinate() {
		revairX = 0;
		revairY = 0;
		revairZ = 0;
	}
	
	public int getRevAirX() {
		return revairX;
	}

	public void setRevAirX(int inputRevairX) {
		revairX = inputRevairX;
	}
	
	public int getRevAirY() {
		return revairY;
	}

	public void setRevAirY(int revairY) {
		this.revairY = revairY;
	}
	
	public int getRevAirZ() {
		return revairZ;
	}

	public void setRevAirZ(int revairZ) {
		this.revairZ = revairZ;
	}

	public int[] getStuntMoveList() {
		return stuntMoveList;
	}

	public void setStuntMoveList(int[] stuntMoveList) {
		this.stuntMoveList = stuntMoveList;
	}

	public String[] getStuntNameList() {
		return stuntNameList;
	}

	public void setStuntNameList(String[] stuntNameList) {
		this.stuntNameList = stuntNameList;
	}
	
	@Override
	public void setHealth(float health) {
		this.health = health;
	}
	
	/**
	 * Restores full health (1) and clears the dead flag.
	 */
	@Override
	public void revHealthReset(){
		this.health = 1;
		this.isDead = false;
	}
	
	/**
	 * duration is in milliseconds because it goes straight to Thread.sleep; an interrupt still
	 * lets the timer run on to deactivation, and deactivateShield clears only the flag, leaving
	 * shieldValue as set.
	 */
	@Override
	public void activateShield(float shieldValue, final float duration) {
		this.isShieldActivated = true;
		this.shieldValue = shieldValue;
		// Each call starts its own timer. Only the timer of the latest activation clears the flag.
		final int generation = ++shieldGeneration;
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep((long)duration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (generation == shieldGeneration) {
					deactivateShield();
				}
			}
		};
		t.start();
	}
	
	@Override
	public void deactivateShield() {
		this.isShieldActivated = false;
	}
	
	@Override
	public void revGetShotWithGunShotData(GunShotData gunShotData) {
		synchronized (this) {
			processGunShotDataList.add(0, gunShotData);
		}
	}
	
	@Override
	public void revClearGunShotDataList(boolean clearAll) {
		synchronized (this) {
			if (clearAll) {
				processGunShotDataList.clear();			
			} else {
				// Because the newest shot sits at index 0, removing from the end keeps the 10 most
				// recent shots.
				while (processGunShotDataList.size() > 10) {
					processGunShotDataList.remove(processGunShotDataList.size() - 1);
				}
			}
		}		
	}
	
	@Override
	public boolean revContainsUnprocessedGunShot() {
		synchronized (this) {
			// Only the newest entry is checked, so an older unprocessed shot behind a processed
			// newest one still gives false.
			if (processGunShotDataList.size() > 0 && !processGunShotDataList.get(0).isProcessed) {
				return true;
			} 
		}
		
		return false;
	}

	@Override
	public void setIsDead(boolean isDead) {
		this.isDead = isDead;
	}
	
	@Override
	public boolean isDead() {
		return isDead;
	}
	
	/**
	 * Roll comes from stick X and pitch from stick Y, each rounded, scaled by 450 and clamped to
	 * ±450; altitude is clamped to 0..685 and yaw scaled by 2000 and clamped to ±2000, then all
	 * four go out as 16-bit values, high byte first, in the order altitude, yaw, pitch, roll.
	 */
	public void revairFreeflightCommands(float[] stick, int altitude, float yaw) {

		float xValue = roundToOneDigit(stick[0]); //Roll
		float yValue = roundToOneDigit(stick[1]); //Pitch
		int positiveAngle = 450;
		int positiveAltitude = 685;
		int positiveYaw = 2000;
		int negitiveAngle = -450;
		int negitiveAltitude = 0;
		int negitiveYaw = -2000;

		// Zero counts as positive; the sign of roll and pitch comes from multiplying by the signed
		// stick value.
		boolean isPositiveY = yValue > 0 ? true: (yValue < 0 ? false : true);
		boolean isPositiveX = xValue > 0 ? true: (xValue < 0 ? false : true);

		int pitch = 0;
		int roll = 0;

		if (xValue != 0) {
			if (isPositiveX) roll = (int) (xValue * positiveAngle);
			else roll = (int) (xValue * positiveAngle); 
		} else roll = 0;

		if (yValue != 0) {
			if (isPositiveY) pitch = (int) (yValue * positiveAngle);
			else pitch = (int) (yValue * positiveAngle);
		} else pitch = 0;

		// The guard only avoids the clamp when altitude is already in range; for example 700
		// becomes 685, sent as bytes 0x02 and 0xAD.
		if (altitude < 0 || altitude > positiveAltitude) {
			altitude = Math.min(Math.max(negitiveAltitude, altitude), positiveAltitude);
		}

		// For yaw 0.25 the value is 500 (0x01F4); a stick X of -0.5 gives roll -225, whose
		// two's-complement bytes are 0xFF and 0x1F.
		int yawValue = (int) (yaw * positiveYaw);

		if (yawValue < negitiveYaw || yawValue > positiveYaw) {
			yawValue = Math.min(Math.max(negitiveYaw, yawValue), positiveYaw);
		}
		
		if (pitch < negitiveAngle || pitch > positiveAngle) {
			pitch = Math.min(Math.max(negitiveAngle, pitch), positiveAngle);
		}
		
		if (roll < negitiveAngle || roll > positiveAngle) {
			roll = Math.min(Math.max(negitiveAngle, roll), positiveAngle);
		}

		Log.d("revairFreeflight", " xValue" +xValue+ " yValue" +yValue+" roll" + roll + " pitch " + pitch + " yaw " + yawValue);
		
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kRevAirFreeflightCommands, (byte)(altitude >> 8), (byte)(altitude & 0x00FF), (byte)(yawValue >> 8),  (byte)(yawValue & 0x00FF), (byte)(pitch >> 8), (byte)(pitch & 0x00FF), (byte)(roll >> 8), (byte)(roll & 0x00FF)));
	}

	/**
	 * Raises the stored Z by 10 up to 250 without sending anything.
	 */
	public void driveUp() {
		revairZ += REVAIR_MOVE_UNIT;
		if (revairZ > MAX_Z) {
			revairZ = MAX_Z;
		}
	}

	/**
	 * Lowers the stored Z by 10 but never below 60, so from 65 it ends at 60 rather than 55;
	 * nothing is sent.
	 */
	public void driveDown() {
		revairZ -= REVAIR_MOVE_UNIT;
		if (revairZ < MIN_HEIGHT) {
			revairZ = MIN_HEIGHT;
		}
	}

	/**
	 * Clockwise sends direction 0 and counter-clockwise 1, after a fixed first data byte of 3; 1.5
	 * s gives 150, while 3 s gives 300, which the byte cast wraps to 44.
	 */
	public void revairSpinByTime(float seconds, boolean clockWise) {
		byte direction = 0;
		
		if (!clockWise) {
			direction = 1;
		}
		
		// the time is sent in units of 10 ms
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kRevAirSpinByTimeCommands, (byte)3, (byte)(int)(seconds * 1000 / 10), direction));
	}

	/**
	 * Sends a fixed speed byte of 10 with 1 for clockwise and 0 otherwise.
	 */
	public void revairSpinBySpeed(boolean clockWise) {		
		byte goToPosition = 0;
		int DegreesPerSecond = 10;
		
		if (clockWise) {
			goToPosition = 1;
		}
		
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kRevAirSpinBySpeedCommands, (byte)DegreesPerSecond, goToPosition));
	}

	public void revairGetQuadcopterStatus() {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kRevAirQuadcopterStatusCommands));
	}

	/**
	 * true lands with Z 0 and false takes off to 70; both store the height so later position sends
	 * use it.
	 */
	public void revairLandOrTakeOff(boolean flag) {
		byte height;
		if (flag) {
			height = 0;
			revairZ = height;
            this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kLandOrTakeOffCommands, RevAirCommandValues.COMMAND_LAND, (byte)revairZ));
        } else {
        	height = (byte) TAKE_OFF_HEIGHT;
        	revairZ = height;
        	this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kLandOrTakeOffCommands, RevAirCommandValues.COMMAND_TAKE_OFF, (byte)revairZ));
        }
	}
	
	public void revairLandOrTakeOff(byte command, int height) {
		// Z is stored as given, so 200 is kept as 200. The byte sent is 0xC8.
		revairZ = height;
		// Any command other than COMMAND_LAND is sent as take-off.
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kLandOrTakeOffCommands, command == RevAirCommandValues.COMMAND_LAND ? RevAirCommandValues.COMMAND_LAND : RevAirCommandValues.COMMAND_TAKE_OFF, (byte)revairZ));	 
	}
	
	/**
	 * Zeroes the stored Z before sending the data-less emergency-stop command.
	 */
	public void revairForceLand() {
		revairZ = 0;
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kRevAirEmergencyStopCommands));
	}

	/**
	 * Looks up the name's move code and branches on its range: positive codes are plain stunts,
	 * -1..-7 basic moves, -8/-9 spins, -10/-11 gotos and -17..-23 LED flashes. A name missing from
	 * the lists yields -1, so it enters the basic-move branch, matches no name there and resends
	 * the current clamped target; codes in other ranges are only logged.
	 */
	public void revairPerformStunt(String value, int x, int y, int z) {
		byte action = getStuntMove(value);
		if (action > 0 && action < 255) {//kRevAirStunt Action
			Log.d("", String.format("Trick: default action name %s handle" , value));
			// Positive codes are sent as the stunt number with x and y cut to bytes.
			this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kPerformStuntCommands, action, (byte)x, (byte)y));
		} else if (action >= -7 && action <= -1) { // Action for Basic Moves and Long Distance
			//Edit the local x, y z here
			if(value.equals("kRevAirBasicFW")) revairY = revairY + x;
			if(value.equals("kRevAirBasicBW")) revairY = revairY - x;
			if(value.equals("kRevAirBasicRight")) revairX = revairX + x;
			if(value.equals("kRevAirBasicLeft")) revairX = revairX - x;
			if(value.equals("kRevAirBasicUp")) revairZ = revairZ + x;
			if(value.equals("kRevAirBasicDown")) revairZ = revairZ - x;
			if(value.equals("kRevAirBasicCenter")) revairX = revairY = 0;
			
			//adjust to limit value
			if(revairX > MAX_X)	revairX = MAX_X;
			if(revairX < MIN_X) revairX = MIN_X;
			if(revairY > MAX_Y) revairY = MAX_Y;
			if(revairY < MIN_Y) revairY = MIN_Y;
			if(revairZ > MAX_Z) revairZ = MAX_Z;
			if(revairZ < MIN_Z) revairZ = MIN_Z;
			revairSetPosition(revairX, revairY, revairZ);
			Log.d("",String.format("X %d, y %d , z %d " , revairX, revairY, revairZ));
		} else if (action >= -9 && action <= -8) { //Spin Action 
			// Only kRevAirBasicYawLeft turns left and any other name in this range turns right; y
			// 0 spins by speed with x as the speed byte, otherwise by time with x and y as the
			// first two data bytes.
			byte dir = value.equals("kRevAirBasicYawLeft")? RevAirCommandValues.kRevAirDirection.kRevAirDirectionLeft.getValue() : RevAirCommandValues.kRevAirDirection.kRevAirDirectionRight.getValue();
			if (y == 0) //by speed
				this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kRevAirSpinBySpeedCommands, (byte)x, dir));
			else //by time
				this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kRevAirSpinByTimeCommands, (byte)x, (byte)y, dir));
		} else if (action == -10){//goto Position
			// These gotos send x and y cut to bytes without updating the stored revairX and
			// revairY; -10 keeps the stored Z and -11 sends z cut to a byte.
			revairSetPosition((byte)x, (byte)y, revairZ);
		} else if (action == -11){//goto Position
			revairSetPosition((byte)x, (byte)y, (byte)z);
		} else if (action >= -23 && action <= -17) {
			
			// LED names map to the colour numbers of revAirFlashLEDColor, with y as fade-in and z
			// as fade-out; an unmatched name in this range stays red, and the flash mode 256
			// becomes byte 0 in setLEDRGB.
			int ledType = 1;
            if (value.equals("kRevAirLEDRed")) {
            	ledType = 1;
            } else if (value.equals("kRevAirLEDBlue")) {
            	ledType = 3;
            } else if (value.equals("kRevAirLEDGreen")) {
            	ledType = 2;
            } else if (value.equals("kRevAirLEDYellow")) {
            	ledType = 4;
            } else if (value.equals("kRevAirLEDOrange")) {
            	ledType = 7;
            } else if (value.equals("kRevAirLEDPurple")) {
            	ledType = 6;
            } else if (value.equals("kRevAirLEDMagenta")) {
            	ledType = 9;
            }
			
			revAirFlashLEDColor(ledType, y, z, 256);
		}
		else {
			Log.d("", String.format("Trick: no action name %s handle" , value));

		}
		

	}
	
	/**
	 * Sends a stunt number directly, bypassing the name lists.
	 */
	public void revAirPerformStunt(int raw, int x, int y) {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kPerformStuntCommands, (byte)raw, (byte)x, (byte)y));
	}
	
	/**
	 * X and Y are divided by 10 with integer division toward zero while Z is sent unchanged, so
	 * (255, -35, 80) goes out as 25, -3, 80; the timestamp update also stops any running timed
	 * move at its next step.
	 */
	public void revAirGoToPosition(int x, int y, int z) {
		gotoPositionTimestamp = System.currentTimeMillis();
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kSetPositionCommands, (byte)(x / 10) , (byte)(y / 10) , (byte)z));
	}
	
	/**
	 * Runs entirely on the handler's thread, which stays blocked for the whole move. It first
	 * needs an estimated position under 2000 ms old, otherwise it requests one and polls 8 times
	 * at 50 ms, then walks toward the target in steps of about 0.5 s.
	 */
	public void revAirGoToPosition(final int x, final int y , final int z , final double seconds) {
		gotoPositionTimestamp = System.currentTimeMillis();
		
		handler.post(new Runnable() {
			public void run() { 
				
				// Copy taken when the runnable starts; each step compares it with the shared
				// field.
				final double timestamp = gotoPositionTimestamp;

				boolean sucess = true;
				
				//Check for latest estimated position
				if ((System.currentTimeMillis() - estimatedPositionTimestamp) > 2000.0) {
					revAirGetCurrentEstimatedPosition();
					sucess = false;
					for (int i = 0 ; i < 8; i++) {
						if ((System.currentTimeMillis() - estimatedPositionTimestamp) < 2000.0) {
							sucess = true;
							break;
						}
						try {
		    				Thread.sleep(50);
		    			} catch (InterruptedException e) {
		    				e.printStackTrace();
		    			}
					}
					
				}
				
				if (sucess) {
					
					//Calculate move vector
					double moveVectorUnitTime = 0.5;
					// The step count is seconds/0.5 + 1, truncated: 2.0 s gives 5 steps of 0.4 s
					// each, and 0.3 s gives 1 step.
					int moveVectorCount = (int)((double)seconds / moveVectorUnitTime + 1);//move at least 1
					// Integer deltas lose remainders: from X 0 to 103 in 5 steps the delta is 20,
					// so intermediate targets are 20, 40, 60, 80.
					int deltaX = (x - currentEstimatedX) / moveVectorCount;
					int deltaY = (y - currentEstimatedY) / moveVectorCount;
					int deltaZ = (z - currentEstimatedZ) / moveVectorCount;
					//Divide time by max count
					int previousX = currentEstimatedX;
					int previousY = currentEstimatedY;
					int previousZ = currentEstimatedZ;
					double div = (seconds / moveVectorCount);
					for (int i = 0; i < moveVectorCount; i++) {

						// The last step jumps to the exact target, so here it sends 103 and
						// absorbs the truncated remainder.
						if (i == (moveVectorCount - 1)) {
							previousX = x;
							previousY = y;
							previousZ = z;
						} else {
							previousX += deltaX;
							previousY += deltaY;
							previousZ += deltaZ;
						}
		
						// a newer goto request replaces this one
						if (timestamp != gotoPositionTimestamp) break;
						
						// Uses the same /10 scaling for X and Y as the untimed goto, with Z
						// unscaled.
						sendRobotCommand(RobotCommand.create(RevAirCommandValues.kSetPositionCommands, (byte)(previousX / 10) , (byte)(previousY / 10) , (byte)previousZ));

						try {
			    			// The pause follows every send, including the last one.
			    			Thread.sleep((long)(div * 1000));
			    		} catch (InterruptedException e) {
			    			e.printStackTrace();
			    		}
					}
					
				} else {
					// Failure is only logged; no command is sent and no callback fires.
					Log.d("RevAirRobot",  "Failed to get latest estimated position. Check BLE connection");					
				}
			}});
	}
	
	/**
	 * Maps colour numbers 1..9 to RGB values and sends them with the given fade and flash
	 * settings; 0 and any unknown number send all three channels as 0.
	 */
	public void revAirFlashLEDColor(int LEDColor, int fadeInTime, int fadeOutTime, int flashMode) {		
		int red = 0;
		int green = 0;
		int blue = 0;
		switch (LEDColor) {
		case 1:	//kRevAirLEDColorRed:
			red = 255;
			break;
		case 2: //kRevAirLEDColorGreen:
			green = 255;
			break;
		case 3: //kRevAirLEDColorBlue:			
			blue = 255;
			break;
		case 4: //kRevAirLEDColorYellow:
			red = 255;
			green = 165;
			break;
		case 5: //kRevAirLEDColorWhite:
			red = 255;
			green = 190;
			blue = 255;
			break;
		case 6: //kRevAirLEDPurple:
			red = 127;
			green = 0;
			blue = 255;
			break;
		case 7: //kRevAirLEDOrange:
			red = 255;
			green = 75;
			break;		
		case 8: //kRevAirLEDSkyBlue:
			red = 0;
			green = 95;
			blue = 255;
			break;
		case 9: //kRevAirLEDMagenta:
			red = 100;
			green = 0;
			blue = 100;
			break;
		case 0: //kRevAirLEDColorNone:
		default:
			break;
		}
		setLEDRGB(red, green, blue, fadeInTime, fadeOutTime, flashMode);
	}
	
	/**
	 * Same colour table as revAirFlashLEDColor, but sent through the three-argument setLEDRGB with
	 * its fixed fade bytes.
	 */
	public void revAirSetLEDColor(int LEDColor) {				
		int red = 0;
		int green = 0;
		int blue = 0;
		switch (LEDColor) {
		case 1:	//kRevAirLEDColorRed:
			red = 255;
			break;
		case 2: //kRevAirLEDColorGreen:
			green = 255;
			break;
		case 3: //kRevAirLEDColorBlue:			
			blue = 255;
			break;
		case 4: //kRevAirLEDColorYellow:
			red = 255;
			green = 165;
			break;
		case 5: //kRevAirLEDColorWhite:
			red = 255;
			green = 190;
			blue = 255;
			break;
		case 6: //kRevAirLEDPurple:
			red = 127;
			green = 0;
			blue = 255;
			break;
		case 7: //kRevAirLEDOrange:
			red = 255;
			green = 75;
			break;		
		case 8: //kRevAirLEDSkyBlue:
			red = 0;
			green = 95;
			blue = 255;
			break;
		case 9: //kRevAirLEDMagenta:
			red = 100;
			green = 0;
			blue = 100;
			break;
		case 0: //kRevAirLEDColorNone:
		default:
			break;
		}
		setLEDRGB(red, green, blue);
	}
	
	public void revAirSetLEDColor(int red, int green, int blue) {
		setLEDRGB(red, green, blue);
	}

	/**
	 * These senders each emit one command with at most one data byte; replies, where the robot
	 * sends them, arrive in the handleReceivedRevAirCommand branch of the matching command value.
	 */
	public void revairActivateFollowMeMode() {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kActivateFollowMeModeCommands));
	}

	public void revairDeactivateFollowMeMode() {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kDeactivateFollowMeModeCommands));
	}
	
	public void revairGetCarpetMode() {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kGetCarpetModeCommands));
	}

	public void revairSetCarpetMode() {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kSetCarpetModeCommands));
	}
	
	public void revairCalibrate() {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kRevAirCalibrateCommands));
	}

	public void revairGetBeaconMode() {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kGetBeaconModeCommands));
	}

	/**
	 * The boolean becomes the COMMAND_ON or COMMAND_OFF byte; revairSetAltitudeMode uses the same
	 * mapping.
	 */
	public void revairSetBeaconMode(boolean flag) {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kSetBeaconModeCommands, (flag ? RevAirCommandValues.COMMAND_ON : RevAirCommandValues.COMMAND_OFF)));
	}

	public void revairGetAltitudeMode() {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kGetAltitudeModeCommands));
	}

	public void revairSetAltitudeMode(boolean flag) {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kSetSAltitudeModeCommands, (flag ? RevAirCommandValues.COMMAND_ON : RevAirCommandValues.COMMAND_OFF)));
	}

	public void revairGetIRSignalStrength(){
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kGetIRSignalStrengthCommands));
	}

	public void revairGetPosition(){
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kGetPositionCommands));
	}
	
	public void revAirGetCurrentEstimatedPosition(){
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kRevAirGetCurrentEstimatedPosition));
	}

	/**
	 * Sends the stored target, for example after driveUp or driveDown changed Z.
	 */
	public void revairSetPosition(){
		this.revairSetPosition(revairX, revairY, revairZ);
	}
	
	/**
	 * Keeps only the low 8 bits of each value without storing them, so -20 becomes 0xEC and 300
	 * becomes 0x2C.
	 */
	public void revairSetPosition(int xValue, int yValue, int zValue) {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kSetPositionCommands, (byte)(xValue & 0x00FF) , (byte)(yValue & 0x00FF), (byte)(zValue & 0x00FF)));		
	}
	
	public void revairSendIRCommand(byte commandType, byte commandData){
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kSendIRCommands, commandType, commandData));
	}
	
	
	/**
	 * The reply carries key and value and is decoded in the kGetCustomUserDataCommands branch.
	 */
	public void revairGetUserData(byte key) {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kGetCustomUserDataCommands, key));
	}
	
	/**
	 * Key and value are cut to their low 8 bits.
	 */
	public void revairSetUserData(int key, int value) {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kSetCustomUserDataCommands, (byte)(key & 0x00FF), (byte)(value & 0x00FF)));
	}

	public void revairFirmwareVersion(){
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kGetFirmwareVersionCommands));
	}
	
	public void revairGetTestModeResponse(int value) {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kTestModeResponseCommands, (byte)(value & 0x00FF)));
	}
	
	/**
	 * The detection-mode setters map the boolean to DETECTION_MODE_ON or DETECTION_MODE_OFF; their
	 * getters' replies are read as true only for a byte of exactly 1.
	 */
	public void revairSetWallDetectionMode(boolean mode) {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kSetWallDetectionModeCommands, mode ? RevAirCommandValues.DETECTION_MODE_ON : RevAirCommandValues.DETECTION_MODE_OFF));
	}
	
	public void revairGetWallDetectionMode() {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kGetWallDetectionModeCommands));
	}
	
	public void revAirSetWallDetectionStrength(byte strength) {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kRevAirSetWallDetectionStrength, strength));
	}
	
	public void revairSetCrashDetectionMode(boolean mode) {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kSetCrashDetectionModeCommands, mode ? RevAirCommandValues.DETECTION_MODE_ON : RevAirCommandValues.DETECTION_MODE_OFF));
	}
	
	public void revairGetCrashDetectionMode() {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kGetCrashDetectionModeCommands));
	}
	
	public void revairSetStallDetectionMode(boolean mode) {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kSetStallDetectionModeCommands, mode ? RevAirCommandValues.DETECTION_MODE_ON : RevAirCommandValues.DETECTION_MODE_OFF));
	}
	
	public void revairGetStallDetectionMode() {
		this.sendRobotCommand(RobotCommand.create(RevAirCommandValues.kGetStallDetectionModeCommands));
	}
	
	
	/**
	 * Stores the factory-default status and writes it to the robot's activation user-data slot.
	 */
	@Override
	public void resetProductActivationStatus() {
		this.toyActivationStatus = kActivation_FactoryDefault;
		revairSetUserData(RevAirCommandValues.kRevAirCustomDataKey.kRevAirCustomData_ActivationStatus.getValue(), this.toyActivationStatus);
	}

	@Override
	public void setProductActivated() {
		// ORs the activate bit into the stored status and writes the whole status back to the
		// robot.
		this.toyActivationStatus |= kActivation_Activate;
		revairSetUserData(RevAirCommandValues.kRevAirCustomDataKey.kRevAirCustomData_ActivationStatus.getValue(), this.toyActivationStatus);
	}

	@Override
	public void setProductActivationUploaded() {
		// ORs the upload bit into the stored status and writes it back, keeping any bits already
		// set.
		this.toyActivationStatus |= kActivation_ActivationSentToFlurry;
		revairSetUserData(RevAirCommandValues.kRevAirCustomDataKey.kRevAirCustomData_ActivationStatus.getValue(), this.toyActivationStatus);
	}

	/**
	 * Central decoder; each branch checks the expected data length, converts bytes to signed or
	 * unsigned values and calls the matching listener method, and unmatched commands go to
	 * revairDidReceiveRawData.
	 */
	public void handleReceivedRevAirCommand(byte command, ArrayList<Byte> data) {
		
		// Built-in decoding is skipped only when a listener exists and the disable flag is set.
		if (revairCallbackInterface != null && disableReceivedCommandProcessing) {
			return;
		}
		
		int commandValue = command;
		// The command byte is signed; when the base-class constant is positive, negative bytes are
		// mapped to 128..255, so -16 becomes 240.
		if (commandValue < 0 && REVCommandValues.kRevCurrentTraction > 0) {
			commandValue = 256 + commandValue;
		}
		if (commandValue == RevAirCommandValues.kRevAirQuadcopterStatusCommands) {
			int statusData = 0;
			// A reply of the wrong length, or one that arrives with no listener, is dropped
			// silently in this and most other branches.
			if(data.size() == 1 && revairCallbackInterface != null) {
				// Masking gives 0..255, so a byte of -1 is reported as 255.
				statusData = ((int)data.get(0)) & 0xFF;
				revairCallbackInterface.revairDidReceiveQuadcopterStatus(this, statusData);
			}
		} else if (commandValue == RevAirCommandValues.kRevAirNotifyErrorCommands) {
			int errorCodeData = 0;
			if (data.size() == 1 && revairCallbackInterface != null) {
				errorCodeData = ((int)data.get(0)) & 0xFF;
				revairCallbackInterface.revairDidReceiveNotifyError(this, errorCodeData);
				
				// Error codes 0..5 map to named errors, while other codes leave the item's error
				// unset; the item is stored newest first and the list is trimmed to 20, which
				// happens only when a listener is set.
				REVAirNotifyErrorItem errorItem = new REVAirNotifyErrorItem();
				errorItem.timestamp = System.currentTimeMillis();
				switch (errorCodeData) {
				case 0: //kRevAirCrash
					errorItem.error = REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirCrash;
					break;
				case 1: //kRevAirStall
					errorItem.error = REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirStall;
					break;
				case 2: //kRevAirBeaconTimeout
					errorItem.error = REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirBeaconTimeout;
					break;
				case 3: //kRevAirBLETimeout
					errorItem.error = REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirBLETimeout;
					break;
				case 4: //kRevAirSonarTimeout
					errorItem.error = REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirSonarTimeout;
					break;
				case 5: //kRevAirSonarStep					
					errorItem.error = REVAirNotifyErrorItem.kRevAirNotifyError.kRevAirSonarStep;
					break;
				}
				
				flightErrorList.add(0, errorItem);
				while (flightErrorList.size() > 20) {
					flightErrorList.remove(flightErrorList.size() - 1);
				}
			}
		} else if(commandValue == RevAirCommandValues.kRevAirCalibrateCommands) {
			boolean calibrateSuccess = false;
			if (data.size() == 1 && revairCallbackInterface != null) {
				// Only a byte of exactly 1 counts as success; every other value is false, which
				// also holds for the beacon and altitude mode replies below.
				int calibrateSuccessResponse = ((int)data.get(0));
				calibrateSuccess = (calibrateSuccessResponse == 1) ? true : false;
				revairCallbackInterface.revairDidCalibrate(this, calibrateSuccess);
			}
		}  else if(commandValue == RevAirCommandValues.kGetBeaconModeCommands) {
			boolean beaconModeResponse = false;
			if (data.size() == 1 && revairCallbackInterface != null) {
				int modeResponse = ((int)data.get(0));
				beaconModeResponse = (modeResponse == 1) ? true : false;
				revairCallbackInterface.revairDidReceiveBeaconMode(this, beaconModeResponse);
			}
		} else if (commandValue == RevAirCommandValues.kGetAltitudeModeCommands) {
			boolean altitudeMode = false;
			if (data.size() == 1 && revairCallbackInterface != null) {
				int altitudeModeResponse = ((int)data.get(0));
				altitudeMode = (altitudeModeResponse == 1) ? true : false;
				revairCallbackInterface.revairDidReceiveAltitudeMode(this, altitudeMode);
			}
		} else if (commandValue == RevAirCommandValues.kGetIRSignalStrengthCommands) {
			int signalStrengthValue = 0;
			if (data.size() == 1 && revairCallbackInterface != null) {
				signalStrengthValue = ((int)data.get(0)) & 0xFF;
				revairCallbackInterface.revairDidReceiveSignalStrength(this, signalStrengthValue);
			}
		} else if (commandValue == RevAirCommandValues.kGetPositionCommands) {
			byte xValue = 0;
			byte yValue = 0;
			int zValue = 0;
			if (data.size() == 3) {
				// X and Y are signed and Z unsigned, so bytes 0xF6, 0x0A, 0xC8 are reported as
				// -10, 10, 200 without scaling.
				xValue = (byte)data.get(0);
				yValue = (byte)data.get(1);
				zValue = ((int)data.get(2)) & 0xFF;
				if (revairCallbackInterface != null) {
					revairCallbackInterface.revairDidReceivePosition(this, xValue, yValue, zValue);
				}
			}
		} else if (commandValue == RevAirCommandValues.kRevAirGetCurrentEstimatedPosition) {
			if (data.size() == 3) {
				byte eXValue = (byte)data.get(0);
				byte eYValue = (byte)data.get(1);
				int eZValue = ((int)data.get(2)) & 0xFF;
				// Stored X and Y are scaled by 10 while the callback gets the raw bytes, so 0xF6
				// is stored as -100 and reported as -10; the fields and timestamp update even with
				// no listener.
				currentEstimatedX = eXValue * 10;
				currentEstimatedY = eYValue * 10;
				currentEstimatedZ = eZValue;
				estimatedPositionTimestamp = System.currentTimeMillis();
				if (revairCallbackInterface != null) {
					revairCallbackInterface.revairDidReceiveCurrentEstimatedPosition(this, eXValue, eYValue, eZValue);
				}
			} else {
				Log.d("RevAirRobot", "ERROR: Data array count incorrect for kRevAirGetPosition command");
			}
		} else if (commandValue == RevAirCommandValues.kRCTimeoutCommands) {
			if (revairCallbackInterface != null) {
				revairCallbackInterface.revairDidRCTimeout(this);
			}
		}else if (commandValue == RevAirCommandValues.kSendIRCommands) {
			if(data.size()==2){
				if (revairCallbackInterface != null) {
					revairCallbackInterface.revairDidReceivedIRCommand(this, data.get(0), data.get(1));
				}
			}
		} else if (commandValue == RevAirCommandValues.kGetCustomUserDataCommands) {
			if (data.size() == 2 && revairCallbackInterface != null) {
				int key = ((int)data.get(0)) & 0xFF; 
				int value = ((int)data.get(1)) & 0xFF;
				if (key == RevAirCommandValues.kRevAirCustomDataKey.kRevAirCustomData_ActivationStatus.getValue()) {
					// 0xFF is read as 0; if the activate bit is then clear, setProductActivated
					// sets it and writes it back, so the status reported next already includes
					// that bit.
					this.toyActivationStatus = (byte)(value == 0xFF ? 0 : value);
					
					if ((this.toyActivationStatus & kActivation_Activate) == 0) {
						this.setProductActivated();
					}
					this.didReceiveProductActivationStatus(this.toyActivationStatus);
				} else {
					revairCallbackInterface.revairDidReceiveCustomUserData((byte)key, (byte)value);
				}
			}
		}  else if (commandValue == RevAirCommandValues.kGetFirmwareVersionCommands) {
			if (data.size() == 2) {
				// Major and minor versions are read as unsigned bytes.
				int firmwareVersionMajor = ((int)data.get(0)) & 0xFF; 
				int firmwareVersionMinor = ((int)data.get(1)) & 0xFF;
				if (revairCallbackInterface != null) {
					revairCallbackInterface.revairDidReceiveFirmwareVersion(this, firmwareVersionMajor, firmwareVersionMinor);
				}
			}
		}  else if (commandValue == RevAirCommandValues.kTestModeResponseCommands) {
			if(data.size() == 1) {
				String response = "";
				for (Byte byteValue : data) {
					// The single byte is turned into signed decimal text, so 0xFF gives "-1".
					response += Byte.toString(byteValue);
				}
				if(revairCallbackInterface != null) {
					revairCallbackInterface.revairDidReceiveTestModeResponse(this, response);
				}
			}
		}else if (commandValue == RevAirCommandValues.kWallDetectedCommands) {
			if (data.size() == 1 && revairCallbackInterface != null) {
				int wallIndex = ((int)data.get(0)) & 0xFF;
				revairCallbackInterface.revairDidReceiveWallDetected(this, wallIndex);
			}
		}  else if (commandValue == RevAirCommandValues.kWallLostCommands) {
			if (data.size() == 1 && revairCallbackInterface != null) {
				int wallIndex = ((int)data.get(0)) & 0xFF;
				revairCallbackInterface.revairDidReceiveWallLost(this, wallIndex);
			}
		} else if(commandValue == RevAirCommandValues.kGetWallDetectionModeCommands) {
			if (data.size() == 1 && revairCallbackInterface != null) {
				boolean mode = ((int)data.get(0)) == 1 ? true : false;
				revairCallbackInterface.revairDidReceiveWallDetectionModeResponse(this, mode);
			}
		} else if(commandValue == RevAirCommandValues.kGetCrashDetectionModeCommands) {
			if (data.size() == 1 && revairCallbackInterface != null) {
				boolean mode = ((int)data.get(0)) == 1 ? true : false;
				revairCallbackInterface.revairDidReceiveCrashDetectionModeResponse(this, mode);
			}
		}else if(commandValue == RevAirCommandValues.kGetStallDetectionModeCommands) {
			if (data.size() == 1 && revairCallbackInterface != null) {
				boolean mode = ((int)data.get(0)) == 1 ? true : false;
				revairCallbackInterface.revairDidReceiveStallDetectionModeResponse(this, mode);
			}
		} else {
			// Any other command passes its whole data list to the raw-data callback.
			if(revairCallbackInterface != null) {
				revairCallbackInterface.revairDidReceiveRawData(this, data);
			}
		}
	}
	
	/**
	 * Scans the name list and returns the move code at the first matching index, cut to a byte;
	 * null lists or no match give -1, and the move list must be at least as long as the name list.
	 */
	private byte getStuntMove(String action) {
		if (stuntNameList != null && stuntMoveList != null) {
			for (int i = 0; i < stuntNameList.length; i++) {
				if (action.equals(stuntNameList[i])) {
					return (byte)(stuntMoveList[i]);
				}
			}	
		}
		
		return -1;
	}

	/**
	 * Asks the base class for the battery level; the reading arrives in didReceiveBatteryUpdate.
	 */
	public void revairGetBatteryLevel(){
		this.getBluetoothBatteryLevel();
	}
	
	@Override
	public void didReceiveBatteryUpdate(int level) {
		Log.d("RevAirRobot", "Received battery level: " + level);
		if (revairCallbackInterface != null) {
			revairCallbackInterface.revairDidReceiveBatteryInfo(this, level);
		}
	}
	
	@Override
	public void didReceiveBluetoothRSSIUpdate(int rssi) {
		// The RSSI update is only logged; the rssi field is not changed here.
		Log.d("RevAirRobot", "Received RSSI: " + rssi);
	}
	
	@Override
	public void didReceiveProductActivationStatus(byte activationStatus) {
		if (revairCallbackInterface != null) {
			// Only exact matches with the three constants are reported; any other status value
			// produces no callback.
			if (activationStatus == BluetoothRobotPrivate.kActivation_FactoryDefault) {
				revairCallbackInterface.revairDidReceiveToyActivationStatus(this, false, false);
			} else if (activationStatus == BluetoothRobotPrivate.kActivation_Activate){
				revairCallbackInterface.revairDidReceiveToyActivationStatus(this, true, false);
			} else if (activationStatus == BluetoothRobotPrivate.kActivation_ActivationSentToFlurry) {
				revairCallbackInterface.revairDidReceiveToyActivationStatus(this, true, true);
			}
		}
	}
	
	@Override
	public void didReceiveRawCommandData(byte[] data) {
		Log.d("RevAirRobot", "Received didReceiveRawCommandData");
		if (data != null) {
			byte command = data[0];
			ArrayList<Byte> arrayData = new ArrayList<Byte>();
			
			for (int i = 1; i < data.length; i++) {
				arrayData.add(data[i]) ;
			}
			
			handleReceivedRevAirCommand(command, arrayData);		
		}
	}

	@Override
	public void didReceiveRobotCommand(RobotCommand robotCommand) {
		Log.d("RevAirRobot", "Received didReceiveRobotCommand");
		
		if (revairCallbackInterface != null) {
			// The listener sees the command first, even when it is null, and the decoding below
			// stops only if it returns true while the disable flag is set.
			if (revairCallbackInterface.revairBluetoothDidProcessedReceiveRobotCommand(this, robotCommand) && disableReceivedCommandProcessing) {
				return;	
			}
	
		}
		
		if (robotCommand == null) {
			Log.d("MipRobot", "handleReceivedRevAirCommand - data is nil");
			return;
		}
		
		
		byte command = robotCommand.getCmdByte();
		ArrayList<Byte> arrayData = robotCommand.getDataArray();
		
		handleReceivedRevAirCommand(command, arrayData);		
	}
	
	@Override
	public HashMap<String, BRBaseService> buildPeripheralServiceDict(BluetoothLeService bluetoothService) {
		HashMap<String, BRBaseService> retval = super.buildPeripheralServiceDict(bluetoothService);
		retval.put(BluetoothRobotConstants.kNuvotonBootloaderServiceUUID, new BRNuvotonBootloaderService(bluetoothService, this, mBluetoothDevice.getAddress()));
		retval.put(BluetoothRobotConstants.kBatteryServiceUUID, new BRBatteryLevelService(bluetoothService, this, mBluetoothDevice.getAddress()));
		retval.put(kLedServiceUUID, new BRREVAirLEDService(bluetoothService, this, mBluetoothDevice.getAddress()));
		return retval;
	}
	
	@Override
	public void sendRawCommandData(byte[] commandData, BRBaseService.BRServiceAction serviceAction) {
		BRSendDataService sendData = (BRSendDataService) findService(BluetoothRobotConstants.kSendDataServiceUUID);
		
		if (sendData != null) {
			sendData.sendData(commandData, serviceAction);				
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support Send Data Service");
		}
	}
	
	/**
	 * The bootloader-status forwarders here and below each log, then pass the value unchanged to
	 * the listener if one is set.
	 */
	public void didReceiveNuvotonChipstatus(BluetoothRobotConstants.nuvotonBootloaderMode status){
		Log.w("BluetoothRobotPrivate", "should override didReceiveNuvotonChipstatus " + status + " - ");
		if (revairCallbackInterface != null) {
			revairCallbackInterface.revairRobotNuvotonChipstatus(status);
		}
	}
	
	@Override
	public void didReceiveFirmwareCompleteStatus(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus status){
		Log.w("BluetoothRobotPrivate", "should override nuvotonFirmwareCompleteStatus " + status + " - ");
		if (revairCallbackInterface != null) {
			revairCallbackInterface.revairRobotFirmwareCompleteStatus(status);
		}
	}
	
	@Override
	public void didReceiveFirmwareDataStatus(BluetoothRobotConstants.nuvotonFirmwareStatus status){
		Log.w("BluetoothRobotPrivate", "should override didReceiveFirmwareDataStatus " + status + " - ");
		if (revairCallbackInterface != null) {
			revairCallbackInterface.revairRobotFirmwareDataStatus(status);
		}
	}
	
	@Override
	public void didReceiveFirmwareSentdata(int totalDataSent){
		Log.d("RevAirRobot", "didReceiveFirmwareSentdata call interface call back");
		if (revairCallbackInterface != null) {
			revairCallbackInterface.revairRobotFirmwareSent(totalDataSent);
		}
	}
	
	@Override
	public void didReceiveFirmwareToChip(int totalDataSent){
		Log.d("RevAirRobot", "didReceiveFirmwareSentdata call interface call back");
		if (revairCallbackInterface != null) {
			revairCallbackInterface.revairRobotFirmwareToChip(totalDataSent);
		}
	}
}
