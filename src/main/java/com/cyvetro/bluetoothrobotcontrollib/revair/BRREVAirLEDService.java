/*
 * Wraps the GATT service with UUID 0000fe00 for one device address and sends LED and beam payloads
 * to it. Both write methods follow the same path: look up a characteristic on the resolved
 * service, store the payload in it, turn on notifications when the characteristic has the notify
 * property, then pass it to BluetoothLeService to write. When mBluetoothService is null, the
 * methods return without doing anything.
 */
package com.cyvetro.bluetoothrobotcontrollib.revair;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

public class BRREVAirLEDService extends BRBaseService {
    public BRREVAirLEDService(BluetoothLeService bluetoothLeService, PropertyChangeListener listener, String bluetoothDeviceAddress) {
        super("ledService", UUID.fromString("0000fe00-0000-1000-8000-00805f9b34fb"), bluetoothLeService, bluetoothDeviceAddress);
        addPropertyChangeListener(listener);
    }

    /**
     * The payload goes to characteristic fe01 unchanged, so the caller decides its length and byte
     * layout.
     */
    public void setLEDRGB(byte[] data) {
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic gattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb"));
            if (gattCharacteristic == null) {
                Log.e("BRREVAirLEDService", "This device does not support writeCurrentCustomBroadcastDataToFlash characteristic");
                return;
            }

            gattCharacteristic.setValue(data);
            // Notifications are enabled again on every call, before the write, whenever the
            // characteristic has the notify property.
            if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, mBluetoothDeviceAddress, true);
            }
            mBluetoothLeService.writeCharacteristic(gattCharacteristic, mBluetoothDeviceAddress);
        }
    }

    public void setTracterBeam(int beamType, int voicePostfix, int startFreq, int endFreq) {
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic gattCharacteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000fe03-0000-1000-8000-00805f9b34fb"));
            if (gattCharacteristic == null) {
                Log.e("BRREVAirLEDService", "This device does not support writeCurrentCustomBroadcastDataToFlash characteristic");
                return;
            }

            // Each int keeps only its low 8 bits, so 300 is sent as 44 (0x12C becomes 0x2C), and
            // negatives wrap, so -1 becomes 0xFF.
            byte[] data = new byte[4];
            data[0] = (byte) beamType;
            data[1] = (byte) voicePostfix;
            data[2] = (byte) startFreq;
            data[3] = (byte) endFreq;

            gattCharacteristic.setValue(data);
            if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, mBluetoothDeviceAddress, true);
            }
            mBluetoothLeService.writeCharacteristic(gattCharacteristic, mBluetoothDeviceAddress);
        }
    }
}
