/*
 * Keeps one GATT connection, one robot and one operation queue per device address, in maps guarded
 * by the instance lock. Callers queue reads, writes and notification subscriptions through
 * enqueue. runNext, on the handler thread, starts the head of an address's queue only while no
 * operation for that address is current. Each GATT callback, each operation that fails to start
 * and each timeout calls operationDone, which clears the current slot and posts runNext again.
 * Connection callbacks store or drop the GATT and clear its queue, and every result goes to the
 * robot stored for the device address.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Owns the GATT connection of every robot, keyed by its address. Reads, writes and notification
 * subscriptions of one robot run one at a time, in order, on the library's own "ble" thread (never
 * the main thread: callers may block it while they wait for an answer). Every callback is handed
 * to the robot and to the service that the characteristic belongs to.
 */
public class BluetoothLeService {
	private static final String TAG = "BluetoothLeService";
	// An operation that gets no callback (e.g. a read of an empty value) is given up after this.
	private static final long kOperationTimeout = 1500;

	/**
	 * Created on the first getInstance call; release closes the connections but leaves this
	 * instance in place.
	 */
	private static BluetoothLeService sInstance;

	private final Context mContext;
	private final Handler mHandler;
	private final HashMap<String, BluetoothGatt> mGatts = new HashMap<String, BluetoothGatt>();
	private final HashMap<String, BluetoothRobot> mRobots = new HashMap<String, BluetoothRobot>();
	/**
	 * Pending operations per address, in enqueue order; connect, close and a disconnect callback
	 * drop the whole list, so work queued for an old connection never runs.
	 */
	private final HashMap<String, LinkedList<Runnable>> mQueues = new HashMap<String, LinkedList<Runnable>>();
	/**
	 * The operation started on an address and not yet finished; while it is set, runNext starts
	 * nothing else there. The timeout compares it by identity, not by equality.
	 */
	private final HashMap<String, Runnable> mCurrent = new HashMap<String, Runnable>();

	public static synchronized BluetoothLeService getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept because this singleton outlives any Activity that
			// asks for it.
			sInstance = new BluetoothLeService(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Closes every connection; the instance stays usable.
	 */
	public static synchronized void release() {
		if (sInstance != null) {
			sInstance.closeAll();
		}
	}

	private BluetoothLeService(Context context) {
		mContext = context;
		// The start of every queued operation, every timeout check and every service table build
		// run one after another on this one thread, for all robots.
		HandlerThread thread = new HandlerThread("ble");
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}

	private BluetoothAdapter getAdapter() {
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		// Falls back to the default adapter when the system gives no BluetoothManager.
		return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
	}

	public boolean connect(String address, BluetoothRobot robot) {
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		BluetoothGatt old;
		// The robot is registered before connectGatt so that early callbacks find it. The old
		// queue and current slot are dropped so that stale work cannot run on the new connection.
		synchronized (this) {
			mRobots.put(address, robot);
			old = mGatts.remove(address);
			mQueues.remove(address);
			mCurrent.remove(address);
		}
		if (old != null) {
			old.close();
		}
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// autoConnect false makes a direct connection attempt; TRANSPORT_LE asks for LE on
		// dual-mode devices.
		BluetoothGatt gatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
		synchronized (this) {
			// The connected callback may already have stored this GATT, and an entry already
			// stored is not overwritten.
			if (gatt != null && !mGatts.containsKey(address)) {
				mGatts.put(address, gatt);
			}
		}
		// True only means the attempt started; success is reported later through
		// peripheralDidConnect.
		return gatt != null;
	}

	public void disconnect(String address) {
		BluetoothGatt gatt;
		synchronized (this) {
			gatt = mGatts.get(address);
		}
		if (gatt != null) {
			// Only asks for the link to drop: the GATT stays in the map until
			// onConnectionStateChange removes and closes it.
			gatt.disconnect();
		}
	}

	/**
	 * Unlike disconnect, this removes the address from the maps at once; the robot entry in
	 * mRobots is kept.
	 */
	public void close(String address) {
		BluetoothGatt gatt;
		synchronized (this) {
			gatt = mGatts.remove(address);
			mQueues.remove(address);
			mCurrent.remove(address);
		}
		if (gatt != null) {
			gatt.close();
		}
	}

	private void closeAll() {
		HashMap<String, BluetoothGatt> gatts;
		synchronized (this) {
			// A copy, because close below removes entries from mGatts while the loop runs.
			gatts = new HashMap<String, BluetoothGatt>(mGatts);
		}
		for (String address : gatts.keySet()) {
			disconnect(address);
			BluetoothRobot robot;
			synchronized (this) {
				// A disconnect that was reported at once has told the robot already.
				robot = mGatts.containsKey(address) ? mRobots.get(address) : null;
			}
			// close runs after the lookup because it removes the entry that the lookup checks; a
			// robot whose disconnect callback already removed the entry is not told a second time.
			close(address);
			if (robot != null) {
				robot.peripheralDidDisconnect();
			}
		}
	}

	/**
	 * Null when the address has no GATT or the UUID is not among the discovered services.
	 */
	public synchronized BluetoothGattService getGattService(String address, UUID uuid) {
		BluetoothGatt gatt = mGatts.get(address);
		return gatt != null ? gatt.getService(uuid) : null;
	}

	public void readRemoteRssi(String address) {
		BluetoothGatt gatt;
		synchronized (this) {
			gatt = mGatts.get(address);
		}
		if (gatt != null) {
			// Not queued: the result arrives in onReadRemoteRssi, which does not call
			// operationDone, so an RSSI read can overlap a queued operation.
			gatt.readRemoteRssi();
		}
	}

	/**
	 * Subscribes (or unsubscribes) and writes the characteristic's client configuration
	 * descriptor, if it has one; the descriptor write is reported to the owning service.
	 */
	public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, final String address, final boolean enabled) {
		enqueue(address, new Runnable() {
			public void run() {
				BluetoothGatt gatt = getGatt(address);
				if (gatt == null) {
					operationDone(address);
					return;
				}
				// Local subscription first; the descriptor write below is what tells the
				// peripheral to send.
				gatt.setCharacteristicNotification(characteristic, enabled);
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BluetoothRobotConstants.kClientCharacteristicConfigurationUUID));
				// Without the configuration descriptor no callback will come, so the queue is
				// released now instead of waiting 1500 ms.
				if (descriptor == null) {
					operationDone(address);
					return;
				}
				descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				// A refused write gets no callback either; an accepted one is released by
				// onDescriptorWrite.
				if (!gatt.writeDescriptor(descriptor)) {
					operationDone(address);
				}
			}
		});
	}

	public void readCharacteristic(final BluetoothGattCharacteristic characteristic, final String address) {
		enqueue(address, new Runnable() {
			public void run() {
				BluetoothGatt gatt = getGatt(address);
				// If there is no GATT or the read is refused, the queue is released at once rather
				// than held until the timeout.
				if (gatt == null || !gatt.readCharacteristic(characteristic)) {
					operationDone(address);
				}
			}
		});
	}

	/**
	 * Writes the value that the characteristic holds now: callers reuse one characteristic for
	 * successive writes, so the value is taken at the call, not when the write goes out.
	 */
	public void writeCharacteristic(final BluetoothGattCharacteristic characteristic, final String address) {
		writeCharacteristic(characteristic, address, characteristic.getValue() != null ? characteristic.getValue().clone() : null);
	}

	/**
	 * Writes the given value: it is set on the characteristic on the ble thread, just before the
	 * write, so writes queued from several threads each go out with their own value.
	 */
	public void writeCharacteristic(final BluetoothGattCharacteristic characteristic, final String address, final byte[] value) {
		enqueue(address, new Runnable() {
			public void run() {
				BluetoothGatt gatt = getGatt(address);
				if (gatt == null) {
					operationDone(address);
					return;
				}
				characteristic.setValue(value);
				if (!gatt.writeCharacteristic(characteristic)) {
					operationDone(address);
				}
			}
		});
	}

	private synchronized BluetoothGatt getGatt(String address) {
		return mGatts.get(address);
	}

	/**
	 * Example: three writes queued quickly give three posts of runNext. The first post starts the
	 * head write, the other two return because mCurrent is set, and the next write starts from
	 * operationDone.
	 */
	private void enqueue(final String address, Runnable operation) {
		synchronized (this) {
			LinkedList<Runnable> queue = mQueues.get(address);
			if (queue == null) {
				queue = new LinkedList<Runnable>();
				mQueues.put(address, queue);
			}
			queue.add(operation);
		}
		mHandler.post(new Runnable() {
			public void run() {
				runNext(address);
			}
		});
	}

	/**
	 * The timeout is posted before run, so an operation that calls operationDone during run is
	 * already cleared when its timer fires. Example: A starts at 0 ms and its callback at 300 ms
	 * clears it, then B starts; at 1500 ms A's timer sees B as current and does nothing.
	 */
	private void runNext(final String address) {
		final Runnable operation;
		synchronized (this) {
			LinkedList<Runnable> queue = mQueues.get(address);
			if (mCurrent.get(address) != null || queue == null || queue.isEmpty()) {
				return;
			}
			operation = queue.removeFirst();
			mCurrent.put(address, operation);
		}
		mHandler.postDelayed(new Runnable() {
			public void run() {
				boolean stuck;
				synchronized (BluetoothLeService.this) {
					stuck = mCurrent.get(address) == operation;
				}
				if (stuck) {
					Log.w(TAG, "GATT operation timed out on " + address);
					operationDone(address);
				}
			}
		}, kOperationTimeout);
		operation.run();
	}

	/**
	 * Called from GATT callbacks, from operations and from the timeout, so the next start is
	 * posted to the ble thread instead of run here.
	 */
	private void operationDone(final String address) {
		synchronized (this) {
			mCurrent.remove(address);
		}
		mHandler.post(new Runnable() {
			public void run() {
				runNext(address);
			}
		});
	}

	private synchronized BluetoothRobot getRobot(BluetoothGatt gatt) {
		// Looked up by device address, so callbacks of a GATT replaced by connect still reach the
		// robot of that address.
		return mRobots.get(gatt.getDevice().getAddress());
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
			final String address = gatt.getDevice().getAddress();
			BluetoothRobot robot = getRobot(gatt);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server " + address);
				synchronized (BluetoothLeService.this) {
					// Stored here as well, in case connect has not stored this GATT yet.
					mGatts.put(address, gatt);
				}
				if (robot != null) {
					robot.peripheralDidConnect();
				}
				// The result arrives in onServicesDiscovered, which has the robot build its
				// service table.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server " + address);
				synchronized (BluetoothLeService.this) {
					// Removed only if the map still holds this same GATT, so a late disconnect of
					// a connection replaced by connect leaves the new GATT in place.
					if (mGatts.get(address) == gatt) {
						mGatts.remove(address);
					}
					mQueues.remove(address);
					mCurrent.remove(address);
				}
				// Closed here, so a link ended through disconnect() also releases its GATT.
				gatt.close();
				if (robot != null) {
					robot.peripheralDidDisconnect();
				}
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			final BluetoothRobot robot = getRobot(gatt);
			// On failure, or with no robot for the address, no table is built and the robot stays
			// in state 1.
			if (status != BluetoothGatt.GATT_SUCCESS || robot == null) {
				Log.w(TAG, "onServicesDiscovered received: " + status);
				return;
			}
			// On the ble thread, so that the operations the services queue while they are built
			// run after the robot holds its service table.
			mHandler.post(new Runnable() {
				public void run() {
					robot.peripheralDidDiscoverServices(BluetoothLeService.this);
				}
			});
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			BluetoothRobot robot = getRobot(gatt);
			// Only successful reads reach the robot, but the queue is released either way.
			if (robot != null && status == BluetoothGatt.GATT_SUCCESS) {
				robot.didUpdateCharacteristic(characteristic);
			}
			operationDone(gatt.getDevice().getAddress());
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			BluetoothRobot robot = getRobot(gatt);
			// Successful write acknowledgements go to the robot as updates too, routed like
			// notifications.
			if (robot != null && status == BluetoothGatt.GATT_SUCCESS) {
				robot.didUpdateCharacteristic(characteristic);
			}
			operationDone(gatt.getDevice().getAddress());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications are not queued operations, so there is no operationDone here.
			BluetoothRobot robot = getRobot(gatt);
			if (robot != null) {
				robot.didUpdateCharacteristic(characteristic);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			BluetoothRobot robot = getRobot(gatt);
			// Passed on whatever the status, unlike reads and writes.
			if (robot != null) {
				robot.didWriteDescriptor(descriptor);
			}
			operationDone(gatt.getDevice().getAddress());
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			BluetoothRobot robot = getRobot(gatt);
			if (robot != null && status == BluetoothGatt.GATT_SUCCESS) {
				robot.didReceiveBluetoothRSSIUpdate(rssi);
			}
		}
	};
}
