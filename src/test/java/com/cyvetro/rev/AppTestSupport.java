package com.cyvetro.rev;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvetro.rev.utils.Settings;
import com.cyvetro.standin.StandInRobot;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way a player does (splash, touch, scan screen) and connects a stand-in robot
 * by holding it close. The main looper is paused, while the app's timers and threads and the
 * stand-ins run in real time, so waiting moves both clocks together.
 */
public final class AppTestSupport {

    private static ActivityController<MainMenuActivity> mainMenu;

    private AppTestSupport() {
    }

    /**
     * Splash screen, a touch on it, then the main menu with the scan screen. The store is set to
     * one without the promo panel (PromoTest covers that), so nothing is fetched. Screen frames
     * follow the clock as waiting moves it; otherwise idling would chase the scan screen's
     * endless hint animation forever.
     */
    public static MainMenuActivity startApp() {
        Settings.appStoreType = Settings.APP_STORE.OTHERS;
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tap(splash, splash.findViewById(R.id.id_img_splashmenu));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        mainMenu = Robolectric.buildActivity(MainMenuActivity.class, next).setup();
        return mainMenu.get();
    }

    /**
     * Holds the robot close to the phone until the scan screen has opened the given screen in
     * view_id_content, and returns that screen.
     */
    public static <T extends Fragment> T connect(FragmentActivity activity, StandInRobot robot,
                                                 Class<T> screen, long timeoutMs) {
        robot.holdClose();
        assertTrue("no " + screen.getSimpleName() + " after holding " + robot.getName() + " close",
                runUntil(() -> screenShown(activity, screen), timeoutMs));
        return screen.cast(activity.getSupportFragmentManager().findFragmentById(R.id.view_id_content));
    }

    private static boolean screenShown(FragmentActivity activity, Class<? extends Fragment> screen) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.view_id_content);
        return screen.isInstance(f) && f.isResumed() && f.getView() != null;
    }

    /**
     * Pauses the main menu so the screens stop their threads. It is not stopped: its onStop ends
     * the process (System.exit), which would end the test run.
     */
    public static void closeApp() {
        if (mainMenu != null) {
            mainMenu.pause();
            mainMenu = null;
        }
    }

    /** Lets ms of real time pass while the main looper runs along. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds (checked on the main thread) or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    /**
     * Sleeps a little, then moves the looper's clock by the real time that passed, so handler
     * delays and the app's own timers keep the same pace however busy the machine is.
     */
    private static void step() {
        long before = System.nanoTime();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        long passed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - before);
        shadowOf(Looper.getMainLooper()).idleFor(Math.max(passed, 10), TimeUnit.MILLISECONDS);
    }

    /** A finger down and up on the middle of the view, sent through the window. */
    public static void tap(FragmentActivity activity, View view) {
        Touch touch = Touch.down(activity, view);
        touch.up();
    }

    /**
     * Taps the view with that id once it is on screen: a screen that has just opened is laid out
     * only on its next frame.
     */
    public static void tap(FragmentActivity activity, int id) {
        assertTrue("nothing to tap with id " + activity.getResources().getResourceEntryName(id),
                runUntil(() -> onScreen(activity.findViewById(id)), 3000));
        tap(activity, activity.findViewById(id));
    }

    private static boolean onScreen(View view) {
        return view != null && view.isShown() && view.isLaidOut() && view.getWidth() > 0;
    }

    /**
     * One finger on the screen, in window coordinates. Like the platform, every event of the
     * gesture is the same MotionEvent object, moved and given a new action.
     */
    public static final class Touch {
        private final View window;
        private final MotionEvent event;

        private Touch(View window, float x, float y) {
            this.window = window;
            long now = SystemClock.uptimeMillis();
            event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
            window.dispatchTouchEvent(event);
            nextFrame();
        }

        public static Touch down(FragmentActivity activity, View view) {
            assertTrue("not on screen: " + view, runUntil(() -> onScreen(view), 3000));
            int[] at = new int[2];
            view.getLocationInWindow(at);
            return new Touch(activity.getWindow().getDecorView(),
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        }

        public static Touch down(FragmentActivity activity, float x, float y) {
            return new Touch(activity.getWindow().getDecorView(), x, y);
        }

        /** Moves the finger by (dx, dy) from where it is. */
        public Touch moveBy(float dx, float dy) {
            send(MotionEvent.ACTION_MOVE, event.getX() + dx, event.getY() + dy);
            return this;
        }

        public void up() {
            send(MotionEvent.ACTION_UP, event.getX(), event.getY());
        }

        private void send(int action, float x, float y) {
            event.setAction(action);
            event.setLocation(x, y);
            window.dispatchTouchEvent(event);
            nextFrame();
        }

        /**
         * Lets the next screen frame pass: a click is posted behind the layout pass that the
         * touch may have asked for, and that pass runs only on a frame.
         */
        private static void nextFrame() {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }
}
