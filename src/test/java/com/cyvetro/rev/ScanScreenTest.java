package com.cyvetro.rev;

import static com.cyvetro.rev.AppTestSupport.run;
import static com.cyvetro.rev.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.fragments.DriveRevAirViewFragment;
import com.cyvetro.rev.fragments.DriveViewFragment;
import com.cyvetro.rev.fragments.RevAIPlayerFragment;
import com.cyvetro.rev.fragments.RevConnectAIFragment;
import com.cyvetro.rev.fragments.RevScanFragment;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevAir;
import com.cyvetro.standin.StandInRevCar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.Calendar;

/**
 * The main menu's scan screen, from the real start: the splash is touched, then a stand-in robot
 * is held close to the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ScanScreenTest {
    /**
     * The arena singleton, fetched once per test; robots are powered on through it before or after
     * the app starts.
     */
    private StandInArena arena;

    @Before
    public void setUp() {
        arena = StandInArena.get();
    }

    @After
    public void tearDown() {
        AppTestSupport.closeApp();
        StandInArena.get().reset();
    }

    /**
     * Returns the fragment currently in the given container, or null when it is empty.
     */
    private static Fragment in(MainMenuActivity menu, int containerId) {
        return menu.getSupportFragmentManager().findFragmentById(containerId);
    }

    private static String text(MainMenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /**
     * A view counts as shown only once it exists, is visible up its parents and has been laid out
     * with a nonzero width, so a view that is visible but not yet measured is not enough.
     */
    private static boolean shown(MainMenuActivity menu, int id) {
        View view = menu.findViewById(id);
        return view != null && view.isShown() && view.getWidth() > 0;
    }

    @Test
    public void theMainMenuOpensTheScanScreenWhichShowsItsHintAndScans() {
        MainMenuActivity menu = AppTestSupport.startApp();
        RevScanFragment scan = (RevScanFragment) in(menu, R.id.view_id_content);
        assertNotNull(scan);
        // The scan screen starts scanning by itself, without any tap.
        assertTrue(scan.IsScanning());

        assertTrue(runUntil(() -> menu.getString(R.string.tap_device_on_rev).equals(text(menu, R.id.id_tv_scan_hints)), 5000));
        assertTrue(shown(menu, R.id.id_img_hint_hands));
        assertNotNull(((ImageView) menu.findViewById(R.id.id_img_hint_car)).getDrawable());

        // A robot switched on later is still found, and is left alone while it is far away.
        StandInRevCar car = arena.powerOnRev("00:11:22:33:44:02", "REV");
        // The finder's list grows to one after the late power-on, but two more seconds with the
        // robot at its default distance still leave it unconnected.
        assertTrue(runUntil(() -> REVRobotFinder.getInstance().getRevFoundList().size() == 1, 3000));
        run(2000);
        assertFalse(car.isConnected());
    }

    @Test
    public void aRevHeldCloseIsConnectedWithItsAnimationAndOpensTheDriveScreen() {
        StandInRevCar car = arena.powerOnRev("00:11:22:33:44:02", "REV");
        MainMenuActivity menu = AppTestSupport.startApp();
        // The 1.2 s pause lets the scan screen start scanning before the robot is moved.
        run(1200);

        car.holdClose();
        assertTrue(runUntil(car::isConnected, 6000));
        // A REV car plays the car connect animation, not the REV Air one.
        assertTrue(shown(menu, R.id.id_view_connect_anim));
        assertFalse(shown(menu, R.id.id_view_connect_revair_anim));

        assertTrue(runUntil(() -> in(menu, R.id.view_id_content) instanceof DriveViewFragment, 5000));
        // The connected robot becomes the player's REV.
        assertSame(REVRobotFinder.getInstance().firstConnectedREV(), REVPlayer.getInstance().getPlayerRev());
    }

    @Test
    public void onlyMinus65DbmOrStrongerHeldForOneAndAHalfSecondsConnects() {
        StandInRevCar car = arena.powerOnRev2("00:11:22:33:44:03", "REV2");
        MainMenuActivity menu = AppTestSupport.startApp();
        run(1200);

        // Just too weak: never picked.
        car.setRssi(-66);
        // At -66 dBm, one below the threshold, 2.5 s of waiting still does not connect.
        run(2500);
        assertFalse(car.isConnected());

        // Strong enough, but taken away after one second: the hold starts over.
        car.setRssi(-65);
        run(1000);
        // Moved away after 1 s at -65 dBm, the hold is cut short, and the hint text is unchanged
        // afterwards.
        car.moveAway();
        run(2000);
        assertFalse(car.isConnected());
        assertEquals(menu.getString(R.string.tap_device_on_rev), text(menu, R.id.id_tv_scan_hints));

        // Held at -65 dBm: connects, and not before 1.5 s.
        long start = System.currentTimeMillis();
        car.setRssi(-65);
        assertTrue(runUntil(car::isConnected, 6000));
        // Connection comes no sooner than 1.5 s after the signal returns to -65 dBm, so the hold
        // timer started over after moveAway.
        assertTrue(System.currentTimeMillis() - start >= 1500);
    }

    @Test
    public void aRevAirWithCurrentFirmwareCalibratedSixDaysAgoGoesStraightToTheFlightScreen() {
        StandInRevAir drone = arena.powerOnRevAir("00:11:22:33:44:01", "REV Air");
        // Calibrated six days ago: no calibration popup, and no fragment in the overlay container.
        drone.setCalibratedDaysAgo(6);
        MainMenuActivity menu = AppTestSupport.startApp();
        run(1200);

        drone.holdClose();
        assertTrue(runUntil(drone::isConnected, 6000));
        assertTrue(shown(menu, R.id.id_view_connect_revair_anim));

        assertTrue(runUntil(() -> in(menu, R.id.view_id_content) instanceof DriveRevAirViewFragment, 10000));
        assertNull(in(menu, R.id.view_id_overlay));
        assertSame(REVRobotFinder.getInstance().firstConnectedREV(), REVPlayer.getInstance().getPlayerAir());
    }

    @Test
    public void aRevAirCalibratedSevenDaysAgoIsCalibratedThroughThePopups() {
        StandInRevAir drone = arena.powerOnRevAir("00:11:22:33:44:01", "REV Air");
        // Seven days since calibration brings up the calibrate popup, unlike six days in the test
        // above.
        drone.setCalibratedDaysAgo(7);
        MainMenuActivity menu = AppTestSupport.startApp();
        run(1200);

        drone.holdClose();
        assertTrue(runUntil(() -> shown(menu, R.id.popup_yes), 12000));
        assertEquals(menu.getString(R.string.calibrate_rev_air), text(menu, R.id.popup_title));
        assertEquals(menu.getString(R.string.calibrate), text(menu, R.id.popup_yes));
        menu.findViewById(R.id.popup_yes).performClick();

        // The drone calibrates, today's date is written to it and the completion popup shows.
        assertTrue(runUntil(() -> shown(menu, R.id.popup_ok)
                && menu.getString(R.string.calibrate_completed).equals(text(menu, R.id.popup_content)), 8000));
        Calendar today = Calendar.getInstance();
        // The three custom-data slots read back as the year minus 2000, the one-based month and
        // the day of the month.
        assertEquals(today.get(Calendar.YEAR) - 2000, (int) drone.customData((byte) 0x0D));
        assertEquals(today.get(Calendar.MONTH) + 1, (int) drone.customData((byte) 0x0E));
        assertEquals(today.get(Calendar.DAY_OF_MONTH), (int) drone.customData((byte) 0x0F));

        // Closing the completion popup is what leads on to the flight screen.
        menu.findViewById(R.id.popup_ok).performClick();
        assertTrue(runUntil(() -> in(menu, R.id.view_id_content) instanceof DriveRevAirViewFragment, 5000));
    }

    @Test
    public void theRevAirAiScanOfTheAiConnectionScreenTakesOnlyADrone() {
        StandInRevCar player = arena.powerOnRev("00:11:22:33:44:02", "REV");
        MainMenuActivity menu = AppTestSupport.startApp();
        // A player car is connected first, since the AI connection screen is opened here over a
        // drive screen.
        AppTestSupport.connect(menu, player, DriveViewFragment.class, 8000);

        // The AI connection screen's REV Air button opens the scan in its REV Air AI mode.
        FragmentHelper.switchFragment(menu.getSupportFragmentManager(),
                new RevConnectAIFragment(RevConnectAIFragment.ConnectAIMode.ARENA_MODE), R.id.view_id_sub_overlay2, false);
        assertTrue(runUntil(() -> shown(menu, R.id.btn_connect_ai_revair), 3000));
        AppTestSupport.tap(menu, menu.findViewById(R.id.btn_connect_ai_revair));
        // In this mode the scan opens in the overlay container instead of the content one.
        assertTrue(runUntil(() -> in(menu, R.id.view_id_overlay) instanceof RevScanFragment, 3000));

        StandInRevCar car = arena.powerOnRev2("00:11:22:33:44:03", "REV2");
        car.holdClose();
        StandInRevAir drone = arena.powerOnRevAir("00:11:22:33:44:01", "REV Air");
        drone.holdClose();
        // A REV2 car held close first is passed over; only the drone is connected and then leads
        // to the AI player screen.
        assertTrue(runUntil(() -> in(menu, R.id.view_id_sub_overlay3) instanceof RevAIPlayerFragment, 15000));
        assertTrue(drone.isConnected());
        assertFalse(car.isConnected());
    }

    @Test
    public void withBluetoothOffTheScanScreenAsksToSwitchItOn() {
        // With the shadow adapter disabled, the scan screen starts the system request to enable
        // Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainMenuActivity menu = AppTestSupport.startApp();
        Intent request = shadowOf(menu).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
    }

    @Test
    public void backQuitsThroughTheSplashAndLeavingDisconnectsAndLogsPlayTime() {
        StandInRevCar car = arena.powerOnRev("00:11:22:33:44:02", "REV");
        // AppTestSupport.startApp's steps, keeping the controller to stop the main menu.
        Settings.appStoreType = Settings.APP_STORE.OTHERS;
        // Frames are paused so that only elapsed time advances animations.
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.tap(splash, splash.findViewById(R.id.id_img_splashmenu));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<MainMenuActivity> controller =
                Robolectric.buildActivity(MainMenuActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainMenuActivity menu = controller.get();
        run(1200);
        car.holdClose();
        assertTrue(runUntil(car::isConnected, 6000));

        menu.onBackPressed();
        // Back finishes the main menu and restarts the splash with CLEAR_TOP, and that splash
        // finishes at once on create.
        assertTrue(menu.isFinishing());
        Intent quit = shadowOf(menu).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), quit.getComponent().getClassName());
        assertTrue((quit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // (a finishing activity is not resumed: only created here)
        assertTrue(Robolectric.buildActivity(SplashActivity.class, quit).create().get().isFinishing());

        // Leaving ends the process with System.exit(0), which is stopped here so the test goes on.
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission check except exit, which throws with the status in its message
        // so the call can be caught.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            // Pausing and stopping the main menu is what calls System.exit here, and the previous
            // security manager is restored whether or not it throws.
            controller.pause().stop();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("exit 0", exit);
        // After leaving, the car disconnects and a play_time event is logged under the FlurryAgent
        // tag.
        assertTrue(runUntil(() -> !car.isConnected(), 3000));
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.contains("play_time")));
    }
}
