package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.UUID;

/**
 * One discovered GATT service of one robot. Subclasses read, write and subscribe through the
 * BluetoothLeService and report what they receive to their listeners (the robot).
 */
public class BRBaseService {

	/**
	 * How a write goes out on the air.
	 */
	public static enum BRServiceAction {
		BRServiceActionWrite,
		BRServiceActionWriteWithoutResponse
	}

	protected String mServiceName;
	protected UUID mServiceUUID;
	protected PropertyChangeSupport changes = new PropertyChangeSupport(this);
	protected BluetoothGattService mBluetoothService;
	protected BluetoothLeService mBluetoothLeService;
	protected String mBluetoothDeviceAddress;

	/**
	 * Looks the service up in the robot's already discovered GATT table; mBluetoothService stays
	 * null when the robot does not offer it.
	 */
	public BRBaseService(String serviceName, UUID serviceUUID, BluetoothLeService bluetoothLeService, String bluetoothDeviceAddress) {
		mServiceName = serviceName;
		mServiceUUID = serviceUUID;
		mBluetoothLeService = bluetoothLeService;
		mBluetoothDeviceAddress = bluetoothDeviceAddress;
		if (bluetoothLeService != null) {
			mBluetoothService = bluetoothLeService.getGattService(bluetoothDeviceAddress, serviceUUID);
		}
	}

	public UUID getServiceUUID() {
		return mServiceUUID;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	/**
	 * A notification, a read result or a write acknowledgement of one of this service's
	 * characteristics; the value is in getValue().
	 */
	public void notifyCharacteristicHandler(BluetoothGattCharacteristic characteristic) {
	}

	/**
	 * A descriptor of one of this service's characteristics has been written.
	 */
	public void descriptorHandler(BluetoothGattDescriptor descriptor) {
	}
}
