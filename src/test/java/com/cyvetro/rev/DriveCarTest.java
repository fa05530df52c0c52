package com.cyvetro.rev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.rev.AppTestSupport.Touch;
import com.cyvetro.rev.fragments.DriveViewFragment;
import com.cyvetro.rev.fragments.MenuViewFragment;
import com.cyvetro.rev.fragments.RevScanFragment;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.weapon.WeaponManager;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevCar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/**
 * The car's drive screen, reached as a player does: start the app, touch the splash, hold the
 * phone close to a stand-in car.
 */
@RunWith(RobolectricTestRunner.class)
// 600 dp wide at 160 dpi: the app's scale ratio is 1, so the sticks have their layout sizes
@Config(qualifiers = "w600dp-h360dp-land-mdpi")
public class DriveCarTest {

    private StandInArena arena;
    private MainMenuActivity activity;
    /**
     * Set by drive; connect hands it to a second robot as the receiver of that robot's reports.
     */
    private DriveViewFragment screen;

    @Before
    public void setUp() {
        arena = StandInArena.get();
    }

    @After
    public void tearDown() {
        AppTestSupport.closeApp();
        // The arena is a singleton, so cars powered on here would still be found by the next
        // test's scan without this reset.
        StandInArena.get().reset();
    }

    @Test
    public void dualSticksDriveTheCarWithThrottleAndSteeringAndStopOnRelease() {
        StandInRevCar car = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        drive(car);

        // left half: throttle stick, 24 px of its 48 px travel up
        Touch throttle = Touch.down(activity, 150, 200).moveBy(0, -24);
        assertTrue(waitFor(() -> car.lastDrive() != null));
        // Half the stick travel is expected to arrive as 50 in the second byte, with 0 in the
        // first.
        assertArrayEquals(new byte[] {0, 50}, car.lastDrive());
        throttle.up();
        // Letting go of the stick must bring the car to a stop, not leave the last drive command
        // running.
        assertTrue(waitFor(car::isStopped));

        // right half: steering stick, 50 px of its 100 px radius to the right
        Touch steering = Touch.down(activity, 450, 150).moveBy(50, 0);
        assertTrue(waitFor(() -> !car.isStopped()));
        // The steering stick fills the first byte: half its radius gives 50, and the second byte
        // stays 0.
        assertArrayEquals(new byte[] {50, 0}, car.lastDrive());
        steering.up();
        assertTrue(waitFor(car::isStopped));
    }

    @Test
    public void singleStickDrivesAREVCarScaledByTheSpeedSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // These settings are written before drive, so the drive screen reads them as it opens.
        Settings.setInteger(app, "DRIVEMODE", DriveViewFragment.kDriveMode.kSingleJoystick.getValue());
        Settings.setFloat(app, "DRIVESPEED", 0.5f);
        Settings.setFloat(app, "TURNSPEED", 0.4f);
        StandInRevCar car = arena.powerOnRev("00:11:22:33:44:02", "REV");
        drive(car);

        // the REV ring stick: 10 px right and up of a 40 px core half, doubled, gives 0.5 each way,
        // on the left half too in this mode
        Touch stick = Touch.down(activity, 200, 250).moveBy(10, -10);
        assertTrue(waitFor(() -> car.lastDrive() != null));
        // Traced: 0.5 turn × TURNSPEED 0.4 = 0.2 gives 20 in the first byte; 0.5 throttle ×
        // DRIVESPEED 0.5 = 0.25 gives 25 in the second.
        assertArrayEquals(new byte[] {20, 25}, car.lastDrive());
        stick.up();
        assertTrue(waitFor(car::isStopped));
    }

    @Test
    public void theControllerPositionSwapsTheSticksAndTheSurfaceSetsTheCarsTraction() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.setBoolean(app, "CONTROLLERPOS", true);
        Settings.setInteger(app, "DRIVESURFACE", Settings.SETTINGS_DRIVE_SURFACE.ROUGH.getValue());
        StandInRevCar car = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        drive(car);
        // With the ROUGH surface saved, connecting is expected to set the car to the high-traction
        // value.
        assertTrue(waitFor(() -> car.traction() == REVRobotConstant.revTraction.REVHighTraction.getValue()));

        // left half: now the steering stick, 50 px of its 100 px radius to the right
        Touch steering = Touch.down(activity, 150, 200).moveBy(50, 0);
        assertTrue(waitFor(() -> car.lastDrive() != null));
        // With the sticks swapped, a move to the right on the left half now steers, giving the
        // same {50, 0} as the right stick in the default layout.
        assertArrayEquals(new byte[] {50, 0}, car.lastDrive());
        steering.up();
    }

    @Test
    public void shootButtonsFireTheStandardAndSpecialWeaponsAtTheOtherCar() {
        Settings.setString(RuntimeEnvironment.getApplication(), "SPECIALWEAPON1", "0_0");
        StandInRevCar car = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        StandInRevCar other = arena.powerOnRev2("00:11:22:33:44:03", "REV2 B");
        drive(car);
        REVRobot otherRev = connect(other);

        int standard = REVPlayer.getInstance().getStandardWeapon().getGunShotID();
        Touch shot = Touch.down(activity, activity.findViewById(R.id.imageViewRev2ShootButton));
        // The shot button is held for 100 ms before release; the IR command is checked after the
        // release.
        AppTestSupport.run(100);
        shot.up();
        assertTrue(waitFor(() -> car.lastCommand(REVCommandValues.kRevSendIRCommands) != null));
        // The first byte of the IR command carries the weapon's gun-shot id.
        assertEquals((byte) standard, car.lastCommand(REVCommandValues.kRevSendIRCommands)[0]);
        // the other car's sensor reports the shot, and the screen hands it to that robot
        assertTrue(waitFor(() -> otherRev.processGunShotDataList.size() > 0));
        assertEquals(standard, otherRev.processGunShotDataList.get(0).getgunShotID());

        int special = REVPlayer.getInstance().getSpecialWeapon1().getGunShotID();
        tap(R.id.imageViewRevSpecialButtons1);
        // lastCommand is known to be non-null here from the standard shot, so only its first byte
        // is polled until the special weapon's id appears.
        assertTrue(waitFor(() -> car.lastCommand(REVCommandValues.kRevSendIRCommands)[0] == (byte) special));
    }

    @Test
    public void hitsCostHealthUntilTheCarDiesAndTheLosePopupRevivesIt() {
        StandInRevCar car = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        drive(car);
        REVRobot rev = REVPlayer.getInstance().getPlayerRev();
        byte id = (byte) REVPlayer.getInstance().getStandardWeapon().getGunShotID();
        float damage = WeaponManager.getInstance().getGunShotData(id).getDamageLevel();

        car.receiveShot(id);
        assertTrue(waitFor(() -> rev.health < 1));
        // Health starts at 1, so one hit should leave exactly 1 minus the weapon's damage level.
        assertEquals(1 - damage, rev.health, 1e-4);
        // The health bar shows health as its horizontal scale, 1 meaning full.
        assertEquals(rev.health, activity.findViewById(R.id.player_health).getScaleX(), 1e-4);

        // Capped at 50 shots, 200 ms apart, so the loop ends even if the car never dies; the next
        // assert then fails.
        for (int i = 0; i < 50 && !rev.isDead(); i++) {
            car.receiveShot(id);
            AppTestSupport.run(200);
        }
        assertTrue(rev.isDead());
        assertEquals(0, activity.findViewById(R.id.player_health).getScaleX(), 1e-4);
        assertTrue(waitFor(() -> activity.findViewById(R.id.popup_ok) != null));

        // Tapping OK on the lose popup is expected to revive the car at full health and close the
        // popup.
        tap(R.id.popup_ok);
        AppTestSupport.run(200);
        assertFalse(rev.isDead());
        assertEquals(1, rev.health, 1e-4);
        assertNull(activity.findViewById(R.id.popup_ok));
    }

    @Test
    public void aShieldLessensAHitAndAnAbsorberTurnsItIntoHealth() {
        StandInRevCar car = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        drive(car);
        REVRobot rev = REVPlayer.getInstance().getPlayerRev();
        byte id = (byte) REVPlayer.getInstance().getStandardWeapon().getGunShotID();
        GunShotData shot = WeaponManager.getInstance().getGunShotData(id);

        rev.setHealth(0.5f);
        rev.activateShield(0.75f, 60000);
        car.receiveShot(id);
        assertTrue(waitFor(() -> rev.health < 0.5f));
        // A shield of 0.75 is expected to block three quarters of the hit, so health drops by
        // damage × 0.25 from 0.5.
        assertEquals(0.5f - shot.getDamageLevel() * 0.25f, rev.health, 1e-4);

        // The shield is taken off first so it cannot affect the absorber check.
        rev.deactivateShield();
        rev.setHealth(0.5f);
        rev.activateAbsorberWithValue(0.5f, 60000);
        car.receiveShot(id);
        assertTrue(waitFor(() -> rev.health > 0.5f));
        // An absorber of 0.5 is expected to turn half of the hit's damage into health gained, so
        // health rises above 0.5.
        assertEquals(0.5f + shot.getDamageLevel() * 0.5f, rev.health, 1e-4);
    }

    @Test
    public void theBatteryBarShowsTheCarsBattery() {
        StandInRevCar car = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        // The battery level is set before connecting, so the screen reads it on connect; 73 is
        // expected as a bar scale of 0.73.
        car.setBatteryLevel(73);
        drive(car);

        View battery = activity.findViewById(R.id.player_battery);
        assertTrue(waitFor(() -> Math.abs(battery.getScaleX() - 0.73f) < 1e-4));
    }

    @Test
    public void theMenuOpensOverTheScreenAndClosingItGivesTheSticksBack() {
        StandInRevCar car = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        drive(car);

        tap(R.id.btn_setting);
        assertTrue(waitFor(() -> fragmentIn(R.id.view_id_overlay) instanceof MenuViewFragment));
        // While the menu overlay is up, the touch area is disabled, so the sticks get no input.
        assertFalse(activity.findViewById(R.id.view_id_touch_area).isEnabled());

        tap(R.id.menu_close_btn);
        assertTrue(waitFor(() -> fragmentIn(R.id.view_id_overlay) == null));
        // A drive command after the menu closes shows that the touch area takes input again.
        Touch steering = Touch.down(activity, 450, 150).moveBy(50, 0);
        assertTrue(waitFor(() -> car.lastDrive() != null));
        steering.up();
    }

    @Test
    public void losingTheCarGoesBackToTheScanScreen() {
        StandInRevCar car = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        drive(car);

        car.powerOff();
        // Powering the car off is expected to drop the connection and return the content area to
        // the scan screen.
        assertTrue(waitFor(() -> fragmentIn(R.id.view_id_content) instanceof RevScanFragment));
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Start, touch the splash, then hold the phone close to the car until its drive screen is up.
     */
    private void drive(StandInRevCar car) {
        activity = AppTestSupport.startApp();
        // Waits up to 15 s for the drive screen; the 300 ms run afterwards lets the screen settle
        // after connecting.
        screen = AppTestSupport.connect(activity, car, DriveViewFragment.class, 15000);
        AppTestSupport.run(300);
    }

    /**
     * Connects another car found during the scan, with its reports going to the drive screen.
     */
    private REVRobot connect(StandInRevCar other) {
        REVRobot found = null;
        // The whole found list is searched by Bluetooth address; if more than one entry matches,
        // the last one is kept.
        for (REVRobot robot : REVRobotFinder.getInstance().getRevFoundList()) {
            if (robot.getBluetoothDevice().getAddress().equals(other.getAddress())) {
                found = robot;
            }
        }
        assertNotNull(found);
        found.setCallbackInterface(screen);
        found.connect(activity);
        assertTrue(waitFor(other::isConnected));
        // Gives the new connection 300 ms to settle before the test sends shots.
        AppTestSupport.run(300);
        return found;
    }

    private void tap(int id) {
        AppTestSupport.tap(activity, activity.findViewById(id));
        // Runs the app for 100 ms after the tap so the handlers it triggers get to run before the
        // next check.
        AppTestSupport.run(100);
    }

    private Fragment fragmentIn(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    private static boolean waitFor(BooleanSupplier condition) {
        // Gives every condition up to 10 s; the tests assert the result, so a timeout shows up as
        // a failed assert.
        return AppTestSupport.runUntil(condition, 10000);
    }
}
