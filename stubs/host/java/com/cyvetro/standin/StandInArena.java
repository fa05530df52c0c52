// Stand-in for the room the robots play in (Bluetooth adapter, powered-on robots, infrared shots), on Robolectric.
package com.cyvetro.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the room the robots play in: the phone's Bluetooth adapter (switched on), the
 * robots that are powered on, their advertisements reaching every scan the app runs (every
 * 100 ms, from the arena's own thread), and the infrared shots that one robot fires and the others
 * receive.
 */
public final class StandInArena {
	private static final long kAdvertisingInterval = 100;
	private static StandInArena sArena;

	private final BluetoothAdapter adapter;
	private final List<StandInRobot> robots = new CopyOnWriteArrayList<StandInRobot>();
	private final Thread advertiser;
	private volatile boolean running = true;

	/**
	 * The arena of the current Robolectric test; makes a new one when the environment changed.
	 */
	public static synchronized StandInArena get() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (sArena == null || sArena.adapter != adapter || !sArena.running) {
			if (sArena != null) {
				sArena.stop();
			}
			sArena = new StandInArena(adapter);
		}
		return sArena;
	}

	private StandInArena(BluetoothAdapter adapter) {
		this.adapter = adapter;
		shadowOf(adapter).setEnabled(true);
		advertiser = new Thread(this::advertise, "standin-arena");
		advertiser.setDaemon(true);
		advertiser.start();
	}

	BluetoothAdapter adapter() {
		return adapter;
	}

	public StandInRevCar powerOnRev(String address, String name) {
		return add(new StandInRevCar(this, StandInRobot.Kind.REV, address, name));
	}

	public StandInRevCar powerOnRev2(String address, String name) {
		return add(new StandInRevCar(this, StandInRobot.Kind.REV2, address, name));
	}

	public StandInRamp powerOnRamp(String address, String name) {
		return add(new StandInRamp(this, address, name));
	}

	public StandInRevAir powerOnRevAir(String address, String name) {
		return add(new StandInRevAir(this, address, name));
	}

	private <T extends StandInRobot> T add(T robot) {
		robots.add(robot);
		return robot;
	}

	public List<StandInRobot> robots() {
		return new ArrayList<StandInRobot>(robots);
	}

	/**
	 * An infrared shot fired by one robot reaches every other robot that the app is connected to.
	 */
	void shoot(StandInRobot from, byte gunShotId) {
		for (StandInRobot robot : robots) {
			if (robot != from && robot.isPoweredOn() && robot.isConnected()) {
				robot.receiveShot(gunShotId);
			}
		}
	}

	private void advertise() {
		while (running) {
			try {
				BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
				if (scanner != null) {
					List<ScanCallback> callbacks = new ArrayList<ScanCallback>(shadowOf(scanner).getScanCallbacks());
					for (StandInRobot robot : robots) {
						if (!robot.isAdvertising()) {
							continue;
						}
						ScanResult result = new ScanResult(robot.getDevice(), ScanRecord.parseFromBytes(robot.advertisement()),
								robot.getRssi(), SystemClock.elapsedRealtimeNanos());
						for (ScanCallback callback : callbacks) {
							callback.onScanResult(ScanSettingsAllMatches, result);
						}
					}
				}
			} catch (RuntimeException e) {
				// A scan started or stopped while the callbacks were copied: next round.
			}
			try {
				Thread.sleep(kAdvertisingInterval);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
	private static final int ScanSettingsAllMatches = 1;

	/**
	 * Powers every robot off, stops the arena and resets the robot library's singletons (finder
	 * with its robots and lists, Bluetooth service), so that the next test starts afresh. Call it
	 * in @After.
	 */
	public synchronized void reset() {
		stop();
		if (sArena == this) {
			sArena = null;
		}
		try {
			BluetoothLeService.release();
			Field service = BluetoothLeService.class.getDeclaredField("sInstance");
			service.setAccessible(true);
			BluetoothLeService instance = (BluetoothLeService) service.get(null);
			if (instance != null) {
				Field handler = BluetoothLeService.class.getDeclaredField("mHandler");
				handler.setAccessible(true);
				((Handler) handler.get(instance)).getLooper().quitSafely();
			}
			service.set(null, null);
			Field finder = REVRobotFinder.class.getDeclaredField("instance");
			finder.setAccessible(true);
			REVRobotFinder old = (REVRobotFinder) finder.get(null);
			if (old != null) {
				old.stopScanForREV();
				old.stopScanForREVContinuous();
				old.stopScanForConnectedBroadcastREV();
			}
			finder.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private void stop() {
		running = false;
		advertiser.interrupt();
		for (StandInRobot robot : robots) {
			robot.shutdown();
		}
		robots.clear();
	}

	/**
	 * Waits in real time until the condition holds, idling the main looper meanwhile (call it on
	 * the test's thread). Returns whether the condition held within the timeout.
	 */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			if (Looper.myLooper() == Looper.getMainLooper()) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			}
		}
	}

	/**
	 * Lets the given real time pass while idling the main looper by as much.
	 */
	public static void idleFor(long ms) {
		waitFor(() -> false, ms);
	}
}
