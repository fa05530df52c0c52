// The start command's host (README: mvn -B test -Pstart). It does what Android's launcher and
// activity manager would do for this app, in Robolectric, and no more: it powers on a stand-in
// REV car and REV Air drone, starts SplashActivity (through RevApplication), touches the splash as a
// user does, starts the activity that the splash asks for, holds the phone close to the car, and
// saves a picture of each screen under target/.
package com.cyvetro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyvetro.rev.R;
import com.cyvetro.rev.SplashActivity;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevCar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInArena arena = StandInArena.get();
        StandInRevCar car = arena.powerOnRev("00:11:22:33:44:02", "REV");
        arena.powerOnRevAir("00:11:22:33:44:01", "REV Air");

        // Screen frames follow the clock that run() moves, as on a device.
        ShadowChoreographer.setPaused(true);
        // as a user who allowed them at an earlier start: no permission screen comes first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        run(1000);
        save(splash, "start-1-splash.png");

        View picture = splash.findViewById(R.id.id_img_splashmenu);
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        run(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        run(6000);
        save(screen, "start-2-" + screen.getClass().getSimpleName() + ".png");

        car.holdClose();
        car.awaitConnected(15000);
        run(5000);
        save(screen, "start-3-connected.png");
        arena.reset();
    }

    // Lets the app's own timers and threads run in real time while the main looper keeps pace.
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppLauncher: saved " + file.getAbsolutePath());
    }
}
