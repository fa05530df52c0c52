/*
 * Drives REVRobot objects from the shared REVRobotFinder against robots powered on in the
 * StandInArena. find scans until a robot with the arena robot's address is in the found list and
 * then stops the scan; connect also installs a recording callback, connects and waits for
 * revDeviceReady. Callbacks turns each call on a callback interface into a recorded entry. Tests
 * then compare what the arena robot received (drive bytes, LED colour, sound frames, activation)
 * with what came back through the callback and the finder's connected lists.
 */
package com.cyvetro.bluetoothrobotcontrollib.rev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevAir;
import com.cyvetro.standin.StandInRevCar;
import com.cyvetro.standin.StandInRobot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A robot's life as the screens drive it: connect to ready and into the connected list, commands
 * to the robot's characteristics, the robot's notices to the callback, and disconnect or link
 * loss out of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class REVRobotTest {
	private StandInArena arena;
	private REVRobotFinder finder;

	/**
	 * Records every callback the library makes.
	 */
	static final class Callbacks implements InvocationHandler {
		/**
		 * Each entry holds the method name at index 0 followed by the arguments, so [2] is a
		 * call's second argument; copy-on-write because calls may be recorded while the test polls
		 * with last().
		 */
		final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			// equals, hashCode and toString are answered here and never recorded: equals is
			// identity, hashCode the identity hash, and toString the fixed name.
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0]
						: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Callbacks";
			}
			Object[] call = new Object[(args == null ? 0 : args.length) + 1];
			call[0] = method.getName();
			if (args != null) {
				System.arraycopy(args, 0, call, 1, args.length);
			}
			calls.add(call);
			// A boolean method gets false because null cannot be unboxed to a primitive; every
			// other return type gets null.
			return method.getReturnType() == boolean.class ? false : null;
		}

		Object[] last(String name) {
			// Searches from the newest call back, so a repeated callback yields its latest
			// arguments.
			for (int i = calls.size() - 1; i >= 0; i--) {
				if (calls.get(i)[0].equals(name)) {
					return calls.get(i);
				}
			}
			return null;
		}

		boolean await(String name) {
			return StandInArena.waitFor(() -> last(name) != null, 5000);
		}

		@SuppressWarnings("unchecked")
		<T> T as(Class<T> type) {
			// The proxy implements only the given interface and sends every call to this recorder,
			// so one Callbacks can back several proxies that share one call list.
			return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
		}
	}

	@Before
	public void setUp() {
		arena = StandInArena.get();
		finder = REVRobotFinder.getInstance();
		finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
		finder.setApplicationContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		arena.reset();
	}

	private REVRobot find(StandInRobot standIn) {
		finder.scanForREV();
		assertTrue(StandInArena.waitFor(() -> robotAt(standIn.getAddress()) != null, 3000));
		finder.stopScanForREV();
		return robotAt(standIn.getAddress());
	}

	private REVRobot robotAt(String address) {
		for (REVRobot robot : finder.getRevFoundList()) {
			if (robot.getBluetoothDevice().getAddress().equals(address)) {
				return robot;
			}
		}
		return null;
	}

	private REVRobot connect(StandInRobot standIn, Callbacks callbacks) {
		REVRobot robot = find(standIn);
		// The callback is set before connect, so calls made while connecting reach the recorder.
		robot.setCallbackInterface(callbacks.as(REVRobot.REVRobotInterface.class));
		robot.connect(RuntimeEnvironment.getApplication());
		assertTrue(callbacks.await("revDeviceReady"));
		return robot;
	}

	@Test
	public void connectBringsRobotToReadyAndIntoConnectedList() {
		StandInRevCar car = arena.powerOnRev("00:11:22:33:55:01", "REV");
		Callbacks callbacks = new Callbacks();
		REVRobot robot = connect(car, callbacks);

		assertTrue(car.isConnected());
		assertSame(robot, finder.firstConnectedREV());
		// These values are in place once revDeviceReady has been seen.
		assertEquals("V0.11", robot.bleModuleSoftwareVersion);
		assertEquals("15060629.1", robot.getSoftwareVersion());
		assertTrue(robot.isDFUSupported);
		// A robot still at factory default is activated on its first connection.
		assertTrue(callbacks.await("revDidReceiveToyActivationStatus"));
		// Entries 2 and 3 of the recorded call are the callback's second and third arguments.
		assertArrayEquals(new Object[] {true, false}, Arrays.copyOfRange(callbacks.last("revDidReceiveToyActivationStatus"), 2, 4));
		assertTrue(StandInArena.waitFor(() -> car.activationStatus() == BluetoothRobotPrivate.kActivation_Activate, 3000));
	}

	@Test
	public void commandsReachTheirCharacteristicsAndRepliesTheCallback() {
		StandInRevCar car = arena.powerOnRev2("00:11:22:33:55:02", "REV2");
		Callbacks callbacks = new Callbacks();
		REVRobot robot = connect(car, callbacks);

		// Each drive value is scaled by 100 into a byte: {0.5, -1} reaches the car as {50, -100}.
		robot.revDrive(new float[] {0.5f, -1f});
		robot.revSetRGBLed(REVRobotConstant.revRobotColor.REVRobotColorRed);
		robot.revSetVolume((byte) 7);

		assertTrue(callbacks.await("revDidReceiveVolumeLevel"));
		// The level 7 comes back as the callback's second argument and is also kept in
		// robot.volume.
		assertEquals(7, callbacks.last("revDidReceiveVolumeLevel")[2]);
		assertEquals(7, robot.volume);
		assertArrayEquals(new byte[] {50, -100}, car.lastDrive());
		assertEquals(REVRobotConstant.revRobotColor.REVRobotColorRed, car.ledColor());
	}

	@Test
	public void commandsFromTwoThreadsEachReachTheRobotOnceWithTheirOwnBytes() throws InterruptedException {
		StandInRevCar car = arena.powerOnRev("00:11:22:33:55:08", "REV");
		REVRobot robot = connect(car, new Callbacks());

		// Two threads play sounds 0-99 and 100-199 with 1 ms pauses, so their commands interleave;
		// the sorted result must be exactly 0 to 199, one frame per number, none lost, doubled or
		// mixed.
		Thread other = new Thread(() -> playSounds(robot, 100));
		other.start();
		playSounds(robot, 0);
		other.join();

		assertTrue(StandInArena.waitFor(() -> soundsPlayed(car).size() == 200, 5000));
		List<Integer> sounds = soundsPlayed(car);
		Collections.sort(sounds);
		for (int i = 0; i < 200; i++) {
			assertEquals(i, (int) sounds.get(i));
		}
	}

	private static List<Integer> soundsPlayed(StandInRevCar car) {
		List<Integer> sounds = new ArrayList<Integer>();
		for (byte[] frame : car.commandsReceived()) {
			// Only two-byte frames led by the play-sound command count; & 0xFF undoes the byte
			// cast, as sound 150 is sent as (byte) -106 and read back as 150.
			if (frame.length == 2 && frame[0] == REVCommandValues.kRevPlaySoundCommands) {
				sounds.add(frame[1] & 0xFF);
			}
		}
		return sounds;
	}

	private static void playSounds(REVRobot robot, int first) {
		for (int i = first; i < first + 100; i++) {
			robot.revPlaySound((byte) i);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				// The Runnable lambda that calls this method cannot throw the checked exception,
				// so it is wrapped.
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void shotFromOneRobotReachesTheOtherAsHit() {
		StandInRevCar shooter = arena.powerOnRev("00:11:22:33:55:03", "REV");
		StandInRevAir target = arena.powerOnRevAir("00:11:22:33:55:04", "REV Air");
		REVRobot car = connect(shooter, new Callbacks());
		Callbacks droneCallbacks = new Callbacks();
		// The finder builds a RevAirRobot for a REV Air, so the cast holds and the drone takes the
		// drone callback interface.
		RevAirRobot drone = (RevAirRobot) find(target);
		drone.setCallbackInterface(droneCallbacks.as(RevAirRobot.REVAIRRobotInterface.class));
		drone.connect(RuntimeEnvironment.getApplication());
		assertTrue(droneCallbacks.await("revDeviceReady"));

		// IR code 5 from the car's front; the drone must report it through the drone-specific
		// callback with 5 as second argument, and the generic IR callback must stay unused.
		car.revSendIRCommand((byte) 5, (byte) 0, REVRobotConstant.revTXDirection.REVTXFront);

		assertTrue(droneCallbacks.await("revairDidReceivedIRCommand"));
		assertEquals((byte) 5, droneCallbacks.last("revairDidReceivedIRCommand")[2]);
		assertNull(droneCallbacks.last("revDidReceiveIRCommand"));
	}

	@Test
	public void droneIsReadyWithItsBootloaderChipReadable() {
		StandInRevAir standIn = arena.powerOnRevAir("00:11:22:33:55:05", "REV Air");
		Callbacks callbacks = new Callbacks();
		RevAirRobot drone = (RevAirRobot) find(standIn);
		drone.setCallbackInterface(callbacks.as(RevAirRobot.REVAIRRobotInterface.class));
		drone.connect(RuntimeEnvironment.getApplication());
		assertTrue(callbacks.await("revDeviceReady"));

		assertSame(drone, finder.firstConnectedREV());
		assertTrue(drone.isDFUSupported);
		// The chip status read right after ready must be kNuvotonAppMode.
		assertEquals(BluetoothRobotConstants.nuvotonBootloaderMode.kNuvotonAppMode, drone.readNuvotonChipStatus_im());
		drone.revairFirmwareVersion();
		assertTrue(callbacks.await("revairDidReceiveFirmwareVersion"));
		// The firmware version request answers through the callback with 1 and 9 as its second and
		// third arguments.
		assertArrayEquals(new Object[] {1, 9}, Arrays.copyOfRange(callbacks.last("revairDidReceiveFirmwareVersion"), 2, 4));
	}

	@Test
	public void aShieldActivatedAgainLastsItsOwnDurationNotTheEarlierOnes() throws InterruptedException {
		REVRobot car = find(arena.powerOnRev("00:11:22:33:55:09", "REV"));
		REVRobot drone = find(arena.powerOnRevAir("00:11:22:33:55:0A", "REV Air"));
		for (REVRobot robot : new REVRobot[] {car, drone}) {
			// A 200 ms shield and then a 3000 ms shield on the same robot, which is found but
			// never connected; at 800 ms the second must still hold, so the first one's expiry
			// must not end it.
			robot.activateShield(0.5f, 200);
			robot.activateShield(0.5f, 3000);
		}
		Thread.sleep(800);
		assertTrue(car.isShieldActivated);
		assertTrue(((RevAirRobot) drone).isShieldActivated);
	}

	@Test
	public void disconnectAndLinkLossTakeRobotsOutOfConnectedList() {
		StandInRevCar car = arena.powerOnRev("00:11:22:33:55:06", "REV");
		StandInRevCar ramp = arena.powerOnRamp("00:11:22:33:55:07", "RAMP");
		Callbacks carCallbacks = new Callbacks();
		REVRobot carRobot = connect(car, carCallbacks);
		Callbacks rampCallbacks = new Callbacks();
		finder.scanForREV();
		assertTrue(StandInArena.waitFor(() -> !finder.getmRampFound().isEmpty(), 3000));
		finder.stopScanForREV();
		REVRobot rampRobot = finder.getmRampFound().get(0);
		rampRobot.setCallbackInterface(rampCallbacks.as(REVRobot.REVRobotInterface.class));
		rampRobot.connect();
		assertTrue(rampCallbacks.await("revDeviceReady"));
		// A connected RAMP goes into the RAMP connected list and stays out of the REV one.
		assertSame(rampRobot, finder.getmRampConnected().get(0));
		assertFalse(finder.getmRevRobotConnectedList().contains(rampRobot));

		// The car leaves by disconnect and the RAMP by losing power; both must end with
		// revDeviceDisconnected and be out of their connected lists.
		carRobot.disconnect();
		ramp.powerOff();

		assertTrue(carCallbacks.await("revDeviceDisconnected"));
		assertTrue(rampCallbacks.await("revDeviceDisconnected"));
		assertNull(finder.firstConnectedREV());
		assertTrue(finder.getmRampConnected().isEmpty());
		assertFalse(car.isConnected());
	}
}
