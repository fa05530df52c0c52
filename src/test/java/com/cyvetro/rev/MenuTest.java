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
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVCommandValues;
import com.cyvetro.rev.fragments.CampaignSplashFragment;
import com.cyvetro.rev.fragments.DriveViewFragment;
import com.cyvetro.rev.fragments.MenuMyCarFragment;
import com.cyvetro.rev.fragments.MenuProfileFragment;
import com.cyvetro.rev.fragments.MenuViewFragment;
import com.cyvetro.rev.fragments.MenuWeaponFragment;
import com.cyvetro.rev.fragments.RevScanFragment;
import com.cyvetro.rev.fragments.SelectAvatarFragment;
import com.cyvetro.rev.utils.AvatarSelectionLayout;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.weapon.WeaponManager;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevCar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The in-game menu and the screens it opens, reached as a player does: start, touch the splash,
 * hold the phone close to a stand-in REV car, then the drive screen's settings button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest {

    /**
     * The equipped special's uuid is compared with this; Settings stores the same pick as "0_1".
     */
    private static final String EMP = "BCF9B5A3-0FC9-4C68-B697-88000C3873DB"; // Specials.json index 1

    private StandInRevCar car;
    private MainMenuActivity activity;
    /**
     * Kept so tests can check the drive screen after the menu has closed over it.
     */
    private DriveViewFragment drive;

    @Before
    public void setUp() {
        car = StandInArena.get().powerOnRev("00:11:22:33:44:02", "REV");
    }

    @After
    public void tearDown() {
        AppTestSupport.closeApp();
        StandInArena.get().reset();
        REVConfig.getInstance().setCurrentDriveMode(REVConfig.DriveModeView.DriveModeStandard);
    }

    // ---- jobs

    @Test
    public void theMenuShowsTheRobotItsBadgeWeaponsAndGamesAndAsksForBatteryAndVolume() {
        // Set before the menu opens, so the menu reads this avatar when it builds its badge.
        Settings.setString(context(), "currentAvatar", "ai_02_apex02");
        openMenu();

        assertEquals("REV", this.<TextView>in(R.id.textview_player_name).getText().toString());
        assertEquals(R.drawable.camp_ai_badge_player,
                shadowOf(in(R.id.menu_avatar_btn).getBackground()).getCreatedFromResId());
        assertNotNull(this.<android.widget.ImageView>in(R.id.imageViewWeapon).getDrawable());
        // No special is equipped yet, so the first special slot is hidden.
        assertEquals(View.GONE, in(R.id.layoutrevshootbuttons1).getVisibility());
        // Three games; clickGame uses position 1 for arcade and 2 for find out more.
        assertEquals(3, this.<ListView>in(R.id.menu_games_listview).getAdapter().getCount());
        String version = this.<TextView>in(R.id.menu_version_text).getText().toString();
        // The version text must have its placeholder filled in.
        assertFalse(version, version.contains("%@"));
        // Waits for the volume request only; the battery request is then expected to have been
        // sent already.
        assertTrue(runUntil(() -> car.lastCommand(REVCommandValues.kRevGetVolumeCommands) != null, 2000));
        assertNotNull(car.lastCommand(REVCommandValues.kRevGetBatteryLevelCommands));
    }

    @Test
    public void aSpecialEquippedInTheProfileIsOnTheDriveScreenWhenTheMenuCloses() {
        openMenu();
        openProfile();
        // Grid position 1 on the first special slot is EMP, stored as "0_1".
        equipInProfile(R.id.layoutrevshootbuttons1, 1);
        assertEquals("0_1", Settings.getString(context(), "SPECIALWEAPON1"));

        click(in(R.id.btn_confirm)); // closes the weapon panel
        run(300);
        click(in(R.id.btn_confirm)); // back to the menu, which shows the new slot
        assertTrue(runUntil(() -> overlay() instanceof MenuViewFragment && overlay().getView() != null, 2000));
        assertNull(myCar()); // the my-car panel opened with the profile closed with it
        assertEquals(View.VISIBLE, in(R.id.layoutrevshootbuttons1).getVisibility());

        click(in(R.id.menu_close_btn));
        assertTrue(runUntil(() -> overlay() == null, 2000));
        // After the menu closes the player holds EMP as special 1, and the drive screen shows its
        // button.
        assertEquals(EMP, REVPlayer.getInstance().getSpecialWeapon1().getUuid());
        assertEquals(View.VISIBLE, drive.getView().findViewById(R.id.imageViewRevSpecialButtons1).getVisibility());
    }

    @Test
    public void resetHealthRevivesTheCarAndClosesTheMenu() {
        openMenu();
        // Health lowered first so the reset has something to restore to 1.
        REVPlayer.getInstance().getPlayerRev().health = 0.2f;
        click(in(R.id.menu_reset_health_btn));
        assertTrue(runUntil(() -> overlay() == null, 2000));
        assertEquals(1f, REVPlayer.getInstance().getPlayerRev().health, 1e-6);
    }

    @Test
    public void disconnectAfterConfirmingDropsTheCarAndGoesBackToScanning() {
        openMenu();
        click(in(R.id.menu_mode_disconnect));
        // Disconnect asks first; the yes button is clicked only once the popup shows it.
        assertTrue(runUntil(() -> in(R.id.popup_yes) != null && in(R.id.popup_yes).isShown(), 2000));
        click(in(R.id.popup_yes));

        // Confirming drops the car, returns the content container to the scan screen and leaves no
        // overlay.
        assertTrue(runUntil(() -> !car.isConnected(), 3000));
        assertTrue(runUntil(() -> fragmentIn(R.id.view_id_content) instanceof RevScanFragment, 2000));
        assertNull(overlay());
    }

    @Test
    public void findOutMoreOpensTheLinkInABrowser() {
        openMenu();
        clickGame(2);
        // getNextStartedActivity returns null when nothing was started, and the next line then
        // fails.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(REVConfig.FIND_MORE_URL, browser.getDataString());
    }

    @Test
    public void arcadeOpensTheCampaignOverTheMenu() {
        openMenu();
        clickGame(1);
        // Arcade switches the drive mode to campaign; tearDown sets it back.
        assertEquals(REVConfig.DriveModeView.DriveModeCampaign, REVConfig.getInstance().getCurrentDriveMode());
        assertTrue(runUntil(() -> fragmentIn(R.id.view_id_sub_overlay) instanceof CampaignSplashFragment, 2000));
    }

    @Test
    public void anAvatarChosenInTheProfileIsSavedAndSentToTheCar() {
        openMenu();
        openProfile();
        click(in(R.id.menu_avatar_btn));
        run(400);
        // Each child of the avatar layout is one clan's row of avatars.
        LinearLayout clans = in(R.id.selectAvatarLayout);
        AvatarSelectionLayout clan0 = (AvatarSelectionLayout) clans.getChildAt(0);
        click(clan0.findViewById(R.id.rlAvatar2)); // apex02, unlocked from the start

        assertEquals("ai_02_apex02", Settings.getString(context(), "currentAvatar"));
        // The car learns the pick as a driver id: 2 for apex02, 13 for nitrus below.
        assertTrue(runUntil(() -> car.avatarDriverId() == 2, 2000));

        AvatarSelectionLayout clan1 = (AvatarSelectionLayout) clans.getChildAt(1);
        click(clan1.findViewById(R.id.rlAvatar5)); // nitrus, the second clan's fifth, unlocked from the start
        assertTrue(runUntil(() -> car.avatarDriverId() == 13, 2000));
    }

    @Test
    public void myCarShowsBatteryAndVersionsRenamesAndOpensTheLoadout() {
        // A reported level of 73 is expected to show as batterylevel_7.
        car.setBatteryLevel(73);
        openMenu();
        // the car reports its firmware and chip versions a moment after it connects
        assertTrue(runUntil(() -> REVPlayer.getInstance().getPlayerRev().getSoftwareVersion() != null
                && REVPlayer.getInstance().getPlayerRev().getIrChipVersion() != 0, 3000));
        click(in(R.id.menu_mode_mycar));
        assertTrue(runUntil(() -> myCar() != null && myCar().getView() != null, 2000));
        View panel = myCar().getView();

        assertEquals(R.drawable.batterylevel_7,
                shadowOf(panel.findViewById(R.id.menu_mycar_battery).getBackground()).getCreatedFromResId());
        String hardware = ((TextView) panel.findViewById(R.id.menu_hardware_version)).getText().toString();
        // The text joins the firmware version the car reported with its chip version.
        assertEquals("REV version: 15060629.1.03.02", hardware);

        EditText name = panel.findViewById(R.id.menu_mycar_edittext);
        name.setText("Zed");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Only the start of the name is checked, so a car name with more after "Zed" passes.
        assertTrue(runUntil(() -> car.getName() != null && car.getName().startsWith("Zed"), 2000));

        // The first special button of the my-car panel opens the loadout in the third sub-overlay.
        panel.findViewById(R.id.menu_mycar_special1_btn).performClick();
        assertTrue(runUntil(() -> fragmentIn(R.id.view_id_sub_overlay3) instanceof MenuWeaponFragment, 2000));
    }

    @Test
    public void theLoadoutEquipsASpecialAndMyCarShowsItWhenTheLoadoutCloses() {
        openMenu();
        // Clicks here are not followed by run; the runUntil waits give the app its time.
        in(R.id.menu_mode_mycar).performClick();
        assertTrue(runUntil(() -> myCar() != null && myCar().getView() != null, 2000));
        myCar().getView().findViewById(R.id.menu_mycar_special1_btn).performClick();
        assertTrue(runUntil(() -> loadout() != null && loadout().getView() != null, 2000));
        View screen = loadout().getView();

        screen.findViewById(R.id.menu_mycar_special1_btn).performClick(); // the slot, on the special tab
        LinearLayout icons = screen.findViewById(R.id.menu_weapon_icon_layout_1);
        icons.getChildAt(1).performClick(); // EMP
        assertEquals("0_1", Settings.getString(context(), "SPECIALWEAPON1"));

        screen.findViewById(R.id.btn_close_weapon).performClick();
        assertTrue(runUntil(() -> loadout() == null, 2000));
        // The my-car panel's slot button takes the EMP icon once the loadout is gone.
        assertEquals(R.drawable.weapon_icon_emp, shadowOf(myCar().getView()
                .findViewById(R.id.menu_mycar_special1_btn).getBackground()).getCreatedFromResId());
    }

    @Test
    public void theMenuAvatarButtonPicksAnAvatarPageByPage() {
        openMenu();
        click(in(R.id.menu_avatar_btn));
        assertTrue(runUntil(() -> overlay() instanceof SelectAvatarFragment && overlay().getView() != null, 2000));
        run(200);

        click(in(R.id.menu_item_avatar_2));
        assertEquals(View.VISIBLE, in(R.id.menu_item_avatar_2).findViewById(R.id.imageViewOn).getVisibility());
        click(in(R.id.btn_ui_confirm));

        assertEquals("ai_02_apex02", Settings.getString(context(), "currentAvatar")); // unlocked ones come first
        assertTrue(runUntil(() -> car.avatarDriverId() == 2, 2000));
        assertTrue(runUntil(() -> overlay() instanceof MenuViewFragment, 2000));
    }

    // ---- rules the jobs rest on

    @Test
    public void weaponSlotsAreSavedAndLoadedBackWithAWeaponInOneSlotOnly() {
        openMenu();
        openProfile();
        // Each call opens the inventory on a slot and picks position 1 there.
        equipInProfile(R.id.imageViewWeapon, 1);           // cannon, Weapons.json index 1
        equipInProfile(R.id.layoutrevshootbuttons1, 1);   // EMP
        equipInProfile(R.id.layoutrevshootbuttons2, 1);   // EMP again: leaves slot 1
        assertEquals(1, Settings.getInteger(context(), "STANDARDWEAPON"));
        // Equipping EMP in slot 2 empties slot 1, stored as an empty string.
        assertEquals("", Settings.getString(context(), "SPECIALWEAPON1"));
        assertEquals("0_1", Settings.getString(context(), "SPECIALWEAPON2"));

        // Reloading from Settings must give back the same three slots: the list's weapon 1, no
        // special 1, EMP as special 2.
        REVPlayer.getInstance().loadPlayerWeapon(context());
        assertEquals(WeaponManager.getInstance().getWeaponList().get(1), REVPlayer.getInstance().getStandardWeapon());
        assertNull(REVPlayer.getInstance().getSpecialWeapon1());
        assertEquals(EMP, REVPlayer.getInstance().getSpecialWeapon2().getUuid());
    }

    @Test
    public void renamingInTheProfileSendsNamesOfUpToFifteenCharacters() {
        openMenu();
        openProfile();
        // A 16-character name is not sent, so after the wait the car still has its old name.
        rename("ABCDEFGHIJKLMNOP"); // 16
        run(300);
        assertEquals("REV", car.getName());
        rename("ABCDEFGHIJKLMNO"); // 15
        // Fifteen characters are the most that reach the car.
        assertTrue(runUntil(() -> "ABCDEFGHIJKLMNO".equals(car.getName()), 2000));
    }

    // ----------------------------------------------------------------------------------------

    private void openMenu() {
        // The car is connected as a player does; the 20 s limit covers the connect, then a short
        // run lets the drive screen settle before its settings button is clicked.
        activity = AppTestSupport.startApp();
        drive = AppTestSupport.connect(activity, car, DriveViewFragment.class, 20000);
        run(500);
        click(drive.getView().findViewById(R.id.btn_setting));
        assertTrue(runUntil(() -> overlay() instanceof MenuViewFragment && overlay().getView() != null, 2000));
        run(200);
    }

    private void openProfile() {
        // The same button as menu_mode_mycar in the my-car tests; here the profile replaces the
        // menu in the overlay.
        click(in(R.id.menu_mode_mycar));
        assertTrue(runUntil(() -> overlay() instanceof MenuProfileFragment && overlay().getView() != null, 2000));
        run(200);
    }

    /** Opens (or switches) the profile's inventory on a slot and picks the item at position. */
    private void equipInProfile(int slotId, int position) {
        click(in(slotId));
        run(400);
        GridView grid = in(R.id.weaponGridView);
        // No item view is passed; the position doubles as the item id.
        grid.performItemClick(null, position, position);
    }

    private void rename(String name) {
        EditText field = in(R.id.textview_player_name);
        field.requestFocus();
        // Marks the field as the activity's focused view besides requesting focus, so
        // focus-dependent code finds it.
        shadowOf(activity).setCurrentFocus(field); // the field the player typed in
        field.setText(name);
        // IME done is what submits the name to the car.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void clickGame(int position) {
        ListView games = in(R.id.menu_games_listview);
        // No item view is passed; the position doubles as the row id.
        games.performItemClick(null, position, position);
        run(100);
    }

    /** A tap on the view as the platform delivers it to the view's click listener. */
    private static void click(View view) {
        view.performClick();
        run(100);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T in(int id) {
        return (T) overlay().getView().findViewById(id);
    }

    private Fragment overlay() {
        return fragmentIn(R.id.view_id_overlay);
    }

    /**
     * An empty container gives null; any other fragment type there throws ClassCastException.
     */
    private MenuMyCarFragment myCar() {
        return (MenuMyCarFragment) fragmentIn(R.id.menu_content_layout);
    }

    /**
     * Null once the loadout has closed, which the loadout test waits for.
     */
    private MenuWeaponFragment loadout() {
        return (MenuWeaponFragment) fragmentIn(R.id.view_id_sub_overlay3);
    }

    private Fragment fragmentIn(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
