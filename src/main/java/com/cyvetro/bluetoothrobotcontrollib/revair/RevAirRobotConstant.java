/*
 * Defines the byte codes for ramp play modes, custom-data keys, ramp shots, transmit directions,
 * traction, colours and tracking settings, and each enum carries its wire value in a byte field.
 * The play modes are distinct bits that can be combined with OR, while each enum constant is a
 * single choice. Three enums add getParamWithValue, a linear scan that maps a received byte back
 * to its constant. The scan returns null when nothing matches, so callers must check for null.
 */
package com.cyvetro.bluetoothrobotcontrollib.revair;

public class RevAirRobotConstant {

    /**
     * Default has no bit set and each other mode is a single bit, so Invincibility | EMP is 0x03
     * and each mode is tested with a mask.
     */
    public final static int REVAIRRampPlayModeDefault = 0;
    public final static int REVAIRRampPlayModeInvincibility = 0x01;
    public final static int REVAIRRampPlayModeEMP = 0x02;
    public final static int REVAIRRampPlayModeHealthBoost = 0x04;

    public final static int REVAIRRampPlayModeSnowFlake = 0x08;

    /**
     * Adds date and flight-test keys to the two keys of RevAirCommandValues.kRevAirCustomDataKey.
     * The values run 0x06, 0x08, then 0x09 through 0x0F with no gaps.
     */
    public static enum revAirCustomDataKey
    {
        //! The robot activation status.
        RevAirCustomData_ActivationStatus((byte) 0x0006),
        //! The robot IR calibration status.
                RevAirCustomData_IRCalibratedFlag((byte) 0x0008),
        //! The robot version information year.
                RevAirCustomData_DateCodeYear((byte) 0x0009),
        //! The robot version information month.
                RevAirCustomData_DateCodeMonth((byte) 0x000A),
        //! The robot version information day.
                RevAirCustomData_DateCodeDay((byte) 0x000B),
        //! The robot version flight test status flag.
                RevAirCustomData_FlightTestFlag((byte) 0x000C),
        //! The calibrated robot version information year.
                RevAirCustomData_CalibratedDateCodeYear((byte) 0x000D),
        //! The calibrated robot version information month.
                RevAirCustomData_CalibratedDateCodeMonth((byte) 0x000E),
        //! The calibrated robot version information day.
        RevAirCustomData_CalibratedDateCodeDay((byte)0x000F);

        /**
         * Unlike most enums below, this field is public, so it can be read directly as well as
         * through getValue.
         */
        public byte value;
        revAirCustomDataKey(byte value)
        {
            this.value = value;
        }
        public byte getValue()
        {
            return this.value;
        }
    }

    public static enum revairRampShootID
    {
        /**
         * Three shots use 0x10 to 0x12 while EMP uses 0x0a, so the IDs do not form one contiguous
         * range.
         */
        REVAIRRampShoot_Invincible((byte) 0x10),
        REVAIRRampShoot_HealthPack((byte) 0x11),
        REVAIRRampShoot_SnowFlake((byte) 0x12),
        REVAIRRampShoot_EMP((byte) 0x0a);
        public byte value;
        revairRampShootID(byte value)
        {
            this.value = value;
        }
        public byte getValue()
        {
            return this.value;
        }
    }

    public static enum rampTxDirection
    {
        /**
         * Numbering starts at 1 here, while revairTXDirection below uses 0 for all directions.
         */
        RampTXAll((byte) 0x1),
        RampTXAllWithoutFront((byte)0x2),
        RampTXShooterIR((byte)0x3);
        public byte value;
        rampTxDirection(byte value)
        {
            this.value = value;
        }
        public byte getValue()
        {
            return this.value;
        }
    }

    public static enum revairTrackingUpdateStatus
    {
        REVAIRTrackingLostBeacon((byte) 0x00),
        REVAIRTrackingFoundBeacon((byte) 0x01);

        byte value;

        revairTrackingUpdateStatus(byte value) {
            this.value = value;
        }

        public byte getValue(){
            return value;
        }
    }

    public static enum revairTraction
    {
        REVAIRStandardTraction((byte) 0x01),
        REVAIRHighTraction((byte) 0x02),
        REVAIRLowTraction((byte) 0x03);

        byte value;

        revairTraction(byte value) {
            this.value = value;
        }

        public byte getValue(){
            return value;
        }
    }

    public static enum revairTXDirection
    {
        /**
         * 0 selects all directions, and the four single sides follow as 1 to 4.
         */
        REVAIRTXAll((byte) 0x00),
        REVAIRTXLEFT((byte) 0x01),
        REVAIRTXRIGHT((byte) 0x02),
        REVAIRTXFRONT((byte) 0x3),
        REVAIRTXBACK((byte) 0x4);

        byte value;

        revairTXDirection(byte value) {
            this.value = value;
        }

        public byte getValue(){
            return value;
        }
    }

    public static enum revairRobotColor
    {

        /**
         * This colour numbering differs from the kRevAir colour ints in RevAirCommandValues:
         * yellow is 3 and blue is 4 here, but blue is 3 and yellow is 4 there.
         */
        REVAIRRobotColorRed((byte) 0x01),
        REVAIRRobotColorGreen((byte) 0x02),
        REVAIRRobotColorYellow((byte) 0x03),
        REVAIRRobotColorBlue((byte) 0x04),
        REVAIRRobotColorMagenta((byte) 0x05),
        REVAIRRobotColorCyan((byte) 0x06),
        REVAIRRobotColorWhite((byte) 0x07),
        REVAIRRobotColorBlack((byte) 0x08);

        byte value;

        revairRobotColor(byte value) {
            this.value = value;
        }

        public byte getValue(){
            return value;
        }
    }

    public static enum revairRobotTrackingSpeed
    {

        /**
         * Speeds 1 to 10 map directly to the bytes 0x01 to 0x0A. The trailing comma before the
         * semicolon is legal Java.
         */
        REVAIRRobotTrackingSpeed1((byte) 0x01),
        REVAIRRobotTrackingSpeed2((byte) 0x02),
        REVAIRRobotTrackingSpeed3((byte) 0x03),
        REVAIRRobotTrackingSpeed4((byte) 0x04),
        REVAIRRobotTrackingSpeed5((byte) 0x05),
        REVAIRRobotTrackingSpeed6((byte) 0x06),
        REVAIRRobotTrackingSpeed7((byte) 0x07),
        REVAIRRobotTrackingSpeed8((byte) 0x08),
        REVAIRRobotTrackingSpeed9((byte) 0x09),
        REVAIRRobotTrackingSpeed10((byte) 0xA),
        ;

        byte value;

        revairRobotTrackingSpeed(byte value) {
            this.value = value;
        }

        public byte getValue(){
            return value;
        }

        /**
         * Scans values() in declaration order and returns the first match. For (byte) 5 it returns
         * Speed5, and for 0 or anything above 10 it returns null.
         */
        public static revairRobotTrackingSpeed getParamWithValue(byte value) {
            for (revairRobotTrackingSpeed s: values())
            {
                if(s.getValue() == value)
                {
                    return s;
                }
            }
            return null;
        }
    }

    public static enum revairRobotTrackingDistance
    {
        REVAIRTrackingDistanceFar((byte) 0x01),
        REVAIRTrackingDistanceMedium((byte) 0x02),
        REVAIRTrackingDistanceClose((byte) 0x03),
        REVAIRTrackingDistanceVeryClose((byte) 0x04);

        byte value;

        revairRobotTrackingDistance(byte value) {
            this.value = value;
        }

        public byte getValue(){
            return value;
        }

        /**
         * Uses the same scan as above. Valid bytes are 1 to 4, with Far at 1 and VeryClose at 4,
         * and anything else gives null.
         */
        public static revairRobotTrackingDistance getParamWithValue(byte value) {
            for (revairRobotTrackingDistance s: values())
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
     * GunShotData stores REVRobotConstant's sensor type, so these constants cannot be assigned to
     * its sensor field.
     */
    public static enum revairRobotRXSensor
    {
        REVAIRRobotRXSensorFront((byte) 0x01),
        REVAIRRobotRXSensorRear((byte) 0x02),
        REVAIRRobotRXSensorLeft((byte) 0x03),
        REVAIRRobotRXSensorRight((byte) 0x04);

        byte value;

        revairRobotRXSensor(byte value) {
            this.value = value;
        }

        public byte getValue(){
            return value;
        }
        /**
         * Returns null for any byte outside 1 to 4, including 0, so a received zero maps to no
         * sensor.
         */
        public static revairRobotRXSensor getParamWithValue(byte value) {
            for (revairRobotRXSensor s: values())
            {
                if(s.getValue() == value)
                {
                    return s;
                }
            }
            return null;
        }
    }

    public static enum revairRobotTrackingSignalDirection
    {
        /**
         * Right is 0 and left is 1, the reverse of RevAirCommandValues.kRevAirDirection.
         */
        REVAIRRobotTrackingSignalRight((byte) 0x00),
        REVAIRRobotTrackingSignalLeft((byte) 0x01);

        byte value;

        revairRobotTrackingSignalDirection(byte value) {
            this.value = value;
        }
        public byte getValue(){
            return value;
        }
    }

    public static enum revairRobotTrackingMode
    {
        /**
         * Modes are numbered 1 to 7. Unlike the speed and distance enums, this one has no
         * getParamWithValue lookup.
         */
        REVAIRTrackingUserControl((byte) 0x01),
        REVAIRTrackingChase((byte) 0x02),
        REVAIRTrackingTurret((byte) 0x03),
        REVAIRTrackingAvoid((byte) 0x04),
        REVAIRTrackingBeacon((byte) 0x05),
        REVAIRTrackingRamp((byte) 0x06),
        REVAIRTrackingCircle((byte) 0x07);

        byte value;

        revairRobotTrackingMode(byte value) {
            this.value = value;
        }
        public byte getValue(){
            return value;
        }
    }
}
