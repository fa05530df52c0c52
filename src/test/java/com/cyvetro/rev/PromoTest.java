package com.cyvetro.rev;

import static com.cyvetro.rev.AppTestSupport.run;
import static com.cyvetro.rev.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvetro.productpromo.ProductPromoHelper;
import com.cyvetro.productpromo.ProductPromoManager;
import com.cyvetro.productpromo.ProductPromoPreferences;
import com.cyvetro.rev.fragments.DriveViewFragment;
import com.cyvetro.rev.fragments.RevScanFragment;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevCar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The store promo: the splash starts ProductPromoHelper, which fetches the promo JSON and page
 * (here from a server on loopback) and shows the page over the scan screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PromoTest {
    private HttpServer server;
    private String base;
    private int usesUntilPrompt;
    private ActivityController<MainMenuActivity> menu;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/product_promo.json", exchange -> reply(exchange, "{\"productPromoEnabled\": \"true\","
                + " \"productPromoDaysUntilPrompt\": 0, \"productPromoUsesUntilPrompt\": " + usesUntilPrompt + ","
                + " \"productPromoData\": [{\"title\": \"New arena\", \"url\": \"" + base + "/promo.html\"}]}"));
        server.createContext("/promo.html", exchange -> reply(exchange, "<html><body><h1>New arena</h1></body></html>"));
        server.start();
        // The promo classes keep their instances (and the first context) for the whole JVM.
        for (Class<?> type : new Class<?>[] {ProductPromoHelper.class, ProductPromoManager.class, ProductPromoPreferences.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Frames only when time is let pass: the screens' animations restart each other without end.
        ShadowChoreographer.setPaused(true);
        StandInArena.get();
    }

    @After
    public void tearDown() {
        if (menu != null) {
            menu.pause();
        }
        server.stop(0);
        StandInArena.get().reset();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static SharedPreferences promoPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("productpromo_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Launches the splash for a store without the promo, so that its own promo address is not
     * fetched, then does what it does for GooglePlay (its three ProductPromoHelper calls) with the
     * local server's address, waits for the promo JSON and touches the splash.
     */
    private MainMenuActivity startWithPromo() {
        Settings.appStoreType = Settings.APP_STORE.OTHERS;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Settings.appStoreType = Settings.APP_STORE.GOOGLE_PLAY;
        ProductPromoHelper.shareInstance().setURL(base + "/product_promo.json");
        ProductPromoHelper.shareInstance().show(splash.findViewById(R.id.view_base), splash);
        ProductPromoHelper.shareInstance().pause();
        assertTrue(runUntil(() -> promoPreferences().getLong("key_product_promo_days_util_prompt", 0) > 0, 5000));

        AppTestSupport.tap(splash, splash.findViewById(R.id.id_img_splashmenu));
        shadowOf(Looper.getMainLooper()).idle();
        menu = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return menu.get();
    }

    @Test
    public void thePromoPageShowsOverTheScanScreenUntilClosed() {
        usesUntilPrompt = 1;
        long before = System.currentTimeMillis();
        MainMenuActivity main = startWithPromo();

        assertTrue(runUntil(() -> main.findViewById(R.id.viewBlackLayer) != null
                && main.findViewById(R.id.viewBlackLayer).isShown(), 5000));
        View panel = main.findViewById(R.id.viewBlackLayer);
        assertEquals("New arena", ((TextView) main.findViewById(R.id.viewTitle)).getText().toString());
        assertNotNull(main.findViewById(R.id.scan_main_layout).findViewById(R.id.viewWeb));
        // Shown once: the launch counter starts over and the prompt date is now.
        assertEquals(0, promoPreferences().getInt("key_product_promo_uses_util_prompt", -1));
        assertTrue(promoPreferences().getLong("key_product_promo_days_util_prompt", 0) >= before);

        View close = main.findViewById(R.id.buttonClose);
        assertTrue(runUntil(() -> close.getWidth() > 0, 2000));
        AppTestSupport.tap(main, close);
        assertFalse(panel.isShown());

        // a car connected and switched off: the scan screen comes back, the promo stays closed
        StandInRevCar car = StandInArena.get().powerOnRev("00:11:22:33:44:02", "REV");
        AppTestSupport.connect(main, car, DriveViewFragment.class, 20000);
        car.powerOff();
        assertTrue(runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.view_id_content)
                instanceof RevScanFragment, 5000));
        run(500);
        assertFalse(panel.isShown());
    }

    @Test
    public void noPromoBeforeTheNumberOfLaunchesItAsksFor() {
        usesUntilPrompt = 2;
        MainMenuActivity main = startWithPromo();
        run(1000);

        assertNull(main.findViewById(R.id.viewBlackLayer));
        assertEquals(1, promoPreferences().getInt("key_product_promo_uses_util_prompt", -1));
    }
}
