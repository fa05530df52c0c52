package com.cyvetro.rev;

import static com.cyvetro.rev.AppTestSupport.run;
import static com.cyvetro.rev.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyvetro.rev.fragments.DriveViewFragment;
import com.cyvetro.rev.fragments.MenuSettingsFragment;
import com.cyvetro.rev.fragments.MenuViewFragment;
import com.cyvetro.rev.utils.LocaleLoader;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevCar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * The settings screen, opened from the in-game menu over a stand-in REV car's drive screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuSettingsTest {

    private StandInRevCar car;
    private MainMenuActivity activity;
    /**
     * Locale and flag as they were before the test, so tearDown can restore them for the next
     * test.
     */
    private Locale defaultLocale;
    private boolean highEnd;

    @Before
    public void setUp() {
        defaultLocale = Locale.getDefault();
        highEnd = Settings.IS_HIGH_END_DEVICE;
        car = StandInArena.get().powerOnRev("00:11:22:33:44:02", "REV");
    }

    /**
     * LocaleLoader is forced back to EN because the language test leaves it on DE.
     */
    @After
    public void tearDown() {
        AppTestSupport.closeApp();
        StandInArena.get().reset();
        Locale.setDefault(defaultLocale);
        LocaleLoader.getInstance().setLocale(LocaleLoader.Locales.EN);
        Settings.IS_HIGH_END_DEVICE = highEnd;
    }

    @Test
    public void controlChoicesAreSavedAndShownAgainWhenSettingsReopen() {
        openSettings();
        // an empty spot of the settings, over the drive screen's AI button
        AppTestSupport.tap(activity, activity.findViewById(R.id.btn_ai));
        run(300);
        // The tap on the empty spot must not open anything in the second sub-overlay.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay2));
        click(in(R.id.menu_settings_controller_single));
        click(in(R.id.menu_settings_controller_yes));
        click(in(R.id.menu_settings_controller_graphics_low));
        click(in(R.id.menu_settings_surface_rough));
        SeekBar speed = in(R.id.drive_speed_bar);
        drag(speed, 0.5f);

        // Expected stored values for the four picks: single control gives DRIVEMODE 1, yes gives
        // CONTROLLERPOS true, low graphics gives GRAPHICSLEVEL false, rough surface gives
        // DRIVESURFACE 2.
        assertEquals(1, Settings.getInteger(context(), "DRIVEMODE"));
        assertTrue(Settings.getBoolean(context(), "CONTROLLERPOS"));
        assertEquals(false, Settings.getBoolean(context(), "GRAPHICSLEVEL"));
        assertEquals(2, Settings.getInteger(context(), "DRIVESURFACE"));
        int progress = speed.getProgress();
        // Progress strictly inside the bar shows the half-way drag moved the thumb but not to
        // either end.
        assertTrue("progress " + progress, progress > 0 && progress < 9);
        // Stored speed is one step above the bar position in tenths: a progress of 4 is saved as
        // (4 + 1) / 10 = 0.5.
        assertEquals((progress + 1) / 10f, Settings.getFloat(context(), "DRIVESPEED"), 1e-6);

        // Cancel leads back to the menu; reopening settings below must show the saved choices
        // rather than live state.
        click(in(R.id.btn_ui_cancel));
        assertTrue(runUntil(() -> overlay() instanceof MenuViewFragment && overlay().getView() != null, 2000));
        click(in(R.id.menu_mode_settings));
        assertTrue(runUntil(() -> overlay() instanceof MenuSettingsFragment && overlay().getView() != null, 2000));
        // A saved choice is marked by its button text in setting_blue.
        int blue = ContextCompat.getColor(context(), R.color.setting_blue);
        assertEquals(blue, this.<Button>in(R.id.menu_settings_controller_single).getCurrentTextColor());
        assertEquals(blue, this.<Button>in(R.id.menu_settings_controller_yes).getCurrentTextColor());
        assertEquals(blue, this.<Button>in(R.id.menu_settings_controller_graphics_low).getCurrentTextColor());
        assertEquals(blue, this.<Button>in(R.id.menu_settings_surface_rough).getCurrentTextColor());
        assertEquals(progress, this.<SeekBar>in(R.id.drive_speed_bar).getProgress());
    }

    @Test
    public void theVolumeBarSetsTheCarsVolumeAndPlaysTheConfirmSound() {
        openSettings();
        click(in(R.id.menu_settings_sfx_btn));
        LinearLayout rows = in(R.id.menu_settings_sound_list_layout);
        // The sound list holds one row here, so child 0 is the only volume bar.
        assertEquals(1, rows.getChildCount());
        SeekBar volume = rows.getChildAt(0).findViewById(R.id.sound_bar_volume);
        drag(volume, 0.5f);

        int chosen = volume.getProgress();
        assertTrue(runUntil(() -> car.volume() == chosen, 2000));
        // After the volume change the car's last played sound must be id 1.
        assertTrue(runUntil(() -> car.lastSound() == 1, 2000));
    }

    @Test
    public void aChosenLanguageIsSavedReadBackAndReloadsTheTextsAndTheScreen() {
        openSettings();
        // The old fragment is kept so the wait below can tell that the screen was rebuilt, not
        // just still shown.
        Fragment before = overlay();
        click(in(R.id.menu_settings_lauguage_btn));
        click(in(R.id.menu_settings_language_de_btn));

        assertTrue(runUntil(() -> overlay() instanceof MenuSettingsFragment && overlay() != before
                && overlay().getView() != null, 2000));
        // The choice is written to the "RMS" preferences under LOCALE.
        assertEquals("de", context().getSharedPreferences("RMS", Context.MODE_PRIVATE).getString("LOCALE", null));
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Kanone", LocaleLoader.getInstance().getWeaponAILanguage("weapon_cannon_name"));
        assertNotSame(before, overlay());

        // Switching LocaleLoader to EN and then calling loadLocale proves the saved "de" is read
        // back, not just left over in memory.
        LocaleLoader.getInstance().setLocale(LocaleLoader.Locales.EN);
        Settings.loadLocale(context());
        assertEquals(LocaleLoader.Locales.DE, LocaleLoader.getInstance().getLocale());
        run(2100); // the screen lifts its 2 s touch block
    }

    // ----------------------------------------------------------------------------------------

    private void openSettings() {
        activity = AppTestSupport.startApp();
        DriveViewFragment drive = AppTestSupport.connect(activity, car, DriveViewFragment.class, 20000);
        run(500);
        click(drive.getView().findViewById(R.id.btn_setting));
        assertTrue(runUntil(() -> overlay() instanceof MenuViewFragment && overlay().getView() != null, 2000));
        click(in(R.id.menu_mode_settings));
        assertTrue(runUntil(() -> overlay() instanceof MenuSettingsFragment && overlay().getView() != null, 2000));
        run(100);
    }

    /** A finger down on the bar's start and released at fraction of its width. */
    private void drag(SeekBar bar, float fraction) {
        // The thumb position is derived from the bar's visible rectangle in window coordinates,
        // which the touch helper uses.
        Rect r = new Rect();
        bar.getGlobalVisibleRect(r);
        float y = r.exactCenterY();
        // The finger goes down one pixel inside the left padding, the track's start, and moves by
        // the fraction of the track width without paddings: a 300 px bar with 16 px padding each
        // side and fraction 0.5 moves 134 px.
        AppTestSupport.Touch.down(activity, r.left + bar.getPaddingLeft() + 1, y)
                .moveBy((r.width() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction, 0)
                .up();
        run(100);
    }

    /** A tap on the view as the platform delivers it to the view's click listener. */
    private static void click(View view) {
        // The click's result is ignored; the short run afterwards lets the app act on it before
        // the caller checks.
        view.performClick();
        run(100);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T in(int id) {
        return (T) overlay().getView().findViewById(id);
    }

    private Fragment overlay() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_id_overlay);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
