/*
 * Drives the REV Air flight screen under Robolectric and checks what reaches the drone or what the
 * app shows. Each test powers a StandInRevAir in the shared StandInArena and calls fly(), which
 * starts the app, connects the drone and opens the flight screen. The test then taps or drags that
 * screen's views. count, freeflight and lastCommand read the frames the drone recorded, and
 * REVPlayer's air robot gives its health and shield state. setUp switches the drone off, so a test
 * can set battery level or weapon Settings before fly() powers it on. tearDown closes the app and
 * resets the arena, so no robot or player state carries into the next test.
 */
package com.cyvetro.rev;

import static com.cyvetro.rev.AppTestSupport.Touch;
import static com.cyvetro.rev.AppTestSupport.run;
import static com.cyvetro.rev.AppTestSupport.runUntil;
import static com.cyvetro.rev.AppTestSupport.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;

import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.rev.fragments.DriveRevAirViewFragment;
import com.cyvetro.rev.fragments.MenuViewFragment;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.RevShootButton;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevAir;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The REV Air flight screen, reached as a player does: splash, scan screen, the stand-in drone
 * held close. Each test drives one job through the screen's own controls and checks what the
 * drone received or what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DriveRevAirTest {

    /**
     * These are the first bytes of the frames the drone records: count matches frame[0] against
     * them, and lastCommand selects frames by them. The expected arrays, such as {0, 0} for a land
     * command, show that lastCommand yields only the bytes after this opcode.
     */
    private static final byte FREEFLIGHT = 0x01;
    private static final byte LAND_OR_TAKE_OFF = 0x07;
    private static final byte STUNT = 0x08;
    private static final byte SEND_IR = 0x0e;
    private static final byte SET_POSITION = 0x20;
    private static final byte CALIBRATE = (byte) 0xfb;

    private StandInRevAir drone;
    private MainMenuActivity activity;
    /**
     * Set by fly(); view() searches only inside this fragment's view, so it needs fly() to have
     * run first.
     */
    private DriveRevAirViewFragment screen;

    @Before
    public void setUp() {
        drone = StandInArena.get().powerOnRevAir("00:11:22:33:44:01", "REV Air");
        drone.powerOff(); // switched on once the app runs; a test may set it up before that
    }

    @After
    public void tearDown() {
        // The app closes before the arena resets, so every test starts with a fresh app and an
        // empty arena.
        AppTestSupport.closeApp();
        StandInArena.get().reset();
    }

    /**
     * Reaches the flight screen with the drone powered on only after the app runs, and waits up to
     * 20 s for the connection. It then waits until the shoot button holds REVPlayer's air robot,
     * because input given before that binding has no robot to act on.
     */
    private void fly() {
        activity = AppTestSupport.startApp();
        drone.powerOn();
        screen = AppTestSupport.connect(activity, drone, DriveRevAirViewFragment.class, 20000);
        // the screen binds the drone to its buttons 700 ms after it opens
        assertTrue(runUntil(() -> this.<RevShootButton>view(R.id.imageViewRev2ShootButton).getRev() == playerAir(), 3000));
        // The tutorial may or may not be showing, so it is tapped away only when visible; the
        // assertion checks that one tap hides it, leaving the controls free.
        View tutorial = view(R.id.tutorial_dualjoystick);
        if (tutorial.getVisibility() == View.VISIBLE) {
            tap(activity, tutorial);
            assertEquals(View.GONE, tutorial.getVisibility());
        }
    }

    /**
     * The cast to the caller's type is unchecked. Popups and overlays sit outside this view, so
     * the tests find them with activity.findViewById instead.
     */
    private <T extends View> T view(int id) {
        return screen.getView().findViewById(id);
    }

    private void tapView(int id) {
        tap(activity, id);
    }

    /**
     * Read on every call, so each check sees the air robot REVPlayer holds now, which fly() has
     * confirmed is the one bound to the screen.
     */
    private RevAirRobot playerAir() {
        return REVPlayer.getInstance().getPlayerAir();
    }

    /**
     * Counts over every frame recorded so far in the test. Comparing two counts taken at different
     * times shows whether frames kept arriving.
     */
    private int count(byte opcode) {
        int n = 0;
        for (byte[] frame : drone.commandsReceived()) {
            if (frame[0] == opcode) {
                n++;
            }
        }
        return n;
    }

    private int shotsSent() {
        return count(SEND_IR);
    }

    /** A 16-bit value of the last freeflight frame: 0 altitude, 2 yaw, 4 pitch, 6 roll. */
    private int freeflight(int at) {
        // Before any freeflight frame exists this returns 0, so a "== 0" check also passes when
        // nothing was sent.
        byte[] data = drone.lastCommand(FREEFLIGHT);
        // Big-endian and signed: the high byte is masked and shifted left 8, the low byte masked,
        // and the short cast restores the sign. For example, 0xFF 0xCE gives 0xFFCE, which reads
        // as -50, and 0x00 0x32 gives 50.
        return data == null ? 0 : (short) (((data[at] & 0xff) << 8) | (data[at + 1] & 0xff));
    }

    /** The drone is hit by that gun; waits until its health has become the given value. */
    private void hit(int gunShotId, float healthAfter) {
        // The id is cast to a byte; the damage that results comes from the weapon the app maps to
        // that id.
        drone.receiveShot((byte) gunShotId);
        // Compares within 0.001 because health is a float reduced by fractional damage. If the
        // wait times out, the message shows the actual health.
        assertTrue("health " + playerAir().health + ", expected " + healthAfter,
                runUntil(() -> Math.abs(playerAir().health - healthAfter) < 0.001f, 3000));
    }

    /**
     * Writes the loadout to Settings. The tests call this before fly(), because the screen that
     * fly() opens is expected to use it.
     */
    private static void setWeapons(int standard, String special1, String special2, String special3) {
        Context c = RuntimeEnvironment.getApplication();
        Settings.setInteger(c, "STANDARDWEAPON", standard);
        Settings.setString(c, "SPECIALWEAPON1", special1);
        Settings.setString(c, "SPECIALWEAPON2", special2);
        Settings.setString(c, "SPECIALWEAPON3", special3);
    }

    // ---- jobs

    @Test
    public void takeOffAndLandWithTheTakeOffButton() {
        fly();
        // One button serves both actions: it takes off from the ground and lands once the drone
        // reports that it flies.
        tapView(R.id.btn_takeoff);
        assertTrue(runUntil(drone::isFlying, 3000));
        // the button shows "land" once the drone reports that it flies
        assertTrue(runUntil(() -> shadowOf(view(R.id.btn_takeoff).getBackground()).getCreatedFromResId()
                == R.drawable.btn_drone_land, 3000));

        tapView(R.id.btn_takeoff);
        assertTrue(runUntil(() -> !drone.isFlying(), 3000));
        // A land command carries two zero bytes; a take-off from the Up button carries 1 and 40
        // instead.
        assertArrayEquals(new byte[]{0, 0}, drone.lastCommand(LAND_OR_TAKE_OFF));
    }

    @Test
    public void upTakesOffThenClimbs() {
        fly();
        // On the ground, Up takes off rather than climbing; only a second press, once the drone
        // flies, sends SET_POSITION.
        tapView(R.id.joystickUp);
        assertTrue(runUntil(drone::isFlying, 3000));
        assertArrayEquals(new byte[]{1, 40}, drone.lastCommand(LAND_OR_TAKE_OFF));

        tapView(R.id.joystickUp);
        assertTrue(runUntil(() -> drone.lastCommand(SET_POSITION) != null, 3000));
        // Take-off sent 40. One Up step expects 50 in the third byte and one Down step in the next
        // test expects 30, so each step moves that value by 10.
        assertArrayEquals(new byte[]{0, 0, 50}, drone.lastCommand(SET_POSITION));
    }

    @Test
    public void downDescendsThenLands() {
        fly();
        tapView(R.id.joystickUp);
        assertTrue(runUntil(drone::isFlying, 3000));

        tapView(R.id.joystickDown);
        assertTrue(runUntil(() -> drone.lastCommand(SET_POSITION) != null, 3000));
        assertArrayEquals(new byte[]{0, 0, 30}, drone.lastCommand(SET_POSITION));
        // More Down presses take the drone from descending to landing; the test only requires that
        // it ends on the ground with a land frame.
        for (int i = 0; i < 3; i++) {
            tapView(R.id.joystickDown);
        }
        assertTrue(runUntil(() -> !drone.isFlying(), 3000));
        assertArrayEquals(new byte[]{0, 0}, drone.lastCommand(LAND_OR_TAKE_OFF));
    }

    @Test
    public void theSticksSteerTheDrone() {
        fly();
        View right = view(R.id.layoutrightJoystick2);
        // Dragging the right stick up by half its height, a negative y on screen, should give a
        // positive value at offset 4 and leave offset 2 at zero. Releasing the finger brings
        // offset 4 back to 0.
        Touch finger = Touch.down(activity, right).moveBy(0, -right.getHeight() / 2f);
        assertTrue(runUntil(() -> freeflight(4) > 0, 3000));
        assertEquals(0, freeflight(2));
        finger.up();
        assertTrue(runUntil(() -> freeflight(4) == 0, 3000));

        View left = view(R.id.layoutleftJoystick2);
        // Dragging the left stick right by half its width moves offset 2 on its own; offset 4
        // stays 0.
        finger = Touch.down(activity, left).moveBy(left.getWidth() / 2f, 0);
        assertTrue(runUntil(() -> freeflight(2) > 0, 3000));
        assertEquals(0, freeflight(4));
        finger.up();
        assertTrue(runUntil(() -> freeflight(2) == 0, 3000));
    }

    @Test
    public void theShootButtonFiresTheStandardWeapon() {
        fly();
        // A 100 ms press; the test only waits for any SEND_IR frame, then reads its first byte.
        Touch finger = Touch.down(activity, view(R.id.imageViewRev2ShootButton));
        run(100);
        finger.up();
        assertTrue(runUntil(() -> drone.lastCommand(SEND_IR) != null, 3000));
        // the blaster's gun shot id, sent to the front
        assertEquals(1, drone.lastCommand(SEND_IR)[0]);
    }

    @Test
    public void theThreeSpecialButtonsFireTheirWeapons() {
        setWeapons(0, "0_0", "1_0", "1_1"); // missile, health pack, shield
        fly();
        // Health starts at 1 and one missile (id 3) costs 0.4, leaving 0.6. That leaves the health
        // pack room to show its effect: 0.6 + 0.3 = 0.9.
        hit(3, 0.6f);

        tapView(R.id.imageViewRevSpecialButtons1);
        assertTrue(runUntil(() -> drone.lastCommand(SEND_IR) != null, 3000));
        // The first special button sends the missile's gun shot id, 3.
        assertEquals(3, drone.lastCommand(SEND_IR)[0]);

        tapView(R.id.imageViewRevSpecialButtons2);
        // No wait is needed here: health is read straight after the tap.
        assertEquals(0.9f, playerAir().health, 0.001f);

        tapView(R.id.imageViewRevSpecialButtons3);
        // The shield flag is checked at once; only the LED colour it causes needs polling.
        assertTrue(playerAir().isShieldActivated);
        // the shield's broadcast id turns the drone's light yellow
        assertTrue(runUntil(() -> drone.lastLED() != null && (drone.lastLED()[0] & 0xff) == 255
                && (drone.lastLED()[1] & 0xff) == 165 && drone.lastLED()[2] == 0, 3000));
    }

    @Test
    public void aHitCostsHealthAndShakesTheDrone() {
        fly();
        hit(2, 0.75f); // cannon, damage 0.25
        // The health bar shows health as its horizontal scale: 1 - 0.25 = 0.75.
        assertTrue(runUntil(() -> view(R.id.player_health).getScaleX() == 0.75f, 3000));
        // Only the presence of a STUNT frame is checked, not its bytes.
        assertTrue(runUntil(() -> drone.lastCommand(STUNT) != null, 3000));
    }

    @Test
    public void theLosePopupRevivesTheDrone() {
        fly();
        // Three missiles at 0.4 each take health from 1 to 0.6, then 0.2, then 0. The last wait
        // expects exactly 0, so health must stop at zero rather than go to -0.2.
        hit(3, 0.6f); // missile, damage 0.4
        hit(3, 0.2f);
        hit(3, 0f);
        // The popup lives outside the flight screen's view, so it is looked up in the whole
        // activity.
        assertTrue(runUntil(() -> activity.findViewById(R.id.popup_ok) != null, 3000));
        assertTrue(playerAir().isDead());
        assertEquals(activity.getString(R.string.popup_you_lose_title),
                ((TextView) activity.findViewById(R.id.popup_title)).getText().toString());
        assertTrue(runUntil(() -> drone.lastCommand(LAND_OR_TAKE_OFF) != null, 3000));
        // Dying also sends a land command.
        assertArrayEquals(new byte[]{0, 0}, drone.lastCommand(LAND_OR_TAKE_OFF));
        // a dead drone gets no more flight frames
        int frames = count(FREEFLIGHT);
        run(500);
        assertEquals(frames, count(FREEFLIGHT));

        // OK on the lose popup brings back full health, a full health bar and a live robot.
        tap(activity, R.id.popup_ok);
        assertTrue(runUntil(() -> !playerAir().isDead(), 3000));
        assertEquals(1f, playerAir().health, 0f);
        assertTrue(runUntil(() -> view(R.id.player_health).getScaleX() == 1f, 3000));
    }

    @Test
    public void theBatteryBarShowsTheDronesBattery() {
        // Set while the drone is still off, so the first level the app reads is 40 %, which shows
        // as a bar scaled to 0.4.
        drone.setBatteryLevel(40);
        fly();
        assertTrue(runUntil(() -> view(R.id.player_battery).getScaleX() == 0.4f, 3000));
    }

    @Test
    public void theMenuOpensOverTheFlightAndCloses() {
        fly();
        tapView(R.id.joystickUp);
        assertTrue(runUntil(drone::isFlying, 3000));

        // The menu opens in the overlay container, over the flight screen rather than in its
        // place.
        tapView(R.id.btn_setting);
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.view_id_overlay);
        assertTrue(menu instanceof MenuViewFragment);
        // the drone lands before the menu opens
        assertTrue(runUntil(() -> !drone.isFlying(), 3000));
        // While the menu is up, the flight screen's touch area is disabled, so the sticks cannot
        // steer. Closing the menu enables it again.
        assertFalse(view(R.id.view_id_touch_area).isEnabled());

        tap(activity, R.id.menu_close_btn);
        assertTrue(runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.view_id_overlay) == null, 3000));
        assertTrue(view(R.id.view_id_touch_area).isEnabled());
    }

    @Test
    public void calibrationFromTheMenuStoresTodaysDate() {
        fly();
        tapView(R.id.btn_setting);
        // Settings mode, the calibration button, then yes on the confirmation popup.
        tap(activity, R.id.menu_mode_settings);
        tap(activity, R.id.menu_settings_partition_calibrationbtn);
        // the firmware tab has no REV's bootloader update for a drone
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.menu_settings_update_bootloader_btn).getVisibility());
        tap(activity, R.id.popup_yes);

        assertTrue(runUntil(() -> drone.lastCommand(CALIBRATE) != null, 3000));
        Calendar today = Calendar.getInstance();
        // customData returns a boxed value, so it is null-checked before comparing. The expected
        // values are the day under key 0x0f, Calendar.MONTH + 1 under 0x0e (Calendar counts months
        // from 0, so a MONTH of 2 is stored as 3) and the year minus 2000 under 0x0d.
        assertTrue(runUntil(() -> drone.customData((byte) 0x0f) != null
                && drone.customData((byte) 0x0f) == today.get(Calendar.DAY_OF_MONTH), 5000));
        assertEquals(today.get(Calendar.YEAR) - 2000, (int) drone.customData((byte) 0x0d));
        assertEquals(today.get(Calendar.MONTH) + 1, (int) drone.customData((byte) 0x0e));
    }

    // ---- rules the jobs rest on

    @Test
    public void aHitsDamageFollowsAbsorberAndShield() {
        setWeapons(0, "1_2", "1_1", ""); // absorber, shield: 0.5 each for 5 s
        fly();
        // 1 - 0.4 = 0.6.
        hit(3, 0.6f); // missile, damage 0.4

        tapView(R.id.imageViewRevSpecialButtons1); // the absorber turns a hit into health
        // With the absorber on, the missile's 0.4 adds 0.2 instead of taking 0.4: 0.6 becomes 0.8,
        // half the damage turned into health.
        hit(3, 0.8f);

        tapView(R.id.imageViewRevSpecialButtons2); // the shield halves it, and comes first
        // From 0.8, the expected 0.6 is a loss of 0.2, which is half the missile's 0.4.
        hit(3, 0.6f);
        assertFalse(playerAir().isDead());
    }

    @Test
    public void holdingTheBlasterOverheatsItAndItCoolsDown() {
        fly();
        RevShootButton button = view(R.id.imageViewRev2ShootButton);
        Touch finger = Touch.down(activity, button);
        // 5 shots a second; the tenth (after 2 s) overheats it and it stops firing
        assertTrue(runUntil(() -> button.getShootButtonState() == RevShootButton.RevShootButtonState.Overheat, 4000));
        // 300 ms more lets any shot still under way arrive before the count is read.
        run(300);
        int shots = shotsSent();
        assertEquals(10, shots);
        run(600);
        // With the finger still down, 600 ms more adds no shot while the blaster is overheated.
        assertEquals(shots, shotsSent());
        finger.up();

        // After release it cools back to Idle within 4 s, and a short press then fires again past
        // the earlier count.
        assertTrue(runUntil(() -> button.getShootButtonState() == RevShootButton.RevShootButtonState.Idle, 4000));
        finger = Touch.down(activity, button);
        run(100);
        finger.up();
        assertTrue(runUntil(() -> shotsSent() > shots, 3000));
    }

    @Test
    public void theCannonFiresOnceThenReloads() {
        setWeapons(1, "", "", ""); // cannon, 2 s reload
        fly();
        RevShootButton button = view(R.id.imageViewRev2ShootButton);
        tap(activity, button);
        assertTrue(runUntil(() -> shotsSent() == 1, 3000));
        // Right after its one shot the button sits in SingleShotReload.
        assertEquals(RevShootButton.RevShootButtonState.SingleShotReload, button.getShootButtonState());

        // A tap during the 2 s reload is ignored: there is still only one shot 300 ms later.
        tap(activity, button);
        run(300);
        assertEquals(1, shotsSent());

        assertTrue(runUntil(() -> button.getShootButtonState() == RevShootButton.RevShootButtonState.Idle, 3000));
        tap(activity, button);
        assertTrue(runUntil(() -> shotsSent() == 2, 3000));
    }

    @Test
    public void aSpecialWeaponCountsItsReloadDown() {
        setWeapons(0, "0_0", "", ""); // missile, 5 s reload
        fly();
        tapView(R.id.imageViewRevSpecialButtons1);
        TextView count = view(R.id.imageViewRevSpecialTxt1);
        // The countdown starts at the missile's 5 s reload, with the number and the disabled
        // overlay both shown, then ticks to 4.
        assertTrue(runUntil(() -> "5".contentEquals(count.getText()), 3000));
        assertTrue(count.isShown());
        assertTrue(view(R.id.imageViewDisableRevSpecialButtons1).isShown());
        assertTrue(runUntil(() -> "4".contentEquals(count.getText()), 3000));

        // Tapping during the countdown sends nothing, so only the first missile has been sent.
        tapView(R.id.imageViewRevSpecialButtons1);
        run(200);
        assertEquals(1, shotsSent());
    }

    @Test
    public void leavingWhileTheRampTutorialWaitsForATouchDoesNotCrash() {
        fly();
        // REVPlayer gets a ramp robot at the ramp's address, with an empty list and null. With
        // that ramp set, resuming the screen is expected to show the ramp tutorial.
        REVPlayer.getInstance().setPlayerRamp(new REVRobot(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:04"), new ArrayList<>(), null));
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            // Capping the lifecycle at STARTED and then at RESUMED pauses and resumes the screen
            // in place; commitNow applies each step before the next line.
            fm.beginTransaction().setMaxLifecycle(screen, Lifecycle.State.STARTED).commitNow();
            fm.beginTransaction().setMaxLifecycle(screen, Lifecycle.State.RESUMED).commitNow();
            assertEquals(View.VISIBLE, view(R.id.tutorial_ramp).getVisibility());

            // paused before the tutorial is touched, then back
            fm.beginTransaction().setMaxLifecycle(screen, Lifecycle.State.STARTED).commitNow();
            fm.beginTransaction().setMaxLifecycle(screen, Lifecycle.State.RESUMED).commitNow();
            assertTrue(screen.isResumed());
        } finally {
            // Cleared in finally, pass or fail, so REVPlayer's singleton does not carry the ramp
            // into later tests.
            REVPlayer.getInstance().setPlayerRamp(null);
        }
    }
}
