/*
 * Runs firmware updates end to end under Robolectric and checks the bytes that reach each target.
 * Each test powers devices in the shared StandInArena, starts the main menu and walks the screens
 * with the FwRampScreens helpers. For the REV car, openSettings and pressUpdate go from drive
 * screen to menu, settings, update button and confirmation. The car then reboots into DFU mode and
 * the app queues a DfuService intent, which runDfuService runs against a StandInDfuTarget while
 * the tests read the update screen's status texts. Results are compared with the raw firmware
 * resources: the whole file for the drone, and for DFU targets only the data bytes of the Intel
 * HEX records.
 */
package com.cyvetro.rev;

import static com.cyvetro.rev.FwRampScreens.connectCar;
import static com.cyvetro.rev.FwRampScreens.fragmentIn;
import static com.cyvetro.rev.FwRampScreens.startMainMenu;
import static com.cyvetro.rev.FwRampScreens.tap;
import static com.cyvetro.rev.FwRampScreens.waitForScreen;
import static com.cyvetro.rev.FwRampScreens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.cyvetro.rev.dfu.DfuService;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.fragments.BootloaderViewFragment;
import com.cyvetro.rev.fragments.DriveRevAirViewFragment;
import com.cyvetro.rev.fragments.MenuSettingsFragment;
import com.cyvetro.rev.fragments.MenuViewFragment;
import com.cyvetro.rev.fragments.RevAirBootloaderViewFragment;
import com.cyvetro.rev.fragments.RevScanFragment;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInDfuTarget;
import com.cyvetro.standin.StandInRamp;
import com.cyvetro.standin.StandInRevAir;
import com.cyvetro.standin.StandInRevCar;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Firmware updates: the REV Air chip update from the scan screen (Nuvoton bootloader) and the REV
 * update from the settings (Nordic DFU), with the ways an update is refused or fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FirmwareUpdateTest {
	/**
	 * The car's address, which the DFU intent must target in runDfuService; the ramp uses the
	 * other address.
	 */
	private static final String CAR = "00:11:22:33:44:02";
	private static final String RAMP = "00:11:22:33:44:04";
	private StandInArena arena;
	private Application app;

	@Before
	public void setUp() {
		arena = StandInArena.get();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		arena.reset();
	}

	@Test
	public void revAirWithOtherFirmwareIsUpdatedBeforeTheFlightScreen() throws IOException {
		StandInRevAir drone = arena.powerOnRevAir("00:11:22:33:44:01", "REV Air");
		// 1.8 differs from the firmware the app carries, so holding the drone close opens the chip
		// update in the overlay before the flight screen.
		drone.setFirmwareVersion(1, 8);
		MainMenuActivity activity = startMainMenu();
		drone.holdClose();

		RevAirBootloaderViewFragment update = waitForScreen(activity, R.id.view_id_overlay, RevAirBootloaderViewFragment.class, 20000);
		tap(update.getView().findViewById(R.id.btn_id_firmware_update));

		waitForScreen(activity, R.id.view_id_content, DriveRevAirViewFragment.class, 30000);
		assertNull(fragmentIn(activity, R.id.view_id_overlay));
		// The drone must have received the raw image byte for byte and written it.
		assertArrayEquals(raw(R.raw.revairstm32v1_9), drone.firmwareReceived());
		assertTrue(drone.firmwareWritten());

		// switched off and on again, it runs the new firmware and goes straight on to the flight screen
		drone.moveAway();
		drone.powerOff();
		// Switching the drone off brings the app back to the scan screen; powered on and held
		// close again, it is expected to reach the flight screen with no overlay.
		waitForScreen(activity, R.id.view_id_content, RevScanFragment.class, 5000);
		drone.powerOn();
		drone.holdClose();
		waitForScreen(activity, R.id.view_id_content, DriveRevAirViewFragment.class, 30000);
		assertNull(fragmentIn(activity, R.id.view_id_overlay));
	}

	@Test
	public void revIsUpdatedOverDfuFromTheSettings() throws IOException {
		StandInRevCar car = arena.powerOnRev(CAR, "REV");
		car.setSoftwareVersion("15050101.1");
		MainMenuActivity activity = startMainMenu();
		BootloaderViewFragment screen = confirmUpdateInSettings(activity, car);

		// Made at the car's address once the car is in DFU mode; it answers the service in the
		// car's place.
		StandInDfuTarget bootloader = new StandInDfuTarget(CAR);
		runDfuService(bootloader);
		// Success shows the success text and 100 %. The target must have been sent an application
		// image, matching the HEX data, and activated it.
		waitUntil("update success", () -> text(screen, R.id.bootloader_status_text).equals(app.getString(R.string.dfu_update_success_rev_content)), 20000);
		assertEquals("100 %", text(screen, R.id.bootloader_status_percent));
		assertEquals(DfuBaseService.TYPE_APPLICATION, bootloader.getStartFileType());
		assertArrayEquals(hexData(R.raw.rev_m2_2015060629_v59), bootloader.getReceivedImage());
		assertTrue(bootloader.isActivated());

		tap(screen.getView().findViewById(R.id.bootloader_back_btn));
		waitForScreen(activity, R.id.view_id_content, RevScanFragment.class, 3000);
	}

	@Test
	public void rampFoundInDfuModeGetsTheRampImage() throws IOException, InterruptedException {
		StandInRevCar car = arena.powerOnRev(CAR, "REV");
		car.setSoftwareVersion("15050101.1");
		StandInRamp ramp = arena.powerOnRamp(RAMP, "RAMP");
		// The ramp waits in its bootloader before the app even starts.
		ramp.enterDfuMode();
		MainMenuActivity activity = startMainMenu();
		BootloaderViewFragment screen = pressUpdate(activity, openSettings(activity, car));
		// The car does not come back; the ramp waiting in its bootloader is found instead.
		waitForDfuModeAndSwitchOff(car);

		// The intent must name the ramp and the ramp's hex file. runDfuService checks for the
		// car's address, so the service is built here directly instead.
		waitUntil("DfuService started", () -> shadowOf(app).peekNextStartedService() != null, 10000);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RAMP, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		assertTrue(started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH).endsWith("/REV/ramp_m2_2015060910.hex"));
		StandInDfuTarget bootloader = new StandInDfuTarget(RAMP);
		// startCommand with no flags and start id 1, as the system would deliver the intent.
		Robolectric.buildService(DfuService.class, started).create().startCommand(0, 1);
		waitUntil("update success", () -> text(screen, R.id.bootloader_status_text).equals(app.getString(R.string.dfu_update_success_rev_content)), 20000);
		assertArrayEquals(hexData(R.raw.ramp_m2_2015060910), bootloader.getReceivedImage());
	}

	@Test
	public void lowBatteryRefusesTheUpdate() {
		StandInRevCar car = arena.powerOnRev(CAR, "REV");
		car.setSoftwareVersion("15050101.1");
		// 10 % is under the 20 % that pressUpdate waits for, so the update is refused with a
		// popup: no update screen opens and the car never enters DFU mode.
		car.setBatteryLevel(10);
		MainMenuActivity activity = startMainMenu();
		MenuSettingsFragment settings = openSettings(activity, car);

		tap(settings.getView().findViewById(R.id.menu_settings_update_firmware_btn));
		StandInArena.idleFor(500);
		assertEquals(app.getString(R.string.popup_low_battery_no_update_title),
				((TextView) activity.findViewById(R.id.popup_title)).getText().toString());
		assertFalse(fragmentIn(activity, R.id.view_id_content) instanceof BootloaderViewFragment);
		assertFalse(car.isDfuMode());
	}

	@Test
	public void noDfuDeviceFoundShowsTheFailure() throws InterruptedException {
		StandInRevCar car = arena.powerOnRev(CAR, "REV");
		car.setSoftwareVersion("15050101.1");
		MainMenuActivity activity = startMainMenu();
		BootloaderViewFragment screen = pressUpdate(activity, openSettings(activity, car));
		// The car reboots into its bootloader but is switched off before it advertises.
		waitForDfuModeAndSwitchOff(car);
		// With no bootloader advertising, the status stays on scanning.
		assertEquals(app.getString(R.string.dfu_scanning), text(screen, R.id.bootloader_status_text));

		// After nine seconds of main-looper time the scan has given up: failure text, back button
		// visible, and no DfuService was ever started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(app.getString(R.string.dfu_update_fail_content), text(screen, R.id.bootloader_status_text));
		assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.bootloader_back_btn).getVisibility());
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void failedTransferShowsTheFailure() {
		StandInRevCar car = arena.powerOnRev(CAR, "REV");
		car.setSoftwareVersion("15050101.1");
		// from the splash, which sets the screen's scale
		MainMenuActivity activity = AppTestSupport.startApp();
		BootloaderViewFragment screen = confirmUpdateInSettings(activity, car);

		StandInDfuTarget bootloader = new StandInDfuTarget(CAR);
		// The target reports a CRC error on validation, so the image is never activated.
		bootloader.setValidateStatus(StandInDfuTarget.STATUS_CRC_ERROR);
		runDfuService(bootloader);
		String failure = app.getString(R.string.dfu_update_no_dfu_rev_content);
		// The failure text sits after a prefix in brackets, checked only by its opening bracket.
		waitUntil("failure shown", () -> text(screen, R.id.bootloader_status_text).endsWith(failure), 20000);
		assertTrue(text(screen, R.id.bootloader_status_text).startsWith("("));
		assertFalse(bootloader.isActivated());
		AppTestSupport.tap(activity, R.id.bootloader_back_btn);
		waitForScreen(activity, R.id.view_id_content, RevScanFragment.class, 3000);
	}

	/** Drive screen, menu, settings. */
	private MenuSettingsFragment openSettings(MainMenuActivity activity, StandInRevCar car) {
		// connectCar returns the drive screen; clicking its settings button opens the menu
		// overlay.
		connectCar(activity, car).getView().findViewById(R.id.btn_setting).performClick();
		MenuViewFragment menu = waitForScreen(activity, R.id.view_id_overlay, MenuViewFragment.class, 3000);
		StandInArena.idleFor(700);
		tap(menu.getView().findViewById(R.id.menu_mode_settings));
		return waitForScreen(activity, R.id.view_id_overlay, MenuSettingsFragment.class, 3000);
	}

	/** Settings, update firmware, yes: the update screen opens and reboots the car. */
	private BootloaderViewFragment pressUpdate(MainMenuActivity activity, MenuSettingsFragment settings) {
		// the update is offered once the car has reported a battery level of 20 % or more
		waitUntil("battery reported", () -> REVPlayer.getInstance().getPlayerRev().batteryLevel >= 20, 5000);
		// The popup gets 500 ms of idle time to appear before yes is tapped; the update screen
		// then replaces the content.
		tap(settings.getView().findViewById(R.id.menu_settings_update_firmware_btn));
		StandInArena.idleFor(500);
		tap(activity.findViewById(R.id.popup_yes));
		return waitForScreen(activity, R.id.view_id_content, BootloaderViewFragment.class, 3000);
	}

	/** The update screen finds the car in DFU mode and starts the DFU service. */
	private BootloaderViewFragment confirmUpdateInSettings(MainMenuActivity activity, StandInRevCar car) {
		BootloaderViewFragment screen = pressUpdate(activity, openSettings(activity, car));
		// Order matters: the car reaches DFU mode first, then the queued service intent appears,
		// and only then does the status read dfu_update.
		waitUntil("car in DFU mode", car::isDfuMode, 5000);
		waitUntil("DfuService started", () -> shadowOf(app).peekNextStartedService() != null, 10000);
		assertEquals(app.getString(R.string.dfu_update), text(screen, R.id.bootloader_status_text));
		return screen;
	}

	/** Waits, without running the app, until the car has rebooted into its bootloader; switches it off. */
	private static void waitForDfuModeAndSwitchOff(StandInRevCar car) throws InterruptedException {
		// Polls in wall-clock time with Thread.sleep, up to 5 s, without advancing the main
		// looper. The car is switched off whether or not it reached DFU mode, and the looper then
		// runs for 300 ms.
		long end = System.currentTimeMillis() + 5000;
		while (!car.isDfuMode() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		car.powerOff();
		StandInArena.idleFor(300);
	}

	/** The host's part: the service the app started runs, as Robolectric offers it. */
	private void runDfuService(StandInDfuTarget bootloader) {
		// Takes the intent the app queued and checks that it names DfuService, the car's address
		// and the REV hex file; then it creates the service and delivers the intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
		assertEquals(CAR, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		assertTrue(started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH).endsWith("/REV/rev_m2_2015060629_v59.hex"));
		Robolectric.buildService(DfuService.class, started).create().startCommand(0, 1);
	}

	private static String text(BootloaderViewFragment screen, int id) {
		return ((TextView) screen.getView().findViewById(id)).getText().toString();
	}

	private byte[] raw(int id) throws IOException {
		try (InputStream in = app.getResources().openRawResource(id)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Copies in 1 KiB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** The data bytes of the Intel HEX records, in file order. */
	private byte[] hexData(int id) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Splits on any whitespace, so CRLF line ends and blank lines drop out.
		for (String line : new String(raw(id), StandardCharsets.US_ASCII).split("\\s+")) {
			// An Intel HEX line is ':' followed by the byte count (index 1-3), the address (3-7)
			// and the record type (7-9). Only type 00, data, is kept, so address and end-of-file
			// records are skipped.
			if (line.length() > 9 && line.substring(7, 9).equals("00")) {
				// For example, a line starting ":10010000" has 0x10 = 16 data bytes from index 9,
				// two hex digits each. The checksum after them is never read.
				int length = Integer.parseInt(line.substring(1, 3), 16);
				for (int i = 0; i < length; i++) {
					data.write(Integer.parseInt(line.substring(9 + 2 * i, 11 + 2 * i), 16));
				}
			}
		}
		return data.toByteArray();
	}
}
