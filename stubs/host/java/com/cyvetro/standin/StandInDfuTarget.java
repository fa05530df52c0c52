// Stand-in for a REV or ramp rebooted into its Nordic DFU bootloader, on Robolectric's Bluetooth shadows.
package com.cyvetro.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Stands in for a REV or ramp that has rebooted into its Nordic DFU bootloader (legacy DFU, nRF51
 * SDK bootloader), as seen by Nordic's DfuService when it connects to the robot's address.
 * It offers the legacy DFU service (control point with notifications, packet) and answers the
 * legacy protocol: Start DFU with the file type and the image sizes, optional packet receipt
 * notifications, Receive Firmware Image with the data, Validate, Activate and Reset (after which it
 * drops the link, as the bootloader resets), and Reset. It keeps what it received.
 * It sits below the app, on Robolectric's Bluetooth shadows: it takes over each GATT connection
 * made to its device. Answers that the library waits for come after the write they answer, from
 * the caller's thread or from the device's own thread, never from the main looper.
 */
public class StandInDfuTarget {
	public static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	public static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	public static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// Legacy DFU op codes and status values
	static final int OP_START_DFU = 0x01;
	static final int OP_INIT_PARAMS = 0x02;
	static final int OP_RECEIVE_IMAGE = 0x03;
	static final int OP_VALIDATE = 0x04;
	static final int OP_ACTIVATE_AND_RESET = 0x05;
	static final int OP_RESET = 0x06;
	static final int OP_PRN_REQUEST = 0x08;
	static final int OP_RESPONSE = 0x10;
	static final int OP_PRN = 0x11;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_CRC_ERROR = 5;

	private final BluetoothDevice device;
	private final String address;

	private volatile int startFileType = -1;
	private volatile int imageSize;
	private volatile boolean expectImageSize;
	private volatile boolean receivingImage;
	private volatile boolean activated;
	private volatile int validateStatus = STATUS_SUCCESS;
	private int packetsPerReceipt;
	private int packetsSinceReceipt;
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();

	public StandInDfuTarget(String address) {
		this.address = address;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
	}

	/** The status the Validate request is answered with, e.g. STATUS_CRC_ERROR for a broken image. */
	public void setValidateStatus(int status) {
		validateStatus = status;
	}

	/** The file type of the last Start DFU request (4 = application), -1 before any. */
	public int getStartFileType() {
		return startFileType;
	}

	/** The image bytes received since the last Receive Firmware Image request. */
	public synchronized byte[] getReceivedImage() {
		return image.toByteArray();
	}

	/** True once the bootloader was told to activate the new image and reset. */
	public boolean isActivated() {
		return activated;
	}

	private void onNewGattConnection(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic controlPoint = new BluetoothGattCharacteristic(DFU_CONTROL_POINT,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		controlPoint.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattCharacteristic packet = new BluetoothGattCharacteristic(DFU_PACKET,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(controlPoint);
		service.addCharacteristic(packet);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(controlPoint);

		BluetoothGattCallback app = shadowGatt.getGattCallback();
		shadowGatt.setGattCallback(new Link(gatt, app, controlPoint));
		later(50, () -> shadowGatt.notifyConnection(address));
	}

	/** Runs an answer on the device's own thread after the given delay. */
	private static void later(long delayMs, Runnable answer) {
		Thread thread = new Thread(() -> {
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				return;
			}
			answer.run();
		}, "StandInDfuTarget");
		thread.setDaemon(true);
		thread.start();
	}

	/** Sits between the shadow GATT and the app's callback and plays the bootloader's part. */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGatt gatt;
		private final BluetoothGattCallback app;
		private final BluetoothGattCharacteristic controlPoint;

		Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic controlPoint) {
			this.gatt = gatt;
			this.app = app;
			this.controlPoint = controlPoint;
		}

		private void notifyControlPoint(byte... value) {
			controlPoint.setValue(value);
			app.onCharacteristicChanged(gatt, controlPoint);
		}

		private void respond(int requestOpCode, int status) {
			notifyControlPoint((byte) OP_RESPONSE, (byte) requestOpCode, (byte) status);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			// The library checks the CCCD only after it starts waiting, so the answer comes later.
			later(20, () -> app.onDescriptorWrite(g, descriptor, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] value = c.getValue();
			if (DFU_PACKET.equals(c.getUuid())) {
				// The library writes the next packet from inside this callback, so the data is taken
				// before the app sees the write.
				boolean receiptDue = onPacket(value);
				app.onCharacteristicWrite(g, c, status);
				if (receiptDue) {
					int received;
					synchronized (StandInDfuTarget.this) {
						received = image.size();
					}
					notifyControlPoint((byte) OP_PRN, (byte) received, (byte) (received >> 8),
							(byte) (received >> 16), (byte) (received >> 24));
				}
			} else {
				app.onCharacteristicWrite(g, c, status);
				onControlPoint(value);
			}
		}

		/** Returns true when a packet receipt notification is due after this packet. */
		private boolean onPacket(byte[] value) {
			if (expectImageSize) {
				// Start DFU is followed by the three sizes: soft device, bootloader, application.
				expectImageSize = false;
				imageSize = 0;
				for (int i = 0; i + 3 < value.length; i += 4) {
					imageSize += (value[i] & 0xFF) | (value[i + 1] & 0xFF) << 8 | (value[i + 2] & 0xFF) << 16 | (value[i + 3] & 0xFF) << 24;
				}
				respond(OP_START_DFU, STATUS_SUCCESS);
				return false;
			}
			if (!receivingImage) {
				return false;
			}
			int size;
			synchronized (StandInDfuTarget.this) {
				image.write(value, 0, value.length);
				size = image.size();
			}
			if (size >= imageSize) {
				receivingImage = false;
				respond(OP_RECEIVE_IMAGE, STATUS_SUCCESS);
				return false;
			}
			packetsSinceReceipt++;
			if (packetsPerReceipt > 0 && packetsSinceReceipt >= packetsPerReceipt) {
				packetsSinceReceipt = 0;
				return true;
			}
			return false;
		}

		private void onControlPoint(byte[] value) {
			switch (value[0] & 0xFF) {
				case OP_START_DFU:
					startFileType = value.length > 1 ? value[1] : 4;
					expectImageSize = true;
					break;
				case OP_INIT_PARAMS:
					// No init packet is checked by this bootloader.
					if (value.length > 1 && value[1] == 1) {
						respond(OP_INIT_PARAMS, STATUS_SUCCESS);
					}
					break;
				case OP_PRN_REQUEST:
					packetsPerReceipt = (value[1] & 0xFF) | (value[2] & 0xFF) << 8;
					break;
				case OP_RECEIVE_IMAGE:
					synchronized (StandInDfuTarget.this) {
						image.reset();
					}
					packetsSinceReceipt = 0;
					receivingImage = true;
					break;
				case OP_VALIDATE:
					respond(OP_VALIDATE, validateStatus);
					break;
				case OP_ACTIVATE_AND_RESET:
					activated = true;
					later(100, () -> shadowOf(gatt).notifyDisconnection(address));
					break;
				case OP_RESET:
					later(100, () -> shadowOf(gatt).notifyDisconnection(address));
					break;
				default:
					break;
			}
		}
	}
}
