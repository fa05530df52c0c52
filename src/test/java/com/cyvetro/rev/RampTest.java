package com.cyvetro.rev;

import static com.cyvetro.rev.FwRampScreens.connectCar;
import static com.cyvetro.rev.FwRampScreens.fragmentIn;
import static com.cyvetro.rev.FwRampScreens.tap;
import static com.cyvetro.rev.FwRampScreens.waitFast;
import static com.cyvetro.rev.FwRampScreens.waitForScreen;
import static com.cyvetro.rev.FwRampScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;


import com.cyvetro.bluetoothrobotcontrollib.rev.REVCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant.revRampShootID;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.AIRamp;
import com.cyvetro.rev.ai.FSMManager;
import com.cyvetro.rev.fragments.DriveViewFragment;
import com.cyvetro.rev.fragments.RevConnectRampFragment;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRamp;
import com.cyvetro.standin.StandInRevCar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The ramp: connected from the car's drive screen with the chosen play modes, run by its AI
 * (AIRamp and the ramp states of the FSM), and disconnected again.
 */
@RunWith(RobolectricTestRunner.class)
// graphics Low (mdpi): the drive screen does not scan in the background, the ramp screen finds the ramps
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RampTest {
	private StandInArena arena;

	@Before
	public void setUp() {
		arena = StandInArena.get();
	}

	@After
	public void tearDown() {
		// Only the screen-driven tests leave a player ramp registered; the hand-wired test
		// detaches its own manager and never sets REVPlayer's ramp, so null skips this.
		REVRobot playerRamp = REVPlayer.getInstance().getPlayerRamp();
		if (playerRamp != null) {
			FSMManager manager = AIPlayerManager.getInstance().getFSMManager(playerRamp);
			// Both the state machine and its state timer are stopped so that neither keeps running
			// on the main looper after the test.
			manager.stop();
			manager.stopFSMStateTimer();
			REVPlayer.getInstance().setPlayerRamp(null);
		}
		// Reset last, after the app-side singletons no longer point at the ramp being removed.
		arena.reset();
	}

	@Test
	public void rampIsConnectedWithItsModesAndDisconnected() {
		StandInRevCar car = arena.powerOnRev("00:11:22:33:44:02", "REV");
		MainMenuActivity activity = AppTestSupport.startApp();
		DriveViewFragment drive = connectCar(activity, car);
		// The ramp is switched on only after the car's drive screen is up, so the ramp screen's
		// own scan is what finds it.
		StandInRamp ramp = arena.powerOnRamp("00:11:22:33:44:04", "RAMP");

		RevConnectRampFragment screen = openRampScreen(activity, drive);
		// With no ramp connected yet, the disconnect button is hidden.
		assertEquals(View.INVISIBLE, screen.getView().findViewById(R.id.btn_ramp_disconnect).getVisibility());
		tap(screen.getView().findViewById(R.id.btn_ramp_red));
		// A tap toggles a mode off, and the screen shows this by dimming its layout to alpha 0.25.
		assertEquals(0.25f, screen.getView().findViewById(R.id.ramp_red_btn_layout).getAlpha(), 0.001f);
		// Waiting for the finder to list the ramp keeps the no-connect check below from passing
		// just because nothing had been found yet.
		waitUntil("ramp found", () -> !REVRobotFinder.getInstance().getmRampFound().isEmpty(), 5000);
		// with all four modes off Confirm connects nothing and the screen stays
		int[] taps = {R.id.btn_ramp_green, R.id.btn_ramp_yellow, R.id.btn_ramp_blue, R.id.btn_confirm_connect_ramp};
		for (int id : taps) {
			tap(screen.getView().findViewById(id));
		}
		// waitFor returns false when the condition stays false for the whole 2 s, so the assert
		// holds only if Confirm left the ramp unconnected.
		assertFalse(StandInArena.waitFor(ramp::isConnected, 2000));
		assertEquals(screen, fragmentIn(activity, R.id.view_id_sub_overlay3));
		// the same taps turn the three modes on again and connect
		for (int id : taps) {
			tap(screen.getView().findViewById(id));
		}

		// A connection shows up as REVPlayer getting a player ramp; the short idle after it lets
		// the screen's removal from sub_overlay3 run.
		waitUntil("ramp connected", () -> REVPlayer.getInstance().getPlayerRamp() != null, 10000);
		StandInArena.idleFor(200);
		assertNull(fragmentIn(activity, R.id.view_id_sub_overlay3));
		REVRobot playerRamp = REVPlayer.getInstance().getPlayerRamp();
		assertEquals(ramp.getAddress(), playerRamp.getBluetoothDevice().getAddress());
		AIRamp ai = AIPlayerManager.getInstance().getAIRamp(playerRamp);
		// The AI's mode mask: 2 reads as disabled while 1, 4 and 8 together read as enabled,
		// matching the one mode left dimmed and the three turned back on.
		assertFalse(ai.isRampModeEnabled(2));
		assertTrue(ai.isRampModeEnabled(1 | 4 | 8));
		// The ramp AI picks a play mode and the ramp sends its power-up: health (yellow) comes first.
		waitFast("ramp shot", () -> ramp.lastRampShot() != -1, 15000);
		assertEquals(revRampShootID.REVRampShoot_HealthPack.getValue(), ramp.lastRampShot());

		// Reopened while connected, the red button is still dimmed, so the screen restores the
		// modes chosen before rather than resetting them.
		screen = openRampScreen(activity, drive);
		assertEquals(0.25f, screen.getView().findViewById(R.id.ramp_red_btn_layout).getAlpha(), 0.001f);
		tap(screen.getView().findViewById(R.id.btn_ramp_disconnect));
		waitUntil("ramp disconnected", () -> !ramp.isConnected(), 5000);
		StandInArena.idleFor(200);
		assertNull(REVPlayer.getInstance().getPlayerRamp());
		assertNull(fragmentIn(activity, R.id.view_id_sub_overlay3));
	}

	@Test
	public void theRampWithTheStrongestSignalIsConnected() {
		StandInRevCar car = arena.powerOnRev("00:11:22:33:44:02", "REV");
		MainMenuActivity activity = AppTestSupport.startApp();
		DriveViewFragment drive = connectCar(activity, car);
		StandInRamp far = arena.powerOnRamp("00:11:22:33:44:04", "RAMP");
		StandInRamp near = arena.powerOnRamp("00:11:22:33:44:05", "RAMP");
		// The stronger signal is the one closer to zero, so -50 dBm beats -70 dBm.
		far.setRssi(-70);
		near.setRssi(-50);

		RevConnectRampFragment screen = openRampScreen(activity, drive);
		// Both ramps must be in the found list before Confirm, or the choice could be made from
		// one ramp only.
		waitUntil("both ramps found", () -> REVRobotFinder.getInstance().getmRampFound().size() == 2, 5000);
		// Confirm is tapped with no mode changed, so the screen's default modes are used.
		tap(screen.getView().findViewById(R.id.btn_confirm_connect_ramp));

		waitUntil("near ramp connected", near::isConnected, 10000);
		assertFalse(far.isConnected());
	}

	@Test
	public void rampAiTakesTurnsBetweenItsModes() {
		Application app = RuntimeEnvironment.getApplication();
		StandInRamp ramp = arena.powerOnRamp("00:11:22:33:44:04", "RAMP");
		REVRobotFinder finder = REVRobotFinder.getInstance();
		// The finder needs an adapter and a context before scanForREV can run.
		finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
		finder.setApplicationContext(app);
		finder.scanForREV();
		waitUntil("ramp found", () -> !finder.getmRampFound().isEmpty(), 5000);
		REVRobot robot = finder.getmRampFound().get(0);
		finder.stopScanForREV();
		robot.connect(app);
		waitUntil("ramp connected", () -> finder.getmRampConnected().contains(robot), 10000);

		// Invincibility and health: more than one mode, so the AI changes mode after each shot.
		AIRamp ai = new AIRamp();
		ai.addRampPlayMode(1);
		ai.addRampPlayMode(4);
		// createInstance is called here because this test does not go through the app start that
		// would otherwise create the manager.
		AIPlayerManager.createInstance(app).revAttachRamp(robot, ai);
		FSMManager manager = new FSMManager(app);
		manager.setRev(robot);
		// A main-looper handler makes the state machine's posted steps run as waitFast lets time
		// pass on that looper.
		manager.setHandler(new Handler(Looper.getMainLooper()));
		AIPlayerManager.getInstance().revAttachFSMManager(robot, manager);
		manager.startWithState(12);

		// rampShots collapses repeated frames, so two entries mean the AI has sent two different
		// power-ups in turn.
		waitFast("two shots", () -> rampShots(ramp).size() >= 2, 20000);
		manager.stop();
		manager.stopFSMStateTimer();
		AIPlayerManager.getInstance().revDetachRamp(robot);
		AIPlayerManager.getInstance().revDetachFSMManager(robot);
		List<Integer> shots = rampShots(ramp);
		// getValue is masked with 0xFF to compare it as an unsigned byte, as rampShots stores ids.
		assertEquals(revRampShootID.REVRampShoot_HealthPack.getValue() & 0xFF, (int) shots.get(0));
		// The first shot is health and the last is invincibility, and the AI's current mode ends
		// as 1, so it switched modes after a shot.
		assertEquals(revRampShootID.REVRampShoot_Invincible.getValue() & 0xFF, (int) shots.get(shots.size() - 1));
		assertEquals(1, ai.getRampCurrentPlayMode());
	}

	/**
	 * Opens the ramp screen from the drive screen's button and waits up to 3 s for it in
	 * sub_overlay3.
	 */
	private static RevConnectRampFragment openRampScreen(MainMenuActivity activity, DriveViewFragment drive) {
		tap(drive.getView().findViewById(R.id.btn_ramp));
		return waitForScreen(activity, R.id.view_id_sub_overlay3, RevConnectRampFragment.class, 3000);
	}

	/** Ramp shoot ids sent, once per shot (the health and invincibility shots are sent twice). */
	private static List<Integer> rampShots(StandInRamp ramp) {
		// Keeps only frames whose first byte is the ramp IR command, taking the second byte as the
		// shoot id.
		List<Integer> shots = new ArrayList<Integer>();
		for (byte[] frame : ramp.commandsReceived()) {
			if (frame[0] == REVCommandValues.kRampSendIRCommands) {
				int id = frame[1] & 0xFF;
				if (shots.isEmpty() || shots.get(shots.size() - 1) != id) {
					shots.add(id);
				}
			}
		}
		return shots;
	}
}
