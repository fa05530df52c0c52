package com.cyvetro.bluetoothrobotcontrollib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One AD structure of an advertising packet: [length][type][data...].
 */
public class AdRecord {
	public static final int TYPE_FLAGS = 0x01;
	public static final int TYPE_SHORT_NAME = 0x08;
	public static final int TYPE_COMPLETE_NAME = 0x09;
	public static final int TYPE_MANUFACTURER_DATA = 0xFF;

	private int length;
	private int type;
	private byte[] data;

	public AdRecord(int length, int type, byte[] data) {
		this.length = length;
		this.type = type;
		this.data = data;
	}

	public int getLength() {
		return length;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Splits a scan record into its AD structures; parsing stops at the first zero length or at a
	 * structure that runs past the end.
	 */
	public static List<AdRecord> parseScanRecord(byte[] scanRecord) {
		List<AdRecord> records = new ArrayList<AdRecord>();
		if (scanRecord == null) {
			return records;
		}
		int index = 0;
		while (index < scanRecord.length) {
			int length = scanRecord[index++] & 0xFF;
			if (length == 0 || index + length > scanRecord.length) {
				break;
			}
			int type = scanRecord[index] & 0xFF;
			byte[] data = new byte[length - 1];
			System.arraycopy(scanRecord, index + 1, data, 0, length - 1);
			records.add(new AdRecord(length, type, data));
			index += length;
		}
		return records;
	}

	/**
	 * Data of the first record of the given type, or null.
	 */
	public static byte[] findData(List<AdRecord> records, int type) {
		if (records != null) {
			for (AdRecord record : records) {
				if (record.type == type) {
					return record.data;
				}
			}
		}
		return null;
	}
}
