package com.cyvetro.rev;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvetro.rev.fragments.DriveViewFragment;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRobot;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Steps the firmware, ramp, tutorial and debug tests share: starting the game at the main menu,
 * connecting the player's car on the scan screen, finding screens, tapping.
 */
final class FwRampScreens {
	private FwRampScreens() {
	}

	static MainMenuActivity startMainMenu() {
		// frames follow the clock only: idling would chase the scan screen's endless hint animation
		ShadowChoreographer.setPaused(true);
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	static Fragment fragmentIn(FragmentActivity activity, int containerId) {
		return activity.getSupportFragmentManager().findFragmentById(containerId);
	}

	/** Waits (real time, main looper idled along) until the container shows that screen. */
	static <T extends Fragment> T waitForScreen(FragmentActivity activity, int containerId, Class<T> screen, long timeoutMs) {
		assertTrue(screen.getSimpleName() + " did not open",
				StandInArena.waitFor(() -> screen.isInstance(fragmentIn(activity, containerId)), timeoutMs));
		return screen.cast(fragmentIn(activity, containerId));
	}

	static void waitUntil(String what, BooleanSupplier condition, long timeoutMs) {
		assertTrue(what, StandInArena.waitFor(condition, timeoutMs));
	}

	/** Real time passes in small steps while the main looper is run ahead by the given factor. */
	static void waitFast(String what, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	static void tap(View view) {
		assertTrue("tap on an unclickable view", view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The player holds the phone close to the car until the drive screen is open. */
	static DriveViewFragment connectCar(MainMenuActivity activity, StandInRobot car) {
		car.holdClose();
		DriveViewFragment drive = waitForScreen(activity, R.id.view_id_content, DriveViewFragment.class, 20000);
		car.moveAway();
		StandInArena.idleFor(300);
		return drive;
	}
}
