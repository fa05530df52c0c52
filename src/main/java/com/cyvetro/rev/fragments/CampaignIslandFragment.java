/*
 * Shows one clan's campaign island: stage buttons sit over a background that is scaled to the
 * screen, and each button is styled by the saved campaign progress. One AI player is built per
 * driver of the clan, and driver index i matches stage button i throughout. Tapping a stage shows
 * either a locked popup or a battle panel. Confirming the battle attaches that AI to the connected
 * robot, records the current campaign driver and index, removes the overlay fragments and asks the
 * menu fragment's listener to start the campaign. Particles around the current stage button start
 * half a second after the view is built and are cancelled on exit, on pause and when a battle
 * starts.
 */
package com.cyvetro.rev.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.AIREVAir;
import com.cyvetro.rev.campaign.ClanData;
import com.cyvetro.rev.campaign.ClanManager;
import com.cyvetro.rev.campaign.ItemsManager;
import com.cyvetro.rev.utils.BattleView;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.PopupView;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the stage buttons itself; the exit and settings buttons get their own
 * anonymous listeners in onCreateView.
 */
public class CampaignIslandFragment extends BaseViewFragment implements View.OnClickListener {

    private View view;

    private DimmableButton btn_stage1, btn_stage2, btn_stage3, btn_stage4, btn_stage5, btn_stage6, btn_stage7, btn_stage8, btn_stage7_small, btn_stage8_small;
    /**
     * Set by showStageLayout to the button of the driver that is neither saved nor locked but
     * matches the current campaign or REV Air driver ID. It stays null if no driver matches, and
     * then no particles are emitted or cancelled.
     */
    private View currentStageButton;
    private RelativeLayout mainViewLayout, btnGroupLayout;

    /**
     * Indexed by clanIndex; each entry's driver list is indexed the same way as the stage buttons.
     */
    private List<ClanData> campaignDataList;
    /**
     * Filled in driver-list order, so battleNow can fetch the AI for a stage by the same index it
     * uses for the driver data.
     */
    private List<AIPlayer> aiPlayerList;

    private ImageView stageBg;

    private REVRobot connectedAIRobot;
    private int clanIndex;

    private Handler handler;

    private ParticleSystem particleSystem;
    private boolean isClanIDFinished = false;

    /**
     * Width divided by height of the stage background, as used in onCreateView to fit it to the
     * screen.
     */
    private final float BITMAP_RATIO = 1.78f;
    /**
     * Indexed [clanIndex][child index in btnGroupLayout][0 = left, 1 = top]; each value divides
     * the group size to give a margin. Clans 0 and 1 have 10 rows and clan 2 has 8, so clanIndex
     * must be 0 to 2 and the group must have no more children than its row has. Example: a group
     * width of 1780 with 2.46 gives leftMargin (int)(723.58) = 723.
     */
    private final float[][][] ARR_BTN_RATIO = { { {2.46f, 7.42f}, {2.15f, 3.18f}, {2.66f, 2.43f}, {3.92f, 1.69f}, {2.67f, 1.29f},
                                                  {1.91f, 1.46f}, {1.59f, 1.49f}, {1.45f, 2.06f}, {1.55f, 1.46f}, {1.42f, 2.0f} },
                                                { {7.26f, 2.42f}, {3.5f, 3.14f}, {2.47f, 7.5f}, {1.81f, 4.46f}, {1.63f, 2.44f},
                                                  {2.15f, 2.00f}, {1.84f, 1.31f}, {1.39f, 1.74f}, {1.8f, 1.29f}, {1.37f, 1.69f} },
                                                { {5.0f, 1.65f}, {3.2f, 1.65f}, {2.9f, 1.95f}, {2.0f, 1.65f}, {1.45f, 1.45f},
                                                  {1.45f, 3.0f}, {1.8f, 4.1f}, {1.8f, 4.1f} } };

    /**
     * robot receives the chosen AI in battleNow. clanIdx selects the clan's data, its ratio row
     * and whether AIPlayer or AIREVAir is built. viewIdx is passed through to the base class.
     */
    public CampaignIslandFragment (REVRobot robot, int viewIdx, int clanIdx) {
        super(viewIdx);

        connectedAIRobot = robot;
        clanIndex = clanIdx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container nothing is built, and the fields, the handler and the particle timer
        // are all left unset.
        if (container == null) {
            return null;
        }

        view = super.onCreateView(inflater, container, savedInstanceState);

        // A Handler made this way binds to the calling thread's Looper. All delayed work here
        // (particles, popup and panel removal) runs on that thread.
        handler = new Handler();

        DimmableButton exitBtn = (DimmableButton) view.findViewById(R.id.btn_close_campaignvs);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);

                // Removes whatever sits in view_id_sub_overlay2, stops the particles, then tells
                // the listener, if one is set.
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay2);

                cancelParticle();

                if (campaignIslandFragmentListener != null) {
                    campaignIslandFragmentListener.exitCampaignIslandView();
                }
            }
        });

        DimmableButton pauseBtn = (DimmableButton) view.findViewById(R.id.btn_setting);
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);

                setIsGameModeEnable(true);

                // Hides this fragment, and any fragment in view_id_sub_overlay, and shows the
                // menu. If no menu fragment is found nothing is hidden and particles keep running.
                MenuViewFragment menuViewFragment = (MenuViewFragment) getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_overlay);
                if (menuViewFragment != null) {
                    Fragment subOverlayFragment = getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay);
                    if (subOverlayFragment != null) {
                        FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[] { CampaignIslandFragment.this, subOverlayFragment }, new Fragment[] { menuViewFragment });
                    } else {
                        FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[] { CampaignIslandFragment.this }, new Fragment[] { menuViewFragment });
                    }

                    cancelParticle();
                }
            }
        });

        mainViewLayout = (RelativeLayout) view.findViewById(R.id.menu_main_view);

        btn_stage1 = (DimmableButton) view.findViewById(R.id.btn_stage1);
        btn_stage2 = (DimmableButton) view.findViewById(R.id.btn_stage2);
        btn_stage3 = (DimmableButton) view.findViewById(R.id.btn_stage3);
        btn_stage4 = (DimmableButton) view.findViewById(R.id.btn_stage4);
        btn_stage5 = (DimmableButton) view.findViewById(R.id.btn_stage5);
        btn_stage6 = (DimmableButton) view.findViewById(R.id.btn_stage6);
        btn_stage7 = (DimmableButton) view.findViewById(R.id.btn_stage7);
        btn_stage8 = (DimmableButton) view.findViewById(R.id.btn_stage8);
        btn_stage7_small = (DimmableButton) view.findViewById(R.id.btn_stage7_small);
        btn_stage8_small = (DimmableButton) view.findViewById(R.id.btn_stage8_small);

        btn_stage1.setOnClickListener(this);
        btn_stage2.setOnClickListener(this);
        btn_stage3.setOnClickListener(this);
        btn_stage4.setOnClickListener(this);
        btn_stage5.setOnClickListener(this);
        btn_stage6.setOnClickListener(this);
        btn_stage7.setOnClickListener(this);
        // Buttons 1 to 7 are used without checks; stage 8 and the two small buttons are optional
        // in the layout.
        if (btn_stage8 != null) {
            btn_stage8.setOnClickListener(this);
        }
        if (btn_stage7_small != null) {
            btn_stage7_small.setOnClickListener(this);
        }
        if (btn_stage8_small != null) {
            btn_stage8_small.setOnClickListener(this);
        }

        stageBg = (ImageView) view.findViewById(R.id.bg_stage);
        btnGroupLayout = (RelativeLayout) view.findViewById(R.id.btn_group_layout);

        // Clan IDs in ItemsManager start at 0, the same as clanIndex. When the clan is finished, no
        // particles are emitted.
        isClanIDFinished = ItemsManager.getInstance().isClanIDFinished(String.valueOf(clanIndex));

        // Styles the button at each driver's index. Drivers past index 7 fall back to btn_stage1
        // through getBattleButtonView.
        campaignDataList = ClanManager.getInstance().getCampaignDataList();
        if (campaignDataList != null && campaignDataList.size() > clanIndex) {
            List<ClanData.DriverData> driverDataList = campaignDataList.get(clanIndex).getDriverDataList();
            for (int di = 0; di < driverDataList.size(); di++) {
                ClanData.DriverData driverData = driverDataList.get(di);
                showStageLayout(driverData, getBattleButtonView(di));
            }
        }

        // The particle system is created 500 ms later. Until then emitParticle, including the call
        // from onResume, finds no system and does nothing, so the first emission comes from
        // initParticle.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initParticle();
            }
        }, 500);

        // Builds one AI per driver from "<aiFileName>.json". Clans 0 and 1 get a plain AIPlayer,
        // and the other clans an AIREVAir that is also configured with the same file.
        campaignDataList = ClanManager.getInstance().getCampaignDataList();
        aiPlayerList = new ArrayList<>();
        if (campaignDataList != null && campaignDataList.size() > clanIndex) {
            List<ClanData.DriverData> driverDataList = campaignDataList.get(clanIndex).getDriverDataList();
            for (int di = 0; di < driverDataList.size(); di++) {
                ClanData.DriverData driverData = driverDataList.get(di);
                if (clanIndex < 2) {
                    AIPlayer aiPlayer = new AIPlayer(driverData.getAiFileName() + ".json", getFragmentActivity());
                    aiPlayerList.add(aiPlayer);
                } else {
                    AIREVAir aiREVAir = new AIREVAir(driverData.getAiFileName() + ".json", getFragmentActivity());
                    aiREVAir.configAIPlayer(driverData.getAiFileName() + ".json", getFragmentActivity());
                    aiPlayerList.add(aiREVAir);
                }
            }
        }

        // Screen size in pixels, used as the space the background must fit into.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        // Fit the stage background to the screen while keeping its aspect ratio
        boolean isWiderThanScreen = screenHeight * BITMAP_RATIO > screenWidth ? true : false;
        RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) stageBg.getLayoutParams();
        // Example: a 1920x1080 screen gives 1080 * 1.78 = 1922.4 > 1920, so the width is 1920 and
        // the height is (int)(1920 / 1.78) = 1078. A 2340x1080 screen gives 1922.4 < 2340, so the
        // height is 1080 and the width is 1922.
        bgLayoutParams.width = isWiderThanScreen ? screenWidth : (int)(screenHeight * BITMAP_RATIO);
        bgLayoutParams.height = isWiderThanScreen ? (int)(screenWidth / BITMAP_RATIO) : screenHeight;
        stageBg.setLayoutParams(bgLayoutParams);

        // The button group gets exactly the background's size, so margins derived from the group
        // also line up with the background image.
        RelativeLayout.LayoutParams btnGroupLayoutParams = (RelativeLayout.LayoutParams) btnGroupLayout.getLayoutParams();
        btnGroupLayoutParams.width = isWiderThanScreen ? screenWidth : (int)(screenHeight * BITMAP_RATIO);
        btnGroupLayoutParams.height = isWiderThanScreen ? (int)(screenWidth / BITMAP_RATIO) : screenHeight;
        btnGroupLayout.setLayoutParams(btnGroupLayoutParams);

        // Must run after the group size is set, since the margins are fractions of that size.
        rescaleLayout(btnGroupLayout, btnGroupLayoutParams.width, btnGroupLayoutParams.height);

        return view;
    }

    /**
     * For every direct child in order, scales the size by Settings.scaleRatio, truncating to int
     * through the compound assignment. It then sets the margins from the clan's ratio row at the
     * same child index, so the layout's child order must match that row.
     */
    private void rescaleLayout(ViewGroup parentLayout, int btnGroupLayoutWidth, int btnGroupLayoutHeight) {
        for (int vi = 0; vi < parentLayout.getChildCount(); vi++) {
            View view = parentLayout.getChildAt(vi);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width *= Settings.scaleRatio;
            layoutParams.height *= Settings.scaleRatio;

            // Position each button relative to the group size using the clan's ratio table
            layoutParams.leftMargin = (int) (btnGroupLayoutWidth / ARR_BTN_RATIO[clanIndex][vi][0]);
            layoutParams.topMargin = (int) (btnGroupLayoutHeight / ARR_BTN_RATIO[clanIndex][vi][1]);

            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts particles when the fragment comes back, for example after the versus screen in
        // view_id_sub_overlay3 is closed; emitParticle itself skips while that overlay is filled.
        emitParticle();
    }

    @Override
    public void onClick(View view) {
        // Each small button maps to the same driver index as its large twin, so stage 7 is 6 and
        // stage 8 is 7.
        switch (view.getId()) {
            case R.id.btn_stage1:
                battleNow(0);
                break;
            case R.id.btn_stage2:
                battleNow(1);
                break;
            case R.id.btn_stage3:
                battleNow(2);
                break;
            case R.id.btn_stage4:
                battleNow(3);
                break;
            case R.id.btn_stage5:
                battleNow(4);
                break;
            case R.id.btn_stage6:
                battleNow(5);
                break;
            case R.id.btn_stage7:
                battleNow(6);
                break;
            case R.id.btn_stage7_small:
                battleNow(6);
                break;
            case R.id.btn_stage8:
                battleNow(7);
                break;
            case R.id.btn_stage8_small:
                battleNow(7);
                break;
        }
    }

    /**
     * Maps a driver index to its large stage button. An index outside 0 to 7 returns btn_stage1;
     * for example, 8 gives btn_stage1.
     */
    private View getBattleButtonView(int driverDataIndex) {
        final View[] battleButtonGroup = { btn_stage1, btn_stage2, btn_stage3, btn_stage4, btn_stage5,
                                           btn_stage6, btn_stage7, btn_stage8 };

        if (driverDataIndex >= 0 && driverDataIndex < battleButtonGroup.length) {
            return battleButtonGroup[driverDataIndex];
        }

        return btn_stage1;
    }

    /**
     * There are four states: saved is complete; current is available and becomes the particle
     * target; driver type 2 only toggles the large and small stage 7 or 8 buttons; anything else
     * is locked.
     */
    private void showStageLayout(ClanData.DriverData driverData, View targetBtnView) {
        // Completion is checked before the current stage, so a saved stage shows as complete even
        // if it is also current. Stages 7 and 8 switch to their small buttons, where the layout has
        // them, when complete or current.
        if (ClanManager.getInstance().getCampaignSave().containsKey(driverData.getClanDriverId())) {
            if (targetBtnView == btn_stage7 && btn_stage7_small != null) {
                btn_stage7.setVisibility(View.GONE);
                btn_stage7_small.setVisibility(View.VISIBLE);
                btn_stage7_small.setBackgroundResource(R.drawable.btn_stage_complete);
            } else if (targetBtnView == btn_stage8 && btn_stage8_small != null) {
                btn_stage8.setVisibility(View.GONE);
                btn_stage8_small.setVisibility(View.VISIBLE);
                btn_stage8_small.setBackgroundResource(R.drawable.btn_stage_complete);
            } else {
                targetBtnView.setBackgroundResource(R.drawable.btn_stage_complete);
            }
        } else {
            // A driver counts as current if it matches either the regular or the REV Air current
            // driver ID.
            if (ClanManager.getInstance().getCurrentCampaignDriverID().equals(driverData.getClanDriverId()) ||
                ClanManager.getInstance().getCurrentREVAirCampaignDriverID().equals(driverData.getClanDriverId())) {
                if (targetBtnView == btn_stage7 && btn_stage7_small != null) {
                    btn_stage7.setVisibility(View.GONE);
                    btn_stage7_small.setVisibility(View.VISIBLE);
                    btn_stage7_small.setBackgroundResource(R.drawable.btn_stage_available);
                    currentStageButton = btn_stage7_small;
                } else if (targetBtnView == btn_stage8 && btn_stage8_small != null) {
                    btn_stage8.setVisibility(View.GONE);
                    btn_stage8_small.setVisibility(View.VISIBLE);
                    btn_stage8_small.setBackgroundResource(R.drawable.btn_stage_available);
                    currentStageButton = btn_stage8_small;
                } else {
                    targetBtnView.setBackgroundResource(R.drawable.btn_stage_available);
                    currentStageButton = targetBtnView;
                }
            } else if (driverData.getDriverType() == 2) {
                if (btn_stage7 != null && targetBtnView == btn_stage7) {
                    btn_stage7.setVisibility(View.VISIBLE);
                    if (btn_stage7_small != null) {
                        btn_stage7_small.setVisibility(View.GONE);
                    }
                } else if (btn_stage8 != null && targetBtnView == btn_stage8) {
                    btn_stage8.setVisibility(View.VISIBLE);
                    if (btn_stage8_small != null) {
                        btn_stage8_small.setVisibility(View.GONE);
                    }
                }
            } else {
                targetBtnView.setBackgroundResource(R.drawable.btn_stage_locked);
            }
        }
    }

    private void initParticle() {
        // Runs from a delayed callback, so the fragment may no longer be attached to an activity;
        // then no system is built and emission stays off.
        if (getFragmentActivity() != null) {
            // Up to 4 particles, each living 1000 ms, drift sideways by at most 0.025 and move
            // upward (negative y). They scale from 0.5 to 2 over the first 1000 ms.
            particleSystem = new ParticleSystem(getFragmentActivity(), 4, R.drawable.dot_particle, 1000)
                    .setSpeedByComponentsRange(-0.025f, 0.025f, -0.06f, -0.08f)
                    .setAcceleration(0.00001f, 30)
                    .setInitialRotationRange(0, 360)
                    .addModifier(new AlphaModifier(255, 0, 1000, 3000))
                    .addModifier(new ScaleModifier(0.5f, 2f, 0, 1000));

            // Starts emission at once if a current stage button was found.
            emitParticle();
        }
    }

    private void emitParticle() {
        // Emits 5 particles per second from the current stage button. It does nothing if there is
        // no current stage, the system is not built yet, the clan is finished or a fragment fills
        // view_id_sub_overlay3.
        Fragment subOverlay3Fragment =  getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay3);
        if (currentStageButton != null &&  particleSystem != null && subOverlay3Fragment == null && !isClanIDFinished) {
            particleSystem.emit(currentStageButton, 5);
        }
    }

    /**
     * Same as emitParticle but ignores view_id_sub_overlay3, so an outside caller can restart
     * particles while that overlay is still present.
     */
    public void emitParticleAnyway() {
        if (currentStageButton != null &&  particleSystem != null && !isClanIDFinished) {
            particleSystem.emit(currentStageButton, 5);
        }
    }

    private void cancelParticle() {
        // Checks currentStageButton as well, so nothing is cancelled on an island with no current
        // stage.
        if (currentStageButton != null && particleSystem != null) {
            particleSystem.cancel();
        }
    }

    /**
     * The index comes from the button id in onClick, so the clan's driver list and aiPlayerList
     * must hold an entry at every index of a visible button.
     */
    private void battleNow(int driverbDataIndex) {
        SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);

        ClanData.DriverData selectedDriverData = campaignDataList.get(clanIndex).getDriverDataList().get(driverbDataIndex);
        List<String> campaignUnlockPrerequisiteClanDriverIdList = ClanManager.getInstance().getCampaignUnlockPrerequisiteClanDriverIdList(clanIndex, driverbDataIndex);

        // && binds tighter than ||, so the stage is locked when it is neither a current driver nor
        // saved, or when its prerequisites are not unlocked. Example: a saved stage with unlocked
        // prerequisites opens the battle panel, while a current stage with a locked prerequisite
        // shows the popup.
        if (!ClanManager.getInstance().getCurrentCampaignDriverID().equals(selectedDriverData.getClanDriverId()) &&
            !ClanManager.getInstance().getCurrentREVAirCampaignDriverID().equals(selectedDriverData.getClanDriverId()) &&
            !ClanManager.getInstance().getCampaignSave().containsKey(selectedDriverData.getClanDriverId()) ||
            !ItemsManager.getInstance().isPrerequisiteClanDriverIdUnlocked(campaignUnlockPrerequisiteClanDriverIdList)) {
            final PopupView popup = new PopupView(getFragmentActivity(), PopupView.PopupType.ONE_BTN_TYPE, this);
            popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.campaign_stage_lock_title));
            popup.setPopupContent(getFragmentActivity().getResources().getString(R.string.campaign_stage_lock_content));
            popup.setShowUp(true);
            popup.setOkBtnText(getFragmentActivity().getResources().getString(R.string.popup_old_firmware_ok_btn));
            // The popup is added on top of the island. The main layout is made unclickable until
            // the popup's removal, posted 100 ms after dismiss.
            mainViewLayout.addView(popup);
            mainViewLayout.setClickable(false);
            popup.setClickable(true);
            popup.setPopupViewListener(new PopupView.PopupViewListener() {
                @Override
                public void yesBtnAction() {
                }

                @Override
                public void noBtnAction() {
                }

                @Override
                public void okBtnAction() {
                    popup.dismiss();
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run(){

                            mainViewLayout.removeView(popup);
                            mainViewLayout.setClickable(true);
                        }
                    }, 100);
                }
            });
            popup.show();
        }
        else {
            // Detaches whatever AI the robot had before attaching this one, so only the selected
            // driver's AI is attached.
            final AIPlayer aiPlayer = aiPlayerList.get(driverbDataIndex);
            AIPlayerManager.getInstance().revDetachAI(connectedAIRobot);
            AIPlayerManager.getInstance().revAttachAI(connectedAIRobot, aiPlayer);
            aiPlayer.loadWeapon(getFragmentActivity(), handler);

            final BattleView battleView = new BattleView(getFragmentActivity(), this, aiPlayer);
            // The AI's portrait on the panel opens the versus screen over the island.
            battleView.findViewById(R.id.battle_ai_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The versus screen gets a campaign-wide index of clanIndex * 8 + driver
                    // index; for example, clan 1 stage 3 gives 8 + 2 = 10. Placing it in
                    // view_id_sub_overlay3 also pauses emitParticle.
                    FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new CampaignVsFragment(aiPlayer, selectedDriverData, clanIndex * 8 + driverbDataIndex), R.id.view_id_sub_overlay3, false);
                }
            });
            battleView.setBattleViewListener(new BattleView.BattleViewListener() {
                @Override
                public void closeBtnAction() {
                    battleView.dismiss();
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            mainViewLayout.removeView(battleView);
                            mainViewLayout.setClickable(true);

                            SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);
                        }
                    }, 100);
                }

                @Override
                public void okBtnAction() {
                    battleView.dismiss();
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            cancelParticle();

                            mainViewLayout.removeView(battleView);
                            mainViewLayout.setClickable(true);

                            SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);

                            // Clans 0 and 1 record progress in the regular campaign fields and
                            // other clans in the REV Air fields, both with the index clanIndex * 8
                            // + driver index.
                            if (clanIndex < 2) {
                                ClanManager.getInstance().setCurrentCampaignDriverID(selectedDriverData.getClanDriverId());
                                ClanManager.getInstance().setCurrentCampaignIndex(clanIndex * 8 + driverbDataIndex);
                            } else {
                                ClanManager.getInstance().setREVAirCurrentCampaignDriverID(selectedDriverData.getClanDriverId());
                                ClanManager.getInstance().setCurrentREVAirCampaignIndex(clanIndex * 8 + driverbDataIndex);
                            }

                            // Clears the sub overlays from 3 down to 1, then starts the campaign
                            // through the menu fragment's listener. The menu is removed only
                            // afterwards, because it has to be found first.
                            FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay3);
                            FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay2);
                            FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay);

                            MenuViewFragment menuViewFragment = (MenuViewFragment) getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_overlay);
                            if (menuViewFragment != null && menuViewFragment.getMenuViewFragmentListener() != null) {
                                menuViewFragment.getMenuViewFragmentListener().startCampaign();
                            }

                            FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
                        }
                    }, 100);
                }
            });
            // The panel fills the main layout; its removal is also posted 100 ms after dismiss, in
            // both close and OK.
            mainViewLayout.addView(battleView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mainViewLayout.setClickable(false);
            battleView.setClickable(true);
            battleView.show();
        }
    }

    /**
     * Called by the exit button after it has removed the fragment in view_id_sub_overlay2 and
     * cancelled the particles; it may stay null.
     */
    public CampaignIslandFragmentListener campaignIslandFragmentListener;
    public void setCampaignIslandFragmentListener (CampaignIslandFragmentListener listener) {
        campaignIslandFragmentListener = listener;
    }

    /**
     * Implemented by the owner that shows this island, to react when the player leaves it through
     * the exit button.
     */
    public interface CampaignIslandFragmentListener {
        void exitCampaignIslandView ();
    }
}
