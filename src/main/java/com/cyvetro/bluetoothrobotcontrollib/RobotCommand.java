/*
 * Builds command frames from a command byte and its data, parses received frames back, and
 * flattens them to bytes for the send-data service.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import java.util.ArrayList;

/**
 * One frame of the command channel: the command byte followed by its data, [cmd][data...].
 */
public class RobotCommand {
	private byte cmdByte;
	private ArrayList<Byte> dataArray;

	public static RobotCommand create(byte cmd, byte... data) {
		RobotCommand command = new RobotCommand();
		command.cmdByte = cmd;
		command.dataArray = new ArrayList<Byte>();
		for (byte b : data) {
			command.dataArray.add(b);
		}
		return command;
	}

	/**
	 * Returns null for empty data.
	 */
	public static RobotCommand fromBytes(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		// A one-byte frame gives empty data. Example: {0x33, 0x50, 0x01} becomes command 0x33 with
		// data [0x50, 0x01].
		byte[] data = new byte[bytes.length - 1];
		System.arraycopy(bytes, 1, data, 0, data.length);
		return create(bytes[0], data);
	}

	public byte getCmdByte() {
		return cmdByte;
	}

	public ArrayList<Byte> getDataArray() {
		return dataArray;
	}

	public byte[] toByteArray() {
		// One byte for the command plus one per data byte, so a command without data gives a
		// single byte.
		byte[] bytes = new byte[dataArray.size() + 1];
		bytes[0] = cmdByte;
		for (int i = 0; i < dataArray.size(); i++) {
			bytes[i + 1] = dataArray.get(i);
		}
		return bytes;
	}
}
