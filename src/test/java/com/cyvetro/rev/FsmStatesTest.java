/*
 * Runs the AI state machines on arena robots and checks how each state leaves on its inputs.
 * startAi or startDrone puts the player's REV2 on its drive screen, connects a second robot found
 * by REVRobotFinder and attaches an AIPlayer or AIREVAir loaded from a JSON file. start(state)
 * then builds an FSMManager with a main-looper Handler and records in states every next state its
 * callback reports. Tests feed inputs through shoot(), through health, freeze and beacon on the
 * REVRobot, or through the player's health, then poll state() or states. States are compared by
 * their type number. tearDown stops the FSM before closing the app and resetting the arena.
 */
package com.cyvetro.rev;

import static com.cyvetro.rev.AppTestSupport.run;
import static com.cyvetro.rev.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.AIREVAir;
import com.cyvetro.rev.ai.FSMManager;
import com.cyvetro.rev.fragments.DriveViewFragment;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.weapon.WeaponManager;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevAir;
import com.cyvetro.standin.StandInRevCar;
import com.cyvetro.standin.StandInRobot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The AI state machines on a stand-in robot: each state's way out on its inputs (shots, health,
 * freeze, beacon, the player's health, time), with the player's car on its drive screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FsmStatesTest {

    /**
     * Gun shot ids for WeaponManager; the damages noted are the ones the tests' arithmetic relies
     * on.
     */
    private static final byte BLASTER = 1;   // damage 0.1
    private static final byte CANNON = 2;    // damage 0.25

    private StandInArena arena;
    private MainMenuActivity activity;
    private REVRobot ai;
    private AIPlayer aiPlayer;
    private FSMManager fsm;
    /**
     * Every nextState the callback reports, in order. It is copy-on-write so a test can read it
     * while entries are added.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        arena = StandInArena.get();
    }

    @After
    public void tearDown() {
        // fsm is set only once a test has called start().
        if (fsm != null) {
            fsm.stop();
        }
        AppTestSupport.closeApp();
        StandInArena.get().reset();
    }

    @Test
    public void idleTurnsTheTurretOnThenChasesAfterFourSeconds() {
        StandInRevCar car = startAi("ai_01_apex01.json");
        start(0);

        // State 0 sets turret tracking and a green LED, holds about four seconds, then moves to 1,
        // which switches to chase tracking.
        assertTrue(runUntil(() -> car.trackingMode() == REVRobotConstant.revRobotTrackingMode.REVTrackingTurret.getValue(), 2000));
        // the LED command goes out just after the tracking mode
        assertTrue(runUntil(() -> car.ledColor() == REVRobotConstant.revRobotColor.REVRobotColorGreen, 1000));
        assertEquals(0, state());
        assertTrue(runUntil(() -> state() == 1, 5000));
        assertTrue(runUntil(() -> car.trackingMode() == REVRobotConstant.revRobotTrackingMode.REVTrackingChase.getValue(), 2000));
    }

    @Test
    public void aShotCostsDamageOverTheHealthRatioThenTheChaseGoesOnOrAPatternWithoutTheBeacon() {
        startAi("ai_11_whiplash.json");   // healthRatio 2.0
        ai.beaconFound = true;
        start(0);

        shoot(CANNON, REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear);
        assertTrue(runUntil(() -> states.contains(3), 2000));
        // healthRatio 2.0 halves the cannon's 0.25 to 0.125, so health goes from 1 to 0.875.
        assertEquals(1 - 0.25f / 2.0f, ai.health, 1e-4);
        // With the beacon seen, hit state 3 returns to the chase; without it, the next hit leads
        // to 4 instead.
        assertTrue("states " + states, runUntil(() -> state() == 1, 2000));

        ai.beaconFound = false;
        shoot(CANNON, REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear);
        assertTrue("states " + states, runUntil(() -> states.contains(4), 2000));
    }

    @Test
    public void aLethalShotKillsTheAIForGood() {
        StandInRevCar car = startAi("ai_01_apex01.json");
        start(0);
        // 0.05 is under the blaster's 0.1, so one hit kills: health stops at 0, state 8 follows
        // and the car returns to user control.
        ai.setHealth(0.05f);

        shoot(BLASTER, REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear);
        assertTrue(runUntil(() -> state() == 8, 2000));
        assertTrue(ai.isDead());
        assertEquals(0, ai.health, 0);
        assertTrue(runUntil(() -> car.trackingMode() == REVRobotConstant.revRobotTrackingMode.REVTrackingUserControl.getValue(), 2000));

        // A further hit on the dead AI leaves it in 8.
        shoot(BLASTER, REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear);
        run(500);
        assertEquals(8, state());
    }

    @Test
    public void aFrozenAIStaysFrozenUntilItThawsAndThenChases() {
        startAi("ai_01_apex01.json");
        start(0);
        // While frozen, a hit leads to 9, which holds for at least 800 ms and ends only when the
        // freeze is lifted; the chase then resumes.
        ai.setFreezed(true);

        shoot(BLASTER, REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear);
        assertTrue(runUntil(() -> state() == 9, 2000));
        run(800);
        assertEquals(9, state());

        ai.setFreezed(false);
        assertTrue(runUntil(() -> state() == 1, 2000));
    }

    @Test
    public void lowHealthOrManyHitsSendTheAIIntoAvoidAndBackToTheChase() {
        startAi("ai_01_apex01.json");   // healthToAvoidMode 0.3, numOfShotsToAvoidMode 3
        ai.beaconFound = true;
        start(0);
        // 0.35 is just above healthToAvoidMode; the blaster hit takes it below, so the AI passes
        // through avoid (5) and back to the chase.
        ai.setHealth(0.35f);

        shoot(BLASTER, REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear);
        assertTrue(runUntil(() -> states.contains(5), 2000));
        assertTrue(runUntil(() -> state() == 1, 2000));

        // three hits within three seconds, health well above the threshold
        ai.setHealth(1);
        states.clear();
        // Each hit waits for hit state 3, or for avoid already reached, with 150 ms between them,
        // keeping all three within three seconds.
        for (int i = 0; i < 3; i++) {
            shoot(BLASTER, REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear);
            assertTrue(runUntil(() -> state() == 3 || states.contains(5), 2000));
            run(150);
        }
        assertTrue(runUntil(() -> states.contains(5), 2000));
    }

    @Test
    public void theChaseAttacksAfterItsWaitAndTheAttackFiresForItsDuration() {
        StandInRevCar car = startAi("ai_01_apex01.json");
        aiPlayer.setFireAggression(5);   // waits 2.2 to 3.4 s
        start(1);

        // Attack is 7: it sends an IR frame whose first byte is the blaster's id 1, then returns
        // to 1.
        assertTrue(runUntil(() -> state() == 7, 4500));
        assertTrue(runUntil(() -> car.lastCommand(REVCommandValues.kRevSendIRCommands) != null, 2000));
        assertEquals(1, car.lastCommand(REVCommandValues.kRevSendIRCommands)[0]);
        assertTrue(runUntil(() -> state() == 1, 2000));
    }

    @Test
    public void theChaseRoamsWithoutTheBeaconAndHoldsTheTurretOnceThePlayerIsDown() {
        StandInRevCar car = startAi("ai_01_apex01.json");
        ai.beaconFound = true;
        start(1);

        ai.beaconFound = false;
        // Losing the beacon sends the chase to roam (2), and finding it again brings it back to 1.
        // With the player at zero health it goes to 6 and sets turret tracking.
        assertTrue(runUntil(() -> state() == 2, 2000));
        ai.beaconFound = true;
        assertTrue(runUntil(() -> state() == 1, 2000));

        REVPlayer.getInstance().getPlayerRev().setHealth(0);
        assertTrue(runUntil(() -> state() == 6, 2000));
        assertTrue(runUntil(() -> car.trackingMode() == REVRobotConstant.revRobotTrackingMode.REVTrackingTurret.getValue(), 2000));
    }

    @Test
    public void aMadDogAIChasesAndAttacksWithoutAPlayerCar() {
        StandInRevCar car = startAi("ai_11_whiplash.json");   // healthMadDog
        aiPlayer.setFireAggression(5);   // waits 2.2 to 3.4 s
        // Without a player car, the AI still chases and reaches attack within the same wait.
        REVPlayer.getInstance().setPlayerRev(null);
        start(1);

        assertTrue(runUntil(() -> car.trackingMode() == REVRobotConstant.revRobotTrackingMode.REVTrackingChase.getValue(), 2000));
        assertTrue("states " + states, runUntil(() -> state() == 7, 4500));
    }

    @Test
    public void theDroneTakesOffToPatrolAndAHitSendsItBackToThePatrol() {
        StandInRevAir drone = startDrone();
        // Starts at 15; the drone must take off and reach patrol (16).
        start(15);

        assertTrue(runUntil(drone::isFlying, 5000));
        assertTrue(runUntil(() -> state() == 16, 8000));

        shoot(BLASTER, REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear);
        assertTrue(runUntil(() -> states.contains(21), 3000));
        // Hit state 21 charges 0.1 over the file's health ratio, which is read from the AI player
        // rather than written here.
        assertEquals(1 - 0.1f / aiPlayer.getHealthRatio(), ai.health, 1e-4);
        assertTrue(runUntil(() -> state() == 16, 3000));
    }

    @Test
    public void manyRecentHitsMakeTheDroneEvadeAndALethalOneLandsIt() {
        StandInRevAir drone = startDrone();   // numOfShotsToAvoidMode 3: four hits at full health
        start(16);
        // No shot is sent until the patrol state reports that its entry has finished.
        assertTrue(runUntil(() -> fsm.currentState.isFinishedOnEnter, 3000));

        // Four hits in a row, past numOfShotsToAvoidMode 3, lead to evade (22).
        for (int i = 0; i < 4; i++) {
            shoot(BLASTER, REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear);
        }
        assertTrue("states " + states, runUntil(() -> states.contains(22), 3000));
        // hits while evading are dropped; back on patrol a last one downs the drone
        assertTrue(runUntil(() -> state() == 16 && fsm.currentState.isFinishedOnEnter, 5000));
        // From 0.05 a blaster hit is lethal: the AI goes through 23 to 13, is dead, and the drone
        // lands.
        ai.setHealth(0.05f);
        shoot(BLASTER, REVRobotConstant.revRobotRXSensor.REVRobotRXSensorRear);
        assertTrue(runUntil(() -> states.contains(23), 5000));
        assertTrue(runUntil(() -> state() == 13, 3000));
        assertTrue(ai.isDead());
        assertTrue(runUntil(() -> !drone.isFlying(), 3000));
    }

    // ----------------------------------------------------------------------------------------

    /** The player's car on its drive screen, and a second car with the given AI attached. */
    private StandInRevCar startAi(String aiFile) {
        // Both cars are powered before the app starts. The player's car connects through the app's
        // screens, the AI car through connect().
        StandInRevCar player = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        StandInRevCar car = arena.powerOnRev2("00:11:22:33:44:03", "REV2 AI");
        activity = AppTestSupport.startApp();
        AppTestSupport.connect(activity, player, DriveViewFragment.class, 15000);
        ai = connect(car);
        aiPlayer = new AIPlayer(aiFile, activity);
        attach();
        return car;
    }

    private StandInRevAir startDrone() {
        StandInRevCar player = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        StandInRevAir drone = arena.powerOnRevAir("00:11:22:33:44:01", "REV Air");
        activity = AppTestSupport.startApp();
        AppTestSupport.connect(activity, player, DriveViewFragment.class, 15000);
        ai = connect(drone);
        aiPlayer = new AIREVAir("ai_air_01_tread01.json", activity);
        attach();
        return drone;
    }

    /**
     * Takes the finder's robot with the same address (the last one, if several match), connects it
     * and waits up to 5 s, then 500 ms more before returning it.
     */
    private REVRobot connect(StandInRobot robot) {
        REVRobot found = null;
        for (REVRobot r : REVRobotFinder.getInstance().getRevFoundList()) {
            if (r.getBluetoothDevice().getAddress().equals(robot.getAddress())) {
                found = r;
            }
        }
        assertNotNull(found);
        found.connect(activity);
        assertTrue(runUntil(robot::isConnected, 5000));
        run(500);
        return found;
    }

    private void attach() {
        // The AI is attached to the robot first, then its weapon is loaded with a main-looper
        // Handler.
        AIPlayerManager.getInstance().revAttachAI(ai, aiPlayer);
        aiPlayer.loadWeapon(activity, new Handler());
    }

    private void start(int state) {
        // A fresh FSMManager on every call. The callback is set before startWithState, so the
        // first transition is recorded too.
        fsm = new FSMManager(activity);
        fsm.setHandler(new Handler());
        fsm.setFSMManagerCallback((manager, oldState, nextState) -> states.add(nextState));
        AIPlayerManager.getInstance().revAttachFSMManager(ai, fsm);
        fsm.startWithState(state);
    }

    private int state() {
        // -1 while no state is current.
        return fsm.currentState == null ? -1 : fsm.currentState.getType();
    }

    /** A hit on the AI robot as the drive screen hands it on: a stamped copy of the shot. */
    private void shoot(byte gunShotId, REVRobotConstant.revRobotRXSensor sensor) {
        GunShotData shot = new GunShotData(WeaponManager.getInstance().getGunShotData(gunShotId));
        shot.setSensor(sensor);
        // Each shot gets its own wall-clock stamp, so shots fired in a loop carry separate times.
        shot.setTimestamp(System.currentTimeMillis());
        ai.revGetShotWithGunShotData(shot);
    }
}
