package com.cyvetro.rev;

import static com.cyvetro.rev.FwRampScreens.startMainMenu;
import static com.cyvetro.rev.FwRampScreens.tap;
import static com.cyvetro.rev.FwRampScreens.waitForScreen;
import static com.cyvetro.rev.FwRampScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.cyvetro.rev.fragments.DriveViewFragment;
import com.cyvetro.rev.fragments.SelectRevFragment;
import com.cyvetro.rev.fragments.TestFragment;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevCar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A build whose R.bool.is_debug is true opens the developers' robot list instead of the scan
 * screen; a robot picked there opens the test screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DebugScreensTest {

	@After
	public void tearDown() {
		// IS_DEBUG is static and outlives the test, so it is put back to false here or other tests
		// would open the robot list instead of the scan screen.
		Settings.IS_DEBUG = false;
		StandInArena.get().reset();
	}

	@Test
	public void debugBuildListsRobotsAndTestsThePickedOne() {
		startDebugBuild();
		assertTrue(Settings.isDebug());
		// Exactly one car is powered on, so the list is expected to hold a single row, at position
		// 0.
		StandInRevCar car = StandInArena.get().powerOnRev("00:11:22:33:44:02", "REV");
		MainMenuActivity activity = startMainMenu();
		SelectRevFragment list = waitForScreen(activity, R.id.view_id_content, SelectRevFragment.class, 3000);

		ListView robots = list.getView().findViewById(R.id.list_id_select_rev);
		// The adapter can be null until the scan fills it, so both the null check and the count
		// are polled for up to 5 s.
		waitUntil("robot listed", () -> robots.getAdapter() != null && robots.getAdapter().getCount() == 1, 5000);
		assertEquals("REV", ((TextView) robots.getAdapter().getView(0, null, robots).findViewById(R.id.rev_name)).getText().toString());
		// Clicks position 0 with no row view and id 0, which is enough to pick the only robot.
		robots.performItemClick(null, 0, 0);

		TestFragment test = waitForScreen(activity, R.id.view_id_content, TestFragment.class, 10000);
		TextView result = test.getView().findViewById(R.id.result_get_traction);
		assertEquals("REV", ((TextView) test.getView().findViewById(R.id.conncted_rev_name)).getText().toString());

		tap(test.getView().findViewById(R.id.btn_dfu));
		// The same result view is reused for several answers; here it is expected to read "Volume
		// " followed by the car's volume.
		waitUntil("volume shown", () -> result.getText().toString().equals("Volume " + car.volume()), 5000);

		((EditText) test.getView().findViewById(R.id.edit_set_traction)).setText("3");
		tap(test.getView().findViewById(R.id.btn_set_traction));
		waitUntil("traction shown", () -> result.getText().toString().equals("3"), 5000);
		assertEquals(3, car.traction());

		EditText name = test.getView().findViewById(R.id.edit_device_name);
		name.setText("");
		// An empty name confirmed with Done is expected to rename the car to CYVETRO-REV; NUL
		// padding in the car's stored name is stripped before comparing.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitUntil("renamed", () -> "CYVETRO-REV".equals(car.getName().replace("\0", "")), 5000);

		tap(test.getView().findViewById(R.id.btn_drive));
		waitForScreen(activity, R.id.view_id_content, DriveViewFragment.class, 5000);
	}

	/** Starts the application as a build whose R.bool.is_debug is true. */
	private static void startDebugBuild() {
		Resources release = RuntimeEnvironment.getApplication().getResources();
		// The copy shares the real assets, metrics and configuration, so only the one boolean
		// differs from a release build.
		Resources debug = new Resources(release.getAssets(), release.getDisplayMetrics(), release.getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				// Returns true for is_debug and passes every other id to the real resources.
				return id == R.bool.is_debug || super.getBoolean(id);
			}
		};
		new RevApplication() {
			@Override
			public Resources getResources() {
				return debug;
			}
		}.onCreate();
		// Runs any work that onCreate posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
