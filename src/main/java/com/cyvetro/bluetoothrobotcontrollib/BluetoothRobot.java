/*
 * Holds a robot's device, its connection state and a table of service objects keyed by service
 * UUID string, which is built once discovery finishes. Requests go out through the shared
 * BluetoothLeService: connect, disconnect, and queued reads and writes. Results come back through
 * the package-private callbacks that the service calls, and characteristic updates are routed by
 * service UUID to the matching service object. Property-change events named by the services' key
 * constants become calls to the did-receive hooks. Subclasses add their services in
 * buildPeripheralServiceDict and override the empty hooks.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBatteryLevelService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSendDataService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.UUID;

/**
 * A robot seen through GATT: its connection life cycle (state 0 disconnected, 1 connected,
 * 2 ready), the table of its services keyed by service UUID, and the command channel.
 */
public abstract class BluetoothRobot implements PropertyChangeListener {

	protected BluetoothDevice mBluetoothDevice;
	protected BluetoothLeService mBluetoothLeService;
	/**
	 * Changed only by the three peripheralDid methods below.
	 */
	protected int kBluetoothRobotState = 0;
	/**
	 * Empty until services are discovered, so until then findService returns null and commands are
	 * logged and dropped. Each discovery replaces the whole map.
	 */
	protected HashMap<String, BRBaseService> mServiceDict = new HashMap<String, BRBaseService>();
	protected String mName;

	public BluetoothRobot(BluetoothDevice device, BluetoothLeService bluetoothLeService) {
		mBluetoothDevice = device;
		mBluetoothLeService = bluetoothLeService;
	}

	/**
	 * Closes the connections of every robot.
	 */
	public static void unbindBluetoothLeService(Context context) {
		// The context is not used; release closes every connection but keeps the shared service.
		BluetoothLeService.release();
	}

	/**
	 * Takes the shared service when the constructor was given null.
	 */
	public void connect(Context context) {
		if (mBluetoothLeService == null) {
			mBluetoothLeService = BluetoothLeService.getInstance(context);
		}
		connect();
	}

	public void connect() {
		// The robot passes itself so that callbacks for this address reach it; the boolean result
		// is ignored.
		mBluetoothLeService.connect(mBluetoothDevice.getAddress(), this);
	}

	public void disconnect() {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect(mBluetoothDevice.getAddress());
		}
	}

	public String getName() {
		// A name set in mName wins over the device's advertised name.
		return mName != null ? mName : mBluetoothDevice.getName();
	}

	public BluetoothDevice getBluetoothDevice() {
		return mBluetoothDevice;
	}

	public void peripheralDidConnect() {
		kBluetoothRobotState = 1;
	}

	public void peripheralDidDisconnect() {
		kBluetoothRobotState = 0;
	}

	public void peripheralDidBecomeReady() {
		kBluetoothRobotState = 2;
	}

	/**
	 * Services are discovered: builds the service table, then the robot is ready.
	 */
	void peripheralDidDiscoverServices(BluetoothLeService bluetoothLeService) {
		// The table is replaced before the state becomes ready, so an override of
		// peripheralDidBecomeReady can already find services.
		mServiceDict = buildPeripheralServiceDict(bluetoothLeService);
		peripheralDidBecomeReady();
	}

	/**
	 * The services common to every robot; subclasses add theirs to the returned map.
	 */
	public HashMap<String, BRBaseService> buildPeripheralServiceDict(BluetoothLeService bluetoothService) {
		HashMap<String, BRBaseService> retval = new HashMap<String, BRBaseService>();
		// Keys are the lower-case strings that UUID.toString gives, which matches the lookup in
		// didUpdateCharacteristic.
		retval.put(BluetoothRobotConstants.kSendDataServiceUUID, new BRSendDataService(bluetoothService, this, mBluetoothDevice.getAddress()));
		return retval;
	}

	public BRBaseService findService(String uuid) {
		return mServiceDict.get(uuid);
	}

	public void sendRobotCommand(RobotCommand command) {
		sendRawCommandData(command.toByteArray(), BRBaseService.BRServiceAction.BRServiceActionWriteWithoutResponse);
	}

	public void sendRawCommandData(byte[] commandData, BRBaseService.BRServiceAction serviceAction) {
		// The cast assumes that the send-data entry is a BRSendDataService.
		BRSendDataService sendData = (BRSendDataService) findService(BluetoothRobotConstants.kSendDataServiceUUID);
		if (sendData != null) {
			sendData.sendData(commandData, serviceAction);
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support Send Data Service");
		}
	}

	public void didReceiveRawCommandData(byte[] data) {
		// Empty or null data reaches didReceiveRobotCommand as a null command.
		didReceiveRobotCommand(RobotCommand.fromBytes(data));
	}

	public void didReceiveRobotCommand(RobotCommand robotCommand) {
	}

	/**
	 * A notification, read result or write acknowledgement: goes to the service it belongs to, or
	 * is a module characteristic that the robot reads itself.
	 */
	void didUpdateCharacteristic(BluetoothGattCharacteristic characteristic) {
		BluetoothGattService service = characteristic.getService();
		// Characteristics whose service is not in the table, such as the device-information ones,
		// fall through to the module check.
		BRBaseService brService = service != null ? findService(service.getUuid().toString()) : null;
		if (brService != null) {
			brService.notifyCharacteristicHandler(characteristic);
		} else if (characteristic.getUuid().equals(UUID.fromString(BluetoothRobotConstants.kModuleSoftwareVersionCharacteristicUUID))
				&& characteristic.getValue() != null) {
			// trim also strips trailing NUL bytes, since they sort below the space character.
			didReceiveBluetoothModuleSoftwareVersion(new String(characteristic.getValue(), Charset.forName("UTF-8")).trim());
		}
	}

	void didWriteDescriptor(BluetoothGattDescriptor descriptor) {
		BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
		if (characteristic != null && characteristic.getService() != null) {
			BRBaseService brService = findService(characteristic.getService().getUuid().toString());
			if (brService != null) {
				brService.descriptorHandler(descriptor);
			}
		}
	}

	protected BluetoothGattCharacteristic getModuleCharacteristic(String serviceUUID, String characteristicUUID) {
		// Null when no service was given and connect(Context) has not run yet.
		if (mBluetoothLeService == null) {
			return null;
		}
		// Null until the GATT exists and its services are discovered.
		BluetoothGattService service = mBluetoothLeService.getGattService(mBluetoothDevice.getAddress(), UUID.fromString(serviceUUID));
		return service != null ? service.getCharacteristic(UUID.fromString(characteristicUUID)) : null;
	}

	private void readModuleCharacteristic(String serviceUUID, String characteristicUUID) {
		BluetoothGattCharacteristic characteristic = getModuleCharacteristic(serviceUUID, characteristicUUID);
		if (characteristic != null) {
			mBluetoothLeService.readCharacteristic(characteristic, mBluetoothDevice.getAddress());
		} else {
			Log.d("BluetoothRobot", "This device does not support " + characteristicUUID);
		}
	}

	protected void writeModuleCharacteristic(String serviceUUID, String characteristicUUID, byte[] value) {
		BluetoothGattCharacteristic characteristic = getModuleCharacteristic(serviceUUID, characteristicUUID);
		if (characteristic != null) {
			// The value set here is cloned by the two-argument writeCharacteristic, so a later
			// write through the same characteristic cannot change it.
			characteristic.setValue(value);
			mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDevice.getAddress());
		} else {
			Log.d("BluetoothRobot", "This device does not support " + characteristicUUID);
		}
	}

	public void getBluetoothModuleSoftwareVersion() {
		readModuleCharacteristic(BluetoothRobotConstants.kDeviceInformationServiceUUID, BluetoothRobotConstants.kModuleSoftwareVersionCharacteristicUUID);
	}

	public void getBluetoothModuleSystemID() {
		readModuleCharacteristic(BluetoothRobotConstants.kDeviceInformationServiceUUID, BluetoothRobotConstants.kModuleSystemIDCharacteristicUUID);
	}

	public void getBluetoothBatteryLevel() {
		// Present only if a subclass put the battery service in its table; the level comes back
		// through propertyChange.
		BRBatteryLevelService battery = (BRBatteryLevelService) findService(BluetoothRobotConstants.kBatteryServiceUUID);
		if (battery != null) {
			battery.readBatteryLevel();
		} else {
			Log.d("BluetoothRobot", "BluetoothRobot: This device does not support Battery Service");
		}
	}

	public void didReceiveBluetoothModuleSoftwareVersion(String version) {
	}

	public void didReceiveBatteryUpdate(int level) {
	}

	public void didReceiveBluetoothRSSIUpdate(int rssi) {
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (BRBatteryLevelService.batteryLevelKeyPathKVO.equals(event.getPropertyName())) {
			// Unboxed, so the event's new value must be a non-null Integer.
			didReceiveBatteryUpdate((Integer) event.getNewValue());
		} else if (BRSendDataService.receivedDataKeyPathKVO.equals(event.getPropertyName())) {
			didReceiveRawCommandData((byte[]) event.getNewValue());
		}
	}
}
