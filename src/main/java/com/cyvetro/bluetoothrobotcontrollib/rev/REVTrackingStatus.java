package com.cyvetro.bluetoothrobotcontrollib.rev;

/**
 * A tracking status report of a robot: its onboard tracking mode, whether it sees the beacon,
 * and the distance and speed it keeps.
 */
public class REVTrackingStatus {
	public REVRobot robot;
	public byte trackingMode;
	public boolean beaconFound;
	public byte trackingDistance;
	public byte trackingSpeed;

	public REVTrackingStatus(REVRobot robot, byte trackingMode, boolean beaconFound, byte trackingDistance, byte trackingSpeed) {
		this.robot = robot;
		this.trackingMode = trackingMode;
		this.beaconFound = beaconFound;
		this.trackingDistance = trackingDistance;
		this.trackingSpeed = trackingSpeed;
	}
}
