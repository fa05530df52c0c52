package com.cyvetro.rev;

import static com.cyvetro.rev.FwRampScreens.connectCar;
import static com.cyvetro.rev.FwRampScreens.fragmentIn;
import static com.cyvetro.rev.FwRampScreens.tap;
import static com.cyvetro.rev.FwRampScreens.waitForScreen;
import static com.cyvetro.rev.FwRampScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvetro.rev.fragments.DriveViewFragment;
import com.cyvetro.rev.fragments.RevConnectAIFragment;
import com.cyvetro.rev.fragments.RevConnectRampFragment;
import com.cyvetro.rev.fragments.RevScanFragment;
import com.cyvetro.rev.fragments.TutorialFragment;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevCar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tutorial pages, opened from the screen of the mode they explain.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TutorialTest {

	@After
	public void tearDown() {
		StandInArena.get().reset();
	}

	@Test
	public void rampInfoShowsTheRampTutorialPages() {
		StandInRevCar car = StandInArena.get().powerOnRev("00:11:22:33:44:02", "REV");
		MainMenuActivity activity = AppTestSupport.startApp();
		DriveViewFragment drive = connectCar(activity, car);
		tap(drive.getView().findViewById(R.id.btn_ramp));
		// The ramp screen is kept so that, once the tutorial closes, assertSame can prove the same
		// instance is still in overlay 3 rather than a rebuilt one.
		RevConnectRampFragment rampScreen = waitForScreen(activity, R.id.view_id_sub_overlay3, RevConnectRampFragment.class, 3000);

		tap(rampScreen.getView().findViewById(R.id.btn_info_ramp));
		TutorialFragment tutorial = waitForScreen(activity, R.id.view_id_sub_overlay4, TutorialFragment.class, 3000);
		View page = tutorial.getView();
		assertEquals(activity.getString(R.string.tutorial_ramp_title), text(page, R.id.tutorial_title));
		assertEquals(activity.getString(R.string.tutorial_ramp_01_desc), text(page, R.id.tutorial_desc));
		ViewFlipper flipper = page.findViewById(R.id.tutorial_ramp_flipper);
		assertEquals(View.VISIBLE, flipper.getVisibility());
		// The ramp tutorial has its own flipper with four pages; the AI and REV Air tests check
		// other flipper ids and counts.
		assertEquals(4, flipper.getChildCount());

		// A swipe from x=600 to x=100 moves the finger leftwards; two of them take the flipper
		// from page 0 to page 2, and the description text follows the displayed page.
		swipe(flipper, 600, 100);
		swipe(flipper, 600, 100);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(activity.getString(R.string.tutorial_ramp_03_desc), text(page, R.id.tutorial_desc));
		// Swiping the other way, from 100 to 600, goes back one page, from page 2 to page 1, whose
		// text is the second description.
		swipe(flipper, 100, 600);
		assertEquals(activity.getString(R.string.tutorial_ramp_02_desc), text(page, R.id.tutorial_desc));

		tap(page.findViewById(R.id.btn_close_tutorial));
		// Closing is proven by overlay 4 holding no fragment within 2000 ms, not by any view
		// state.
		waitUntil("tutorial closed", () -> fragmentIn(activity, R.id.view_id_sub_overlay4) == null, 2000);
		assertSame(rampScreen, fragmentIn(activity, R.id.view_id_sub_overlay3));
	}

	@Test
	public void connectAIInfoShowsTheAITutorialPages() {
		StandInRevCar car = StandInArena.get().powerOnRev("00:11:22:33:44:02", "REV");
		MainMenuActivity activity = AppTestSupport.startApp();
		connectCar(activity, car);
		// opened as CampaignTest opens it, until the drive screen has a button for it
		FragmentHelper.switchFragment(activity.getSupportFragmentManager(),
				new RevConnectAIFragment(RevConnectAIFragment.ConnectAIMode.ARENA_MODE), R.id.view_id_sub_overlay2, false);
		RevConnectAIFragment aiScreen = waitForScreen(activity, R.id.view_id_sub_overlay2, RevConnectAIFragment.class, 3000);

		tap(aiScreen.getView().findViewById(R.id.btn_info_connect_ai));
		TutorialFragment tutorial = waitForScreen(activity, R.id.view_id_sub_overlay4, TutorialFragment.class, 3000);
		View page = tutorial.getView();
		assertEquals(activity.getString(R.string.tutorial_ai_title), text(page, R.id.tutorial_title));
		assertEquals(activity.getString(R.string.tutorial_ai_01_desc), text(page, R.id.tutorial_desc));
		ViewFlipper flipper = page.findViewById(R.id.tutorial_flipper);
		assertEquals(View.VISIBLE, flipper.getVisibility());
		// The AI tutorial uses the generic tutorial_flipper, with three pages.
		assertEquals(3, flipper.getChildCount());

		tap(page.findViewById(R.id.btn_close_tutorial));
		waitUntil("tutorial closed", () -> fragmentIn(activity, R.id.view_id_sub_overlay4) == null, 2000);
		assertSame(aiScreen, fragmentIn(activity, R.id.view_id_sub_overlay2));
	}

	@Test
	public void revAirScanInfoShowsTheRevAirTutorialPages() {
		StandInRevCar car = StandInArena.get().powerOnRev("00:11:22:33:44:02", "REV");
		MainMenuActivity activity = AppTestSupport.startApp();
		connectCar(activity, car);
		FragmentHelper.switchFragment(activity.getSupportFragmentManager(),
				new RevConnectAIFragment(RevConnectAIFragment.ConnectAIMode.ARENA_MODE), R.id.view_id_sub_overlay2, false);
		RevConnectAIFragment aiScreen = waitForScreen(activity, R.id.view_id_sub_overlay2, RevConnectAIFragment.class, 3000);
		tap(aiScreen.getView().findViewById(R.id.btn_connect_ai_revair));
		// Unlike the other mode screens, the REV Air choice opens the scan screen in the main
		// overlay, and the tutorial is opened from there.
		RevScanFragment scan = waitForScreen(activity, R.id.view_id_overlay, RevScanFragment.class, 3000);

		View infoBtn = scan.getView().findViewById(R.id.btn_info_scan_revair);
		// The test requires the scan screen to show its info button before tapping it.
		assertEquals(View.VISIBLE, infoBtn.getVisibility());
		tap(infoBtn);
		TutorialFragment tutorial = waitForScreen(activity, R.id.view_id_sub_overlay4, TutorialFragment.class, 3000);
		View page = tutorial.getView();
		assertEquals(activity.getString(R.string.tutorial_rev_air), text(page, R.id.tutorial_title));
		assertEquals(activity.getString(R.string.tutorial_air_01), text(page, R.id.tutorial_desc));
		ViewFlipper flipper = page.findViewById(R.id.tutorial_revair_flipper);
		assertEquals(View.VISIBLE, flipper.getVisibility());
		// The REV Air tutorial has its own flipper, with five pages.
		assertEquals(5, flipper.getChildCount());

		tap(page.findViewById(R.id.btn_close_tutorial));
		waitUntil("tutorial closed", () -> fragmentIn(activity, R.id.view_id_sub_overlay4) == null, 2000);
		assertSame(scan, fragmentIn(activity, R.id.view_id_overlay));
	}

	/**
	 * The cast throws ClassCastException if the id names a view that is not a TextView, and a
	 * missing id gives a NullPointerException.
	 */
	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a down event and an up event 100 ms apart at y=200, with no move events between them,
	 * straight to the view.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
		// Idling the main looper runs whatever the touch posted, such as the page change, before
		// the caller's assertions read the flipper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
