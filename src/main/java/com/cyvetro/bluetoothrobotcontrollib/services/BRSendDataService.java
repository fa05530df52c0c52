/*
 * Construction subscribes to notifications on the receive characteristic straight away, so replies
 * reach the listener from then on without a separate call. sendData writes each command to the
 * send characteristic with the write type the caller picks. Each reply travels from the
 * BluetoothLeService to notifyCharacteristicHandler and on to the listener as the "receivedData"
 * property.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

/**
 * The command channel (service ffe5): commands are written to ffe9, and the robot's replies
 * arrive as notifications on ffe4, reported as the "receivedData" property.
 */
public class BRSendDataService extends BRBaseService {
	public static final String receivedDataKeyPathKVO = "receivedData";

	public BRSendDataService(BluetoothLeService bluetoothLeService, PropertyChangeListener listener, String bluetoothDeviceAddress) {
		super("sendDataService", UUID.fromString(BluetoothRobotConstants.kSendDataServiceUUID), bluetoothLeService, bluetoothDeviceAddress);
		addPropertyChangeListener(listener);
		// If the service or its receive characteristic is missing, nothing is subscribed and
		// nothing is logged, so no replies will arrive.
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic receive = mBluetoothService.getCharacteristic(UUID.fromString(BluetoothRobotConstants.kReceiveDataCharacteristicUUID));
			if (receive != null) {
				mBluetoothLeService.setCharacteristicNotification(receive, mBluetoothDeviceAddress, true);
			}
		}
	}

	public void sendData(byte[] data, BRServiceAction action) {
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString(BluetoothRobotConstants.kSendDataCharacteristicUUID));
			if (characteristic == null) {
				Log.e("BRSendDataService", "This device does not support send data characteristic");
				return;
			}
			// BRServiceActionWrite asks for an acknowledged write (WRITE_TYPE_DEFAULT); the other
			// action sends without waiting for a response.
			characteristic.setWriteType(action == BRServiceAction.BRServiceActionWrite
					? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, data);
		}
	}

	@Override
	public void notifyCharacteristicHandler(BluetoothGattCharacteristic characteristic) {
		if (characteristic.getUuid().equals(UUID.fromString(BluetoothRobotConstants.kReceiveDataCharacteristicUUID))) {
			byte[] value = characteristic.getValue();
			if (value != null && value.length > 0) {
				// The clone hands listeners their own array, apart from the characteristic's
				// value; with a null old value, each reply is delivered, even one equal to the
				// last.
				changes.firePropertyChange(receivedDataKeyPathKVO, null, value.clone());
			}
		}
	}
}
