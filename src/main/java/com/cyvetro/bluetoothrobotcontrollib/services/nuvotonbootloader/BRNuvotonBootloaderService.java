/*
 * Drives a firmware update of a Nuvoton chip over a Bluetooth LE GATT service. The image is split
 * into packets and announced with a 9-byte header, then sent to the chip one batch at a time
 * whenever the chip asks for more through status notifications. All incoming notifications and
 * reads arrive in notifyCharacteristicHandler, which dispatches on the characteristic UUID,
 * updates the public status fields and fires property changes under the key names declared below.
 * The blocking _im methods rely on the bleReady counter: requests that register a task raise it
 * through addbleTask, the matching branch of the handler lowers it, and checkbleReady polls until
 * it is back at zero. The constructor starts a chain that enables notifications on three
 * characteristics, one step per descriptor callback.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonBootloaderMode;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareCompleteStatus;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareStatus;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.beans.PropertyChangeListener;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

public class BRNuvotonBootloaderService extends BRBaseService {
	
	// Properties
	public static final String nuvotonChipStatusKeyPathKVO = "nuvotonChipStatus";
	/**
	 * Last mode byte read from ff01, mapped through nuvotonBootloaderMode; no property change is
	 * fired for it, so callers get it through readNuvotonChipStatus_im.
	 */
	public nuvotonBootloaderMode nuvotonChipStatus;
	
	public static final String firmwareDataStatusKeyPathKVO = "firmwareDataStatus";
	/**
	 * Set both by reads of ff06 and by ff05 notifications; only the ff05 path fires a change and
	 * moves the transfer forward.
	 */
	public nuvotonFirmwareStatus firmwareDataStatus;
	
	public static final String firmwareCompleteStatusKeyPathKVO = "firmwareCompleteStatus";
	/**
	 * Set from ff08 notifications, which report the final outcome after writeFirmwareToNuvoton.
	 */
	public nuvotonFirmwareCompleteStatus firmwareCompleteStatus;
	
	public static final String firmwareToChipKeyPathKVO = "firmwareToChip";
	/**
	 * Decoded from a 4-byte little-endian ff0a notification and reset to 0 when a new image is
	 * cached.
	 */
	public int firmwareToChip; // progress value reported by the chip
	
	public static final String firmwareSentDataKeyPathKVO = "firmwareSentData";
	/**
	 * Mirrors sentDataSize after each packet write, so listeners of firmwareSentData see the
	 * running byte count.
	 */
	public int firmwareSentData; // bytes sent so far
	
	public boolean isNotifying;
	
	/**
	 * Running total of packet bytes written in the current transfer; for a 45-byte image it goes
	 * 20, 40, then 45.
	 */
	public int sentDataSize;
	
	// Variables
	static ArrayList<byte[]> packetQueue;
	/**
	 * packetQueue and packetIndex are static, so every instance shares one queue and one cursor.
	 * packetIndex names the next packet writeNextPackets will send, and it is reset to 0 when an
	 * image is cached or the chip reports a final status.
	 */
	static public int packetIndex=0;
	static protected final char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Also sent to the chip as byte 8 of the header, which keeps the chip's request size and the
	 * batch size in writeNextPackets in step.
	 */
	static int packetsNotificationInterval = 1; // Ask for a feedback notification every this much of packets.
	/**
	 * Packets are cut to at most this many bytes; 20 is the payload that fits the default BLE ATT
	 * MTU of 23 bytes minus its 3-byte header.
	 */
	static int bootloaderSendMaxChunkSize = 20; // Maximum packet size in bytes
	static int bootloaderSendChunkInterval = 20; // Currently not used.
	/**
	 * notifyenabled and notifyindex carry the notification chain across descriptor callbacks;
	 * notifyindex picks which of ff0a, ff08 and ff05 is enabled next.
	 */
	private boolean notifyenabled;
	private int notifyindex; 
	/**
	 * Count of outstanding replies. It is volatile so the polling loop in checkbleReady sees
	 * changes made from other threads, while every change to it is synchronized on this object.
	 */
	volatile int bleReady;
	/**
	 * Optional; when set, each packet batch is posted to it with a 10 ms delay instead of being
	 * written inside the notification handler.
	 */
	Handler handler;
	
	// Constructor
	public BRNuvotonBootloaderService(BluetoothLeService ble, PropertyChangeListener pcl, String deviceAddress) {
		// Binds to the bootloader GATT service, registers the listener and sets both statuses to
		// ready; bleReady starts at 0, so the first _im call does not wait.
		super("nuvotonBootloader", UUID.fromString(BluetoothRobotConstants.kNuvotonBootloaderServiceUUID), ble, deviceAddress);
		
		addPropertyChangeListener(pcl);
		bleReady = 0;
		firmwareDataStatus = BluetoothRobotConstants.nuvotonFirmwareStatus.kNuvotonFirmwareStatus_ready;
		firmwareCompleteStatus = BluetoothRobotConstants.nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_ready;
		
		// Only ff0a is enabled here; descriptorHandler then advances notifyindex to enable the
		// other two in turn.
		setNotifications(true);
	}
	public void setHandler(Handler postdata){handler=postdata;}
	@Override
	public void descriptorHandler(BluetoothGattDescriptor pdescriptor) {
		// Each descriptor callback moves the chain on by one step; once ff05 is done, notifyindex
		// is 3 and further calls do nothing.
		Log.d("BRNuvotonBootloaderService","descriptorHandler(BluetoothGattDescriptor pdescriptor)");
		// Enable notifications on the next characteristic in the sequence
		setNotification();
	}
	
	// Handle notifications and reads from the bootloader characteristics
	@Override
	public void notifyCharacteristicHandler(BluetoothGattCharacteristic pCharacteristic) {
		Log.d("BRNuvotonBootloaderService", "notifyCharacteristicHandler pCharacteristic "+pCharacteristic);
		Log.d("BRNuvotonBootloaderService", "notifyCharacteristicHandler pCharacteristic "+pCharacteristic.getUuid().toString());
		// The string comparisons rely on UUID.toString producing lowercase hex digits.
		if (pCharacteristic.getUuid().toString().equals("0000ff01-0000-1000-8000-00805f9b34fb")) {
			
			byte[] value = pCharacteristic.getValue();
			
			if ((value != null) && (value.length > 0)) {
		
				// Only the first byte of the value is used, as in every status branch below.
				nuvotonChipStatus = nuvotonBootloaderMode.getParamWithValue(value[0]);
				
				// Release the caller waiting for the Nuvoton chip mode
				completebleTask("kDeviceNuvotonBootloader_GetChipStatusCharacteristicUUID");
				
			}
		}else if (pCharacteristic.getUuid().toString().equals("0000ff06-0000-1000-8000-00805f9b34fb")) {
			
			byte[] value = pCharacteristic.getValue();
			
			if ((value != null) && (value.length > 0)) {
		
				// This value answers readFirmwareDataStatus; releasing its task lets
				// readFirmwareDataStatus_im return it.
				firmwareDataStatus = nuvotonFirmwareStatus.getParamWithValue(value[0]);
				
				// Release the caller waiting for the Nuvoton chip firmware data status
				Log.d("BRNuvotonBootloaderService", "TransferFirmwareStatus ReadFirmwareDataStatus "+firmwareDataStatus);
				
				completebleTask("kDeviceNuvotonBootloader_ReadFirmwareDataStatusCharacteristicUUID");
				
			}
		} else if (pCharacteristic.getUuid().toString().equals("0000ff05-0000-1000-8000-00805f9b34fb")) {
			// ff05 is the chip's flow-control channel, and each status it sends decides the next
			// step of the transfer.
			byte[] value = pCharacteristic.getValue();
			
			if ((value != null) && (value.length > 0)) {
				
				// Replace the old firmwareDataStatus with the new one
				nuvotonFirmwareStatus newFirmwareDataStatus = nuvotonFirmwareStatus.getParamWithValue(value[0]);
				nuvotonFirmwareStatus oldFirmwareDataStatus = firmwareDataStatus;
				firmwareDataStatus = newFirmwareDataStatus;
				
				Log.d("BRNuvotonBootloaderService", "FirmwareSendStatus firmwareDataStatus "+firmwareDataStatus);
		
				// Notify listeners of the firmware data status
				changes.fireIndexedPropertyChange("firmwareDataStatus", 1, oldFirmwareDataStatus, firmwareDataStatus);
				
				Log.d("BRNuvotonBootloaderService", "TransferFirmwareStatus firmwareDataStatus "+firmwareDataStatus);
				
				// HeaderOK follows the header write and NextPacket follows each batch; both send
				// the next packetsNotificationInterval packets, after 10 ms on the handler if one
				// is set, otherwise at once.
				if (firmwareDataStatus.equals(BluetoothRobotConstants.nuvotonFirmwareStatus.kNuvotonFirmwareStatus_HeaderOK)) {
					// Start to send the actual firmware data.

					if(handler!=null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								writeNextPackets();

							}
						}, 10);
					}else	writeNextPackets();
					
				} else if (firmwareDataStatus.equals(BluetoothRobotConstants.nuvotonFirmwareStatus.kNuvotonFirmwareStatus_NextPacket)) {
					// Send the next batch of packets to the chip.
					if(handler!=null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								writeNextPackets();

							}
						}, 10);
					}else writeNextPackets();
					
				} else if (newFirmwareDataStatus.equals(BluetoothRobotConstants.nuvotonFirmwareStatus.kNuvotonFirmwareStatus_DataOK)) {
					// All the data has been sent.
					
					// Inform the Nuvoton chip that the firmware write is complete.
					writeFirmwareToNuvoton();
					
				} else if (newFirmwareDataStatus.equals(BluetoothRobotConstants.nuvotonFirmwareStatus.kNuvotonFirmwareStatus_BadChecksum)) {
					// Bad checksum and bad data only log; nothing more is sent from this handler
					// until another status arrives.
					Log.d("BRNuvotonBootloaderService", "ERROR: Bad checksum");
				} else if (newFirmwareDataStatus.equals(BluetoothRobotConstants.nuvotonFirmwareStatus.kNuvotonFirmwareStatus_BadData)) {
					Log.d("BRNuvotonBootloaderService", "ERROR: Bad data");
				}
			}
		} else if (pCharacteristic.getUuid().toString().equals("0000ff08-0000-1000-8000-00805f9b34fb")) {
			
			byte[] value = pCharacteristic.getValue();
			
			if ((value != null) && (value.length > 0)) {
		
				// Only the three final outcomes reset packetIndex, so the next image starts from
				// packet 0; any other value just updates the field and fires the change.
				nuvotonFirmwareCompleteStatus newFirmwareCompleteStatus = nuvotonFirmwareCompleteStatus.getParamWithValue(value[0]);
				nuvotonFirmwareCompleteStatus oldFirmwareCompleteStatus = firmwareCompleteStatus;
				firmwareCompleteStatus = newFirmwareCompleteStatus;
				// Notify listeners of the firmware complete status
				Log.d("BRNuvotonBootloaderService", "FirmwareCompleteStatus firmwareCompleteStatus "+firmwareCompleteStatus);
				changes.fireIndexedPropertyChange("firmwareCompleteStatus", 1, oldFirmwareCompleteStatus, firmwareCompleteStatus);
				
				if (newFirmwareCompleteStatus.equals(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_Success)) {
					Log.d("BRNuvotonBootloaderService", "Firmware update completed!");
					packetIndex = 0; // Reset the pointer used to keep track of what firmware data has already been sent.
				} else if (newFirmwareCompleteStatus.equals(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_BadFirmwareData)) {
					Log.d("BRNuvotonBootloaderService", "Firmware update failed: Bad firmware data");
					packetIndex = 0;
				} else if (newFirmwareCompleteStatus.equals(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_UpdateFailure)) {
					Log.d("BRNuvotonBootloaderService", "Firmware update failed: Update failure");
					packetIndex = 0;
				}	
			}
		} else if (pCharacteristic.getUuid().toString().equals("0000ff0a-0000-1000-8000-00805f9b34fb")) {
			Log.d("BRNuvotonBootloaderService", "writeFirmwareToNuvotonProgress ");
			byte[] value = pCharacteristic.getValue();
			int intValue=0;
			// Little-endian 32-bit progress value
			if(value.length==4)intValue = (value[3] & 0xFF) << 24 | (value[2] & 0xFF) << 16 | (value[1] & 0xFF) << 8 | (value[0] & 0xFF);
			int temp2 = firmwareToChip;
			firmwareToChip=intValue;
			changes.fireIndexedPropertyChange("firmwareToChip", 1, temp2, firmwareToChip);
		} else if (pCharacteristic.getUuid().compareTo(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb")) == 0) {
			Log.d("BRNuvotonBootloaderService", "kDeviceNuvotonBootloader_RestartChipCharacteristicUUID");
			completebleTask("kDeviceNuvotonBootloader_RestartChipCharacteristicUUID");
		} else if (pCharacteristic.getUuid().compareTo(UUID.fromString("0000ff07-0000-1000-8000-00805f9b34fb")) == 0) {
			Log.d("BRNuvotonBootloaderService", "kDeviceNuvotonBootloader_WriteFirmwareToNuvotonCharacteristicUUID");
		} else if (pCharacteristic.getUuid().compareTo(UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb")) == 0) {
			Log.d("BRNuvotonBootloaderService", "kDeviceNuvotonBootloader_TransferFirmwareHeaderCharacteristicUUID");
			completebleTask("kDeviceNuvotonBootloader_TransferFirmwareHeaderCharacteristicUUID");
		} else if (pCharacteristic.getUuid().compareTo(UUID.fromString("0000ff09-0000-1000-8000-00805f9b34fb")) == 0) {
			Log.d("BRNuvotonBootloaderService", "kDeviceNuvotonBootloader_TransferFirmwareDataCharacteristicUUID");
		}
	}
	
	/**
	 * Blocks the calling thread. It waits up to about 10 s for earlier tasks, issues the read,
	 * then waits again for the ff01 reply to clear its task. It returns null if either wait times
	 * out. If the characteristic is missing, no task is added, so the second wait passes at once
	 * and the previous value is returned.
	 */
	public nuvotonBootloaderMode readNuvotonChipStatus_im(){
		Log.d("BRNuvotonBootloaderService", "readNuvotonChipStatus_im");

		if(!checkbleReady())return null;
		readNuvotonChipStatus();
		if(checkbleReady()) {
			return nuvotonChipStatus;
		}else Log.d("BRNuvotonBootloaderService", "readNuvotonChipStatus_im null");
		return null;

	}
	
	/**
	 * Enables notifications on ff01 and counts one task before reading, so that the reply branch
	 * has a task to release.
	 */
	private void readNuvotonChipStatus() {
		Log.d("BRNuvotonBootloaderService", "readNuvotonChipStatus");
		if (mBluetoothService != null) {
			Log.d("BRNuvotonBootloaderService", "UUID.fromString(BluetoothRobotConstants.kDeviceNuvotonBootloader_GetChipStatusCharacteristicUUID "+UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));

			if (charac== null) {
				Log.e("BRNuvotonBootloaderService", "This device does not support read NuvotonChipStatus");
				return;
			} else if ((charac.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				Log.d("BRNuvotonBootloaderService", "charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 characteristic"+charac);
				mBluetoothLeService.setCharacteristicNotification(charac, mBluetoothDeviceAddress, true);
				addbleTask("kDeviceNuvotonBootloader_GetChipStatusCharacteristicUUID");
			}

			mBluetoothLeService.readCharacteristic(charac, mBluetoothDeviceAddress);
		}
	}
	
	/**
	 * Same two-wait pattern as readNuvotonChipStatus_im, but for the ff06 firmware data status.
	 */
	public nuvotonFirmwareStatus readFirmwareDataStatus_im(){
		Log.d("BRNuvotonBootloaderService", "readFirmwareDataStatus_im");
		if(!checkbleReady())return null;
		readFirmwareDataStatus();

		if(checkbleReady()) {
			Log.d("BRNuvotonBootloaderService", "readFirmwareDataStatus_im OK");
			return firmwareDataStatus;
		}
		return null;
	}
	
	private void readFirmwareDataStatus() {
		Log.d("BRNuvotonBootloaderService", "readFirmwareDataStatus");
		if (mBluetoothService != null) {
			Log.d("BRNuvotonBootloaderService", "UUID.fromString(BluetoothRobotConstants.kDeviceNuvotonBootloader_ReadFirmwareDataStatusCharacteristicUUID "+UUID.fromString("0000ff06-0000-1000-8000-00805f9b34fb"));
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff06-0000-1000-8000-00805f9b34fb"));

			if (charac== null) {
				Log.e("BRNuvotonBootloaderService", "This device does not support read FirmwareDataStatus");
				return;
			} else if ((charac.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				Log.d("BRNuvotonBootloaderService", "charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 characteristic"+charac);
				mBluetoothLeService.setCharacteristicNotification(charac, mBluetoothDeviceAddress, true);
				addbleTask("kDeviceNuvotonBootloader_ReadFirmwareDataStatusCharacteristicUUID");
			}

			mBluetoothLeService.readCharacteristic(charac, mBluetoothDeviceAddress);
		}
	}
	
	/**
	 * Writes the one-byte mode to ff02 and counts a task that the ff02 callback releases. It does
	 * not wait itself, so a later _im call blocks until that reply arrives or times out.
	 */
	public void restartNuvotonChipToMode(nuvotonBootloaderMode mode) {
		
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"));

			if (charac== null) {
				Log.d("BRNuvotonBootloaderService", "This device does not support restartNuvotonChipToMode");
				return;
			} else {
				Log.d("BRNuvotonBootloaderService", "value.getValue()"+mode.getValue());
				// The payload is the single byte returned by mode.getValue().
				byte[] trans = new byte[] {mode.getValue()};
				charac.setValue(trans);
				if ((charac.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					Log.d("BRNuvotonBootloaderService", "kDeviceNuvotonBootloader_RestartChipCharacteristicUUID set");
					mBluetoothLeService.setCharacteristicNotification(charac, mBluetoothDeviceAddress, true);
					addbleTask("kDeviceNuvotonBootloader_RestartChipCharacteristicUUID");
				}
			}

			mBluetoothLeService.writeCharacteristic(charac, mBluetoothDeviceAddress);
		}
	}
	
	/**
	 * Waits for pending tasks first; if that wait times out, nothing is cached or sent and the
	 * caller gets no indication.
	 */
	public void sendFirmwareDataToCache_im(byte [] data){
		Log.d("BRNuvotonBootloaderService", "sendFirmwareDataToCache_im");
		if(checkbleReady())sendFirmwareDataToCache(data);
	}
	
	private void sendFirmwareDataToCache(byte [] data) {
		Log.d("BRNuvotonBootloaderService", "sendFirmwareDataToCache(byte [] data)");
		// Break the firmware data into packets of at most bootloaderSendMaxChunkSize bytes beforehand.
		// The remote device then asks for packetsNotificationInterval packets at a time.
		int maxsize = bootloaderSendMaxChunkSize;
		// A null array fails here with a NullPointerException.
		int datalength = data.length;
		
		// Resetting the shared cursor and counters here makes every transfer start from packet 0,
		// even if an earlier one was left half-sent.
		packetIndex = 0;
		sentDataSize = 0;
		packetQueue = new ArrayList<byte[]>();
		
		// Reset counting
		firmwareSentData = 0;
		firmwareToChip = 0;
		
		// Break into packets
		int i=0;
		// A do-while runs at least once, so an empty array yields one zero-length packet. With 45
		// bytes and maxsize 20, the packets are 20, 20 and 5 bytes.
		do {
			int newsize = datalength - i > maxsize ? maxsize : datalength - i;    // get the real amount to copy
            // wrap with an offset and length positions the buffer at i, so get copies bytes i to
            // i+newsize-1.
            ByteBuffer buffer = ByteBuffer.wrap(data, i, newsize);
            byte[] packet = new byte[newsize];
            buffer.get(packet, 0, newsize);
            		
			packetQueue.add(packet);

			i += newsize;
		} while (i < datalength);
		
		// Create the header
		byte [] header = new byte[9];
		
		
		// - Length of firmware - UInt32 (4 bytes)
		System.arraycopy (toBytes(datalength), 0, header, 0, 4);
		
        // Bytes are summed as unsigned values in an int: 0xFF and 0x01 give 256, stored as 00 01
        // 00 00. Sums beyond the int range wrap, and those low 32 bits are what the header
        // carries.
        int sum = 0;
        for(i = 0; i < datalength; ++i)
        {
            sum += new Byte(data[i]) & 0xFF;
        }
        // Bytes 0-3 hold the length and bytes 4-7 the checksum, both little-endian through
        // toBytes; for 45 bytes the length field is 2D 00 00 00.
        System.arraycopy (toBytes(sum), 0, header, 4, 4);
        // - Checksum of firmware (sum of all bytes) - UInt32 (4 bytes)
       
        // - Number of packets at a time - 1 byte
		System.arraycopy (new byte[] {(byte) ((packetsNotificationInterval) & 0x0FF)}, 0, header, 8, 1);
		
		// Send header to remote device
		if (mBluetoothService != null) {
			// The header goes to ff03 and counts a task released by the ff03 acknowledgement; the
			// chip's HeaderOK on ff05 then starts the packet stream.
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb"));

			if (charac== null) {
				Log.d("BRNuvotonBootloaderService", "This device does not support write kDeviceNuvotonBootloader_TransferFirmwareHeaderCharacteristicUUID");
				return;
			} else {
				charac.setValue(header);
				if ((charac.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {

						mBluetoothLeService.setCharacteristicNotification(charac, mBluetoothDeviceAddress, true);
						addbleTask("kDeviceNuvotonBootloader_TransferFirmwareHeaderCharacteristicUUID");
				}
			}

			mBluetoothLeService.writeCharacteristic(charac, mBluetoothDeviceAddress);
		}
	}
	
	/**
	 * Writes the next packetsNotificationInterval packets from the shared queue to ff09, moving
	 * packetIndex on after each. HeaderOK and NextPacket notifications drive it.
	 * sendFirmwareDataToCache must have built packetQueue first, otherwise the queue is null.
	 */
	public void writeNextPackets() {

		Log.d("BRNuvotonBootloaderService", "BRNuvotonBootloaderService.packetIndex "+packetIndex);
		Log.d("BRNuvotonBootloaderService", "packetQueue.size()"+packetQueue.size());
		
		// Once every packet has been sent, further calls only log.
		if(packetIndex<packetQueue.size())
		{
			for (int i = 0; i < packetsNotificationInterval; i++){

				final byte[] packet = packetQueue.get(packetIndex);
				sentDataSize +=packet.length;

				// Send the packet to the remote devices
				if (mBluetoothService != null) {
					BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff09-0000-1000-8000-00805f9b34fb"));

					if (charac == null) {
						Log.d("BRNuvotonBootloaderService", "This device does not support Stop Transfer Characteristic");
						// Returning here leaves packetIndex unchanged, so the next call tries the
						// same packet again.
						return;
					} else {
						charac.setValue(packet);
					}

					// Packets go out without waiting for a write callback; pacing comes only from
					// the chip asking for each batch.
					mBluetoothLeService.writeCharacteristic(charac, mBluetoothDeviceAddress);
				}


				// Report the amount of data sent so far
				int temp = firmwareSentData;
				firmwareSentData=sentDataSize;
				changes.fireIndexedPropertyChange("firmwareSentData", 1, temp, firmwareSentData);
				Log.d("BRNuvotonBootloaderService", "changes.fireIndexedPropertyChange "+temp+" "+firmwareSentData);

				packetIndex++;

				if (packetIndex >= packetQueue.size()){
					Log.d("BRNuvotonBootloaderService", "Firmware send to BLE completed");
				}

			}

		}
		// packetQueue.size()*20 is an upper bound on the byte total and is reached only when the
		// image length is a multiple of 20.
		Log.d("BRNuvotonBootloaderService", "this.sentDataSize "+sentDataSize +" packetQueue.size()*20 "+packetQueue.size()*20);
	}

	/**
	 * Writes byte 1 to ff04. No task is counted, and neither packetIndex nor the queue is reset
	 * here.
	 */
	public void stopTransfer(){
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb"));

			if (charac== null) {
				Log.d("BRNuvotonBootloaderService", "This device does not support Stop Transfer Characteristic");
				return;
			} else {

				charac.setValue(new byte[] {1});
				if ((charac.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					mBluetoothLeService.setCharacteristicNotification(charac, mBluetoothDeviceAddress, true);
				}
			}

			mBluetoothLeService.writeCharacteristic(charac, mBluetoothDeviceAddress);
		}
	}
	
	/**
	 * Called on DataOK. It writes byte 1 to ff07 without counting a task; progress then arrives on
	 * ff0a and the outcome on ff08.
	 */
	public void writeFirmwareToNuvoton() {
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff07-0000-1000-8000-00805f9b34fb"));

			if (charac== null) {
				Log.d("BRNuvotonBootloaderService", "This device does not support write Firmware To Nuvotonr Characteristic");
				return;
			} else {

				charac.setValue(new byte[] {1});
				if ((charac.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					mBluetoothLeService.setCharacteristicNotification(charac, mBluetoothDeviceAddress, true);
				}
			}

			mBluetoothLeService.writeCharacteristic(charac, mBluetoothDeviceAddress);
		}
	}
	
	/**
	 * Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so each byte
	 * becomes two lowercase digits: 0x0A gives 266, then "10a", then "0a". An empty array gives an
	 * empty string.
	 */
	public static String bytesToHex(byte[] bytes) {
	    String s="";
		for (int i=0;i<bytes.length;i++) {
	    	s+=Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1);
	    }
	    return s;

	}

	// Waits until all pending BLE tasks have completed; gives up after about 10 seconds
	private boolean checkbleReady(){
		Log.d("BRNuvotonBootloaderService","hit bleReady");
		// timeout counts 100 ms sleeps. On the 101st pass, after about 10 s, bleReady is forced to
		// 0 so later calls start clean, and false is returned. An interrupt only prints its trace
		// and the loop goes on.
		int timeout=0;
		while (bleReady!=0) {
			timeout++;
			try {
				if(timeout>100){
					synchronized (this) {
						bleReady=0;
					}
					Log.d("BRNuvotonBootloaderService", "error bleReady");
					return false;
				}

				Thread.sleep(100);
				Log.d("BRNuvotonBootloaderService", "Check bleReady" + bleReady);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	/**
	 * Synchronized with completebleTask so that increments and decrements from different threads
	 * are not lost.
	 */
	private synchronized void addbleTask(String task){
		bleReady++;
		Log.d("BRNuvotonBootloaderService", "addbleTask "+task+" current task "+bleReady);
	}
	/**
	 * A reply with no counted task takes bleReady below zero; checkbleReady then waits until its
	 * timeout resets the counter.
	 */
	private synchronized void completebleTask(String task){
		bleReady--;
		Log.d("BRNuvotonBootloaderService","completebleTask "+task+" current task "+bleReady);
	}

	/**
	 * Restarts the chain at ff0a; the same enable flag is used for all three steps.
	 */
	private void setNotifications(boolean enable) {
		notifyindex=0;
		notifyenabled=enable;
		setNotification();
	}
	private void setNotification(){
		Log.d("BRNuvotonBootloaderService","private void setNotification() notifyindex "+notifyindex);
		if (mBluetoothService != null) {
			BluetoothGattCharacteristic charac=null;
				// The order is ff0a, ff08, ff05; any index past 2 ends the chain without changing
				// notifyindex.
				switch (notifyindex){
					case 0:
						charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff0a-0000-1000-8000-00805f9b34fb"));
						break;
					case 1:
						charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff08-0000-1000-8000-00805f9b34fb"));
						break;
					case 2:
						charac = mBluetoothService.getCharacteristic(UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb"));
						break;
					default:
						return;
				}

				mBluetoothLeService.setCharacteristicNotification(charac, mBluetoothDeviceAddress, notifyenabled);
			// notifyindex advances only when the service is present, so a call without it repeats
			// the same step next time.
			notifyindex++;
		}
	}
	/**
	 * Little-endian, least significant byte first: 0x12345678 gives 78 56 34 12, the order the
	 * header fields use.
	 */
	private byte[] toBytes(int i){
		byte[] result = new byte[4];

		result[3] = (byte) ((i >> 24) & 0xFF);
		result[2] = (byte) ((i >> 16) & 0xFF);
		result[1] = (byte) ((i >> 8) & 0xFF);
		result[0] = (byte) ((i >> 0) & 0xFF);

		return result;
	}


	
}
