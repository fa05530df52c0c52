/*
 * Collects the numeric codes used in robot messages: product IDs, battery scaling, colour and
 * stunt numbers, command opcodes and a few byte-valued enums. The two battery helpers chain
 * together, turning a raw reading into a voltage and then into a distance from BATTERY_MIN. Opcode
 * fields are plain Java bytes, so any code above 0x7F is stored as a negative number.
 */
package com.cyvetro.bluetoothrobotcontrollib.revair;

public class RevAirCommandValues {
    public static final int REVAIR_BLUETOOTH_PRODUCT_ID = 21;
    public static final int REVAIR_BLUETOOTH_PRODUCT_DFU_ID = 22;

    public static final float BATTERY_MAX = 3.7f;
    public static final float BATTERY_MIN = 2.5f;


    /**
     * Multiplies a raw reading by 13.68/256, where 13.68 is 1.2 × 3.0 × 3.8. For example, 64 gives
     * 64/256 × 13.68 = 3.42.
     */
    public static float BATTERY_VALUE_TO_VOLTAGE(int value) {
        return value / 256.0f * 1.2f * 3.0f * 3.8f;
    }


    /**
     * Caps the input at 3.7, then takes its absolute distance from 2.5. So 3.42 gives 0.92, 4.0
     * gives 1.2, and 2.0 gives 0.5 because of the absolute value. The result stays between 0 and
     * 1.2 only for inputs of 2.5 or more.
     */
    public static float BATTERY_ROUNDTOZERO(float value) {
        return Math.abs(Math.min(BATTERY_MAX, value) - BATTERY_MIN);
    }

    public static final int kRevAirRed = 1;
    public static final int kRevAirGreen = 2;
    public static final int kRevAirBlue = 3;
    public static final int kRevAirYellow = 4;
    public static final int kRevAirWhite = 5;
    public static final int kRevAirPurple = 6;
    public static final int kRevAirOrange = 7;
    public static final int kRevAirCyan = 8;
    public static final int kRevAirMagenta = 9;
    // stunts
    public static final int kRevAirStuntYawBackAndForth = 0;
    /**
     * The 22 stunt codes use each number from 0 to 21 exactly once, but they are not declared in
     * numeric order: SpiralDown is 18 and FrontFlip is 21.
     */
    public static final int kRevAirStuntShortYawLeft = 1;
    public static final int kRevAirStuntShortYawRight = 2;
    public static final int kRevAirStuntShortThrustPulse = 3;
    public static final int kRevAirStuntShortNegThrustPulse = 4;
    public static final int kRevAirStuntWobbleRoll = 5;
    public static final int kRevAirStuntWobblePitch = 6;
    public static final int kRevAirStuntRollPitchL = 7;
    public static final int kRevAirStuntRollPitchR = 8;
    public static final int kRevAirStuntPitch = 9;
    public static final int kRevAirStuntRoll = 10;
    public static final int kRevAirStuntMoonWalk = 11;
    public static final int kRevAirStuntSpiralUp = 12;
    public static final int kRevAirStuntSpiralDown = 18;
    public static final int kRevAirStuntLeftFlip = 13;
    public static final int kRevAirStuntRightFlip = 19;
    public static final int kRevAirStuntFrontFlip = 21;
    public static final int kRevAirStuntBackFlip = 20;
    public static final int kRevAirStuntSwayFrontBack = 14;
    public static final int kRevAirStuntSwayLeftRight = 15;
    public static final int kRevAirStuntZigZagUp = 16;
    public static final int kRevAirStuntZigZagDown = 17;

    /**
     * ON and TAKE_OFF share 0x01, and OFF and LAND share 0x00, so the meaning depends on which
     * command carries the byte.
     */
    public static byte COMMAND_ON = 0x01;
    public static byte COMMAND_OFF = 0x00;
    public static byte COMMAND_TAKE_OFF = 0x01;
    public static byte COMMAND_LAND = 0x00;

    /**
     * Detection mode uses the reverse encoding of COMMAND_ON and COMMAND_OFF: 0x01 means off and
     * 0x00 means on.
     */
    public static byte DETECTION_MODE_OFF = 0x01;
    public static byte DETECTION_MODE_ON = 0x00;


    public static byte kRevAirFreeflightCommands = 0x01;
    public static byte kRevAirSpinByTimeCommands = 0x02;
    public static byte kRevAirSpinBySpeedCommands = 0x03;
    public static byte kRevAirEmergencyStopCommands = 0x04;
    public static byte kLandOrTakeOffCommands = 0x07;
    public static byte kPerformStuntCommands = 0x08;
    public static byte kSetSAltitudeModeCommands = 0x14;
    /**
     * Get and set opcodes have no fixed offset between them. Altitude get (0x13) is set minus one,
     * while wall detection get (0x25) is set plus one, so look up each opcode here rather than
     * deriving it.
     */
    public static byte kGetAltitudeModeCommands = 0x13;
    /**
     * (byte)0xff is -1 in Java, so compare a received byte as a byte, or mask an int with 0xFF
     * first.
     */
    public static byte kActivateFollowMeModeCommands = (byte)0xff;
    public static byte kDeactivateFollowMeModeCommands = (byte)0xfe;
    public static byte kSetBeaconModeCommands = 0x0a;
    public static byte kGetBeaconModeCommands = 0x09;
    public static byte kGetIRSignalStrengthCommands = 0x0b;
    public static byte kSendIRCommands = 0x0e;
    public static byte kGetPositionCommands = 0x0d;
    public static byte kSetCustomUserDataCommands = 0x19;
    public static byte kGetCustomUserDataCommands = 0x18;
    public static byte kSetWallDetectionModeCommands = 0x24;
    public static byte kGetWallDetectionModeCommands = 0x25;
    public static byte kWallDetectedCommands = 0x22;
    public static byte kWallLostCommands = 0x23;
    public static byte kSetCrashDetectionModeCommands = 0x26;
    public static byte kGetCrashDetectionModeCommands = 0x27;
    public static byte kGetFirmwareVersionCommands = 0x1a;
    public static byte kSetCarpetModeCommands = (byte)0xfc;
    public static byte kGetCarpetModeCommands = (byte)0xfd;
    public static byte kSetStallDetectionModeCommands = 0x28;
    public static byte kGetStallDetectionModeCommands = 0x29;
    public static byte kRCTimeoutCommands = 0x15;
    public static byte kRevAirCalibrateCommands = (byte)0xfb;
    public static byte kTestModeResponseCommands = 0x21;
    public static byte kSetPositionCommands = 0x20;
    public static byte kRevAirNotifyErrorCommands = 0x0f;
    public static byte kRevAirQuadcopterStatusCommands = 0x06;
    public static byte kRevAirGetCurrentEstimatedPosition = 0x31;
    public static byte kRevAirSetWallDetectionStrength = 0x33;

    /**
     * Left is 0 and right is 1, the reverse of
     * RevAirRobotConstant.revairRobotTrackingSignalDirection.
     */
    public static enum kRevAirDirection {
        kRevAirDirectionLeft((byte) 0x0),
        kRevAirDirectionRight((byte) 0x1);
        byte value;

        kRevAirDirection(byte b) {
            value = b;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * The casts keep only the low byte, so 0x0006 and 0x0008 become 6 and 8. These match the first
     * two keys of RevAirRobotConstant.revAirCustomDataKey.
     */
    public static enum kRevAirCustomDataKey {
        //! The robot activation status.
        kRevAirCustomData_ActivationStatus((byte) 0x0006),
        //! The robot IR calibration status.
        kRevAirCustomData_IRCalibratedFlag((byte) 0x0008);

        byte value;

        kRevAirCustomDataKey(byte b) {
            value = b;
        }

        public byte getValue() {
            return value;
        }
    }

    public static enum kRevAirRXDirection {
        kRevAirRXFrontLeft((byte) 0x0),
        kRevAirRXFrontRight((byte) 0x1),
        kRevAirRXBackRight((byte) 0x2),
        kRevAirRXBackLeft((byte) 0x3),
        kRevAirRXBOT((byte) 0x4);

        byte value;

        kRevAirRXDirection(byte b) {
            value = b;
        }

        public byte getValue() {
            return value;
        }
    }


}
