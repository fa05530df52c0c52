/*
 * Adds to BluetoothRobot an activation status byte, a flag for firmware-update support and thin
 * pass-throughs to the Nuvoton bootloader service in the service table. Each pass-through does
 * nothing, or returns null, when that service is absent. Bootloader results arrive as
 * property-change events, which propertyChange maps to the did-receive hooks; other event names go
 * to the base class. Until a subclass overrides them, the hooks and activation methods only log a
 * warning.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonBootloaderMode;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareCompleteStatus;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareStatus;
import com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader.BRNuvotonBootloaderService;

import java.beans.PropertyChangeEvent;

/**
 * Product activation flags, firmware-update pass-throughs and the default "did receive" hooks.
 */
public abstract class BluetoothRobotPrivate extends BluetoothRobot {

	// Activation status byte: factory default, then the Activate bit, then the uploaded bit.
	public static final byte kActivation_FactoryDefault = 0x00;
	public static final byte kActivation_Activate = 0x01;
	/**
	 * The bits combine: a toy that is activated and uploaded has status 0x01 | 0x02 = 0x03.
	 */
	public static final byte kActivation_ActivationSentToFlurry = 0x02;

	/**
	 * Starts at factory default; nothing in this class changes it.
	 */
	protected byte toyActivationStatus = kActivation_FactoryDefault;
	/**
	 * False until checkDFU runs, and checkDFU needs the service table, so the flag means something
	 * only after discovery.
	 */
	public boolean isDFUSupported;

	public BluetoothRobotPrivate(BluetoothDevice device, BluetoothLeService bluetoothLeService) {
		super(device, bluetoothLeService);
	}

	public void getProductActivationStatus() {
		Log.w("BluetoothRobotPrivate", "should override getProductActivationStatus");
	}

	public void resetProductActivationStatus() {
		Log.w("BluetoothRobotPrivate", "should override resetProductActivationStatus");
	}

	public void setProductActivated() {
		Log.w("BluetoothRobotPrivate", "should override setProductActivated");
	}

	public void setProductActivationUploaded() {
		Log.w("BluetoothRobotPrivate", "should override setProductActivationUploaded");
	}

	public void didReceiveProductActivationStatus(byte activationStatus) {
		Log.w("BluetoothRobotPrivate", "should override didReceiveProductActivationStatus");
	}

	/**
	 * A robot can take a firmware update when it offers the Nuvoton bootloader service or the
	 * reboot into the Nordic DFU bootloader.
	 */
	public void checkDFU() {
		// The Nuvoton check uses the robot's own table; the reboot check looks in the discovered
		// GATT services, which need not be in the table.
		isDFUSupported = findService(BluetoothRobotConstants.kNuvotonBootloaderServiceUUID) != null
				|| getModuleCharacteristic(BluetoothRobotConstants.kModuleParametersServiceUUID, BluetoothRobotConstants.kModuleParametersRebootToModeCharacteristicUUID) != null;
	}

	private BRNuvotonBootloaderService getNuvotonService() {
		return (BRNuvotonBootloaderService) findService(BluetoothRobotConstants.kNuvotonBootloaderServiceUUID);
	}

	/**
	 * Blocks until the chip answers (or about 10 s); null without the bootloader service.
	 */
	public nuvotonBootloaderMode readNuvotonChipStatus_im() {
		BRNuvotonBootloaderService serv = getNuvotonService();
		// The caller's thread blocks inside the service call, so this must not run on the ble
		// thread that delivers the answer.
		return serv != null ? serv.readNuvotonChipStatus_im() : null;
	}

	public void restartNuvotonChipToMode(nuvotonBootloaderMode mode) {
		BRNuvotonBootloaderService serv = getNuvotonService();
		if (serv != null) {
			serv.restartNuvotonChipToMode(mode);
		}
	}

	public void sendFirmwareDataToCache_im(byte[] data) {
		BRNuvotonBootloaderService serv = getNuvotonService();
		if (serv != null) {
			serv.sendFirmwareDataToCache_im(data);
		}
	}

	public void writeNextPackets_im() {
		BRNuvotonBootloaderService serv = getNuvotonService();
		if (serv != null) {
			serv.writeNextPackets();
		}
	}

	public void didReceiveNuvotonChipstatus(nuvotonBootloaderMode status) {
		Log.w("BluetoothRobotPrivate", "should override didReceiveNuvotonChipstatus " + status);
	}

	public void didReceiveFirmwareCompleteStatus(nuvotonFirmwareCompleteStatus status) {
		Log.w("BluetoothRobotPrivate", "should override didReceiveFirmwareCompleteStatus " + status);
	}

	public void didReceiveFirmwareDataStatus(nuvotonFirmwareStatus status) {
		Log.w("BluetoothRobotPrivate", "should override didReceiveFirmwareDataStatus " + status);
	}

	public void didReceiveFirmwareSentdata(int totalDataSent) {
		Log.w("BluetoothRobotPrivate", "should override didReceiveFirmwareSentdata " + totalDataSent);
	}

	public void didReceiveFirmwareToChip(int totalDataSent) {
		Log.w("BluetoothRobotPrivate", "should override didReceiveFirmwareToChip " + totalDataSent);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		// Bootloader names are checked first; any other name falls through to the base class's
		// battery and received-data cases.
		if (BRNuvotonBootloaderService.firmwareDataStatusKeyPathKVO.equals(name)) {
			didReceiveFirmwareDataStatus((nuvotonFirmwareStatus) event.getNewValue());
		} else if (BRNuvotonBootloaderService.firmwareCompleteStatusKeyPathKVO.equals(name)) {
			didReceiveFirmwareCompleteStatus((nuvotonFirmwareCompleteStatus) event.getNewValue());
		} else if (BRNuvotonBootloaderService.firmwareSentDataKeyPathKVO.equals(name)) {
			didReceiveFirmwareSentdata((Integer) event.getNewValue());
		} else if (BRNuvotonBootloaderService.firmwareToChipKeyPathKVO.equals(name)) {
			didReceiveFirmwareToChip((Integer) event.getNewValue());
		} else if (BRNuvotonBootloaderService.nuvotonChipStatusKeyPathKVO.equals(name)) {
			didReceiveNuvotonChipstatus((nuvotonBootloaderMode) event.getNewValue());
		} else {
			super.propertyChange(event);
		}
	}
}
