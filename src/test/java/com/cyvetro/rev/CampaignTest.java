/*
 * Plays the campaign through the app's screens on a landscape 800x480 dp screen, against robots
 * powered on in the StandInArena. The player's REV2 at ...02 is connected through AppTestSupport.
 * The helpers chain toSplash, toClans, toIsland, openBattle and startBattle; each taps a view and
 * then waits with runUntil until a fragment shows in one of the containers (view_id_content,
 * view_id_overlay, view_id_sub_overlay to sub_overlay3), which in() reads. Progress lives in the
 * ClanManager and ItemsManager singletons and is saved through Settings; setUp clears them, and
 * tearDown pauses the app and resets the arena. The rule tests near the end call ClanManager
 * directly.
 */
package com.cyvetro.rev;

import static com.cyvetro.rev.AppTestSupport.run;
import static com.cyvetro.rev.AppTestSupport.runUntil;
import static com.cyvetro.rev.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.AIREVAir;
import com.cyvetro.rev.campaign.ClanManager;
import com.cyvetro.rev.campaign.ItemsManager;
import com.cyvetro.rev.campaign.UnlockItemsFrameLayout;
import com.cyvetro.rev.fragments.CampaignIslandFragment;
import com.cyvetro.rev.fragments.CampaignSplashFragment;
import com.cyvetro.rev.fragments.CampaignVsFragment;
import com.cyvetro.rev.fragments.ClanPageFragment;
import com.cyvetro.rev.fragments.DriveViewFragment;
import com.cyvetro.rev.fragments.MenuViewFragment;
import com.cyvetro.rev.fragments.RevAIPlayerFragment;
import com.cyvetro.rev.fragments.RevConnectAIFragment;
import com.cyvetro.rev.fragments.RevScanFragment;
import com.cyvetro.rev.fragments.SelectClanFragment;
import com.cyvetro.rev.utils.BattleView;
import com.cyvetro.rev.utils.MultiViewPager;
import com.cyvetro.rev.utils.PopupView;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.standin.StandInArena;
import com.cyvetro.standin.StandInRevAir;
import com.cyvetro.standin.StandInRevCar;
import com.cyvetro.standin.StandInRobot;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

/**
 * The campaign as a player plays it: from the drive screen's menu (Arcade) to the splash, the
 * opponent robot held close, the clan carousel, an island's stage map, the pre-battle panel and
 * the battle against the AI on the stand-in robots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CampaignTest {

    /**
     * The weapon id that winning the first stage must unlock and save under ITEMSUNLOCK.
     */
    private static final String SHIELD = "B5E1E4CA-808A-4105-BC9D-905FE382FF20";
    /**
     * The shot id handed to receiveShot to land the finishing hit on the AI's robot.
     */
    private static final byte BLASTER = 1;

    private StandInArena arena;
    private MainMenuActivity activity;
    /**
     * Set by toSplash, openConnectAI or the AI file test when the player's car is powered on.
     */
    private StandInRevCar player;

    @Before
    public void setUp() {
        arena = StandInArena.get();
        // progress lives in these singletons for the whole run; every test starts a fresh game
        ClanManager.instance = null;
        ItemsManager.instance = null;
        REVPlayer.getInstance().setPlayerAir(null);
    }

    @After
    public void tearDown() {
        // The app is paused before the arena is reset, so its screens stop their threads first.
        AppTestSupport.closeApp();
        StandInArena.get().reset();
    }

    @Test
    public void arcadeOpensTheSplashWithThePlayersBadgeAndTheAITargetOpensTheScan() {
        CampaignSplashFragment splash = toSplash();

        // The player's badge has been loaded into img_player as a bitmap.
        assertTrue(((ImageView) splash.getView().findViewById(R.id.img_player)).getDrawable() instanceof BitmapDrawable);
        tap(activity, splash.getView().findViewById(R.id.campaign_splash_ai));
        // The AI target opens the scan screen in sub_overlay2, where the opponent is to be held
        // close.
        assertTrue(runUntil(() -> in(R.id.view_id_sub_overlay2) instanceof RevScanFragment, 3000));
    }

    @Test
    public void theOpponentHeldCloseOpensTheClanCarouselWithOnlyTheFirstClanOpen() {
        StandInRevCar opponent = arena.powerOnRev2("00:11:22:33:44:03", "REV2 AI");
        SelectClanFragment clans = toClans(opponent);

        assertTrue(opponent.isConnected());
        // The connected opponent is a robot other than the player's, and the scan screen has
        // closed.
        assertTrue(REVPlayer.getInstance().getPlayerRev() != robot(opponent));
        assertNull(in(R.id.view_id_sub_overlay2));
        assertEquals("Legendary Isle", text(clans.getView(), R.id.textIsland));

        // the second clan is still locked
        tapPage(clans, 1);
        // Clan 1 is locked, so tapping its island shows the clan lock popup inside the carousel
        // and opens no island in sub_overlay2.
        PopupView popup = child(clans.getView().findViewById(R.id.select_clan_main_layout), PopupView.class);
        assertEquals(activity.getString(R.string.campaign_clan_lock_content), text(popup, R.id.popup_content));
        assertNull(in(R.id.view_id_sub_overlay2));
    }

    @Test
    public void theFirstClanOpensItsIslandWithOnlyTheFirstStageOpenAndParticlesOnIt() {
        StandInRevCar opponent = arena.powerOnRev2("00:11:22:33:44:03", "REV2 AI");
        SelectClanFragment clans = toClans(opponent);
        // Counted before the island opens; the particles add a child to the content view, which
        // the check below waits for.
        int contentViews = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();

        CampaignIslandFragment island = toIsland(clans, 0);
        // While an island is open, the carousel no longer pages.
        assertFalse(((MultiViewPager) clans.getView().findViewById(R.id.vpClan)).isPagingEnabled());
        // background() returns the drawable resource each stage button was given: stage 1
        // available, stage 2 locked, and stage 8 still shown.
        assertEquals(R.drawable.btn_stage_available, background(island, R.id.btn_stage1));
        assertEquals(R.drawable.btn_stage_locked, background(island, R.id.btn_stage2));
        assertEquals(View.VISIBLE, island.getView().findViewById(R.id.btn_stage8).getVisibility());
        // the particles are laid over the content, at the current stage
        assertTrue(runUntil(() -> ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > contentViews, 2000));

        // A locked stage answers with the stage lock popup in menu_main_view instead of the battle
        // panel.
        tap(activity, island.getView().findViewById(R.id.btn_stage2));
        PopupView popup = child(island.getView().findViewById(R.id.menu_main_view), PopupView.class);
        assertEquals(activity.getString(R.string.campaign_stage_lock_content), text(popup, R.id.popup_content));
    }

    @Test
    public void theBattlePanelStartsTheBattleAndTheAIDrivesAndShootsThePlayerDown() {
        StandInRevCar opponent = arena.powerOnRev2("00:11:22:33:44:03", "REV2 AI");
        CampaignIslandFragment island = toIsland(toClans(opponent), 0);
        REVRobot ai = robot(opponent);

        BattleView battle = openBattle(island, R.id.btn_stage1);
        // The first stage gives the AI the first driver file.
        assertEquals("ai_01_apex01.json", AIPlayerManager.getInstance().getAIPlayer(ai).getJsonFile());
        AIPlayerManager.getInstance().getAIPlayer(ai).setFireAggression(5);
        startBattle(battle);
        // Starting the battle records the stage: driver 101 at flat index 0.
        assertEquals("101", ClanManager.getInstance().getCurrentCampaignDriverID());
        assertEquals(0, ClanManager.getInstance().getCurrentCampaignIndex());

        // idle: turret, then the chase, then the attack, whose shot reaches the player's car
        REVRobot me = REVPlayer.getInstance().getPlayerRev();
        // The player's car is left with 0.05 health, so the first shot that lands kills it.
        me.setHealth(0.05f);
        // The AI's progress is read off the opponent robot: first the chase tracking mode, then an
        // IR command sent, then the player dead and the loss popup's OK button on screen.
        assertTrue(runUntil(() -> opponent.trackingMode() == REVRobotConstant.revRobotTrackingMode.REVTrackingChase.getValue(), 6000));
        assertTrue(runUntil(() -> opponent.lastCommand(REVCommandValues.kRevSendIRCommands) != null, 5000));
        assertTrue(runUntil(me::isDead, 3000));
        assertTrue(runUntil(() -> activity.findViewById(R.id.popup_ok) != null, 2000));
    }

    @Test
    public void theAIPortraitOpensTheVersusScreenWhoseBattleButtonStartsTheBattle() {
        StandInRevCar opponent = arena.powerOnRev2("00:11:22:33:44:03", "REV2 AI");
        CampaignIslandFragment island = toIsland(toClans(opponent), 0);
        BattleView battle = openBattle(island, R.id.btn_stage1);

        // The AI's portrait opens the versus screen in sub_overlay3, with one star and one weapon
        // for the first stage's driver.
        tap(activity, battle.findViewById(R.id.battle_ai_img));
        assertTrue(runUntil(() -> shown(R.id.view_id_sub_overlay3, CampaignVsFragment.class), 3000));
        View versus = in(R.id.view_id_sub_overlay3).getView();
        assertEquals(1, ((ViewGroup) versus.findViewById(R.id.campaign_vs_ai_star)).getChildCount());
        assertEquals(1, ((ViewGroup) versus.findViewById(R.id.campaign_vs_ai_weapon)).getChildCount());

        tap(activity, versus.findViewById(R.id.campaign_vs_battle_btn));
        // Its battle button closes both the versus screen and the overlay and starts the AI's
        // state machine, as getFSMManager shows.
        assertTrue(runUntil(() -> in(R.id.view_id_sub_overlay3) == null && in(R.id.view_id_overlay) == null, 3000));
        assertEquals("101", ClanManager.getInstance().getCurrentCampaignDriverID());
        assertNotNull(AIPlayerManager.getInstance().getFSMManager(robot(opponent)));
    }

    @Test
    public void aWinCompletesTheStageUnlocksItsRewardsAndSavesThem() {
        StandInRevCar opponent = arena.powerOnRev2("00:11:22:33:44:03", "REV2 AI");
        CampaignIslandFragment island = toIsland(toClans(opponent), 0);
        REVRobot ai = robot(opponent);
        startBattle(openBattle(island, R.id.btn_stage1));

        // The AI is left with 0.05 health, so the one BLASTER shot kills it and the stage counts
        // as won.
        ai.setHealth(0.05f);
        opponent.receiveShot(BLASTER);
        assertTrue(runUntil(ai::isDead, 3000));
        // The win shows in ClanManager's save and in ItemsManager, and is written to Settings
        // under CAMPAIGNUNLOCK and ITEMSUNLOCK.
        assertTrue(runUntil(() -> ClanManager.getInstance().getCampaignSave().containsKey("101"), 2000));
        assertTrue(ItemsManager.getInstance().isWeaponUnlocked(SHIELD));
        assertTrue(Settings.getHashmap(activity, "CAMPAIGNUNLOCK").containsKey("101"));
        assertTrue(Settings.getHashmap(activity, "ITEMSUNLOCK").containsKey(SHIELD));
        // the win popup shows the reward on screen
        assertTrue(runUntil(() -> {
            // The reward view is searched for anywhere under the content view;
            // getGlobalVisibleRect is true only if some part of it is on screen.
            View reward = find(activity.findViewById(android.R.id.content), UnlockItemsFrameLayout.class);
            return reward != null && reward.getGlobalVisibleRect(new Rect());
        }, 2000));
        // The current stage has moved on to driver 102.
        assertEquals("102", ClanManager.getInstance().getCurrentCampaignDriverID());
    }

    @Test
    public void aREVAirOpponentOpensTheSkyClanAndTakesOffForTheBattle() {
        StandInRevAir drone = arena.powerOnRevAir("00:11:22:33:44:01", "REV Air");
        SelectClanFragment clans = toClans(drone);

        // against a drone only the sky clan is open
        tapPage(clans, 0);
        // Against a drone, clan 0 opens no island and leaves a popup, which is closed before the
        // sky clan at index 2 is opened.
        run(300);
        assertNull(in(R.id.view_id_sub_overlay2));
        closePopup(clans.getView().findViewById(R.id.select_clan_main_layout));
        CampaignIslandFragment island = toIsland(clans, 2);
        assertEquals(R.drawable.btn_stage_available, background(island, R.id.btn_stage1));

        startBattle(openBattle(island, R.id.btn_stage1));
        // The drone gets the drone AI and the REV Air campaign's own driver id, 301, and must take
        // off within 8 s.
        assertTrue(AIPlayerManager.getInstance().getAIPlayer(robot(drone)) instanceof AIREVAir);
        assertEquals("301", ClanManager.getInstance().getCurrentREVAirCampaignDriverID());
        assertTrue(runUntil(drone::isFlying, 8000));
    }

    @Test
    public void arenaCarsGetAnAIDriverWhoseStateMachineStartsWhenTheListClosesAndShootsThePlayer() {
        StandInRevCar other = arena.powerOnRev2("00:11:22:33:44:03", "REV2 B");
        // The connect list shows the other car under its advertised name.
        ViewGroup list = openConnectAI();
        assertTrue(runUntil(() -> list.getChildCount() == 1, 3000));
        assertEquals("REV2 B", text(list.getChildAt(0), R.id.select_ai_car_textview));

        // Tapping its row opens the driver page; picking the first driver connects the car with
        // the first driver file.
        tap(activity, list.getChildAt(0));
        pickDriver(0);
        assertTrue(runUntil(other::isConnected, 5000));
        assertEquals("ai_01_apex01.json", AIPlayerManager.getInstance().getAIPlayer(robot(other)).getJsonFile());
        AIPlayerManager.getInstance().getAIPlayer(robot(other)).setFireAggression(5);

        // Closing the list starts the AI's state machine, which first puts the car in turret
        // tracking.
        tap(activity, in(R.id.view_id_sub_overlay2).getView().findViewById(R.id.btn_close_connect_ai));
        assertTrue(runUntil(() -> in(R.id.view_id_sub_overlay2) == null, 2000));
        assertNotNull(AIPlayerManager.getInstance().getFSMManager(robot(other)));
        assertTrue(runUntil(() -> other.trackingMode() == REVRobotConstant.revRobotTrackingMode.REVTrackingTurret.getValue(), 3000));
        // then the chase and the attack, whose shot hits the player's car
        REVRobot me = REVPlayer.getInstance().getPlayerRev();
        // The attack may take up to 12 s to fire; its hit must lower the player's health below 1.
        assertTrue(runUntil(() -> other.lastCommand(REVCommandValues.kRevSendIRCommands) != null, 12000));
        assertTrue(runUntil(() -> me.health < 1, 3000));
    }

    @Test
    public void anAICarsBadgeOnTheDriveScreenOpensItsDriverPageToChangeItsDriver() {
        StandInRevCar other = arena.powerOnRev2("00:11:22:33:44:03", "REV2 B");
        ViewGroup list = openConnectAI();
        assertTrue(runUntil(() -> list.getChildCount() == 1, 3000));
        tap(activity, list.getChildAt(0));
        pickDriver(0);
        assertTrue(runUntil(other::isConnected, 5000));
        tap(activity, in(R.id.view_id_sub_overlay2).getView().findViewById(R.id.btn_close_connect_ai));
        assertTrue(runUntil(() -> in(R.id.view_id_sub_overlay2) == null, 2000));

        // The AI badge reopens the driver page for the connected AI car; picking the second driver
        // swaps its file, and the touch area is enabled again.
        tap(activity, activity.findViewById(R.id.btn_ai_badge));
        pickDriver(1);
        assertEquals("ai_02_apex02.json", AIPlayerManager.getInstance().getAIPlayer(robot(other)).getJsonFile());
        assertTrue(activity.findViewById(R.id.view_id_touch_area).isEnabled());
    }

    @Test
    public void aREVAirAddedThroughTheScanScreensREVAirModeGetsADroneDriverAndTakesOff() {
        StandInRevAir drone = arena.powerOnRevAir("00:11:22:33:44:01", "REV Air");
        openConnectAI();
        // The REV Air button of the connect list opens the scan screen in view_id_overlay.
        tap(activity, in(R.id.view_id_sub_overlay2).getView().findViewById(R.id.btn_connect_ai_revair));
        assertTrue(runUntil(() -> shown(R.id.view_id_overlay, RevScanFragment.class), 3000));

        drone.holdClose();
        // Holding the drone close leads to the driver page in sub_overlay3; the drone is moved
        // away once that page is up.
        assertTrue(runUntil(() -> shown(R.id.view_id_sub_overlay3, RevAIPlayerFragment.class), 25000));
        drone.moveAway();
        ViewGroup drivers = in(R.id.view_id_sub_overlay3).getView().findViewById(R.id.ai_player_list);
        assertEquals(1, drivers.getChildCount());   // only the first drone driver is unlocked
        tap(activity, drivers.getChildAt(0));
        // Picking the driver closes the scan screen, shows the connect list again with the drone
        // as its one row, and gives the drone the drone AI.
        assertTrue(runUntil(() -> in(R.id.view_id_overlay) == null && in(R.id.view_id_sub_overlay2).isVisible(), 3000));
        assertTrue(AIPlayerManager.getInstance().getAIPlayer(robot(drone)) instanceof AIREVAir);
        ViewGroup list = in(R.id.view_id_sub_overlay2).getView().findViewById(R.id.connect_ai_list);
        assertTrue(runUntil(() -> list.getChildCount() == 1, 2000));

        // Closing the list sends the drone up.
        tap(activity, in(R.id.view_id_sub_overlay2).getView().findViewById(R.id.btn_close_connect_ai));
        assertTrue(runUntil(drone::isFlying, 8000));
    }

    // ---- the rules ----------------------------------------------------------------------------

    @Test
    public void winsMoveTheCurrentStageOnAndTheLastStageOfAClanLeadsToTheNextClan() {
        StandInRevCar opponent = arena.powerOnRev2("00:11:22:33:44:03", "REV2 AI");
        SelectClanFragment clans = toClans(opponent);
        ClanManager progress = ClanManager.getInstance();

        // completeDriver marks a stage won and setNextLevelCampaign moves the current stage on:
        // 101 leads to 102, so the island shows stage 1 complete, stage 2 available and stage 3
        // locked.
        progress.completeDriver(activity, "101");
        progress.setNextLevelCampaign();
        assertEquals("102", progress.getCurrentCampaignDriverID());
        CampaignIslandFragment island = toIsland(clans, 0);
        assertEquals(R.drawable.btn_stage_complete, background(island, R.id.btn_stage1));
        assertEquals(R.drawable.btn_stage_available, background(island, R.id.btn_stage2));
        assertEquals(R.drawable.btn_stage_locked, background(island, R.id.btn_stage3));

        // Completing 108, the last of the first clan's eight stage buttons, moves to 201, the
        // first stage of the next clan, and saves 108 under CAMPAIGNUNLOCK.
        progress.completeDriver(activity, "108");
        progress.setNextLevelCampaign();
        assertEquals("201", progress.getCurrentCampaignDriverID());
        assertTrue(Settings.getHashmap(activity, "CAMPAIGNUNLOCK").containsKey("108"));
    }

    @Test
    public void theClanCarouselSavedByTheSystemStartsAgainAtTheScanScreen() {
        toClans(arena.powerOnRev2("00:11:22:33:44:03", "REV2 AI"));
        Bundle state = new Bundle();
        // The save the system would make goes into a Bundle; a new main menu is then built from it
        // and only paused, as closeApp does.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);

        MainMenuActivity restored = Robolectric.buildActivity(MainMenuActivity.class).setup(state).pause().get();
        // The restored activity is back at the scan screen, with no campaign screen in
        // view_id_sub_overlay.
        assertTrue(restored.getSupportFragmentManager().findFragmentById(R.id.view_id_content) instanceof RevScanFragment);
        assertNull(restored.getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay));
    }

    @Test
    public void aWinMovesTheFlatCampaignIndexToTheNextStage() {
        ClanManager progress = ClanManager.getInstance();
        // No app is started here; the campaign data is loaded from the application.
        progress.loadCampaignData(RuntimeEnvironment.getApplication());

        progress.completeDriver(RuntimeEnvironment.getApplication(), "108");
        progress.setNextLevelCampaign();
        // The expected flat indices count eight stages per clan from 0: 201 is 1 × 8 + 0 = 8, and
        // in the next test 103 is 0 × 8 + 2 = 2 and 301 is 2 × 8 + 0 = 16.
        assertEquals("201", progress.getCurrentCampaignDriverID());
        assertEquals(8, progress.getCurrentCampaignIndex());   // clan 1, stage 1
    }

    @Test
    public void aSavedGameResumesAtTheFlatIndexOfItsNextStage() {
        // A save in CAMPAIGNUNLOCK's form with the first two stages won, each entry carrying "1".
        HashMap<String, String> save = new HashMap<String, String>();
        save.put("101", "1");
        save.put("102", "1");
        Settings.setHashmap(RuntimeEnvironment.getApplication(), "CAMPAIGNUNLOCK", save);
        ClanManager progress = ClanManager.getInstance();
        progress.loadCampaignData(RuntimeEnvironment.getApplication());

        // Loading resumes at the first stage not in the save, 103, while the REV Air campaign
        // starts at its first stage.
        assertEquals("103", progress.getCurrentCampaignDriverID());
        assertEquals(2, progress.getCurrentCampaignIndex());          // clan 0, stage 2
        assertEquals(16, progress.getCurrentREVAirCampaignIndex());   // clan 2, stage 0
    }

    @Test
    public void aStageStaysLockedUntilItsPrerequisiteDriverIsUnlocked() {
        StandInRevCar opponent = arena.powerOnRev2("00:11:22:33:44:03", "REV2 AI");
        SelectClanFragment clans = toClans(opponent);
        // Stage 3 is current but needs driver 102 unlocked; with only 101 unlocked the tap gives a
        // popup and no battle panel.
        ClanManager.getInstance().setCurrentCampaignDriverID("103");
        ItemsManager.getInstance().unlockClanDriverID("101");

        CampaignIslandFragment island = toIsland(clans, 0);
        tap(activity, island.getView().findViewById(R.id.btn_stage3));
        assertNotNull(child(island.getView().findViewById(R.id.menu_main_view), PopupView.class));
        assertNull(child(island.getView().findViewById(R.id.menu_main_view), BattleView.class));

        closePopup(island.getView().findViewById(R.id.menu_main_view));
        // Once 102 is unlocked, the same tap opens the battle panel.
        ItemsManager.getInstance().unlockClanDriverID("102");
        tap(activity, island.getView().findViewById(R.id.btn_stage3));
        assertNotNull(child(island.getView().findViewById(R.id.menu_main_view), BattleView.class));
    }

    @Test
    public void anAIFileIsReadIntoItsPlayer() throws Exception {
        player = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        activity = AppTestSupport.startApp();
        // The AI files are read as assets of the running activity, which asset() also uses.
        AppTestSupport.connect(activity, player, DriveViewFragment.class, 15000);
        JSONObject json = asset("ai_11_whiplash.json");

        // The player is built from the file name; the name it reports drops the .json.
        AIPlayer ai = new AIPlayer("ai_11_whiplash.json", activity);
        assertEquals("ai_11_whiplash", ai.getJsonFilename());
        assertEquals(json.getInt("driverID"), ai.getDriverID());
        assertEquals(json.getString("name"), ai.getName());
        assertEquals(json.getInt("displayStar"), ai.getDisplayStar());
        assertEquals(json.getDouble("healthRatio"), ai.getHealthRatio(), 1e-6);
        assertEquals(json.getDouble("healthToAvoidMode"), ai.getHealthToAvoidMode(), 1e-6);
        assertEquals(json.getInt("fireAggression"), ai.getFireAggression());
        // fireDuration is in seconds in the file and in milliseconds on the player: a value of 1.5
        // reads back as 1500.
        assertEquals(json.getDouble("fireDuration") * 1000, ai.getFireDuration(), 1e-3);
        assertEquals(json.getBoolean("healthMadDog"), ai.isHealthMadDog());
        assertEquals(json.getBoolean("enrage"), ai.isEnrage());
        assertEquals(json.getString("weaponUUID"), ai.getWeapon().getUuid());
        assertEquals(json.getString("special1UUID"), ai.getSpecial1().getUuid());
        assertEquals(json.getJSONObject("special1FireProbability").getString("chase"), ai.getSpecial1Probability().get("chase"));
        assertNull(ai.getSpecial3());

        JSONObject air = asset("ai_air_03_gauge01.json");
        AIREVAir drone = new AIREVAir("ai_air_03_gauge01.json", activity);
        // A drone file adds its patrol height and attack preparation ratios.
        assertEquals(air.getDouble("patrolHeightRatio"), drone.getPatrolHeightRatio(), 1e-6);
        assertEquals(air.getDouble("prepareAttackDurationRatio"), drone.getPrepareAttackDurationRatio(), 1e-6);
        assertEquals(air.getString("special1UUID"), drone.getSpecial1().getUuid());
    }

    // ----------------------------------------------------------------------------------------

    /** Drive screen of the player's car, its menu, then Arcade. */
    private CampaignSplashFragment toSplash() {
        player = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        activity = AppTestSupport.startApp();
        // The player's car is held close until the drive screen opens, within 15 s.
        DriveViewFragment drive = AppTestSupport.connect(activity, player, DriveViewFragment.class, 15000);
        // Moved away once connected, so only the opponent is held close at the later scans.
        player.moveAway();

        tap(activity, drive.getView().findViewById(R.id.btn_setting));
        assertTrue(runUntil(() -> shown(R.id.view_id_overlay, MenuViewFragment.class), 3000));
        // The menu's list fills after it is laid out; its second row is Arcade.
        ListView modes = in(R.id.view_id_overlay).getView().findViewById(R.id.menu_games_listview);
        assertTrue(runUntil(() -> modes.getChildCount() > 1, 3000));
        tap(activity, modes.getChildAt(1));
        assertTrue(runUntil(() -> shown(R.id.view_id_sub_overlay, CampaignSplashFragment.class), 3000));
        return (CampaignSplashFragment) in(R.id.view_id_sub_overlay);
    }

    /** The splash's AI target, then the opponent held close until the clan carousel is up. */
    private SelectClanFragment toClans(StandInRobot opponent) {
        CampaignSplashFragment splash = toSplash();
        tap(activity, splash.getView().findViewById(R.id.campaign_splash_ai));
        assertTrue(runUntil(() -> shown(R.id.view_id_sub_overlay2, RevScanFragment.class), 3000));
        opponent.holdClose();
        // The clan carousel can take up to 25 s to appear in view_id_sub_overlay once the opponent
        // is close.
        assertTrue(runUntil(() -> shown(R.id.view_id_sub_overlay, SelectClanFragment.class), 25000));
        opponent.moveAway();
        SelectClanFragment clans = (SelectClanFragment) in(R.id.view_id_sub_overlay);
        // The carousel is ready when its three clan pages are in its child fragment manager, where
        // page() looks them up.
        assertTrue(runUntil(() -> clans.getChildFragmentManager().getFragments().size() == 3, 2000));
        return clans;
    }

    private CampaignIslandFragment toIsland(SelectClanFragment clans, int clanIndex) {
        tapPage(clans, clanIndex);
        assertTrue(runUntil(() -> shown(R.id.view_id_sub_overlay2, CampaignIslandFragment.class), 3000));
        // run lets 300 ms of real time and looper time pass before the island is used.
        run(300);
        return (CampaignIslandFragment) in(R.id.view_id_sub_overlay2);
    }

    /** The AI connect list, opened by the AI button of the player's drive screen. */
    private ViewGroup openConnectAI() {
        player = arena.powerOnRev2("00:11:22:33:44:02", "REV2");
        activity = AppTestSupport.startApp();
        DriveViewFragment drive = AppTestSupport.connect(activity, player, DriveViewFragment.class, 15000);
        player.moveAway();
        tap(activity, drive.getView().findViewById(R.id.btn_ai));
        // The AI button opens the connect list in sub_overlay2.
        assertTrue(runUntil(() -> shown(R.id.view_id_sub_overlay2, RevConnectAIFragment.class), 3000));
        run(300);
        return in(R.id.view_id_sub_overlay2).getView().findViewById(R.id.connect_ai_list);
    }

    /** Picks a driver on the AI page, which then closes. */
    private void pickDriver(int index) {
        assertTrue(runUntil(() -> shown(R.id.view_id_sub_overlay3, RevAIPlayerFragment.class), 3000));
        ViewGroup drivers = in(R.id.view_id_sub_overlay3).getView().findViewById(R.id.ai_player_list);
        tap(activity, drivers.getChildAt(index));
        // The page closes itself after a pick; the wait makes sure it is gone before the caller
        // goes on.
        assertTrue(runUntil(() -> in(R.id.view_id_sub_overlay3) == null, 3000));
    }

    /** Swipes the carousel to the clan's page and taps its island. */
    private void tapPage(SelectClanFragment clans, int clanIndex) {
        ((MultiViewPager) clans.getView().findViewById(R.id.vpClan)).setCurrentItem(clanIndex, false);
        // The carousel is set to the page without a scroll animation, and 200 ms then pass so the
        // page's island is laid out before the tap.
        run(200);
        tap(activity, page(clans, clanIndex).getView().findViewById(R.id.imgIsland));
    }

    private BattleView openBattle(CampaignIslandFragment island, int stageButton) {
        tap(activity, island.getView().findViewById(stageButton));
        // The battle panel is added as a direct child of menu_main_view; openBattle fails if it is
        // absent.
        BattleView battle = child(island.getView().findViewById(R.id.menu_main_view), BattleView.class);
        assertNotNull(battle);
        run(300);
        return battle;
    }

    /** OK on the panel: the campaign screens close and the drive screen starts the battle. */
    private void startBattle(BattleView battle) {
        tap(activity, battle.findViewById(R.id.battle_ok_btn));
        // On failure, the message names the fragments still left in the three containers.
        assertTrue("left: " + in(R.id.view_id_overlay) + " " + in(R.id.view_id_sub_overlay) + " " + in(R.id.view_id_sub_overlay2),
                runUntil(() -> in(R.id.view_id_overlay) == null && in(R.id.view_id_sub_overlay) == null
                && in(R.id.view_id_sub_overlay2) == null, 3000));
        // Every connected robot but the player's must have an AI state machine once the battle
        // starts.
        for (REVRobot robot : REVRobotFinder.getInstance().getmRevRobotConnectedList()) {
            if (robot != REVPlayer.getInstance().getPlayerRev()) {
                assertNotNull(AIPlayerManager.getInstance().getFSMManager(robot));
            }
        }
    }

    private void closePopup(View host) {
        // Waits, taps the popup's OK and then waits until the popup is gone from the host.
        run(300);
        tap(activity, child(host, PopupView.class).findViewById(R.id.popup_ok));
        assertTrue(runUntil(() -> child(host, PopupView.class) == null, 2000));
    }

    private ClanPageFragment page(SelectClanFragment clans, int index) {
        for (Fragment f : clans.getChildFragmentManager().getFragments()) {
            // Pages are matched by their INDEX argument, not by their order in the fragment
            // manager.
            if (f.getArguments().getInt(ClanPageFragment.INDEX) == index) {
                return (ClanPageFragment) f;
            }
        }
        throw new AssertionError("no page " + index);
    }

    private REVRobot robot(StandInRobot standIn) {
        // Matches the robot by address among the connected REV robots and fails the test if it is
        // not there.
        for (REVRobot robot : REVRobotFinder.getInstance().getmRevRobotConnectedList()) {
            if (robot.getBluetoothDevice().getAddress().equals(standIn.getAddress())) {
                return robot;
            }
        }
        throw new AssertionError(standIn.getName() + " not connected");
    }

    private Fragment in(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    private boolean shown(int containerId, Class<? extends Fragment> screen) {
        Fragment f = in(containerId);
        // Unlike AppTestSupport's check, a screen counts as shown once it has a view, resumed or
        // not.
        return screen.isInstance(f) && f.getView() != null;
    }

    private static int background(Fragment screen, int id) {
        // Returns the resource id that the view's background drawable was created from, read
        // through the Robolectric shadow.
        return shadowOf(screen.getView().findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static <T extends View> T child(View parent, Class<T> type) {
        // Only direct children are searched; the first of that type wins, and null comes back if
        // there is none.
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking the view itself before its children.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JSONObject asset(String name) throws Exception {
        // The \A delimiter makes the whole stream one token, so next() returns the full file;
        // try-with-resources closes both the stream and the Scanner.
        try (InputStream in = activity.getAssets().open(name); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }
}
