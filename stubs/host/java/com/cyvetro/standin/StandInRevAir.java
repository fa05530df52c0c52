// Stand-in for the REV Air drone and its chip bootloader, on Robolectric's Bluetooth shadows.
package com.cyvetro.standin;

import android.bluetooth.BluetoothGattService;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonBootloaderMode;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareCompleteStatus;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareStatus;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobotConstant;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the REV Air drone: it answers the drone commands (RevAirCommandValues) from its own
 * state (position, flight, modes, firmware version, custom user data such as the activation status
 * and the calibration date), keeps its battery in the battery service, fires and receives
 * infrared shots in the arena, and offers the Nuvoton bootloader service (ff00) that takes a new
 * firmware: chip mode (ff01/ff02), header (ff03), data packets (ff09) paced by data-status
 * notices (ff05, ff06), writing to the chip (ff07) with progress (ff0a) and result (ff08); the
 * written image's last two bytes (major, minor) are its firmware version from then on. In
 * firmware-update mode it advertises the DFU product id.
 */
public class StandInRevAir extends StandInRobot {
	static final UUID NUVOTON_SERVICE = uuid(BluetoothRobotConstants.kNuvotonBootloaderServiceUUID);
	static final UUID CHIP_STATUS = ff("01");
	static final UUID RESTART_CHIP = ff("02");
	static final UUID FIRMWARE_HEADER = ff("03");
	static final UUID STOP_TRANSFER = ff("04");
	static final UUID DATA_STATUS_NOTIFY = ff("05");
	static final UUID DATA_STATUS_READ = ff("06");
	static final UUID WRITE_TO_CHIP = ff("07");
	static final UUID COMPLETE_STATUS = ff("08");
	static final UUID FIRMWARE_DATA = ff("09");
	static final UUID PROGRESS = ff("0a");

	private static UUID ff(String n) {
		return uuid("0000ff" + n + "-0000-1000-8000-00805f9b34fb");
	}

	private volatile int firmwareMajor = 1;
	private volatile int firmwareMinor = 9;
	private volatile int[] position = {0, 0, 0};
	private volatile boolean flying;
	private volatile byte beaconMode;
	private volatile byte altitudeMode;
	private final Map<Byte, Byte> detectionModes = new ConcurrentHashMap<Byte, Byte>();
	private final Map<Byte, Byte> customData = new ConcurrentHashMap<Byte, Byte>();
	private volatile byte[] tractorBeam;

	// Nuvoton chip
	private volatile byte chipMode = nuvotonBootloaderMode.kNuvotonAppMode.getValue();
	private volatile byte dataStatus = nuvotonFirmwareStatus.kNuvotonFirmwareStatus_ready.getValue();
	private int expectedLength;
	private long expectedSum;
	private ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	private volatile byte[] firmwareReceived;
	private volatile boolean firmwareWritten;

	StandInRevAir(StandInArena arena, String address, String name) {
		super(arena, Kind.REVAIR, address, name);
		customData.put(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_ActivationStatus.getValue(), (byte) 0);
		setCalibratedDaysAgo(0);
	}

	@Override
	protected int productId() {
		return dfuMode ? RevAirCommandValues.REVAIR_BLUETOOTH_PRODUCT_DFU_ID : RevAirCommandValues.REVAIR_BLUETOOTH_PRODUCT_ID;
	}

	public void setFirmwareVersion(int major, int minor) {
		firmwareMajor = major;
		firmwareMinor = minor;
	}

	public void setBleModuleVersion(String version) {
		bleModuleVersion = version;
	}

	/**
	 * Stores the calibration date (year - 2000, month, day) that many days back.
	 */
	public void setCalibratedDaysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		customData.put(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeYear.getValue(), (byte) (c.get(Calendar.YEAR) - 2000));
		customData.put(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeMonth.getValue(), (byte) (c.get(Calendar.MONTH) + 1));
		customData.put(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeDay.getValue(), (byte) c.get(Calendar.DAY_OF_MONTH));
	}

	public Byte customData(byte key) {
		return customData.get(key);
	}

	public int[] position() {
		return position.clone();
	}

	public boolean isFlying() {
		return flying;
	}

	public byte[] tractorBeam() {
		return tractorBeam;
	}

	public byte chipMode() {
		return chipMode;
	}

	public byte[] firmwareReceived() {
		return firmwareReceived;
	}

	public boolean firmwareWritten() {
		return firmwareWritten;
	}

	/**
	 * Hit seen by the front-left receiver: [gun shot id][receiver].
	 */
	@Override
	public void receiveShot(final byte gunShotId) {
		worker.execute(() -> reply(RevAirCommandValues.kSendIRCommands, gunShotId,
				RevAirCommandValues.kRevAirRXDirection.kRevAirRXFrontLeft.getValue()));
	}

	@Override
	protected List<BluetoothGattService> buildServices() {
		List<BluetoothGattService> services = super.buildServices();
		BluetoothGattService nuvoton = service(NUVOTON_SERVICE);
		characteristic(nuvoton, CHIP_STATUS, READ | NOTIFY, new byte[] {chipMode});
		characteristic(nuvoton, RESTART_CHIP, WRITE, null);
		characteristic(nuvoton, FIRMWARE_HEADER, WRITE, null);
		characteristic(nuvoton, STOP_TRANSFER, WRITE, null);
		characteristic(nuvoton, DATA_STATUS_NOTIFY, NOTIFY, null);
		characteristic(nuvoton, DATA_STATUS_READ, READ, new byte[] {dataStatus});
		characteristic(nuvoton, WRITE_TO_CHIP, WRITE, null);
		characteristic(nuvoton, COMPLETE_STATUS, NOTIFY, null);
		characteristic(nuvoton, FIRMWARE_DATA, WRITE, null);
		characteristic(nuvoton, PROGRESS, NOTIFY, null);
		services.add(nuvoton);
		return services;
	}

	private void setDataStatus(nuvotonFirmwareStatus status) {
		dataStatus = status.getValue();
		setValue(DATA_STATUS_READ, new byte[] {dataStatus});
		notify(DATA_STATUS_NOTIFY, new byte[] {dataStatus});
	}

	@Override
	protected void onWrite(UUID uuid, byte[] value) {
		if (uuid.equals(LED_BEAM)) {
			tractorBeam = value;
		} else if (uuid.equals(RESTART_CHIP) && value.length == 1) {
			chipMode = value[0];
			setValue(CHIP_STATUS, new byte[] {chipMode});
		} else if (uuid.equals(FIRMWARE_HEADER) && value.length == 9) {
			expectedLength = (value[0] & 0xFF) | (value[1] & 0xFF) << 8 | (value[2] & 0xFF) << 16 | (value[3] & 0xFF) << 24;
			expectedSum = ((value[4] & 0xFF) | (value[5] & 0xFF) << 8 | (value[6] & 0xFF) << 16 | (long) (value[7] & 0xFF) << 24);
			firmware = new ByteArrayOutputStream();
			firmwareWritten = false;
			setDataStatus(nuvotonFirmwareStatus.kNuvotonFirmwareStatus_HeaderOK);
		} else if (uuid.equals(FIRMWARE_DATA)) {
			firmware.write(value, 0, value.length);
			if (firmware.size() < expectedLength) {
				setDataStatus(nuvotonFirmwareStatus.kNuvotonFirmwareStatus_NextPacket);
			} else {
				firmwareReceived = firmware.toByteArray();
				long sum = 0;
				for (byte b : firmwareReceived) {
					sum += b & 0xFF;
				}
				setDataStatus((sum & 0xFFFFFFFFL) == expectedSum
						? nuvotonFirmwareStatus.kNuvotonFirmwareStatus_DataOK : nuvotonFirmwareStatus.kNuvotonFirmwareStatus_BadChecksum);
			}
		} else if (uuid.equals(WRITE_TO_CHIP)) {
			if (dataStatus == nuvotonFirmwareStatus.kNuvotonFirmwareStatus_DataOK.getValue()) {
				int n = expectedLength;
				notify(PROGRESS, new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
				firmwareWritten = true;
				firmwareMajor = firmwareReceived[firmwareReceived.length - 2];
				firmwareMinor = firmwareReceived[firmwareReceived.length - 1];
				notify(COMPLETE_STATUS, new byte[] {nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_Success.getValue()});
			} else {
				notify(COMPLETE_STATUS, new byte[] {nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_BadFirmwareData.getValue()});
			}
		} else if (uuid.equals(STOP_TRANSFER)) {
			firmware = new ByteArrayOutputStream();
			dataStatus = nuvotonFirmwareStatus.kNuvotonFirmwareStatus_ready.getValue();
			setValue(DATA_STATUS_READ, new byte[] {dataStatus});
		} else {
			super.onWrite(uuid, value);
		}
	}

	@Override
	protected void onCommand(byte op, byte[] data) {
		if (op == RevAirCommandValues.kGetFirmwareVersionCommands) {
			reply(op, (byte) firmwareMajor, (byte) firmwareMinor);
		} else if (op == RevAirCommandValues.kGetCustomUserDataCommands && data.length == 1) {
			Byte value = customData.get(data[0]);
			reply(op, data[0], value != null ? value : (byte) 0xFF);
		} else if (op == RevAirCommandValues.kSetCustomUserDataCommands && data.length == 2) {
			customData.put(data[0], data[1]);
		} else if (op == RevAirCommandValues.kRevAirQuadcopterStatusCommands) {
			reply(op, (byte) (flying ? 1 : 0));
		} else if (op == RevAirCommandValues.kSetPositionCommands && data.length == 3) {
			position = new int[] {data[0], data[1], data[2] & 0xFF};
		} else if (op == RevAirCommandValues.kGetPositionCommands || op == RevAirCommandValues.kRevAirGetCurrentEstimatedPosition) {
			int[] p = position;
			reply(op, (byte) p[0], (byte) p[1], (byte) p[2]);
		} else if (op == RevAirCommandValues.kLandOrTakeOffCommands && data.length == 2) {
			flying = data[0] == RevAirCommandValues.COMMAND_TAKE_OFF;
			position = new int[] {position[0], position[1], data[1] & 0xFF};
		} else if (op == RevAirCommandValues.kRevAirEmergencyStopCommands) {
			flying = false;
			position = new int[] {position[0], position[1], 0};
		} else if (op == RevAirCommandValues.kRevAirCalibrateCommands) {
			reply(op, (byte) 1);
		} else if (op == RevAirCommandValues.kSetBeaconModeCommands && data.length == 1) {
			beaconMode = data[0];
		} else if (op == RevAirCommandValues.kGetBeaconModeCommands) {
			reply(op, beaconMode);
		} else if (op == RevAirCommandValues.kSetSAltitudeModeCommands && data.length == 1) {
			altitudeMode = data[0];
		} else if (op == RevAirCommandValues.kGetAltitudeModeCommands) {
			reply(op, altitudeMode);
		} else if (op == RevAirCommandValues.kGetIRSignalStrengthCommands) {
			reply(op, (byte) 100);
		} else if (op == RevAirCommandValues.kSendIRCommands && data.length == 2) {
			arena.shoot(this, data[0]);
		} else if (op == RevAirCommandValues.kTestModeResponseCommands && data.length == 1) {
			reply(op, data[0]);
		} else if ((op == RevAirCommandValues.kSetWallDetectionModeCommands || op == RevAirCommandValues.kSetCrashDetectionModeCommands
				|| op == RevAirCommandValues.kSetStallDetectionModeCommands) && data.length == 1) {
			detectionModes.put((byte) (op + 1), data[0]);
		} else if (op == RevAirCommandValues.kGetWallDetectionModeCommands || op == RevAirCommandValues.kGetCrashDetectionModeCommands
				|| op == RevAirCommandValues.kGetStallDetectionModeCommands) {
			Byte mode = detectionModes.get(op);
			reply(op, mode != null ? mode : RevAirCommandValues.DETECTION_MODE_OFF);
		}
	}
}
