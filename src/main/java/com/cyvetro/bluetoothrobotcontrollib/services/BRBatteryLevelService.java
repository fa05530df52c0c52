/*
 * A read is asynchronous: readBatteryLevel only asks the BluetoothLeService for a GATT read. The
 * value comes back later through notifyCharacteristicHandler, which stores it in batteryLevel and
 * fires the property to the listener given at construction.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

/**
 * Standard battery service 0x180F: reads the battery level (0..100 %) and reports it as the
 * "batteryLevel" property.
 */
public class BRBatteryLevelService extends BRBaseService {
	public static final String batteryLevelKeyPathKVO = "batteryLevel";
	public int batteryLevel;

	public BRBatteryLevelService(BluetoothLeService bluetoothLeService, PropertyChangeListener listener, String bluetoothDeviceAddress) {
		super("batteryService", UUID.fromString(BluetoothRobotConstants.kBatteryServiceUUID), bluetoothLeService, bluetoothDeviceAddress);
		addPropertyChangeListener(listener);
	}

	public void readBatteryLevel() {
		// When the robot has no battery service, the read is skipped without a log.
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString(BluetoothRobotConstants.kBatteryLevelCharacteristicUUID));
			if (characteristic == null) {
				Log.e("BRBatteryLevelService", "This device does not support battery level characteristic");
				return;
			}
			mBluetoothLeService.readCharacteristic(characteristic, mBluetoothDeviceAddress);
		}
	}

	@Override
	public void notifyCharacteristicHandler(BluetoothGattCharacteristic characteristic) {
		byte[] value = characteristic.getValue();
		// Other characteristics and empty values are ignored, so batteryLevel keeps its last
		// reading.
		if (characteristic.getUuid().equals(UUID.fromString(BluetoothRobotConstants.kBatteryLevelCharacteristicUUID)) && value != null && value.length > 0) {
			// The mask reads the byte as unsigned, so 0x64 gives 100, and a byte above 0x7F gives
			// a positive value rather than a negative one.
			batteryLevel = value[0] & 0xFF;
			// A null old value makes every reading reach the listener, also a repeated one.
			changes.firePropertyChange(batteryLevelKeyPathKVO, null, batteryLevel);
		}
	}
}
