package com.cyvetro.bluetoothrobotcontrollib.rev;

public class REVCommandValues {
    /**
     * Product IDs in the advertisement (manufacturer data, see kAdvProductIdIndex). Each robot has
     * a normal-mode and a DFU-mode ID, as the drone's RevAirCommandValues.REVAIR_BLUETOOTH_PRODUCT_ID.
     */
    public static final int REV_BLUETOOTH_PRODUCT_ID = 11;
    public static final int REV_BLUETOOTH_PRODUCT_DFU_ID = 12;
    public static final int REV2_BLUETOOTH_PRODUCT_ID = 13;
    public static final int REV2_BLUETOOTH_PRODUCT_DFU_ID = 14;
    public static final int RAMP_BLUETOOTH_PRODUCT_ID = 15;
    public static final int RAMP_BLUETOOTH_PRODUCT_DFU_ID = 16;

    /**
     * Advertisement layout: an AD structure of type 0xFF (manufacturer data) holding the company
     * ID (2 bytes, little endian), the product ID, then, while the robot is in a game, its
     * connected-broadcast data: health in percent, special broadcast ID and avatar driver ID.
     */
    public static final int kAdvCompanyId = 0xFFFF;
    public static final int kAdvProductIdIndex = 2;
    public static final int kAdvHealthIndex = 3;
    public static final int kAdvSpecialBroadcastIdIndex = 4;
    public static final int kAdvAvatarDriverIdIndex = 5;

    /**
     * One-byte opcodes of the command channel: [opcode][data...]. Replies and notices from the
     * robot start with the opcode they answer.
     */
    public static byte kRevDriveCommands = 0x01;            // [x][y], signed -100..100
    public static byte kRevStopCommands = 0x02;
    public static byte kRevDriveForwardWithTimeCommands = 0x03;  // [time in 10 ms]
    public static byte kRevTurnLeftByTimeCommands = 0x04;   // [time in 10 ms][speed 0..100]
    public static byte kRevTurnRightByTimeCommands = 0x05;  // [time in 10 ms][speed 0..100]
    public static byte kRevSendIRCommands = 0x0e;           // [gun shot ID][sound ID][revTXDirection]
    public static byte kRampSendIRCommands = 0x0f;          // [ramp shoot ID][rampTxDirection]
    public static byte kRevSetTrackingModeCommands = 0x10;  // [revRobotTrackingMode]; reply [mode]
    public static byte kRevGetTrackingModeCommands = 0x11;  // reply [mode]
    public static byte kRevSetTrackingSettingCommands = 0x12;    // [distance][speed]; reply [distance][speed]
    public static byte kRevTrackingUpdateStatusCommands = 0x13; // notice [revRobotTrackingUpdateStatus]
    public static byte kRevTrackingStatusCommands = 0x14;   // notice [mode][beacon found][distance][speed]
    public static byte kRevGetCustomUserDataCommands = 0x18;    // [key]; reply [key][value]
    public static byte kRevSetCustomUserDataCommands = 0x19;    // [key][value]
    public static byte kRevCustomData_ActivationStatus = 0x06;
    public static byte kRevIRReceivedCommands = 0x20;       // notice [revRobotRXSensor][gun shot ID]
    public static byte kRevBumpCommands = 0x21;             // notice
    public static byte kRevJumpedOverRampCommands = 0x22;   // notice
    public static byte kRevPlaySoundCommands = 0x30;        // [sound ID]
    public static byte kRevSetVolumeCommands = 0x31;        // [volume]; reply [volume]
    public static byte kRevGetVolumeCommands = 0x32;        // reply [volume]
    public static byte kRevGetBatteryLevelCommands = 0x33;  // reply [level %][charging]
    public static byte kRevGetSoftwareVersionCommands = 0x34;    // reply [ASCII version]
    public static byte kRevGetHardwareInfoCommands = 0x35;  // reply [major][minor][voice chip][IR chip]
    public static byte kRevCurrentLEDColorCommands = 0x40;  // notice [revRobotColor]
    public static byte kRevUserStatusCommands = 0x41;       // notice [status][value]
    public static byte kRevSetSpecialBroadcastIdCommands = 0x50;     // [ID], advertised while in a game
    public static byte kRevSetAvatarDriverIdCommands = 0x51;         // [ID], advertised while in a game
    /**
     * Current traction: the request, and the reply [traction] to it and to a set. Kept above 0x7f
     * (negative as a byte): RevAirRobot turns negative received bytes into 0..255 only when this
     * value is positive, and the drone's 0xfb..0xff replies must stay negative.
     */
    public static byte kRevCurrentTraction = (byte)0x86;
    public static byte kRevSetCurrentTraction = (byte)0x87; // [traction]; reply kRevCurrentTraction

    /**
     * Sound files stored on the car, played with kRevPlaySoundCommands.
     */
    public static byte kRevSoundFile_REV_CAR_CONFIRM_1_A34 = 0x01;
    public static byte kRevSoundFile_REV_DAMAGE_METAL_1_A34 = 0x02;
    public static byte kRevSoundFile_REV_DAMAGE_EXPLOSION_3_A34 = 0x03;
    public static byte kRevSoundFile_REV_DAMAGE_DEATH_1_A34 = 0x04;
}
