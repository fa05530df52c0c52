/*
 * Byte codes exchanged with REV cars and the ramp, held as enums that each wrap one byte sent in
 * or read from a RobotCommand payload. Most enums offer getParamWithValue, a linear search
 * returning the constant whose byte equals the argument, or null when none does; rampTxDirection
 * and revTraction only map a constant to its byte. REVRobot uses the tracking mode, distance,
 * speed and update-status values, the colours and the transmit directions when building commands
 * and decoding replies.
 */
package com.cyvetro.bluetoothrobotcontrollib.rev;

/**
 * Byte values of the REV cars and the ramp; the drone's twins are in RevAirRobotConstant.
 */
public class REVRobotConstant {

	/**
	 * REVRobot's LED commands send RGB triples built in rgbOf rather than these bytes;
	 * getParamWithValue can map a reported colour byte back to a constant.
	 */
	public static enum revRobotColor
	{
		REVRobotColorRed((byte) 0x01),
		REVRobotColorGreen((byte) 0x02),
		REVRobotColorYellow((byte) 0x03),
		REVRobotColorBlue((byte) 0x04),
		REVRobotColorMagenta((byte) 0x05),
		REVRobotColorCyan((byte) 0x06),
		REVRobotColorWhite((byte) 0x07),
		REVRobotColorBlack((byte) 0x08);

		byte value;

		revRobotColor(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}

		/**
		 * A byte outside 1-8 returns null, so callers must check the result.
		 */
		public static revRobotColor getParamWithValue(byte value) {
			for (revRobotColor s: values())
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
	 * Speeds run from 1 to 10; getParamWithValue returns null for any other byte.
	 */
	public static enum revRobotTrackingSpeed
	{
		REVRobotTrackingSpeed1((byte) 0x01),
		REVRobotTrackingSpeed2((byte) 0x02),
		REVRobotTrackingSpeed3((byte) 0x03),
		REVRobotTrackingSpeed4((byte) 0x04),
		REVRobotTrackingSpeed5((byte) 0x05),
		REVRobotTrackingSpeed6((byte) 0x06),
		REVRobotTrackingSpeed7((byte) 0x07),
		REVRobotTrackingSpeed8((byte) 0x08),
		REVRobotTrackingSpeed9((byte) 0x09),
		REVRobotTrackingSpeed10((byte) 0x0a);

		byte value;

		revRobotTrackingSpeed(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}

		public static revRobotTrackingSpeed getParamWithValue(byte value) {
			for (revRobotTrackingSpeed s: values())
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
	 * A higher value means closer: Far is 1 and VeryClose is 4.
	 */
	public static enum revRobotTrackingDistance
	{
		REVTrackingDistanceFar((byte) 0x01),
		REVTrackingDistanceMedium((byte) 0x02),
		REVTrackingDistanceClose((byte) 0x03),
		REVTrackingDistanceVeryClose((byte) 0x04);

		byte value;

		revRobotTrackingDistance(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}

		/**
		 * Returns null for bytes outside 1-4; revSetCurrentTrackingSetting sends nothing when
		 * given a null distance.
		 */
		public static revRobotTrackingDistance getParamWithValue(byte value) {
			for (revRobotTrackingDistance s: values())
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
	 * Values run 1-7; REVRobot keeps its last known mode when a reply carries a byte this enum
	 * cannot map.
	 */
	public static enum revRobotTrackingMode
	{
		REVTrackingUserControl((byte) 0x01),
		REVTrackingChase((byte) 0x02),
		REVTrackingTurret((byte) 0x03),
		REVTrackingAvoid((byte) 0x04),
		REVTrackingBeacon((byte) 0x05),
		REVTrackingRamp((byte) 0x06),
		REVTrackingCircle((byte) 0x07);

		byte value;

		revRobotTrackingMode(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}

		public static revRobotTrackingMode getParamWithValue(byte value) {
			for (revRobotTrackingMode s: values())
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
	 * REVRobot compares reply bytes against the found value to set beaconFound, so any byte other
	 * than 1 counts as lost.
	 */
	public static enum revRobotTrackingUpdateStatus
	{
		REVTrackingLostBeacon((byte) 0x00),
		REVTrackingFoundBeacon((byte) 0x01);

		byte value;

		revRobotTrackingUpdateStatus(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}

		public static revRobotTrackingUpdateStatus getParamWithValue(byte value) {
			for (revRobotTrackingUpdateStatus s: values())
			{
				if(s.getValue() == value)
				{
					return s;
				}
			}
			return null;
		}
	}

	public static enum revRobotRXSensor
	{
		REVRobotRXSensorFront((byte) 0x01),
		REVRobotRXSensorRear((byte) 0x02),
		REVRobotRXSensorLeft((byte) 0x03),
		REVRobotRXSensorRight((byte) 0x04);

		byte value;

		revRobotRXSensor(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}

		public static revRobotRXSensor getParamWithValue(byte value) {
			for (revRobotRXSensor s: values())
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
	 * EMP is 0x0a, outside the 0x10-0x12 range of the other shoot IDs.
	 */
	public static enum revRampShootID
	{
		REVRampShoot_Invincible((byte) 0x10),
		REVRampShoot_HealthPack((byte) 0x11),
		REVRampShoot_SnowFlake((byte) 0x12),
		REVRampShoot_EMP((byte) 0x0a);

		byte value;

		revRampShootID(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}

		public static revRampShootID getParamWithValue(byte value) {
			for (revRampShootID s: values())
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
	 * No getParamWithValue here, since this byte is only sent, by rampSendIRCommand.
	 */
	public static enum rampTxDirection
	{
		RampTXAll((byte) 0x01),
		RampTXAllWithoutFront((byte) 0x02),
		RampTXShooterIR((byte) 0x03);

		byte value;

		rampTxDirection(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}
	}

	public static enum revTXDirection
	{
		/**
		 * REVTXAll is 0, whereas the ramp's all-directions value is 1, so the two direction enums
		 * are not interchangeable.
		 */
		REVTXAll((byte) 0x00),
		REVTXLeft((byte) 0x01),
		REVTXRight((byte) 0x02),
		REVTXFront((byte) 0x03),
		REVTXBack((byte) 0x04);

		byte value;

		revTXDirection(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}

		public static revTXDirection getParamWithValue(byte value) {
			for (revTXDirection s: values())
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
	 * The grip of the floor the car drives on, sent by revSetCurrentTraction.
	 */
	public static enum revTraction
	{
		REVStandardTraction((byte) 0x01),
		REVHighTraction((byte) 0x02),
		REVLowTraction((byte) 0x03);

		byte value;

		revTraction(byte value) {
			this.value = value;
		}

		public byte getValue(){
			return value;
		}
	}
}
