/*
 * Three separate wishes (a one-off search, a continuous search and a connected-broadcast search)
 * share one BLE scan; each start or stop method sets its flag and calls updateScan. Every scan
 * result goes through the callback into didDiscoverDevice, which parses the advertisement and gets
 * the robot type from its product ID. It then reuses or creates the robot for that address and
 * sorts it into the RAMP or REV found list. Outside code moves robots into and out of the
 * connected lists through revDidConnect and revDidDisconnect. setBluetoothAdapter and
 * setApplicationContext must come first: without an adapter no scan starts, and without a context
 * every result is dropped.
 */
package com.cyvetro.bluetoothrobotcontrollib.rev;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scans for robots, keeps one robot object per address, the lists of found and connected robots
 * (live lists, cleared in place), and tells the app by broadcast what it finds.
 */
public class REVRobotFinder {
	private static final String TAG = "REVRobotFinder";

	public static final String REVRobotFinder_REVFound = "com.cyvetro.bluetoothrobotcontrollib.REVRobotFinder_REVFound";
	public static final String REVRobotFinder_REVAIRFound = "com.cyvetro.bluetoothrobotcontrollib.REVRobotFinder_REVAIRFound";
	public static final String REVRobotFinder_RAMFound = "com.cyvetro.bluetoothrobotcontrollib.REVRobotFinder_RAMFound";
	public static final String REVRobotFinder_ConnectedBroadcastREVUpdated = "com.cyvetro.bluetoothrobotcontrollib.REVRobotFinder_ConnectedBroadcastREVUpdated";
	/**
	 * Key of the intent extra that carries the BluetoothDevice an announcement is about.
	 */
	public static final String kBluetoothDeviceExtra = "BluetoothDevice";

	// The connected-broadcast scan is restarted this often when auto rescan is on.
	private static final long kConnectedBroadcastRescanInterval = 10000;

	/**
	 * Created lazily by the synchronized getInstance and shared by the whole process.
	 */
	private static REVRobotFinder instance;

	private BluetoothAdapter mBluetoothAdapter;
	private Context mContext;
	/**
	 * Runs mRescan on the main thread, whichever thread started the scan.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Keyed by device address; putIfAbsent in didDiscoverDevice keeps one object per address even
	 * when two results race.
	 */
	private final ConcurrentHashMap<String, REVRobot> mRobots = new ConcurrentHashMap<String, REVRobot>();
	/**
	 * Ramps go to the mRamp lists and every other robot type to the REV lists, both when found and
	 * when connected.
	 */
	private final CopyOnWriteArrayList<REVRobot> mRevFound = new CopyOnWriteArrayList<REVRobot>();
	private final CopyOnWriteArrayList<REVRobot> mRampFound = new CopyOnWriteArrayList<REVRobot>();
	private final CopyOnWriteArrayList<REVRobot> mRevRobotConnectedList = new CopyOnWriteArrayList<REVRobot>();
	private final CopyOnWriteArrayList<REVRobot> mRampConnected = new CopyOnWriteArrayList<REVRobot>();

	private boolean scanForREV;
	private boolean scanForREVContinuous;
	private boolean scanForConnectedBroadcast;
	private boolean autoRescanConnectedBroadcast;
	/**
	 * Non-null while a scan started here runs; updateScan checks it so that a second scan is never
	 * started.
	 */
	private BluetoothLeScanner mScanner;

	public static synchronized REVRobotFinder getInstance() {
		if (instance == null) {
			instance = new REVRobotFinder();
		}
		return instance;
	}

	public static IntentFilter getRevRobotFinderIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(REVRobotFinder_REVFound);
		filter.addAction(REVRobotFinder_REVAIRFound);
		filter.addAction(REVRobotFinder_RAMFound);
		filter.addAction(REVRobotFinder_ConnectedBroadcastREVUpdated);
		return filter;
	}

	public void setBluetoothAdapter(BluetoothAdapter adapter) {
		mBluetoothAdapter = adapter;
	}

	public void setApplicationContext(Context context) {
		mContext = context.getApplicationContext();
	}

	public List<REVRobot> getRevFoundList() {
		return mRevFound;
	}

	public List<REVRobot> getmRampFound() {
		return mRampFound;
	}

	public List<REVRobot> getmRevRobotConnectedList() {
		return mRevRobotConnectedList;
	}

	public List<REVRobot> getmRampConnected() {
		return mRampConnected;
	}

	/**
	 * Iterating the copy-on-write snapshot returns the first element or null, and it cannot throw
	 * if another thread empties the list meanwhile.
	 */
	public REVRobot firstConnectedREV() {
		for (REVRobot robot : mRevRobotConnectedList) {
			return robot;
		}
		return null;
	}

	/**
	 * Robot objects in mRobots are kept, so the next sighting of a robot that is not connected
	 * counts as new and is announced again.
	 */
	public void clearFoundREVList() {
		mRevFound.clear();
		mRampFound.clear();
	}

	/**
	 * addIfAbsent keeps a robot from being listed twice when a connect is reported more than once.
	 */
	public void revDidConnect(REVRobot robot) {
		if (robot.getRevType() == REVRobot.REVType.RAMP) {
			mRampConnected.addIfAbsent(robot);
		} else {
			mRevRobotConnectedList.addIfAbsent(robot);
		}
	}

	/**
	 * The type is not checked, so the robot is removed from both lists; removing a robot that is
	 * absent does nothing.
	 */
	public void revDidDisconnect(REVRobot robot) {
		mRevRobotConnectedList.remove(robot);
		mRampConnected.remove(robot);
	}

	////////////////////////////////////////////////////////////////////////////////
	//  Scanning
	////////////////////////////////////////////////////////////////////////////////

	public void scanForREV() {
		scanForREV = true;
		updateScan();
	}

	public void stopScanForREV() {
		scanForREV = false;
		updateScan();
	}

	public void scanForREVContinuous() {
		scanForREVContinuous = true;
		updateScan();
	}

	public void stopScanForREVContinuous() {
		scanForREVContinuous = false;
		updateScan();
	}

	public void scanForConnectedBroadcastREV() {
		scanForConnectedBroadcast = true;
		updateScan();
		// Armed after the scan starts, so the first restart comes 10 s later.
		scheduleRescan();
	}

	public void stopScanForConnectedBroadcastREV() {
		scanForConnectedBroadcast = false;
		// Cancels a pending restart; updateScan then stops the scanner only if neither REV flag is
		// still set.
		mHandler.removeCallbacks(mRescan);
		updateScan();
	}

	public void setAutoRescanConnectedBroadcast(boolean autoRescan) {
		autoRescanConnectedBroadcast = autoRescan;
		// Turning this on while the connected-broadcast scan runs arms the first restart; turning
		// it off cancels the pending one.
		scheduleRescan();
	}

	private void scheduleRescan() {
		// Removing first keeps at most one restart pending, so repeated calls do not stack timers.
		mHandler.removeCallbacks(mRescan);
		if (autoRescanConnectedBroadcast && scanForConnectedBroadcast) {
			mHandler.postDelayed(mRescan, kConnectedBroadcastRescanInterval);
		}
	}

	/**
	 * Stopping clears mScanner, so updateScan starts a fresh scan with the same callback. If
	 * Bluetooth is off by then no scan starts, but the restart is armed again and retries every 10
	 * s.
	 */
	private final Runnable mRescan = new Runnable() {
		public void run() {
			stopScanner();
			updateScan();
			scheduleRescan();
		}
	};

	/**
	 * One scan serves every kind of scan that is wanted; it stops when none is.
	 */
	private synchronized void updateScan() {
		// If a scan already runs and is still wanted, nothing happens: an added flag shares the
		// running scan.
		boolean wanted = scanForREV || scanForREVContinuous || scanForConnectedBroadcast;
		if (wanted && mScanner == null) {
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled() || mBluetoothAdapter.getBluetoothLeScanner() == null) {
				Log.w(TAG, "Bluetooth is not enabled, no scan");
				return;
			}
			mScanner = mBluetoothAdapter.getBluetoothLeScanner();
			// No filters and default settings, so every advertising device reaches the callback
			// and sorting happens in didDiscoverDevice.
			mScanner.startScan(mScanCallback);
		} else if (!wanted) {
			stopScanner();
		}
	}

	private synchronized void stopScanner() {
		if (mScanner != null) {
			try {
				// stopScan can throw IllegalStateException when the adapter has been turned off;
				// the error is logged and mScanner is still cleared, so a later updateScan can
				// start again.
				mScanner.stopScan(mScanCallback);
			} catch (IllegalStateException e) {
				Log.w(TAG, "stopScan: " + e.getMessage());
			}
			mScanner = null;
		}
	}

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// parseScanRecord turns a missing record (null) into an empty list.
			byte[] scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
			didDiscoverDevice(result.getDevice(), result.getRssi(), scanRecord);
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult result : results) {
				// The constant passed as the callback type is never read by onScanResult.
				onScanResult(ScanSettingsCallbackType, result);
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			// Only logged: mScanner stays set, so updateScan will not try again until stopScanner
			// clears it, for example on a connected-broadcast restart.
			Log.w(TAG, "Scan failed: " + errorCode);
		}
	};
	private static final int ScanSettingsCallbackType = 1;

	/**
	 * An advertisement: the robot of that address is made on first sight (robot type from the
	 * product ID) and updated after; a robot new to its found list, or one that changed between
	 * normal and DFU mode, is announced.
	 */
	void didDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Advertisements with no known robot type, and all results that arrive before
		// setApplicationContext, are dropped before any robot is made.
		List<AdRecord> records = AdRecord.parseScanRecord(scanRecord);
		REVRobot.REVType type = REVRobot.getRevTypeOfProductId(REVRobot.getProductId(records));
		if (type == null || mContext == null) {
			return;
		}
		String address = device.getAddress();
		REVRobot robot = mRobots.get(address);
		// For a known robot this holds the mode from before this advertisement is applied; for a
		// new robot it does not matter, since adding it announces it anyway.
		boolean wasDFUMode = false;
		if (robot == null) {
			BluetoothLeService bluetoothLeService = BluetoothLeService.getInstance(mContext);
			if (type == REVRobot.REVType.REVAIR) {
				RevAirRobot revAir = new RevAirRobot(device, records, bluetoothLeService);
				// A REV Air robot gets its own main-looper handler when it is created.
				revAir.handler = new Handler(Looper.getMainLooper());
				robot = revAir;
			} else {
				robot = new REVRobot(device, records, bluetoothLeService);
			}
			// Another thread may have stored a robot for this address since the get; the stored
			// one wins and the new object is dropped.
			REVRobot known = mRobots.putIfAbsent(address, robot);
			if (known != null) {
				robot = known;
			}
		} else {
			wasDFUMode = robot.isDFUMode;
			robot.updateFromAdvertisement(records);
		}
		// RevAirRobot has its own rssi and isDFUMode fields beside these.
		robot.rssi = rssi;
		robot.setRssi(rssi);
		if (robot instanceof RevAirRobot) {
			((RevAirRobot) robot).isDFUMode = robot.isDFUMode;
		}

		// Connected robots still get fresh rssi and advertisement data, but they are not listed as
		// found and are not announced.
		if (mRevRobotConnectedList.contains(robot) || mRampConnected.contains(robot)) {
			return;
		}

		byte[] manufacturerData = AdRecord.findData(records, AdRecord.TYPE_MANUFACTURER_DATA);
		// The length check ensures the driver ID index lies inside the data before the robot reads
		// it: for index i the data needs at least i+1 bytes. Each such advertisement updates the
		// robot and broadcasts, whether or not anything changed.
		if (scanForConnectedBroadcast && manufacturerData != null && manufacturerData.length > REVCommandValues.kAdvAvatarDriverIdIndex) {
			robot.updateFromConnectedBroadcast(manufacturerData);
			sendBroadcast(REVRobotFinder_ConnectedBroadcastREVUpdated, device);
		}

		List<REVRobot> foundList = robot.getRevType() == REVRobot.REVType.RAMP ? mRampFound : mRevFound;
		// The cast holds because both found lists are CopyOnWriteArrayLists; addIfAbsent returns
		// false for a robot already listed.
		boolean added = ((CopyOnWriteArrayList<REVRobot>) foundList).addIfAbsent(robot);
		// A robot already listed is announced again only when it switches between normal and DFU
		// mode; an advertisement in the same mode stays silent.
		if (added || wasDFUMode != robot.isDFUMode) {
			if (robot.getRevType() == REVRobot.REVType.RAMP) {
				sendBroadcast(REVRobotFinder_RAMFound, device);
			} else if (robot.getRevType() == REVRobot.REVType.REVAIR) {
				sendBroadcast(REVRobotFinder_REVAIRFound, device);
			} else {
				sendBroadcast(REVRobotFinder_REVFound, device);
			}
		}
	}

	private void sendBroadcast(String action, BluetoothDevice device) {
		Intent intent = new Intent(action);
		// setPackage limits the broadcast to receivers in this app; mContext is non-null here
		// because didDiscoverDevice returns early without it.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(kBluetoothDeviceExtra, device);
		mContext.sendBroadcast(intent);
	}
}
