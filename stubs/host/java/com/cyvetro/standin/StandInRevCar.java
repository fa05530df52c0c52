// Stand-in for a REV car or REV2 car, on Robolectric's Bluetooth shadows.
package com.cyvetro.standin;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for a REV car or a REV2 car: it answers the REV commands of the robot library
 * (REVCommandValues) from its own state (motors, tracking, volume, traction, battery, firmware
 * and hardware versions, custom data such as the activation status), fires its infrared gun into
 * the arena and reports the shots that hit it.
 */
public class StandInRevCar extends StandInRobot {

	protected volatile byte[] lastDrive;
	protected volatile boolean stopped = true;
	protected volatile int lastSound = -1;
	protected volatile int volume = 5;
	protected volatile byte trackingMode = REVRobotConstant.revRobotTrackingMode.REVTrackingUserControl.getValue();
	protected volatile byte trackingDistance = 1;
	protected volatile byte trackingSpeed = 5;
	protected volatile byte traction = 1;
	protected volatile int specialBroadcastId;
	protected volatile int avatarDriverId;
	protected volatile String softwareVersion;
	protected volatile byte hardwareMajor = 1;
	protected volatile byte hardwareMinor = 0;
	protected volatile byte voiceChipVersion = 3;
	protected volatile byte irChipVersion = 2;
	protected final Map<Byte, Byte> customData = new ConcurrentHashMap<Byte, Byte>();

	StandInRevCar(StandInArena arena, Kind kind, String address, String name) {
		super(arena, kind, address, name);
		softwareVersion = kind == Kind.REV2 ? "16080536.1" : kind == Kind.RAMP ? "15060910.1" : "15060629.1";
		customData.put(REVCommandValues.kRevCustomData_ActivationStatus, (byte) 0);
	}

	@Override
	protected int productId() {
		switch (kind) {
		case REV2:
			return dfuMode ? REVCommandValues.REV2_BLUETOOTH_PRODUCT_DFU_ID : REVCommandValues.REV2_BLUETOOTH_PRODUCT_ID;
		case RAMP:
			return dfuMode ? REVCommandValues.RAMP_BLUETOOTH_PRODUCT_DFU_ID : REVCommandValues.RAMP_BLUETOOTH_PRODUCT_ID;
		default:
			return dfuMode ? REVCommandValues.REV_BLUETOOTH_PRODUCT_DFU_ID : REVCommandValues.REV_BLUETOOTH_PRODUCT_ID;
		}
	}

	/**
	 * {x, y} in percent -100..100 of the last drive command, or null.
	 */
	public byte[] lastDrive() {
		return lastDrive;
	}

	public boolean isStopped() {
		return stopped;
	}

	public int lastSound() {
		return lastSound;
	}

	public int volume() {
		return volume;
	}

	public byte trackingMode() {
		return trackingMode;
	}

	public byte traction() {
		return traction;
	}

	public int specialBroadcastId() {
		return specialBroadcastId;
	}

	public int avatarDriverId() {
		return avatarDriverId;
	}

	public byte activationStatus() {
		return customData.get(REVCommandValues.kRevCustomData_ActivationStatus);
	}

	public void setSoftwareVersion(String version) {
		softwareVersion = version;
	}

	/**
	 * The colour of the last LED write, or null.
	 */
	public REVRobotConstant.revRobotColor ledColor() {
		byte[] led = lastLED();
		if (led == null || led.length < 3) {
			return null;
		}
		int r = led[0] & 0xFF, g = led[1] & 0xFF, b = led[2] & 0xFF;
		if (r == 255 && g == 0 && b == 0) return REVRobotConstant.revRobotColor.REVRobotColorRed;
		if (r == 0 && g == 255 && b == 0) return REVRobotConstant.revRobotColor.REVRobotColorGreen;
		if (r == 255 && g == 165 && b == 0) return REVRobotConstant.revRobotColor.REVRobotColorYellow;
		if (r == 0 && g == 0 && b == 255) return REVRobotConstant.revRobotColor.REVRobotColorBlue;
		if (r == 100 && g == 0 && b == 100) return REVRobotConstant.revRobotColor.REVRobotColorMagenta;
		if (r == 0 && g == 255 && b == 255) return REVRobotConstant.revRobotColor.REVRobotColorCyan;
		if (r == 255 && g == 190 && b == 255) return REVRobotConstant.revRobotColor.REVRobotColorWhite;
		if (r == 0 && g == 0 && b == 0) return REVRobotConstant.revRobotColor.REVRobotColorBlack;
		return null;
	}

	/**
	 * Hit on the front sensor: notice [sensor][gun shot id].
	 */
	@Override
	public void receiveShot(final byte gunShotId) {
		worker.execute(() -> reply(REVCommandValues.kRevIRReceivedCommands,
				REVRobotConstant.revRobotRXSensor.REVRobotRXSensorFront.getValue(), gunShotId));
	}

	@Override
	protected void onCommand(byte op, byte[] data) {
		if (op == REVCommandValues.kRevDriveCommands && data.length == 2) {
			lastDrive = data;
			stopped = data[0] == 0 && data[1] == 0;
		} else if (op == REVCommandValues.kRevStopCommands) {
			lastDrive = new byte[] {0, 0};
			stopped = true;
		} else if (op == REVCommandValues.kRevDriveForwardWithTimeCommands || op == REVCommandValues.kRevTurnLeftByTimeCommands
				|| op == REVCommandValues.kRevTurnRightByTimeCommands) {
			stopped = false;
		} else if (op == REVCommandValues.kRevSendIRCommands && data.length == 3) {
			if (data[1] != 0) {
				lastSound = data[1] & 0xFF;
			}
			arena.shoot(this, data[0]);
		} else if (op == REVCommandValues.kRampSendIRCommands && data.length == 2) {
			arena.shoot(this, data[0]);
		} else if (op == REVCommandValues.kRevSetTrackingModeCommands && data.length == 1) {
			trackingMode = data[0];
			reply(op, trackingMode);
		} else if (op == REVCommandValues.kRevGetTrackingModeCommands) {
			reply(op, trackingMode);
		} else if (op == REVCommandValues.kRevSetTrackingSettingCommands && data.length == 2) {
			trackingDistance = data[0];
			trackingSpeed = data[1];
			reply(op, trackingDistance, trackingSpeed);
		} else if (op == REVCommandValues.kRevGetCustomUserDataCommands && data.length == 1) {
			Byte value = customData.get(data[0]);
			reply(op, data[0], value != null ? value : (byte) 0xFF);
		} else if (op == REVCommandValues.kRevSetCustomUserDataCommands && data.length == 2) {
			customData.put(data[0], data[1]);
		} else if (op == REVCommandValues.kRevPlaySoundCommands && data.length == 1) {
			lastSound = data[0] & 0xFF;
		} else if (op == REVCommandValues.kRevSetVolumeCommands && data.length == 1) {
			volume = data[0] & 0xFF;
			reply(op, (byte) volume);
		} else if (op == REVCommandValues.kRevGetVolumeCommands) {
			reply(op, (byte) volume);
		} else if (op == REVCommandValues.kRevGetBatteryLevelCommands) {
			reply(op, (byte) batteryLevel, (byte) 0);
		} else if (op == REVCommandValues.kRevGetSoftwareVersionCommands) {
			byte[] text = softwareVersion.getBytes(StandardCharsets.US_ASCII);
			byte[] frame = new byte[text.length + 1];
			frame[0] = op;
			System.arraycopy(text, 0, frame, 1, text.length);
			reply(frame);
		} else if (op == REVCommandValues.kRevGetHardwareInfoCommands) {
			reply(op, hardwareMajor, hardwareMinor, voiceChipVersion, irChipVersion);
		} else if (op == REVCommandValues.kRevCurrentTraction) {
			reply(op, traction);
		} else if (op == REVCommandValues.kRevSetCurrentTraction && data.length == 1) {
			traction = data[0];
			reply(REVCommandValues.kRevCurrentTraction, traction);
		} else if (op == REVCommandValues.kRevSetSpecialBroadcastIdCommands && data.length == 1) {
			specialBroadcastId = data[0] & 0xFF;
		} else if (op == REVCommandValues.kRevSetAvatarDriverIdCommands && data.length == 1) {
			avatarDriverId = data[0] & 0xFF;
		}
	}
}
