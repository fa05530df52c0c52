/*
 * Runs REVRobotFinder the way the scan screens do, against robots powered on in the StandInArena.
 * setUp points the shared finder at the default adapter and the application, and registers a
 * receiver on the finder's own intent filter that records every broadcast. Each test then starts a
 * scan and polls with StandInArena.waitFor, because robots are found and announced on other
 * threads. The tests check the broadcast actions, the found lists (REV kinds and RAMP kept apart)
 * and which robot object each address keeps, and tearDown resets the arena.
 */
package com.cyvetro.bluetoothrobotcontrollib.rev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scanning as the scan screens do it: what is found is announced by broadcast and listed, the
 * robot type comes from the advertisement, and each address keeps one robot object.
 */
@RunWith(RobolectricTestRunner.class)
public class REVRobotFinderTest {
	private StandInArena arena;
	private REVRobotFinder finder;
	/**
	 * A copy-on-write list, so the receiver can append while the waitFor lambdas and actions()
	 * read or iterate it.
	 */
	private final List<Intent> broadcasts = new CopyOnWriteArrayList<Intent>();

	@Before
	public void setUp() {
		arena = StandInArena.get();
		Application app = RuntimeEnvironment.getApplication();
		// getInstance hands every test the same finder, so its adapter and context are set again
		// before each test.
		finder = REVRobotFinder.getInstance();
		finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
		finder.setApplicationContext(app);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, REVRobotFinder.getRevRobotFinderIntentFilter());
	}

	@After
	public void tearDown() {
		arena.reset();
	}

	private List<String> actions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : broadcasts) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void foundRobotIsAnnouncedAndListed() {
		StandInRevCar car = arena.powerOnRev("00:11:22:33:44:01", "REV");
		finder.scanForREVContinuous();

		// waitFor polls the condition for up to 3000 ms and returns whether it held; the assert
		// turns a timeout into a failure.
		assertTrue(StandInArena.waitFor(() -> !broadcasts.isEmpty(), 3000));
		Intent found = broadcasts.get(0);
		assertEquals(REVRobotFinder.REVRobotFinder_REVFound, found.getAction());
		// The found device travels in the extras under the key "BluetoothDevice"; Bundle.get
		// returns Object, hence the cast.
		assertEquals(car.getAddress(), ((BluetoothDevice) found.getExtras().get("BluetoothDevice")).getAddress());
		REVRobot robot = finder.getRevFoundList().get(0);
		assertEquals(car.getAddress(), robot.getBluetoothDevice().getAddress());
		assertEquals(REVRobot.REVType.REV, robot.getRevType());
		assertEquals("REV", robot.getName());
	}

	@Test
	public void robotTypeComesFromTheAdvertisement() {
		arena.powerOnRev2("00:11:22:33:44:02", "REV2");
		arena.powerOnRamp("00:11:22:33:44:03", "RAMP");
		arena.powerOnRevAir("00:11:22:33:44:04", "REV Air");
		finder.scanForREV();

		// Three robots must give three broadcasts: the REV2 and the REV Air land in the REV list
		// (2 entries) and the RAMP in its own list (1 entry).
		assertTrue(StandInArena.waitFor(() -> finder.getRevFoundList().size() == 2 && finder.getmRampFound().size() == 1
				&& broadcasts.size() == 3, 3000));
		REVRobot ramp = finder.getmRampFound().get(0);
		assertEquals(REVRobot.REVType.RAMP, ramp.getRevType());
		assertFalse(finder.getRevFoundList().contains(ramp));
		for (REVRobot robot : finder.getRevFoundList()) {
			// The address ending in 02 is the REV2; the only other REV list entry is the REV Air
			// at ...04.
			if (robot.getBluetoothDevice().getAddress().endsWith("02")) {
				assertEquals(REVRobot.REVType.REV2, robot.getRevType());
			} else {
				assertEquals(REVRobot.REVType.REVAIR, robot.getRevType());
				assertTrue(robot instanceof RevAirRobot);
				assertTrue(((RevAirRobot) robot).handler != null);
			}
		}
		assertTrue(actions().contains(REVRobotFinder.REVRobotFinder_REVFound));
		assertTrue(actions().contains(REVRobotFinder.REVRobotFinder_RAMFound));
		assertTrue(actions().contains(REVRobotFinder.REVRobotFinder_REVAIRFound));
	}

	@Test
	public void eachAddressKeepsOneRobotThroughSignalAndModeChanges() {
		StandInRevAir drone = arena.powerOnRevAir("00:11:22:33:44:05", "REV Air");
		finder.scanForREVContinuous();
		// The list object itself is kept: the last assertion checks that clearing emptied this
		// same list rather than replacing it.
		List<REVRobot> found = finder.getRevFoundList();
		assertTrue(StandInArena.waitFor(() -> found.size() == 1, 3000));
		REVRobot robot = found.get(0);

		drone.holdClose();
		assertTrue(StandInArena.waitFor(() -> robot.rssi == StandInRobot.RSSI_CLOSE, 3000));
		assertEquals(StandInRobot.RSSI_CLOSE, robot.getRssi());

		// After the clear, the DFU advertisement must put back the very same robot object for this
		// address, now with isDFUMode set.
		finder.clearFoundREVList();
		drone.enterDfuMode();
		assertTrue(StandInArena.waitFor(() -> found.size() == 1 && robot.isDFUMode, 3000));
		assertSame(robot, found.get(0));
		assertSame(found, finder.getRevFoundList());
	}
}
