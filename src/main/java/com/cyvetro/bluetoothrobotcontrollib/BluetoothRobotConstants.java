package com.cyvetro.bluetoothrobotcontrollib;

/**
 * GATT UUIDs shared by every robot and the byte values of the bootloader states.
 */
public class BluetoothRobotConstants {

	// Command channel: commands are written to ffe9, replies and notices arrive on ffe4.
	public static final String kSendDataServiceUUID = "0000ffe5-0000-1000-8000-00805f9b34fb";
	public static final String kSendDataCharacteristicUUID = "0000ffe9-0000-1000-8000-00805f9b34fb";
	public static final String kReceiveDataCharacteristicUUID = "0000ffe4-0000-1000-8000-00805f9b34fb";

	// Standard battery service, level in percent.
	public static final String kBatteryServiceUUID = "0000180f-0000-1000-8000-00805f9b34fb";
	public static final String kBatteryLevelCharacteristicUUID = "00002a19-0000-1000-8000-00805f9b34fb";

	// Standard device information service of the Bluetooth module.
	public static final String kDeviceInformationServiceUUID = "0000180a-0000-1000-8000-00805f9b34fb";
	public static final String kModuleSoftwareVersionCharacteristicUUID = "00002a28-0000-1000-8000-00805f9b34fb";
	public static final String kModuleSystemIDCharacteristicUUID = "00002a23-0000-1000-8000-00805f9b34fb";

	// Module parameters: the advertised name (up to 15 bytes) and the reboot into a kDFURebootMode.
	public static final String kModuleParametersServiceUUID = "0000ffa0-0000-1000-8000-00805f9b34fb";
	public static final String kModuleParametersDeviceNameCharacteristicUUID = "0000ffa1-0000-1000-8000-00805f9b34fb";
	public static final String kModuleParametersRebootToModeCharacteristicUUID = "0000ffa2-0000-1000-8000-00805f9b34fb";

	public static final String kNuvotonBootloaderServiceUUID = "0000ff00-0000-1000-8000-00805f9b34fb";
	public static final String kClientCharacteristicConfigurationUUID = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Mode of the Nuvoton chip, read from ff01 and written to ff02.
	 */
	public static enum nuvotonBootloaderMode
	{
		kNuvotonAppMode((byte) 0x01),
		kNuvotonBootloaderMode((byte) 0x02);

		byte value;

		nuvotonBootloaderMode(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}

		public static nuvotonBootloaderMode getParamWithValue(byte value) {
			for (nuvotonBootloaderMode s: values())
			{
				if(s.getValue() == value)
				{
					return s;
				}
			}
			return null;
		}
	}

	/**
	 * Firmware data status, notified on ff05 and read from ff06.
	 */
	public static enum nuvotonFirmwareStatus
	{
		kNuvotonFirmwareStatus_ready((byte) 0x00),
		kNuvotonFirmwareStatus_HeaderOK((byte) 0x01),
		kNuvotonFirmwareStatus_NextPacket((byte) 0x02),
		kNuvotonFirmwareStatus_DataOK((byte) 0x03),
		kNuvotonFirmwareStatus_BadChecksum((byte) 0x04),
		kNuvotonFirmwareStatus_BadData((byte) 0x05);

		byte value;

		nuvotonFirmwareStatus(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}

		public static nuvotonFirmwareStatus getParamWithValue(byte value) {
			for (nuvotonFirmwareStatus s: values())
			{
				if(s.getValue() == value)
				{
					return s;
				}
			}
			return null;
		}
	}

	/**
	 * Result of writing the firmware into the chip, notified on ff08.
	 */
	public static enum nuvotonFirmwareCompleteStatus
	{
		kNuvotonFirmwareCompleteStatus_ready((byte) 0x00),
		kNuvotonFirmwareCompleteStatus_Success((byte) 0x01),
		kNuvotonFirmwareCompleteStatus_BadFirmwareData((byte) 0x02),
		kNuvotonFirmwareCompleteStatus_UpdateFailure((byte) 0x03);

		byte value;

		nuvotonFirmwareCompleteStatus(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}

		public static nuvotonFirmwareCompleteStatus getParamWithValue(byte value) {
			for (nuvotonFirmwareCompleteStatus s: values())
			{
				if(s.getValue() == value)
				{
					return s;
				}
			}
			return null;
		}
	}

	/**
	 * Mode that the Nordic module restarts into (written to the reboot characteristic).
	 */
	public static enum kDFURebootMode
	{
		kDeviceAppMode((byte) 0x00),
		kDeviceDFUMode((byte) 0x01);

		byte value;

		kDFURebootMode(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}
	}
}
