package com.cyvetro.rev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.rev.utils.Settings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest {

    @Test
    public void touchOnTheSplashOpensTheMainMenu() {
        // RevApplication's store setting; the promo panel it would fetch is PromoTest's
        assertEquals(Settings.APP_STORE.GOOGLE_PLAY, Settings.appStoreType);
        Settings.appStoreType = Settings.APP_STORE.OTHERS;
        // frames follow the clock only: idling would chase the endless "touch to start" pulse
        ShadowChoreographer.setPaused(true);
        // the first start asks, and the user allows what it asks for
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                shadowOf(first).getLastRequestedPermission().requestedPermissions);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission()); // the second start asks nothing
        ImageView picture = splash.findViewById(R.id.id_img_splashmenu);
        assertNotNull(picture.getDrawable());
        assertEquals("Touch to start", ((TextView) splash.findViewById(R.id.id_tv_touch_to_start)).getText().toString());

        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // the next frame lifts the layout pass's barrier, then the posted start runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
    }
}
