/*
 * Models one REV-family robot over Bluetooth LE. It reads type, name and DFU mode from
 * advertisements, turns app calls into RobotCommand packets or LED-service writes, and decodes the
 * robot's replies. Each reply reaches didReceiveRobotCommand, which first offers it to the app's
 * revBluetoothDidProcessedReceiveRobotCommand hook. Otherwise it matches the command byte and
 * payload size, updates fields such as volume, battery level or tracking mode, and posts the
 * matching callback through postCallback onto the main looper. Game state is kept locally, and
 * shield and absorber each expire on a background thread guarded by a generation counter, so only
 * the newest activation's timer ends it. On becoming ready, a worker thread sends the version and
 * activation queries before announcing revDeviceReady.
 */
package com.cyvetro.bluetoothrobotcontrollib.rev;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.revair.BRREVAirLEDService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRLEDService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A REV car, REV2 car or ramp: its commands, the replies it reports through REVRobotInterface
 * (always on the main thread), and its game state (health, shield, absorber, gun shots).
 */
public class REVRobot extends BluetoothRobotPrivate {

	/**
	 * getRevTypeOfProductId picks REVAIR for the drone's product IDs, alongside the two car types
	 * and the ramp.
	 */
	public enum REVType {
		REV,
		REV2,
		REVAIR,
		RAMP
	}

	/**
	 * The callbacks this class issues are posted to the main thread through postCallback, except
	 * revBluetoothDidProcessedReceiveRobotCommand. That one is called synchronously on the thread
	 * that delivers the reply, and returning true stops all further handling of the command.
	 */
	public interface REVRobotInterface {
		void revDeviceReady(REVRobot rev);
		void revDeviceDisconnected(REVRobot rev);
		void revDeviceReconnecting(REVRobot rev);
		void revDidReceiveSoftwareVersion(REVRobot rev, String version, String bleModuleVersion);
		void revDidReceiveBatteryInfo(REVRobot rev, int batteryLevel, int batteryStatus);
		void revDidReceiveHardwareVersion(REVRobot rev, int major, int minor);
		void revDidReceiveVolumeLevel(REVRobot rev, int volumeLevel);
		void revDidReceiveCurrentTraction(REVRobot rev, byte traction);
		void revDidReceiveCurrentLEDColor(REVRobot rev, byte color);
		void revDidReceiveUserStatus(REVRobot rev, byte status, byte value);
		void revDidReceiveTrackingUpdateStatus(REVRobot rev, byte trackingStatus);
		void revDidReceiveTrackingMode(REVRobot rev, byte currentMode);
		void revDidReceiveTrackingDistanceAndSpeed(REVRobot rev, byte distance, byte speed);
		void revDidReceiveTrackingStatus(REVTrackingStatus trackingStatus);
		void revDidReceiveIRCommand(REVRobot rev, byte pinLocation, byte irCommand);
		void revDidReceiveRawData(REVRobot rev, ArrayList<Byte> data);
		void revDidReceiveToyActivationStatus(REVRobot rev, boolean isActivated, boolean isActivationUploaded);
		void revDidReceiveBumpNotify(REVRobot rev);
		void revRobotDidJumpedOverRamp(REVRobot rev);
		void revSpecialBroadcastIDChanged(REVRobot rev);
		void revAvatarIconBroadcastDriverIDChanged(REVRobot rev);
		boolean revBluetoothDidProcessedReceiveRobotCommand(REVRobot rev, RobotCommand command);
	}

	/**
	 * Set by setCallbackInterface and may be null; callbacks are simply dropped while it is null.
	 */
	protected REVRobotInterface callbackInterface;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever Bluetooth or worker
	 * thread posts them.
	 */
	private final Handler mCallbackHandler = new Handler(Looper.getMainLooper());

	// General robot state
	public REVType revType = REVType.REV;
	public int rssi;
	public boolean isDFUMode;
	public String bleModuleSoftwareVersion;
	/**
	 * Wall-clock milliseconds, stamped in peripheralDidConnect.
	 */
	public long connectedTime;
	/**
	 * First byte of the two-byte battery reply, unsigned 0-255.
	 */
	public int batteryLevel;
	public int volume;
	/**
	 * Updated both when the app sets a mode and when the robot reports one; a mode byte the enum
	 * cannot map leaves it unchanged.
	 */
	public REVRobotConstant.revRobotTrackingMode revTrackingMode = REVRobotConstant.revRobotTrackingMode.REVTrackingUserControl;
	/**
	 * Set from both the tracking-update and the tracking-status replies.
	 */
	public boolean beaconFound;
	/**
	 * UTF-8 text of the whole software-version reply payload.
	 */
	protected String softwareVersion;
	/**
	 * Third and fourth bytes of the four-byte hardware-info reply.
	 */
	private int voiceChipVersion;
	private int irChipVersion;

	// Health and power-up state
	public float health = 1;
	public float healthRatio = 1;
	public boolean isShieldActivated;
	public float shieldValue;
	public boolean isInvincibleActivated;
	/**
	 * Index 0 is the newest shot; the gun-shot methods below lock on this object while touching
	 * the list.
	 */
	public List<GunShotData> processGunShotDataList = new ArrayList<GunShotData>();
	private boolean isDead;
	private boolean freezed;
	private boolean absorberActivated;
	private float absorberValue;
	/**
	 * Written to the robot by its setter, and set back to 0 when a shield or absorber expires.
	 */
	private int specialBroadcastID;
	private int avatarIconBroadcastDriverID;
	/**
	 * Bumped on each activateShield; a timer thread ends the shield only if no newer activation
	 * has bumped it since.
	 */
	protected volatile int shieldGeneration;
	private volatile int absorberGeneration;

	/**
	 * Name, type and DFU mode come from the scan's advertisement records before any connection
	 * exists.
	 */
	public REVRobot(BluetoothDevice device, List<AdRecord> advData, BluetoothLeService bts) {
		super(device, bts);
		updateFromAdvertisement(advData);
	}

	/**
	 * Type, DFU mode, name and connected-broadcast data from an advertisement; the type stays as
	 * it was when the advertisement carries no known product ID.
	 */
	void updateFromAdvertisement(List<AdRecord> advData) {
		// The complete name is preferred and the short name is the fallback; with neither, mName
		// keeps its current value.
		byte[] name = AdRecord.findData(advData, AdRecord.TYPE_COMPLETE_NAME);
		if (name == null) {
			name = AdRecord.findData(advData, AdRecord.TYPE_SHORT_NAME);
		}
		if (name != null) {
			mName = new String(name, Charset.forName("UTF-8"));
		}
		// Example: an ID equal to REV2_BLUETOOTH_PRODUCT_DFU_ID gives revType REV2 and isDFUMode
		// true; -1 or an unknown ID leaves both revType and isDFUMode as they were.
		int productId = getProductId(advData);
		REVType type = getRevTypeOfProductId(productId);
		if (type != null) {
			revType = type;
			isDFUMode = productId == REVCommandValues.REV_BLUETOOTH_PRODUCT_DFU_ID
					|| productId == REVCommandValues.REV2_BLUETOOTH_PRODUCT_DFU_ID
					|| productId == REVCommandValues.RAMP_BLUETOOTH_PRODUCT_DFU_ID
					|| productId == com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues.REVAIR_BLUETOOTH_PRODUCT_DFU_ID;
		}
	}

	/**
	 * The product ID of the manufacturer data, or -1.
	 */
	static int getProductId(List<AdRecord> advData) {
		byte[] data = AdRecord.findData(advData, AdRecord.TYPE_MANUFACTURER_DATA);
		// Missing manufacturer data, or data too short to hold the product byte, gives -1 instead
		// of an index exception.
		if (data == null || data.length <= REVCommandValues.kAdvProductIdIndex) {
			return -1;
		}
		// Masking makes the byte unsigned, so IDs above 127 come out as 128-255 rather than
		// negative.
		return data[REVCommandValues.kAdvProductIdIndex] & 0xFF;
	}

	/**
	 * Each known product ID and its DFU ID map to the same type; anything else gives null so the
	 * caller keeps the previous type.
	 */
	static REVType getRevTypeOfProductId(int productId) {
		if (productId == REVCommandValues.REV_BLUETOOTH_PRODUCT_ID || productId == REVCommandValues.REV_BLUETOOTH_PRODUCT_DFU_ID) {
			return REVType.REV;
		} else if (productId == REVCommandValues.REV2_BLUETOOTH_PRODUCT_ID || productId == REVCommandValues.REV2_BLUETOOTH_PRODUCT_DFU_ID) {
			return REVType.REV2;
		} else if (productId == REVCommandValues.RAMP_BLUETOOTH_PRODUCT_ID || productId == REVCommandValues.RAMP_BLUETOOTH_PRODUCT_DFU_ID) {
			return REVType.RAMP;
		} else if (productId == com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues.REVAIR_BLUETOOTH_PRODUCT_ID
				|| productId == com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues.REVAIR_BLUETOOTH_PRODUCT_DFU_ID) {
			return REVType.REVAIR;
		}
		return null;
	}

	public void setCallbackInterface(REVRobotInterface robotCallbackInterface) {
		this.callbackInterface = robotCallbackInterface;
	}

	public REVType getRevType() {
		return revType;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public int getVoiceChipVersion() {
		return voiceChipVersion;
	}

	public int getIrChipVersion() {
		return irChipVersion;
	}

	/**
	 * Callbacks reach the app on the main thread.
	 */
	private void postCallback(final Runnable callback) {
		mCallbackHandler.post(new Runnable() {
			public void run() {
				// The null check runs on the main thread at delivery time, not at posting, so
				// clearing the interface in between suppresses a callback already queued.
				if (callbackInterface != null) {
					callback.run();
				}
			}
		});
	}

	////////////////////////////////////////////////////////////////////////////////
	//  Connection
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void peripheralDidConnect() {
		// The superclass runs first; then the time is stamped and the finder is told this robot
		// connected.
		super.peripheralDidConnect();
		connectedTime = System.currentTimeMillis();
		REVRobotFinder.getInstance().revDidConnect(this);
	}

	/**
	 * A robot that was ready leaves the connected list and tells its callback; before it is ready
	 * it only leaves the list (RevAirRobot tells its callback itself).
	 */
	@Override
	public void peripheralDidDisconnect() {
		// Read before the superclass call, so the check sees the state on entry; only the value 2
		// leads to the disconnect callback, while the finder is told in every case.
		boolean wasReady = kBluetoothRobotState == 2;
		super.peripheralDidDisconnect();
		REVRobotFinder.getInstance().revDidDisconnect(this);
		if (wasReady) {
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDeviceDisconnected(REVRobot.this);
				}
			});
		}
	}

	/**
	 * Asks for the module version, the activation status, the firmware version and the hardware
	 * info (chip versions), then reports the robot ready.
	 */
	@Override
	public void peripheralDidBecomeReady() {
		super.peripheralDidBecomeReady();
		checkDFU();
		// The queries and the pause run on a new thread so the caller is not blocked for the 300
		// ms wait.
		new Thread(new Runnable() {
			public void run() {
				// These four only send requests; their replies arrive later through
				// didReceiveRobotCommand and didReceiveBluetoothModuleSoftwareVersion.
				getBluetoothModuleSoftwareVersion();
				getProductActivationStatus();
				revGetSoftwareVersion();
				revGetHardwareInfo();
				try {
					// revDeviceReady is posted after a fixed 300 ms pause whether or not the
					// replies have arrived; an interrupt only prints the trace and goes on.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				postCallback(new Runnable() {
					public void run() {
						callbackInterface.revDeviceReady(REVRobot.this);
					}
				});
			}
		}).start();
	}

	@Override
	public HashMap<String, BRBaseService> buildPeripheralServiceDict(BluetoothLeService bluetoothService) {
		HashMap<String, BRBaseService> retval = super.buildPeripheralServiceDict(bluetoothService);
		// Registers a BRLEDService under the same UUID that setLED looks up, added to the
		// superclass's services.
		retval.put("0000fe00-0000-1000-8000-00805f9b34fb", new BRLEDService(bluetoothService, this, mBluetoothDevice.getAddress()));
		return retval;
	}

	@Override
	public void didReceiveBluetoothModuleSoftwareVersion(String version) {
		// Only stored; it is handed out with the next software-version callback.
		bleModuleSoftwareVersion = version;
	}

	public void setBluetoothDeviceName(String name) {
		// mName changes locally at once, and the name is written as UTF-8 bytes to the module's
		// device-name characteristic.
		mName = name;
		writeModuleCharacteristic(BluetoothRobotConstants.kModuleParametersServiceUUID,
				BluetoothRobotConstants.kModuleParametersDeviceNameCharacteristicUUID, name.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * Restarts the Bluetooth module into the given BluetoothRobotConstants.kDFURebootMode.
	 */
	public void nordicRebootToMode(byte mode) {
		writeModuleCharacteristic(BluetoothRobotConstants.kModuleParametersServiceUUID,
				BluetoothRobotConstants.kModuleParametersRebootToModeCharacteristicUUID, new byte[] {mode});
	}

	////////////////////////////////////////////////////////////////////////////////
	//  Activation
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void getProductActivationStatus() {
		// The reply is a two-byte custom-user-data message handled in didReceiveRobotCommand.
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevGetCustomUserDataCommands, REVCommandValues.kRevCustomData_ActivationStatus));
	}

	@Override
	public void resetProductActivationStatus() {
		// Assigns rather than ORs, so every flag bit set before is cleared.
		this.toyActivationStatus = kActivation_FactoryDefault;
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevSetCustomUserDataCommands, REVCommandValues.kRevCustomData_ActivationStatus, toyActivationStatus));
	}

	@Override
	public void setProductActivated() {
		// ORs the flag in, keeping bits already set, and writes the whole status byte back.
		this.toyActivationStatus |= kActivation_Activate;
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevSetCustomUserDataCommands, REVCommandValues.kRevCustomData_ActivationStatus, toyActivationStatus));
	}

	@Override
	public void setProductActivationUploaded() {
		this.toyActivationStatus |= kActivation_ActivationSentToFlurry;
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevSetCustomUserDataCommands, REVCommandValues.kRevCustomData_ActivationStatus, toyActivationStatus));
	}

	@Override
	public void didReceiveProductActivationStatus(byte activationStatus) {
		final boolean isActivated;
		final boolean isUploaded;
		// Only these three exact values post a callback; any other byte returns without one.
		if (activationStatus == kActivation_FactoryDefault) {
			isActivated = false;
			isUploaded = false;
		} else if (activationStatus == kActivation_Activate) {
			isActivated = true;
			isUploaded = false;
		} else if (activationStatus == kActivation_ActivationSentToFlurry) {
			isActivated = true;
			isUploaded = true;
		} else {
			return;
		}
		postCallback(new Runnable() {
			public void run() {
				callbackInterface.revDidReceiveToyActivationStatus(REVRobot.this, isActivated, isUploaded);
			}
		});
	}

	////////////////////////////////////////////////////////////////////////////////
	//  Commands
	////////////////////////////////////////////////////////////////////////////////

	private static byte toPercent(float value) {
		// Scales -1..1 to -100..100 and clamps; e.g. 0.456 gives 46, and 1.5 gives 100.
		return (byte) Math.max(-100, Math.min(100, Math.round(value * 100)));
	}

	private static byte toTime(float seconds) {
		// Seconds become hundredths, clamped to 0-255 to fit one unsigned byte; e.g. 1.2 s gives
		// 120, 3 s clamps to 255 (2.55 s), and negatives give 0.
		return (byte) Math.max(0, Math.min(255, Math.round(seconds * 100)));
	}

	/**
	 * Joystick vector [x, y], each -1..1.
	 */
	public void revDrive(float[] v) {
		// v needs at least two elements; e.g. [0.5, -1] sends 50 and -100.
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevDriveCommands, toPercent(v[0]), toPercent(v[1])));
	}

	public void revStop() {
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevStopCommands));
	}

	public void revDriveForwardWithTime(float seconds) {
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevDriveForwardWithTimeCommands, toTime(seconds)));
	}

	public void revTurnLeftByTime(float seconds, float speed) {
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevTurnLeftByTimeCommands, toTime(seconds), toPercent(speed)));
	}

	public void revTurnRightByTime(float seconds, float speed) {
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevTurnRightByTimeCommands, toTime(seconds), toPercent(speed)));
	}

	public void revSetTrackingMode(REVRobotConstant.revRobotTrackingMode mode) {
		// The field is set before sending, so it reflects the request even before the robot
		// confirms a mode.
		revTrackingMode = mode;
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevSetTrackingModeCommands, mode.getValue()));
	}

	/**
	 * Sends nothing when either setting is unknown (null).
	 */
	public void revSetCurrentTrackingSetting(REVRobotConstant.revRobotTrackingDistance distance, REVRobotConstant.revRobotTrackingSpeed speed) {
		if (distance == null || speed == null) {
			Log.d("REVRobot", "revSetCurrentTrackingSetting: unknown distance or speed");
			return;
		}
		// Distance goes before speed, the same order in which the distance-and-speed reply is
		// read.
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevSetTrackingSettingCommands, distance.getValue(), speed.getValue()));
	}

	/**
	 * Red, green and blue of each colour, as the drone's LED colours.
	 */
	private static byte[] rgbOf(REVRobotConstant.revRobotColor color) {
		// The enum's own byte values are not used here, since the payload carries full RGB; black
		// and any unlisted colour give 0, 0, 0.
		switch (color) {
		case REVRobotColorRed:
			return new byte[] {(byte) 255, 0, 0};
		case REVRobotColorGreen:
			return new byte[] {0, (byte) 255, 0};
		case REVRobotColorYellow:
			return new byte[] {(byte) 255, (byte) 165, 0};
		case REVRobotColorBlue:
			return new byte[] {0, 0, (byte) 255};
		case REVRobotColorMagenta:
			return new byte[] {100, 0, 100};
		case REVRobotColorCyan:
			return new byte[] {0, (byte) 255, (byte) 255};
		case REVRobotColorWhite:
			return new byte[] {(byte) 255, (byte) 190, (byte) 255};
		case REVRobotColorBlack:
		default:
			return new byte[] {0, 0, 0};
		}
	}

	/**
	 * LED payload [red, green, blue, fade-in or on time /20 ms, fade-out or off time /20 ms, flash mode].
	 */
	private void setLED(REVRobotConstant.revRobotColor color, int fadeIn, int fadeOut, int flashMode) {
		// A car's LED service, or the drone's twin of it under the same UUID and payload.
		BRBaseService serv = findService("0000fe00-0000-1000-8000-00805f9b34fb");
		byte[] rgb = rgbOf(color);
		// Only the low 8 bits of each int are sent, so the last three values must fit 0-255.
		byte[] payload = {rgb[0], rgb[1], rgb[2], (byte) fadeIn, (byte) fadeOut, (byte) flashMode};
		// The two service classes are checked separately because each has its own setLEDRGB; a
		// missing service is null, fails both checks and only logs.
		if (serv instanceof BRLEDService) {
			((BRLEDService) serv).setLEDRGB(payload);
		} else if (serv instanceof BRREVAirLEDService) {
			((BRREVAirLEDService) serv).setLEDRGB(payload);
		} else {
			Log.d("REVRobot", "This device does not support LED Service");
		}
	}

	public void revSetRGBLed(REVRobotConstant.revRobotColor color) {
		setLED(color, 0, 0, 0);
	}

	/**
	 * Flashes count times, on and off for the given milliseconds.
	 */
	public void revFlashRGBLed(REVRobotConstant.revRobotColor color, int onTime, int offTime, int count) {
		// Milliseconds become 20 ms units by integer division, e.g. 500 ms on and 250 ms off send
		// 25 and 12; count goes in the flash-mode byte.
		setLED(color, onTime / 20, offTime / 20, count);
	}

	/**
	 * Pulsates until the next LED command (flash mode 0xff), fading in and out in the given steps.
	 */
	public void revPulsateRGBLed(REVRobotConstant.revRobotColor color, byte fadeIn, byte fadeOut) {
		// The byte arguments widen to int and are cast back in setLED, so their bits pass through
		// unchanged.
		setLED(color, fadeIn, fadeOut, 0xff);
	}

	public void revPlaySound(byte soundId) {
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevPlaySoundCommands, soundId));
	}

	public void revSendIRCommand(byte gunShotId, byte soundId, REVRobotConstant.revTXDirection direction) {
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevSendIRCommands, gunShotId, soundId, direction.getValue()));
	}

	/**
	 * Unlike the car version, the ramp command carries no sound byte.
	 */
	public void rampSendIRCommand(byte shootId, REVRobotConstant.rampTxDirection direction) {
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRampSendIRCommands, shootId, direction.getValue()));
	}

	public void revGetBatteryLevel() {
		// The reply carries two bytes, level then status, decoded in didReceiveRobotCommand.
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevGetBatteryLevelCommands));
	}

	public void revGetVolume() {
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevGetVolumeCommands));
	}

	public void revSetVolume(byte volume) {
		// A reply with this command byte and one data byte updates volume just as a get-volume
		// reply does.
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevSetVolumeCommands, volume));
	}

	public void revGetSoftwareVersion() {
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevGetSoftwareVersionCommands));
	}

	public void revGetHardwareInfo() {
		// The four-byte reply gives major and minor versions, then the voice-chip and IR-chip
		// versions.
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevGetHardwareInfoCommands));
	}

	public void revGetCurrentTraction() {
		// The one-byte reply is forwarded raw to revDidReceiveCurrentTraction; no field keeps it.
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevCurrentTraction));
	}

	public void revSetCurrentTraction(byte traction) {
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevSetCurrentTraction, traction));
	}

	public int getSpecialBroadcastID() {
		return specialBroadcastID;
	}

	/**
	 * The robot advertises the ID while a power-up is active (0 = none).
	 */
	public void setSpecialBroadcastID(int id) {
		// Field, robot write and callback all happen on every call, even when the ID is unchanged;
		// only the low 8 bits of id are sent.
		specialBroadcastID = id;
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevSetSpecialBroadcastIdCommands, (byte) id));
		postCallback(new Runnable() {
			public void run() {
				callbackInterface.revSpecialBroadcastIDChanged(REVRobot.this);
			}
		});
	}

	public int getAvatarIconBroadcastDriverID() {
		return avatarIconBroadcastDriverID;
	}

	public void setAvatarIconBroadcastDriverID(int id) {
		// Same pattern as setSpecialBroadcastID: field, one-byte write, then a posted change
		// callback.
		avatarIconBroadcastDriverID = id;
		sendRobotCommand(RobotCommand.create(REVCommandValues.kRevSetAvatarDriverIdCommands, (byte) id));
		postCallback(new Runnable() {
			public void run() {
				callbackInterface.revAvatarIconBroadcastDriverIDChanged(REVRobot.this);
			}
		});
	}

	/**
	 * Connected-broadcast data that another robot advertises during a game.
	 */
	void updateFromConnectedBroadcast(byte[] manufacturerData) {
		// Null or shorter data leaves all three fields unchanged; unlike the setters, nothing is
		// sent and no callback fires.
		if (manufacturerData != null && manufacturerData.length > REVCommandValues.kAdvAvatarDriverIdIndex) {
			// Health is a byte percentage, e.g. 75 becomes 0.75.
			health = (manufacturerData[REVCommandValues.kAdvHealthIndex] & 0xFF) / 100f;
			specialBroadcastID = manufacturerData[REVCommandValues.kAdvSpecialBroadcastIdIndex] & 0xFF;
			avatarIconBroadcastDriverID = manufacturerData[REVCommandValues.kAdvAvatarDriverIdIndex] & 0xFF;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	//  Game state
	////////////////////////////////////////////////////////////////////////////////

	public void setHealth(float health) {
		// Local only; nothing is sent to the robot.
		this.health = health;
	}

	public void revHealthReset() {
		// Freeze, shield and absorber state are left as they are.
		this.health = 1;
		this.isDead = false;
	}

	public void setIsDead(boolean isDead) {
		this.isDead = isDead;
	}

	public boolean isDead() {
		return isDead;
	}

	public void setFreezed(boolean freezed) {
		this.freezed = freezed;
	}

	public boolean isFreezed() {
		return freezed;
	}

	public void activateShield(float shieldValue, final float duration) {
		this.isShieldActivated = true;
		this.shieldValue = shieldValue;
		// Example: two activations give generations 1 then 2; the first timer wakes, sees 2 and
		// does nothing, so only the second timer ends the shield. duration is in milliseconds,
		// truncated to a long for Thread.sleep.
		final int generation = ++shieldGeneration;
		new Thread() {
			public void run() {
				try {
					Thread.sleep((long) duration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// An interrupted sleep still reaches this check and may end the shield early.
				if (generation == shieldGeneration) {
					deactivateShield();
				}
			}
		}.start();
	}

	/**
	 * Also ends the power-up's broadcast ID.
	 */
	public void deactivateShield() {
		// A direct call leaves shieldGeneration as it is, so the pending timer still calls this
		// method when it wakes.
		this.isShieldActivated = false;
		// The broadcast ID is cleared whichever power-up set it, and setSpecialBroadcastID posts
		// its own change callback.
		if (specialBroadcastID != 0) {
			setSpecialBroadcastID(0);
		}
	}

	public void activateAbsorberWithValue(float value, final int duration) {
		this.absorberActivated = true;
		this.absorberValue = value;
		// Same generation guard as activateShield; duration here is already int milliseconds.
		final int generation = ++absorberGeneration;
		new Thread() {
			public void run() {
				try {
					Thread.sleep(duration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A newer activation has bumped the counter, so this older timer leaves the
				// absorber on.
				if (generation != absorberGeneration) {
					return;
				}
				// Expiry is done inline here; there is no separate deactivate method for the
				// absorber.
				absorberActivated = false;
				if (specialBroadcastID != 0) {
					setSpecialBroadcastID(0);
				}
			}
		}.start();
	}

	public boolean isAbsorberActivated() {
		return absorberActivated;
	}

	public float getAbsorberValue() {
		return absorberValue;
	}

	public void revGetShotWithGunShotData(GunShotData gunShotData) {
		// Locks on this robot, the same lock the clear and check methods use.
		synchronized (this) {
			// Newest shot at index 0.
			processGunShotDataList.add(0, gunShotData);
		}
	}

	public void revClearGunShotDataList(boolean clearAll) {
		synchronized (this) {
			if (clearAll) {
				processGunShotDataList.clear();
			} else {
				// Without clearAll, trims from the tail so the ten newest shots remain; e.g. 13
				// entries lose the three oldest.
				while (processGunShotDataList.size() > 10) {
					processGunShotDataList.remove(processGunShotDataList.size() - 1);
				}
			}
		}
	}

	public boolean revContainsUnprocessedGunShot() {
		synchronized (this) {
			// Only the newest shot is checked, so older unprocessed shots behind a processed one
			// don't count; an empty list gives false.
			return processGunShotDataList.size() > 0 && !processGunShotDataList.get(0).isProcessed;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	//  Replies and notices
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void didReceiveRobotCommand(final RobotCommand robotCommand) {
		// A null command is dropped before the app's hook is consulted.
		if (robotCommand == null) {
			return;
		}
		// Returning true from the hook skips all built-in handling, including field updates and
		// the activation write-back.
		if (callbackInterface != null && callbackInterface.revBluetoothDidProcessedReceiveRobotCommand(this, robotCommand)) {
			return;
		}
		final byte command = robotCommand.getCmdByte();
		// The posted runnables capture this list and read it later on the main thread.
		final ArrayList<Byte> data = robotCommand.getDataArray();
		final int size = data.size();

		// Most branches need both the command byte and an exact payload size, and a known command
		// with an unexpected size falls through to revDidReceiveRawData; bump and ramp-jump accept
		// any size.
		if ((command == REVCommandValues.kRevSetTrackingModeCommands || command == REVCommandValues.kRevGetTrackingModeCommands) && size == 1) {
			// Set and get replies share this handler; an unmappable mode byte keeps the old
			// revTrackingMode but is still passed on raw.
			REVRobotConstant.revRobotTrackingMode mode = REVRobotConstant.revRobotTrackingMode.getParamWithValue(data.get(0));
			if (mode != null) {
				revTrackingMode = mode;
			}
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveTrackingMode(REVRobot.this, data.get(0));
				}
			});
		} else if (command == REVCommandValues.kRevSetTrackingSettingCommands && size == 2) {
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveTrackingDistanceAndSpeed(REVRobot.this, data.get(0), data.get(1));
				}
			});
		} else if (command == REVCommandValues.kRevTrackingUpdateStatusCommands && size == 1) {
			// True only for the found-beacon value 1; any other byte reads as not found.
			beaconFound = data.get(0) == REVRobotConstant.revRobotTrackingUpdateStatus.REVTrackingFoundBeacon.getValue();
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveTrackingUpdateStatus(REVRobot.this, data.get(0));
				}
			});
		} else if (command == REVCommandValues.kRevTrackingStatusCommands && size == 4) {
			// Four-byte status: mode, beacon state, then two bytes passed to REVTrackingStatus as
			// its last two arguments.
			beaconFound = data.get(1) == REVRobotConstant.revRobotTrackingUpdateStatus.REVTrackingFoundBeacon.getValue();
			REVRobotConstant.revRobotTrackingMode mode = REVRobotConstant.revRobotTrackingMode.getParamWithValue(data.get(0));
			if (mode != null) {
				revTrackingMode = mode;
			}
			final REVTrackingStatus status = new REVTrackingStatus(this, data.get(0), beaconFound, data.get(2), data.get(3));
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveTrackingStatus(status);
				}
			});
		} else if (command == REVCommandValues.kRevGetCustomUserDataCommands && size == 2) {
			// Only the activation-status key is handled; other two-byte custom-data replies are
			// dropped without a raw-data callback.
			if (data.get(0) == REVCommandValues.kRevCustomData_ActivationStatus) {
				int value = data.get(1) & 0xFF;
				// An erased 0xFF reads as factory default; a robot not yet activated is
				// activated now, as the drone does.
				this.toyActivationStatus = (byte) (value == 0xFF ? 0 : value);
				if ((this.toyActivationStatus & kActivation_Activate) == 0) {
					this.setProductActivated();
				}
				// setProductActivated has already ORed in the activate flag, so the status
				// reported here is the updated one, not the byte just read.
				this.didReceiveProductActivationStatus(this.toyActivationStatus);
			}
		} else if (command == REVCommandValues.kRevIRReceivedCommands && size == 2) {
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveIRCommand(REVRobot.this, data.get(0), data.get(1));
				}
			});
		} else if (command == REVCommandValues.kRevBumpCommands) {
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveBumpNotify(REVRobot.this);
				}
			});
		} else if (command == REVCommandValues.kRevJumpedOverRampCommands) {
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revRobotDidJumpedOverRamp(REVRobot.this);
				}
			});
		} else if ((command == REVCommandValues.kRevSetVolumeCommands || command == REVCommandValues.kRevGetVolumeCommands) && size == 1) {
			// Masked to 0-255 before storing.
			volume = data.get(0) & 0xFF;
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveVolumeLevel(REVRobot.this, volume);
				}
			});
		} else if (command == REVCommandValues.kRevGetBatteryLevelCommands && size == 2) {
			// Only the level byte is kept; the status byte goes to the callback alone.
			batteryLevel = data.get(0) & 0xFF;
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveBatteryInfo(REVRobot.this, data.get(0) & 0xFF, data.get(1) & 0xFF);
				}
			});
		} else if (command == REVCommandValues.kRevGetSoftwareVersionCommands && size > 0) {
			// The boxed bytes are copied into an array so the whole payload can be decoded as
			// UTF-8 text.
			byte[] text = new byte[size];
			for (int i = 0; i < size; i++) {
				text[i] = data.get(i);
			}
			softwareVersion = new String(text, Charset.forName("UTF-8"));
			postCallback(new Runnable() {
				public void run() {
					// bleModuleSoftwareVersion stays null until the module version reply has been
					// stored.
					callbackInterface.revDidReceiveSoftwareVersion(REVRobot.this, softwareVersion, bleModuleSoftwareVersion);
				}
			});
		} else if (command == REVCommandValues.kRevGetHardwareInfoCommands && size == 4) {
			// Bytes 0 and 1 go to the callback as major and minor; bytes 2 and 3 are kept as the
			// chip versions.
			voiceChipVersion = data.get(2) & 0xFF;
			irChipVersion = data.get(3) & 0xFF;
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveHardwareVersion(REVRobot.this, data.get(0) & 0xFF, data.get(1) & 0xFF);
				}
			});
		} else if (command == REVCommandValues.kRevCurrentTraction && size == 1) {
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveCurrentTraction(REVRobot.this, data.get(0));
				}
			});
		} else if (command == REVCommandValues.kRevCurrentLEDColorCommands && size == 1) {
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveCurrentLEDColor(REVRobot.this, data.get(0));
				}
			});
		} else if (command == REVCommandValues.kRevUserStatusCommands && size == 2) {
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveUserStatus(REVRobot.this, data.get(0), data.get(1));
				}
			});
		} else {
			// Fallback for every command that no earlier branch took.
			postCallback(new Runnable() {
				public void run() {
					callbackInterface.revDidReceiveRawData(REVRobot.this, data);
				}
			});
		}
	}
}
