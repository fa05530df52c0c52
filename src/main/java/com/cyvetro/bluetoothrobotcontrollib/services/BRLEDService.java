/*
 * Writes a raw colour payload to the robot's LED GATT characteristic; the constructor registers
 * the listener, and each setLEDRGB call looks up the characteristic again before writing.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.util.UUID;


/**
 * GATT service used to set the robot's LED colour.
 */
public class BRLEDService extends BRBaseService
{
	public BRLEDService(BluetoothLeService bluetoothService, PropertyChangeListener changeListener, String address)
	{
		// The base class receives the service name and UUID and keeps the Bluetooth service and
		// device address that later writes use.
		super("ledService", UUID.fromString("0000fe00-0000-1000-8000-00805f9b34fb"), bluetoothService, address);
		addPropertyChangeListener(changeListener);
	}

	/**
	 * The message bytes become the characteristic value unchanged; nothing here checks their
	 * length or layout.
	 */
	public void setLEDRGB(byte[] message)
	{
		if(mBluetoothService != null)
		{
			final BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb"));
			// If the characteristic is absent, the call logs an error and returns without writing.
			if(characteristic == null)
			{
				Log.e("BRLEDService", "This device does not support writeCurrentCustomBroadcastDataToFlash characteristic");
				return;
			}

			characteristic.setValue(message);
			final int charaProp = characteristic.getProperties();
			// Notifications are enabled only when the characteristic advertises them, and this
			// happens before the write.
			if((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
			{
				mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
			}
			mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress);
		}
	}
}
