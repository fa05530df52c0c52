// Stand-in for the ramp robot, on Robolectric's Bluetooth shadows.
package com.cyvetro.standin;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVCommandValues;

/**
 * Stands in for the ramp: a REV-family robot (same command channel as the car) that sends the
 * power-up infrared codes (REVRobotConstant.revRampShootID) to the robots in the arena.
 */
public class StandInRamp extends StandInRevCar {
	private volatile int lastRampShot = -1;

	StandInRamp(StandInArena arena, String address, String name) {
		super(arena, Kind.RAMP, address, name);
	}

	public int lastRampShot() {
		return lastRampShot;
	}

	@Override
	protected void onCommand(byte op, byte[] data) {
		if (op == REVCommandValues.kRampSendIRCommands && data.length == 2) {
			lastRampShot = data[0] & 0xFF;
		}
		super.onCommand(op, data);
	}
}
