package com.cyvetro.rev.fragments;

import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.ai.AIREVAir;
import com.cyvetro.rev.ai.FSMManager;
import com.cyvetro.rev.ai.States.FSMState;
import com.cyvetro.rev.campaign.ClanData;
import com.cyvetro.rev.campaign.ClanManager;
import com.cyvetro.rev.campaign.ItemsManager;
import com.cyvetro.rev.campaign.UnlockItemsFrameLayout;
import com.cyvetro.rev.utils.AlphaFadingButtonRunnable;
import com.cyvetro.rev.utils.ChangeWeaponAction;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.Joystick2View;
import com.cyvetro.rev.utils.LocaleLoader;
import com.cyvetro.rev.utils.PopupView;
import com.cyvetro.rev.utils.REVAnimator;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.REVJoystick;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.RevButton;
import com.cyvetro.rev.utils.RevCarMenuView;
import com.cyvetro.rev.utils.RevHealthBar;
import com.cyvetro.rev.utils.RevShootButton;
import com.cyvetro.rev.utils.RevSpecialButton;
import com.cyvetro.rev.utils.SelectAICar;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;
import com.cyvetro.rev.weapon.Weapon;
import com.cyvetro.rev.weapon.WeaponConstants;
import com.cyvetro.rev.weapon.WeaponManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drive screen of a REV or REV2 car, the ground sibling of DriveRevAirViewFragment. A REV car
 * steers with the ring-animated REVJoystick and a REV2 with the REV2Joystick. In dual-joystick
 * mode the left half of the screen is a vertical throttle stick; in single-joystick mode the one
 * stick gives both turn and throttle. A timer sends the sticks to the car every 50 ms.
 */
public class DriveViewFragment extends RevRobotBaseFragment implements View.OnTouchListener,
        RevShootButton.RevShootButtonDelegate, MenuViewFragment.MenuViewFragmentListener,
        FSMManager.FSMManagerCallback, AIREVAir.AIREVAirDelegate,
        RevConnectRampFragment.RevConnectRampFragmentListener, RevAIPlayerFragment.RevAIPlayerFragmentListener {

    public enum kDriveMode {
        kDualJoystick(0),
        kSingleJoystick(1);

        int value;
        private kDriveMode(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
        /**
         * Returns null for a value with no matching mode, e.g. 2.
         */
        public static kDriveMode getParamWithValue(int i) {
            kDriveMode status = null;
            for(kDriveMode temp: kDriveMode.values()) {
                if(temp.value == i) {
                    status = temp;
                    break;
                }
            }
            return status;
        }
    }

    // loaded into an empty special slot so its button and reload bar are initialised
    private static final String EMPTY_SLOT_WEAPON_UUID = "1E158F88-3F50-4D8F-A024-264FDE05A683";

    private RevHealthBar healthbar;
    private RevHealthBar batteryBar;
    private LinearLayout aiHealthArea;
    private ArrayList<RevCarMenuView> list = new ArrayList<RevCarMenuView>();

    protected SurfaceView touchArea;
    protected Timer joystickTimer;
    private Handler handler;

    // {turn, throttle}, each in -1..1, as the sticks give them
    protected float[] movementVector = {0.0f, 0.0f};
    protected kDriveMode driveMode = kDriveMode.kDualJoystick;
    // controller position setting: the throttle stick on the right half, the steering on the left
    private boolean sticksSwapped = false;
    // if false, REV cannot be driven by this fragment
    protected volatile boolean driveEnabled = true;
    // true while the last command sent was a drive, so releasing the sticks sends one stop
    private boolean isDriving = false;
    private long batteryLevelTimestamp;

    // steering stick (REVJoystick for a REV, REV2Joystick for a REV2) and throttle stick
    protected REVJoystick revJoystick;
    protected Joystick2View joystickLeft;

    protected RevShootButton mButton;
    protected RevSpecialButton mButtonS1;
    protected RevSpecialButton mButtonS2;
    protected RevSpecialButton mButtonS3;

    private REVRobot revInControl;
    // pulses the AI button while no other robot has an AI driver
    private AlphaFadingButtonRunnable aiBtnFadingRunnable;
    private boolean isREV2Control = true;

    public DriveViewFragment() {
        super(R.layout.drive_view);
        Log.i(DriveViewFragment.class.getName(), "constructor");
    }

    /**
     * Zeroing the sticks makes the drive timer send one stop.
     */
    protected void setDriveEnabled(boolean b) {
        driveEnabled = b;

        if(driveEnabled == false) {
            movementVector[0] = 0;
            movementVector[1] = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        setDriveEnabled(false);
        if(joystickTimer != null) {
            joystickTimer.cancel();
            joystickTimer.purge();
            joystickTimer = null;
            revInControl.revStop();
            isDriving = false;
        }
        if (aiBtnFadingRunnable != null) {
            aiBtnFadingRunnable.Stop();
        }
        REVRobotFinder.getInstance().setAutoRescanConnectedBroadcast(false);
        REVRobotFinder.getInstance().stopScanForConnectedBroadcastREV();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no connected REV, the fragment returns to scanning instead of enabling drive.
        if (revInControl == null || REVRobotFinder.getInstance().firstConnectedREV() == null) {
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new RevScanFragment(), R.id.view_id_content,false);
            return;
        }
        revInControl.setCallbackInterface(this);
        setDriveEnabled(true);

        // The background scan finds the other cars in the game. It runs only on non-Amazon,
        // high-end devices, as on the drone's screen.
        if (!Settings.isAmazonDevice() && Settings.IS_HIGH_END_DEVICE) {
            REVRobotFinder.getInstance().setAutoRescanConnectedBroadcast(true);
            REVRobotFinder.getInstance().scanForConnectedBroadcastREV();
        }

        joystickTimer = new Timer();
        joystickTimer.schedule(new JoystickTimerCallback(), 50, 50);

        if (AIPlayerManager.getInstance().getRevAIMapping().isEmpty()) {
            aiBtnFadingRunnable.setHandler(handler);
            handler.post(aiBtnFadingRunnable);
        }
    }

    /**
     * Builds the drive screen. Weapon, AI, player and campaign data are loaded before the buttons
     * that read them; speeds, drive mode, controller position and surface come from the settings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        handler = new Handler();
        WeaponManager.getInstance().Load(getActivity());
        AIPlayerManager.createInstance(getActivity());
        REVPlayer.getInstance().loadPlayerWeapon(getActivity());
        ClanManager.getInstance().loadCampaignData(getActivity());
        ItemsManager.getInstance().loadSavedUnlockedItems(getActivity());
        REVConfig.getInstance().loadSpeed(getActivity());
        // created here on the UI thread, so its handler is bound to the main looper
        REVAnimator.getInstance().setContext(getActivity());
        // the menu's game list (Arcade) acts only with this set
        BaseViewFragment.setIsGameModeEnable(true);

        view = super.onCreateView(inflater, container, savedInstanceState);

        revInControl = REVPlayer.getInstance().getPlayerRev() != null ? REVPlayer.getInstance().getPlayerRev() : rev;
        if (revInControl == null) {
            return view;
        }
        isREV2Control = revInControl.getRevType() != REVRobot.REVType.REV;
        revInControl.setCallbackInterface(this);
        revInControl.setHealth(1);

        touchArea = (SurfaceView)view.findViewById(R.id.view_id_touch_area);
        // Drawn on top and transparent, so it takes every touch without hiding the layout.
        touchArea.setZOrderOnTop(true);
        touchArea.getHolder().setFormat(PixelFormat.TRANSPARENT);
        touchArea.setOnTouchListener(this);

        healthbar = (RevHealthBar)view.findViewById(R.id.player_health);
        batteryBar = (RevHealthBar)view.findViewById(R.id.player_battery);

        // only the stick for this car's type is shown
        view.findViewById(isREV2Control ? R.id.layoutrightJoystick : R.id.layoutrightJoystick2).setVisibility(View.GONE);
        revJoystick = (REVJoystick)view.findViewById(isREV2Control ? R.id.layoutrightJoystick2 : R.id.layoutrightJoystick);
        revJoystick.UpdateView();
        joystickLeft = (Joystick2View)view.findViewById(R.id.layoutleftJoystick2);
        joystickLeft.UpdateLeftView();
        loadDriveMode();

        view.findViewById(isREV2Control ? R.id.layoutrevshootbutton : R.id.layoutrev2shootbutton).setVisibility(View.INVISIBLE);
        mButton = (RevShootButton) view.findViewById(isREV2Control ? R.id.imageViewRev2ShootButton : R.id.imageViewRevShootButton);
        mButton.setHandler(handler);
        mButtonS1 = (RevSpecialButton)view.findViewById(R.id.imageViewRevSpecialButtons1);
        mButtonS1.setHandler(handler);
        mButtonS2 = (RevSpecialButton)view.findViewById(R.id.imageViewRevSpecialButtons2);
        mButtonS2.setHandler(handler);
        mButtonS3 = (RevSpecialButton)view.findViewById(R.id.imageViewRevSpecialButtons3);
        mButtonS3.setHandler(handler);
        initWeaponButton();

        DimmableButton btnSetting = view.findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                REVPlayer.getInstance().clearTmpWepaons();
                setDriveEnabled(false);

                MenuViewFragment fragment = new MenuViewFragment();
                fragment.setMenuViewFragmentListener(DriveViewFragment.this);
                setViewTouchable(false);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment ,R.id.view_id_overlay,false);
            }
        });

        // The AI list (arena) opens over the screen; closing it starts the AI drivers (startCampaign).
        DimmableButton btnAi = view.findViewById(R.id.btn_ai);
        aiBtnFadingRunnable = new AlphaFadingButtonRunnable(btnAi, 0.3, 1.0, 0.05, true, handler, 0.05f);
        btnAi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDriveEnabled(false);
                setViewTouchable(false);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new RevConnectAIFragment(RevConnectAIFragment.ConnectAIMode.ARENA_MODE), R.id.view_id_sub_overlay2, false);
            }
        });

        view.findViewById(R.id.btn_ramp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDriveEnabled(false);
                RevConnectRampFragment fragment = new RevConnectRampFragment();
                fragment.revConnectRampFragmentListener = DriveViewFragment.this;
                setViewTouchable(false);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment ,R.id.view_id_sub_overlay3,false);
            }
        });

        aiHealthArea = (LinearLayout) view.findViewById(R.id.ai_player_badge_area);
        loadCarButtons();

        return view;
    }

    private void loadDriveMode() {
        driveMode = kDriveMode.getParamWithValue(Settings.getInteger(getFragmentActivity(), "DRIVEMODE"));
        if (driveMode == null) {
            driveMode = kDriveMode.kDualJoystick;
        }
        joystickLeft.setVisibility(driveMode == kDriveMode.kDualJoystick ? View.VISIBLE : View.INVISIBLE);

        // controller position on: the throttle stick moves to the mirror place on the other side
        boolean swap = Settings.getBoolean(getFragmentActivity(), "CONTROLLERPOS");
        if (swap != sticksSwapped) {
            Point size = new Point();
            getFragmentActivity().getWindowManager().getDefaultDisplay().getSize(size);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) joystickLeft.getLayoutParams();
            lp.leftMargin = size.x - lp.leftMargin - lp.width;
            joystickLeft.setLayoutParams(lp);
            sticksSwapped = swap;
        }

        // a smooth floor grips less than a standard one, a rough one more
        int surface = Settings.getInteger(getFragmentActivity(), "DRIVESURFACE");
        REVRobotConstant.revTraction traction = surface == Settings.SETTINGS_DRIVE_SURFACE.SMOOTH.getValue() ? REVRobotConstant.revTraction.REVLowTraction
                : surface == Settings.SETTINGS_DRIVE_SURFACE.ROUGH.getValue() ? REVRobotConstant.revTraction.REVHighTraction : REVRobotConstant.revTraction.REVStandardTraction;
        revInControl.revSetCurrentTraction(traction.getValue());
    }

    /**
     * The buttons see a touch first. Otherwise, in dual mode a touch on the left half of the
     * screen is the throttle stick; any other touch is the steering stick. Each stick is centred
     * where its finger comes down and follows that pointer until it is lifted.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }

        if(view == touchArea && driveEnabled) {
            int action = event.getActionMasked();
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    boolean fired = mButton.touchesBegan(event);
                    // |= so that every visible special button still gets touchesBegan
                    if (mButtonS1.getVisibility()==View.VISIBLE) {
                        fired |= mButtonS1.touchesBegan(event);
                    }
                    if (mButtonS2.getVisibility()==View.VISIBLE) {
                        fired |= mButtonS2.touchesBegan(event);
                    }
                    if (mButtonS3.getVisibility()==View.VISIBLE) {
                        fired |= mButtonS3.touchesBegan(event);
                    }

                    if(!fired) {
                        Point point = new Point((int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()));

                        Display display = getFragmentActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        if (driveMode == kDriveMode.kDualJoystick && (point.x < size.x / 2) != sticksSwapped) {
                            if (!joystickLeft.IsTouchToTrack()) {
                                joystickLeft.SetCenter(point);
                                joystickLeft.SetTouchToTrack(event, event.getPointerId(event.getActionIndex()));
                            }
                        } else if (!revJoystick.IsTouchToTrack()) {
                            revJoystick.setVisibility(View.VISIBLE);
                            revJoystick.SetTouchToTrack(event, event.getPointerId(event.getActionIndex()));
                            revJoystick.SetCenter(point);
                            revJoystick.animateIn();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    mButton.touchesEnded(event);
                    if (mButtonS1.getVisibility()==View.VISIBLE)
                        mButtonS1.touchesEnded(event);
                    if (mButtonS2.getVisibility()==View.VISIBLE)
                        mButtonS2.touchesEnded(event);
                    if (mButtonS3.getVisibility()==View.VISIBLE)
                        mButtonS3.touchesEnded(event);

                    // Only the stick that follows the lifted pointer is reset and its value zeroed.
                    if(joystickLeft.IsTouchToTrack(event,event.getPointerId(event.getActionIndex())) ) {
                        joystickLeft.touchesEnded(event);
                        joystickLeft.SetTouchToTrack(null,-1);
                        movementVector[1] = 0;
                    }

                    if(revJoystick.IsTouchToTrack(event,event.getPointerId(event.getActionIndex())) ) {
                        revJoystick.touchesEnded(event);
                        revJoystick.SetTouchToTrack(null,-1);
                        movementVector[0] = 0;
                        if (driveMode == kDriveMode.kSingleJoystick) {
                            movementVector[1] = 0;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    for(int i=0; i<event.getPointerCount(); i++) {
                        mButton.touchesMoved(event, i);
                        if (mButtonS1.getVisibility() == View.VISIBLE) {
                            mButtonS1.touchesMoved(event, i);
                        }
                        if (mButtonS2.getVisibility() == View.VISIBLE) {
                            mButtonS2.touchesMoved(event, i);
                        }
                        if (mButtonS3.getVisibility() == View.VISIBLE) {
                            mButtonS3.touchesMoved(event, i);
                        }

                        if (joystickLeft.IsTouchToTrack(event, event.getPointerId(i))) {
                            joystickLeft.touchesMoved(event, i);
                            movementVector[1] = joystickLeft.getJoystickVectorY();
                        }

                        if (revJoystick.IsTouchToTrack(event, event.getPointerId(i))) {
                            revJoystick.touchesMoved(event, i);
                            movementVector[0] = revJoystick.getJoystickVectorX();
                            if (driveMode == kDriveMode.kSingleJoystick) {
                                movementVector[1] = revJoystick.getJoystickVectorY();
                            }
                        }
                    }
                    break;
            }
        }

        // Always consumes the event, so later events of the same gesture keep arriving here.
        return true;
    }

    /**
     * Runs on the Timer's background thread. The sticks are scaled by the turn and drive speeds
     * of the settings, e.g. full right at turn speed 0.5 gives {0.5, 0}. A zero vector sends
     * nothing, except the one stop after driving.
     */
    class JoystickTimerCallback extends TimerTask {

        @Override
        public void run() {
            float[] vector = {movementVector[0] * REVConfig.getInstance().getTurnSpeed(),
                    movementVector[1] * REVConfig.getInstance().getDriveSpeed()};

            if (driveEnabled && !revInControl.isDead() && (vector[0] != 0 || vector[1] != 0)) {
                revInControl.revDrive(vector);
                isDriving = true;
            } else if (isDriving) {
                revInControl.revStop();
                isDriving = false;
            }

            // battery every 10 s, the first time at once
            if (System.currentTimeMillis() - batteryLevelTimestamp >= 10000) {
                batteryLevelTimestamp = System.currentTimeMillis();
                revInControl.revGetBatteryLevel();
            }
        }
    }

    private void loadCarButtons() {
        aiHealthArea.removeAllViews();
        list.clear();
        for (REVRobot robot : REVRobotFinder.getInstance().getmRevRobotConnectedList()) {
            if (robot != revInControl) {
                RevCarMenuView btn = new RevCarMenuView(getFragmentActivity(), this);
                btn.setRev(robot);
                aiHealthArea.addView(btn);
                list.add(btn);
            }
        }
        aiHealthArea.requestLayout();
    }

    private void refreshAllCarHealth() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                healthbar.setHealth(revInControl.health);
                for(RevCarMenuView btn : list) {
                    btn.refreshHealth();
                }
            }
        });
    }

    /**
     * Turned off while an overlay (menu, ramp) is shown and back on when it closes.
     */
    public void setViewTouchable(boolean touchable){
        touchArea.setEnabled(touchable);
    }

    /**
     * Binds the player's weapons to the buttons, then the car to all four buttons, because
     * initItems rebinds them to the player robot.
     */
    private void initWeaponButton() {
        if (REVPlayer.getInstance().getStandardWeapon() != null) {
            mButton.setWeapon(WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getStandardWeapon().getUuid()));
            mButton.initItems(view);
            mButton.loadButton();
            mButton.SetShootButtonDelegate(this);
        }
        initSpecialButton(mButtonS1, 1, R.id.layoutrevshootbuttons1, REVPlayer.getInstance().getSpecialWeapon1());
        initSpecialButton(mButtonS2, 2, R.id.layoutrevshootbuttons2, REVPlayer.getInstance().getSpecialWeapon2());
        initSpecialButton(mButtonS3, 3, R.id.layoutrevshootbuttons3, REVPlayer.getInstance().getSpecialWeapon3());

        mButton.setRev(revInControl);
        mButtonS1.setRev(revInControl);
        mButtonS2.setRev(revInControl);
        mButtonS3.setRev(revInControl);
    }

    /**
     * A slot with no special weapon is hidden but still loaded with a fixed weapon, so its button
     * and reload bar are ready for a later swap.
     */
    private void initSpecialButton(RevSpecialButton button, int slot, int wrapId, Weapon weapon) {
        int visibility = weapon != null ? View.VISIBLE : View.INVISIBLE;
        view.findViewById(wrapId).setVisibility(visibility);
        button.setVisibility(visibility);
        button.removeButtonImage();
        button.setWeapon(WeaponManager.getInstance().getWeaponFromUUID(weapon != null ? weapon.getUuid() : EMPTY_SLOT_WEAPON_UUID));
        button.initItems(view, slot);
        button.loadButton();
        button.SetShootButtonDelegate(this);
    }

    /**
     * The weapon a pending menu change leaves in a slot: the chosen one, or none when unloaded.
     */
    private Weapon changedWeapon(ChangeWeaponAction action, Weapon current) {
        if (action == null) {
            return current;
        }
        return action.getAction() == REVPlayer.ChangeWeaponActionType.CHANGE_WEAPON ? action.getWeapon() : null;
    }

    /**
     * Closing the menu reloads the player's weapons with the pending slot changes, and the drive
     * mode, controller position and surface, which the settings may have changed.
     */
    @Override
    public void exitMenuView() {
        REVPlayer player = REVPlayer.getInstance();
        player.loadPlayerWeapon(getFragmentActivity());
        player.setSpecialWeapon1(changedWeapon(player.getSelectedSpecialWeaponIndex1(), player.getSpecialWeapon1()));
        player.setSpecialWeapon2(changedWeapon(player.getSelectedSpecialWeaponIndex2(), player.getSpecialWeapon2()));
        player.setSpecialWeapon3(changedWeapon(player.getSelectedSpecialWeaponIndex3(), player.getSpecialWeapon3()));
        initWeaponButton();
        loadDriveMode();

        revInControl.setCallbackInterface(this);
        setViewTouchable(true);
        setDriveEnabled(true);
    }

    /**
     * Revives the car and resets its buttons, then does what closing the menu does. It is used by
     * the revive button of the lose popup.
     */
    @Override
    public void resetAllHealthAndBack() {
        SimpleAudioPlayer.getInstance().playAudio(R.raw.rev_car_revive);
        revInControl.revHealthReset();
        resetButtonState();
        refreshAllCarHealth();
        exitMenuView();
    }

    /**
     * Starts a battle: every other robot with an AI player gets its weapons and a new state
     * machine that drives it (ground states from 0, air states from take-off 15), and reports its
     * hits here. The player's car starts at full health.
     */
    @Override
    public void startCampaign() {
        for (REVRobot robot : new ArrayList<REVRobot>(AIPlayerManager.getInstance().getRevAIMapping().keySet())) {
            AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayer(robot);
            if (robot == revInControl) {
                continue;
            }
            AIPlayerManager.getInstance().revDetachFSMManager(robot);
            robot.setCallbackInterface(this);
            if (aiPlayer instanceof AIREVAir) {
                ((RevAirRobot) robot).setREVAirCallbackInterface(this);
                ((AIREVAir) aiPlayer).setAIREVAirDelegate(this);
            }
            aiPlayer.loadWeapon(getFragmentActivity(), handler);
            FSMManager manager = new FSMManager(getFragmentActivity());
            manager.setHandler(handler);
            manager.setFSMManagerCallback(this);
            AIPlayerManager.getInstance().revAttachFSMManager(robot, manager);
            manager.startWithState(aiPlayer instanceof AIREVAir ? FSMState.FSM_STATE_REVAIR_TakeOff : FSMState.FSM_STATE_IDLE);
        }
        if (!AIPlayerManager.getInstance().getRevAIMapping().isEmpty()) {
            aiBtnFadingRunnable.Stop();
            view.findViewById(R.id.btn_ai).setAlpha(1.0f);
        }
        loadCarButtons();
        resetAllHealthAndBack();
    }

    /**
     * Called on the state machine's timer thread. In the campaign, the AI's die state (8 for a
     * car, 23 for a drone) is the player's win.
     */
    @Override
    public void fsmManagerDidChangeState(FSMManager manager, int oldState, final int nextState) {
        refreshAllCarHealth();
        if ((nextState == FSMState.FSM_STATE_DIE || nextState == FSMState.FSM_STATE_REVAIR_Die) && REVConfig.getInstance().getCurrentDriveMode() == REVConfig.DriveModeView.DriveModeCampaign) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    winCampaign(nextState == FSMState.FSM_STATE_REVAIR_Die);
                }
            });
        }
    }

    /**
     * Completes the current driver of the track (REV Air or main), unlocks the stage's rewards
     * (weapons, AI drivers, the driver's ID and, after a clan's last stage, the clan is finished
     * and the next one unlocked), saves them, moves to the next stage and lists the rewards in the
     * win popup. The index is flat: 0-7 clan 0, 8-15 clan 1, 16 and up clan 2.
     */
    private void winCampaign(boolean isREVAir) {
        ClanManager clanManager = ClanManager.getInstance();
        ItemsManager itemsManager = ItemsManager.getInstance();
        int index = isREVAir ? clanManager.getCurrentREVAirCampaignIndex() : clanManager.getCurrentCampaignIndex();
        clanManager.completeDriver(getFragmentActivity(), isREVAir ? clanManager.getCurrentREVAirCampaignDriverID() : clanManager.getCurrentCampaignDriverID());

        PopupView popup = new PopupView(getFragmentActivity(), PopupView.PopupType.ONE_BTN_TYPE, this);
        List<String> items = clanManager.getCampaignUnlockItems(index);
        for (int i = 0; items != null && i < items.size(); i++) {
            itemsManager.unlockWeapon(items.get(i));
            Weapon weapon = WeaponManager.getInstance().getWeaponFromUUID(items.get(i));
            addUnlockItem(popup, weapon.getIconOnImg(), LocaleLoader.getInstance().getWeaponAILanguage(weapon.getName()));
        }
        List<String> avatars = clanManager.getCampaignUnlockAvatar(index);
        List<AIPlayer> aiPlayers = isREVAir ? AIPlayerManager.getInstance().getAIREVAirPlayerList() : AIPlayerManager.getInstance().getAIPlayerList();
        for (int i = 0; avatars != null && i < avatars.size(); i++) {
            if (isREVAir) {
                itemsManager.unlockAIREVAir(avatars.get(i));
            } else {
                itemsManager.unlockAI(avatars.get(i));
            }
            for (AIPlayer aiPlayer : aiPlayers) {
                if (aiPlayer.getJsonFilename().equals(avatars.get(i))) {
                    addUnlockItem(popup, aiPlayer.getImageBadge(), aiPlayer.getNameResId(getFragmentActivity()));
                }
            }
        }
        itemsManager.unlockClanDriverID(clanManager.getCampaignUnlockClanDriverID(index));

        List<ClanData> clans = clanManager.getCampaignDataList();
        int clanIndex = Math.min(index / 8, 2);
        if (index % 8 == clans.get(clanIndex).getDriverDataList().size() - 1) {
            itemsManager.finishClanID(clanManager.getCampaignUnlockClanID(index));
            if (clanIndex + 1 < clans.size()) {
                itemsManager.unlockClanID(clans.get(clanIndex + 1).getClanID());
            }
        }
        itemsManager.saveUnlockWeaponAndAI(getFragmentActivity());

        if (isREVAir) {
            clanManager.setREVAirNextLevelCampaign();
        } else {
            clanManager.setNextLevelCampaign();
        }
        showPopup(popup, getString(R.string.car_popup_you_win_title), getString(R.string.car_popup_you_win_content),
                getString(R.string.popup_ok), false);
    }

    private void addUnlockItem(PopupView popup, String iconName, String name) {
        UnlockItemsFrameLayout item = new UnlockItemsFrameLayout(getFragmentActivity());
        item.getIconImg().setImageResource(REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), iconName, "drawable"));
        item.getNameTextView().setText(name);
        popup.getImgContentLayout().addView(item);
        popup.getImgContentLayout().setVisibility(View.VISIBLE);
    }

    /**
     * The AI drone's shots are not sent by infrared; each one arrives here and hits the car.
     */
    @Override
    public void aiDrone(AIREVAir ai, final GunShotData sd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playerGotShot(new GunShotData(sd));
            }
        });
    }

    @Override
    public void exitREVConnectRampView() {
        setViewTouchable(true);
        setDriveEnabled(true);
    }

    /**
     * Opens the AI driver page of another car (its badge was tapped); the page reports back here.
     */
    public void selectAiPage(REVRobot rev) {
        RevAIPlayerFragment fragment = new RevAIPlayerFragment(new SelectAICar(rev));
        fragment.setRevAIPlayerFragmentListener(this);
        setDriveEnabled(false);
        setViewTouchable(false);
        FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_sub_overlay3, false);
    }

    /**
     * The AI page has closed itself; the badges show the cars' drivers again.
     */
    @Override
    public void backPage() {
        loadCarButtons();
        setViewTouchable(true);
        setDriveEnabled(true);
    }

    @Override
    public void disconnectAICar(REVRobot disconnectRev) {
        AIPlayerManager.getInstance().revDetachAI(disconnectRev);
        AIPlayerManager.getInstance().revDetachFSMManager(disconnectRev);
        disconnectRev.disconnect();
    }

    @Override
    public void selectAIPlayer(SelectAICar selectAICar, AIPlayer aiPlayer) {
        selectAIPlayer(selectAICar.getRevRobot(), aiPlayer);
    }

    @Override
    public void selectAIPlayer(REVRobot rev, AIPlayer aiPlayer) {
        AIPlayerManager.getInstance().revDetachAI(rev);
        AIPlayerManager.getInstance().revAttachAI(rev, aiPlayer);
    }

    @Override
    public void revDidReceiveBatteryInfo(final REVRobot rev, int batteryType, int batteryLevel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // batteryLevel is a percentage, e.g. 73 fills 0.73 of the bar
                batteryBar.setHealth(rev.batteryLevel / 100f);
            }
        });
    }

    /**
     * A shot received by an AI drone; the drone gives the shot before the sensor.
     */
    @Override
    public void revairDidReceivedIRCommand(RevAirRobot rev, byte gunShotID, byte rxSensorDirection) {
        revDidReceiveIRCommand(rev, rxSensorDirection, gunShotID);
    }

    /**
     * An IR shot received by the player's car costs it health; one received by another robot is
     * handed to that robot, whose state machine deals with it.
     */
    @Override
    public void revDidReceiveIRCommand(final REVRobot rev, byte pinLocation, byte irCommand) {
        GunShotData gunShotData = WeaponManager.getInstance().getGunShotData(irCommand);
        if(gunShotData == null) {
            return;
        }

        final GunShotData gsd = new GunShotData(gunShotData);
        gsd.setSensor(REVRobotConstant.revRobotRXSensor.getParamWithValue(pinLocation));
        gsd.setTimestamp(System.currentTimeMillis());

        if(rev == revInControl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playerGotShot(gsd);
                }
            });
        } else {
            rev.revGetShotWithGunShotData(gsd);
            refreshAllCarHealth();
        }
    }

    /**
     * Damage is the shot's level divided by the car's health ratio, less a shield's share; an
     * absorber makes the hit heal. Health is kept within 0..1, and at 0 the car dies and the lose
     * popup offers to revive it.
     */
    private void playerGotShot(GunShotData gsd) {
        if(revInControl.isDead() || revInControl.isInvincibleActivated) {
            return;
        }

        float damagePercentage = 1.0f / revInControl.healthRatio;
        if(revInControl.isShieldActivated) {
            damagePercentage = (1.0f - revInControl.shieldValue) * damagePercentage;
        } else if (revInControl.isAbsorberActivated()) {
            damagePercentage = -revInControl.getAbsorberValue() * damagePercentage;
        }
        float healthLeft = revInControl.health - gsd.getDamageLevel() * damagePercentage;
        revInControl.setHealth(Math.min(Math.max(healthLeft, 0), 1));
        refreshAllCarHealth();

        if (revInControl.health > 0) {
            REVAnimator.getInstance().revGotHit(revInControl, gsd.getSensor(), gsd);
            return;
        }

        revInControl.setIsDead(true);
        REVAnimator.getInstance().revDie(revInControl);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLosePopup();
            }
        }, 500);
    }

    private void showLosePopup() {
        int[] tipsArray = {R.string.tips_1, R.string.tips_2, R.string.tips_3, R.string.tips_4, R.string.tips_5};
        String tip = getFragmentActivity().getResources().getString(tipsArray[new Random().nextInt(tipsArray.length)]);
        String content = getFragmentActivity().getResources().getString(R.string.popup_you_lose_content);
        showPopup(new PopupView(getFragmentActivity(), PopupView.PopupType.ONE_BTN_TYPE, this),
                getFragmentActivity().getResources().getString(R.string.popup_you_lose_title),
                content.replaceAll("%@", tip), getFragmentActivity().getResources().getString(R.string.popup_btn_revive), true);
    }

    /**
     * Shows a one-button popup over the screen; OK closes it and, after a loss, revives the car.
     */
    private void showPopup(final PopupView popup, String title, String content, String okText, final boolean revive) {
        final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.drive_view_main_layout);
        popup.setPopupTitle(title);
        popup.setPopupContent(content);
        popup.setOkBtnText(okText);
        mainLayout.addView(popup);
        mainLayout.setClickable(false);
        popup.setClickable(true);

        popup.setPopupViewListener(new PopupView.PopupViewListener() {
            @Override
            public void noBtnAction() {
            }

            @Override
            public void yesBtnAction() {
            }

            @Override
            public void okBtnAction() {
                mainLayout.removeView(popup);
                mainLayout.setClickable(true);
                if (revive) {
                    resetAllHealthAndBack();
                }
            }
        });

        popup.show();
    }

    @Override
    public void revShootButtonFired(RevShootButton button) {
        Weapon weapon = button.getWeapon();
        if(weapon.getConsumableAction() == WeaponConstants.WeaponConsumableAction.WeaponConsumableHealthPack.getValue()) {
            // Health pack: the meta value is added and capped at 1, e.g. 0.8 + 0.3 gives 1.
            button.getRev().setHealth(Math.min(button.getRev().health + (float)weapon.getConsumableMetaValue().getValue(), 1));
            refreshAllCarHealth();
        } else if(weapon.getConsumableAction() == WeaponConstants.WeaponConsumableAction.WeaponConsumableNormalShield.getValue()) {
            // duration in seconds, passed on in milliseconds
            button.getRev().activateShield((float)weapon.getConsumableMetaValue().getValue(), (int) (weapon.getDuration() * 1000));
            if(weapon.getBroadcastID() != 0) {
                button.getRev().setSpecialBroadcastID(weapon.getBroadcastID());
            }
        } else if(weapon.getConsumableAction() == WeaponConstants.WeaponConsumableAction.WeaponConsumableAbsorber.getValue()) {
            button.getRev().activateAbsorberWithValue((float)weapon.getConsumableMetaValue().getValue(), (int) (weapon.getDuration() * 1000));
            if(weapon.getBroadcastID() != 0) {
                button.getRev().setSpecialBroadcastID(weapon.getBroadcastID());
            }
        }
    }

    /**
     * The AI state machines read this flag to exploit the player's overheated gun.
     */
    @Override
    public void revShootButtonOverheat(RevShootButton button) {
        REVPlayer.getInstance().isPlayerOverheating = true;
    }

    @Override
    public void revShootButtonRecoveFromOverheat(RevShootButton button) {
        REVPlayer.getInstance().isPlayerOverheating = false;
    }

    /**
     * Called for a REV Air only; a car's own shot needs no filtering.
     */
    @Override
    public void revShootButtonPrepareFire(RevShootButton button) {
    }

    @Override
    public void revDeviceDisconnected(REVRobot rev) {
        super.revDeviceDisconnected(rev);
        if (rev == revInControl) {
            backToScanFragment();
        }
    }

    @Override
    public void revSpecialBroadcastIDChanged(final REVRobot rev) {
        // Yellow while a special broadcast ID is set, green when it is 0.
        if(rev.getSpecialBroadcastID() != 0) {
            rev.revSetRGBLed(REVRobotConstant.revRobotColor.REVRobotColorYellow);
        } else {
            rev.revSetRGBLed(REVRobotConstant.revRobotColor.REVRobotColorGreen);
        }
    }

    /**
     * Only slots that hold a weapon are reset.
     */
    private void resetButtonState() {
        if (REVPlayer.getInstance().getStandardWeapon() != null) {
            mButton.resetShootButton();
            mButton.setButtonState(RevButton.RevButtonState.Normal);
        }
        RevSpecialButton[] buttons = {mButtonS1, mButtonS2, mButtonS3};
        Weapon[] weapons = {REVPlayer.getInstance().getSpecialWeapon1(), REVPlayer.getInstance().getSpecialWeapon2(), REVPlayer.getInstance().getSpecialWeapon3()};
        for (int i = 0; i < buttons.length; i++) {
            if (weapons[i] != null) {
                buttons[i].resetShootButton();
                buttons[i].setButtonState(RevButton.RevButtonState.Normal);
            }
        }
    }
}
