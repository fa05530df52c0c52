/*
 * Drives a flying RevAirRobot from touch controls and handles combat events for it. Touches on a
 * transparent SurfaceView feed two on-screen joysticks: the left one sets turnVector and the right
 * one sets movementVector. A background thread sends both values to the robot every 100 ms while
 * isJoystickTimerRunning is true, and a second thread polls flight status, position and battery
 * every 500 ms. Up, down and take-off buttons change zValue. Incoming IR hits lower health and
 * open a revive popup at zero, and the shoot buttons apply consumable weapons. onCreateView builds
 * the views and bitmaps, onResume starts the threads, onPause stops them, and onDestroyView
 * recycles the bitmaps.
 */
package com.cyvetro.rev.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.productpromo.ProductPromoHelper;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.campaign.ClanManager;
import com.cyvetro.rev.campaign.ItemsManager;
import com.cyvetro.rev.data.JoystickData;
import com.cyvetro.rev.drawer.JoystickDrawer;
import com.cyvetro.rev.utils.AlphaFadingButtonRunnable;
import com.cyvetro.rev.utils.AlphaFadingRunnable;
import com.cyvetro.rev.utils.ChangeWeaponAction;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.ImageUtils;
import com.cyvetro.rev.utils.Joystick2View;
import com.cyvetro.rev.utils.PopupView;
import com.cyvetro.rev.utils.REV2Joystick;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.RevButton;
import com.cyvetro.rev.utils.RevCarMenuView;
import com.cyvetro.rev.utils.RevHealthBar;
import com.cyvetro.rev.utils.RevShootButton;
import com.cyvetro.rev.utils.RevSpecialButton;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;
import com.cyvetro.rev.weapon.WeaponConstants;
import com.cyvetro.rev.weapon.WeaponManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DriveRevAirViewFragment extends RevRobotBaseFragment implements View.OnTouchListener,
        RevShootButton.RevShootButtonDelegate, MenuViewFragment.MenuViewFragmentListener {

    /**
     * The two joystick layouts, each tied to an integer value.
     */
    public enum kDriveMode {
        kDualJoystick(0),
        kSingleJoystick(1);

        int value;
        private kDriveMode(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
        /**
         * Does a linear search over values() and returns null when no constant matches. For
         * example, 1 gives kSingleJoystick and 2 gives null.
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

    /**
     * Per-side joystick state that onTouch passes to JoystickDrawer.drawJoystick. Its maximum
     * value is copied from the matching drawer in onCreateView.
     */
    protected JoystickData leftJoystickData;

    protected JoystickData rightJoystickData;


    /**
     * Knob bitmaps loaded in onCreateView and handed to the drawers. onDestroyView recycles and
     * nulls them, so they cannot be drawn after that.
     */
    protected Bitmap leftBitmap;

    protected Bitmap rightBitmap;

    /**
     * Loaded from outerRingDrawableId in onCreateView and recycled in onDestroyView.
     */
    protected Bitmap outerRingBitmap;

    /**
     * Ring bitmaps for the left and right drawers.
     */
    protected Bitmap outerRingLeftBitmap;
    protected Bitmap outerRingRightBitmap;


    /**
     * Built in onCreateView from a ring bitmap and a knob bitmap. onDestroyView destroys and nulls
     * them, which is why onTouch checks them for null before drawing.
     */
    protected JoystickDrawer leftJoystickDrawer;

    protected JoystickDrawer rightJoystickDrawer;

    /**
     * healthbar shows revInControl.health in refreshAllCarHealth. batteryBar shows the reported
     * battery percentage divided by 100.
     */
    private RevHealthBar healthbar;
    private RevHealthBar batteryBar;
    private ImageView imgCarIcon;

    /**
     * Holds the RevCarMenuView buttons added by addCarButtonWithRevRobot. loadCarButtons empties
     * it.
     */
    private LinearLayout aiHealthArea;

    /**
     * Full-screen transparent surface that receives every touch. Its canvas is cleared and redrawn
     * on each touch event.
     */
    protected SurfaceView touchArea;

    /**
     * Cancelled, purged and nulled in onPause and onDestroyView whenever it is non-null.
     */
    protected Timer joystickTimer;

    private View view;

    // a vector representing the direction and magnitude of movement
    protected float[] movementVector = {0.0f, 0.0f};
    /**
     * The loop condition of both worker threads. onCreateView and onResume set it true; onPause
     * and onDestroyView set it false, and each thread then stops after its current sleep.
     */
    protected boolean isJoystickTimerRunning = false;
    /**
     * When true, onTouch still processes input but skips drawing the joysticks and the subclass
     * hook.
     */
    protected boolean isOpening = false;
    
    /**
     * Display size in pixels, read in onCreateView. The right joystick is centred from it at the
     * bottom-right corner, and the left one from its height at the bottom-left.
     */
    Point screenSize;
    /**
     * onCreateView overwrites this with getParamWithValue(1), which is kSingleJoystick.
     */
    protected kDriveMode driveMode = kDriveMode.kDualJoystick; // by default, use dual joystick mode

    /**
     * Set true in onTouch whenever a tracked joystick pointer moves.
     */
    protected boolean moveMip = false;
    /**
     * X value of the left joystick, sent as the turn argument on every freeflight command. It is
     * reset to 0 when that finger lifts or driving is disabled.
     */
    protected float turnVector = 0;

    // if false, REV cannot be driven by this fragment
    protected boolean driveEnabled = true;

    private AlphaFadingButtonRunnable aiBtnFadingRunnable;


    /**
     * Created in onCreateView on the thread that builds the view. Callbacks, button timers and the
     * countdown overlay post UI work through it.
     */
    private Handler handler;
    /**
     * Countdown overlay added to the layoutoverlay frame in onCreateView.
     */
    Rectangle overlay;

    // the id of drawable image constants, that we will select later on
    // each subclass may override these values if necessary
    protected int leftJoystickDrawableId;
    protected int singleJoystickDrawableId;
    protected int rightJoystickDrawableId;

    protected int outerRingDrawableId;
    protected int outerRingLeftDrawableId;
    protected int outerRingRightDrawableId;

    // right and left joysticks
    protected REV2Joystick revJoystick;
    /**
     * Tracks one pointer on the left half of the screen, and only its X value is used, as
     * turnVector. revJoystick tracks a pointer on the right half and supplies both axes of
     * movementVector.
     */
    protected Joystick2View joystickLeft;

    /**
     * Its background switches between the land and take-off images in
     * revairDidReceiveQuadcopterStatus.
     */
    DimmableButton takeoffLandbtn;
    /**
     * True while the drone is on the ground. Status reports, airDoDie and the settings button
     * update it.
     */
    boolean isLand = true;


    /**
     * Shoot button for the standard weapon. Which layout view it is bound to depends on
     * isREV2Control.
     */
    protected RevShootButton mButton;

    // === Special Item Buttons
    protected RevSpecialButton mButtonS1;
    /**
     * Buttons for special weapon slots 1 to 3. An empty slot is hidden, and onTouch only forwards
     * touches to visible buttons.
     */
    protected RevSpecialButton mButtonS2;
    protected RevSpecialButton mButtonS3;


    /**
     * The robot this fragment flies. It is only assigned by setDefaultRevAirStates, 700 ms after
     * loadCarButtons, and until then the button handlers and worker threads skip it because it is
     * null.
     */
    private RevAirRobot revInControl;

    private AlphaFadingRunnable alphaFadingRunnable;
    /**
     * When true, incoming IR hits are ignored.
     */
    private boolean isPauseAI;

    /**
     * Menu views that are refreshed when the finder broadcasts an update or when a driver ID
     * changes.
     */
    private List<RevCarMenuView> connectedBroadcastRevList;
    /**
     * Time of the most recent refreshAllCarHealth call, in milliseconds.
     */
    private long refreshHealthTimestamp;
    /**
     * Fixed true here. It selects the rev2 shoot button view and its layout.
     */
    private boolean isREV2Control = true;
    /**
     * Car buttons whose health refreshAllCarHealth updates.
     */
    private ArrayList<RevCarMenuView> list;
    /**
     * Step counter for revAirStatusCheckup. Step 1 asks for flight status and step 2 asks for
     * position; step 3 falls to the default, is set to 0 and then incremented back to 1. Each
     * query therefore repeats every 1.5 s, with one idle tick.
     */
    private int revAirStatusCheckupindex =1;
    /**
     * Target height. 0 means landed; the up button keeps it between 40 and 130, and position
     * reports overwrite it with the robot's reported z.
     */
    private int zValue;
    /**
     * A Thread object cannot be started twice, so onResume creates a new one whenever the previous
     * thread has terminated.
     */
    Thread cycleFreeflightControlThread;
    Thread revAirStatusCheckupThread;

    /**
     * Uses the default drive_revair_view layout and points every joystick drawable at the core
     * ring and gear ring images.
     */
    public DriveRevAirViewFragment(){
        super(R.layout.drive_revair_view);
        Log.i(DriveRevAirViewFragment.class.getName(), "constructor");


        leftJoystickDrawableId = R.drawable.drive_core_ring;
        singleJoystickDrawableId = R.drawable.drive_core_ring;
        rightJoystickDrawableId = R.drawable.drive_core_ring;
        outerRingDrawableId = R.drawable.drive_outer_gear_ring;
        outerRingLeftDrawableId = R.drawable.drive_outer_gear_ring;
        outerRingRightDrawableId = R.drawable.drive_outer_gear_ring;

        list = new ArrayList<RevCarMenuView>();

        connectedBroadcastRevList = new ArrayList<RevCarMenuView>();

    }

    /**
     * Lets a subclass supply its own layout while keeping the same default drawables and empty
     * lists.
     */
    protected DriveRevAirViewFragment(int layoutResId) {
        super(layoutResId);
        Log.i(DriveRevAirViewFragment.class.getName(), "constructor");
        list = new ArrayList<RevCarMenuView>();

        connectedBroadcastRevList = new ArrayList<RevCarMenuView>();

        leftJoystickDrawableId = R.drawable.drive_core_ring;
        singleJoystickDrawableId = R.drawable.drive_core_ring;
        rightJoystickDrawableId = R.drawable.drive_core_ring;
        outerRingDrawableId = R.drawable.drive_outer_gear_ring;
        outerRingLeftDrawableId = R.drawable.drive_outer_gear_ring;
        outerRingRightDrawableId = R.drawable.drive_outer_gear_ring;

    }

    /**
     * Does nothing if the mode is unchanged. Otherwise it reloads the left knob bitmap from
     * leftJoystickDrawableId and gives it to the left drawer, so it must run after onCreateView
     * has created that drawer.
     */
    protected void setJoystickMode(kDriveMode mode) {
        if(driveMode == mode) {
            return;
        }

        driveMode = mode;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        // reload the left joystick bitmap
        leftBitmap = ImageUtils.createBitmapWithoutCache(this.getActivity(), leftJoystickDrawableId);
        leftJoystickDrawer.setJoystickBitmap(leftBitmap);
    }

    /**
     * Zeroing the vectors matters because the freeflight thread keeps sending whatever values it
     * finds. Without the reset, the drone would keep the last stick input after driving is
     * disabled.
     */
    protected void setDriveEnabled(boolean b) {
        driveEnabled = b;

        // if drive disabled, then reset various vars
        if(driveEnabled == false) {
            movementVector[0] = 0;
            movementVector[1] = 0;
            turnVector = 0;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(leftJoystickDrawer != null) {
            leftJoystickDrawer.destroy();
            leftJoystickDrawer = null;
        }

        if(rightJoystickDrawer != null) {
            rightJoystickDrawer.destroy();
            rightJoystickDrawer = null;
        }

        outerRingBitmap.recycle();
        outerRingBitmap = null;

        outerRingLeftBitmap.recycle();
        outerRingLeftBitmap = null;

        outerRingRightBitmap.recycle();
        outerRingRightBitmap = null;

        leftBitmap.recycle();
        leftBitmap = null;

        rightBitmap.recycle();
        rightBitmap = null;

        if(joystickTimer != null) {
            joystickTimer.cancel();
            joystickTimer.purge();
            joystickTimer = null;
        }
        // Clearing the flag lets both worker loops exit after their current sleep.
        isJoystickTimerRunning = false;

    }

    @Override
    public void onPause() {
        super.onPause();

        if(joystickTimer != null) {
            joystickTimer.cancel();
            joystickTimer.purge();
            joystickTimer = null;
        }
        isJoystickTimerRunning = false;

        pauseDriveRevAirViewFragment();

        // The receiver is only registered by _resumeDriveRevAirViewFragment. unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        try {
            getFragmentActivity().unregisterReceiver(mRevFinderBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // not registered while the ramp tutorial is still waiting for a touch
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeDriveRevAirViewFragment();

        isJoystickTimerRunning = true;

        // a finished thread cannot be restarted, so create a new one
        if(cycleFreeflightControlThread==null || cycleFreeflightControlThread.getState()==Thread.State.TERMINATED){
            cycleFreeflightControlThread = new Thread(new cycleFreeflightControl());
        }
        // A thread created just now is NEW and starts normally. If onPause and onResume happen
        // within one sleep, the old thread is still alive and still looping because the flag is
        // true again; start then throws IllegalThreadStateException, which is caught and printed.
        if(cycleFreeflightControlThread.getState()!=Thread.State.TERMINATED){
            try {
                cycleFreeflightControlThread.start();
            }
            catch (IllegalThreadStateException e){
                e.printStackTrace();
            }
        }

        if(revAirStatusCheckupThread==null || revAirStatusCheckupThread.getState()==Thread.State.TERMINATED){
            revAirStatusCheckupThread = new Thread(new revAirStatusCheckup());
        }
        if(revAirStatusCheckupThread.getState()!=Thread.State.TERMINATED){
            try {
                revAirStatusCheckupThread.start();
            }
            catch (IllegalThreadStateException e){
                e.printStackTrace();
            }
        }


        // With no connected robot, driving is pointless, so the scan screen replaces this one.
        if (REVRobotFinder.getInstance().firstConnectedREV() != null) {
            setDriveEnabled(true);

        }else{
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new RevScanFragment(), R.id.view_id_content,false);
        }
    }

    @Override
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        // The product promotion is paused only for the GOOGLE_PLAY and AMAZON store types.
        switch (Settings.appStoreType) {
            case GOOGLE_PLAY:
            case AMAZON:
                ProductPromoHelper.shareInstance().pause();
                break;
        }

        // Bound to the looper of the thread running onCreateView. Posts from other threads through
        // this handler therefore run there.
        handler = new Handler();
        WeaponManager.getInstance().Load(getFragmentActivity());
        AIPlayerManager.createInstance(getFragmentActivity());
        REVPlayer.getInstance().loadPlayerWeapon(getFragmentActivity());

        Log.i(DriveRevAirViewFragment.class.getName(), "onCreateView start");

        ClanManager.getInstance().loadCampaignData(getFragmentActivity());
        ItemsManager.getInstance().loadSavedUnlockedItems(getFragmentActivity());

        // initialize the drive mode

        driveMode = kDriveMode.getParamWithValue(1);

        Settings.getString(getFragmentActivity(), "currentAvatar");

        view = super.onCreateView(inflater, container, savedInstanceState);

        // get the actual screen size
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        screenSize = new Point();
        screenSize.x = displaymetrics.widthPixels;
        screenSize.y = displaymetrics.heightPixels;

        // initialize the transparent touch area
        touchArea = (SurfaceView)view.findViewById(R.id.view_id_touch_area);
        // Putting the surface on top with a transparent format lets the joystick drawings sit over
        // the layout while the views beneath stay visible.
        touchArea.setZOrderOnTop(true);
        touchArea.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // initialize the health bar and battery bar
        healthbar = (RevHealthBar)view.findViewById(R.id.player_health);
        batteryBar = (RevHealthBar)view.findViewById(R.id.player_battery);

        // initialize left/right JoystickDrawData object
        leftJoystickData = new JoystickData(JoystickData.TYPE.LEFT);
        rightJoystickData = new JoystickData(JoystickData.TYPE.RIGHT);


        BitmapFactory.Options options;

        options = new BitmapFactory.Options();
        options.inScaled = false;
        // load the outer ring bitmaps
        outerRingBitmap = ImageUtils.createBitmapWithoutCache(this.getActivity(), outerRingDrawableId);

        outerRingLeftBitmap = ImageUtils.createBitmapWithoutCache(this.getActivity(), outerRingLeftDrawableId);

        outerRingRightBitmap = ImageUtils.createBitmapWithoutCache(this.getActivity(), outerRingRightDrawableId);

        // load the left and right joystick bitmaps
        leftBitmap = ImageUtils.createBitmapWithoutCache(this.getActivity(), leftJoystickDrawableId);
        rightBitmap = ImageUtils.createBitmapWithoutCache(this.getActivity(), rightJoystickDrawableId);

        // initialize the left and right joystick drawers
        leftJoystickDrawer = new JoystickDrawer(outerRingLeftBitmap, leftBitmap);
        rightJoystickDrawer = new JoystickDrawer(outerRingRightBitmap, rightBitmap);

        // Both drawers use ratio 2 before their maximum values are read below.
        leftJoystickDrawer.setDrawRatio(2);
        rightJoystickDrawer.setDrawRatio(2);

        // Read after setDrawRatio, so each data object takes the value its drawer has as
        // configured.
        leftJoystickData.setMaxJoystickValue(leftJoystickDrawer.getMaxJoystickValue());
        rightJoystickData.setMaxJoystickValue(rightJoystickDrawer.getMaxJoystickValue());

        touchArea.setOnTouchListener(this);

        isJoystickTimerRunning = true;


        // isREV2Control is always true here, so the rev2 shoot button is used.
        if(isREV2Control){
            mButton = (RevShootButton) view.findViewById(R.id.imageViewRev2ShootButton);
        }else{
            mButton = (RevShootButton) view.findViewById(R.id.imageViewRevShootButton);
        }

        // Each special button gets the handler and this fragment as its delegate. The fragment
        // then receives the fired and prepare-fire callbacks.
        mButton.setHandler(handler);


        mButtonS1 = (RevSpecialButton)view.findViewById(R.id.imageViewRevSpecialButtons1);
        mButtonS1.setHandler(handler);
        mButtonS1.SetShootButtonDelegate(this);

        mButtonS2 = (RevSpecialButton)view.findViewById(R.id.imageViewRevSpecialButtons2);
        mButtonS2.setHandler(handler);
        mButtonS2.SetShootButtonDelegate(this);

        mButtonS3 = (RevSpecialButton)view.findViewById(R.id.imageViewRevSpecialButtons3);
        mButtonS3.setHandler(handler);
        mButtonS3.SetShootButtonDelegate(this);

        // Weapons are assigned first and then laid out at default scale; ratio 1 is used because
        // useDefaultScale is true.
        initWeaponButton();
        setWeaponPosition(true);

        imgCarIcon = (ImageView) view.findViewById(R.id.img_player);
        // The stored avatar name plus ".json" is compared with each AI player's JSON file, and the
        // first match wins. Its badge image is mirrored horizontally by preScale(-1, 1). A
        // resource id of -1 means the image was not found, and the icon then stays unchanged.
        String currentAvatar = Settings.getString(getFragmentActivity(), "currentAvatar")+".json";
        if (AIPlayerManager.getInstance() != null) {
            for(int i=0; i<AIPlayerManager.getInstance().getAIPlayerList().size(); i++) {
                AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayerList().get(i);
                if (aiPlayer.getJsonFile() != null && aiPlayer.getJsonFile().equals(currentAvatar)) {
                    int resId = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), aiPlayer.getImagePlayerBadge(), "drawable");
                    if(resId != -1) {
                        Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
                        Matrix matrix = new Matrix();
                        matrix.preScale(-1, 1);

                        Bitmap b1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                        imgCarIcon.setImageBitmap(b1);

                    }
                    break;
                }
            }
        }

        revJoystick = (REV2Joystick)view.findViewById(R.id.layoutrightJoystick2);
        revJoystick.UpdateView();


        joystickLeft = (Joystick2View)view.findViewById(R.id.layoutleftJoystick2);
        joystickLeft.UpdateRightView();


        // Lands the drone before leaving the drive controls. It then stops scanning, clears
        // temporary weapons, disables the touch area and opens MenuViewFragment in the overlay.
        // The menu returns through exitMenuView or resetAllHealthAndBack.
        DimmableButton btnSetting = view.findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (revInControl != null) {

                    isLand=true;
                    revInControl.revairLandOrTakeOff(isLand);
                }

                SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
                pauseDriveRevAirViewFragment();
                REVPlayer.getInstance().clearTmpWepaons();

                MenuViewFragment fragment = new MenuViewFragment();
                fragment.setMenuViewFragmentListener(DriveRevAirViewFragment.this);
                setViewTouchable(false);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment ,R.id.view_id_overlay,false);
            }
        });


        // From the ground (zValue 0), the first press takes off to height 40. Later presses add 10
        // and clamp to the range 40 to 130: 40 becomes 50, and 130 stays at 130.
        DimmableButton btnUp = view.findViewById(R.id.joystickUp);
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
if(revInControl!=null){
    if(zValue==0){

        revInControl.revairLandOrTakeOff(RevAirCommandValues.COMMAND_TAKE_OFF,40);
        zValue=40;
    }else {
        zValue+=10;
        zValue = Math.max(40, Math.min(130, zValue));
        revInControl.revairSetPosition(0, 0, zValue);
    }



}

            }
        });

        // Each press subtracts 10. For example, 40 becomes 30 and a new position is sent, while 10
        // becomes 0 and a land command is sent instead. Pressing again at 0 clamps to 0 and sends
        // another land command.
        DimmableButton btnDown = view.findViewById(R.id.joystickDown);
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(revInControl!=null) {

                    zValue-=10;
                    if(zValue<=0){
                        zValue=0;
                        revInControl.revairLandOrTakeOff(true);
                    }
                    else {
                        revInControl.revairSetPosition(0, 0, zValue);
                    }
                }
            }
        });

        // Sends the opposite of the current isLand state, so a landed drone takes off and a flying
        // one lands. isLand itself only changes when a status report arrives.
        takeoffLandbtn = view.findViewById(R.id.btn_takeoff);
        isLand = true;
        takeoffLandbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (revInControl == null) {
                    return;
                }
                revInControl.revairLandOrTakeOff(!isLand);

                if(isLand )
                    zValue=0;
                else
                    zValue=40;

            }
        });


        // loadCarButtons also schedules setDefaultRevAirStates, which assigns revInControl 700 ms
        // later.
        aiHealthArea = (LinearLayout) view.findViewById(R.id.ai_player_badge_area);
        loadCarButtons();

        RevAirRobot revair = REVPlayer.getInstance().getPlayerAir();
        boolean isDfuMode = revair.isDFUMode;

        // Blocks the calling thread for half a second before health is set.
        try {
            Thread.sleep(500);
        }
        catch (InterruptedException e){
            e.printStackTrace();
        }


            // 1 is the top of the health range; the hit handler clamps health to 0 to 1.
            revair.setHealth(1);

            // Chains handler posts 500 ms apart: the battery request at 500 ms, nothing at 1000
            // ms, the software version at 1500 ms and the activation status at 2000 ms after the
            // posted runnable starts.
            getFragmentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Handler finishHandler2 = new Handler();
                finishHandler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        REVPlayer.getInstance().getPlayerAir().revairGetBatteryLevel();
                        finishHandler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishHandler2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        REVPlayer.getInstance().getPlayerAir().getSoftwareVersion();
                                        finishHandler2.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                REVPlayer.getInstance().getPlayerAir().getProductActivationStatus();
                                            }
                                        }, 500);

                                    }
                                }, 500);
                            }
                        }, 500);
                    }
                }, 500);

            }
        });

        // The tutorial shows once per process because the flag is static, and a tap hides it.
        viewTutorialDualJoystick = view.findViewById(R.id.tutorial_dualjoystick);
        viewTutorialDualJoystick.setVisibility(View.INVISIBLE);
        viewTutorialDualJoystick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewTutorialDualJoystick.setVisibility(View.GONE);
            }
        });
        if (!isDriveTutorialShown) {
            viewTutorialDualJoystick.setVisibility(View.VISIBLE);
            isDriveTutorialShown = true;
        }

        // The countdown overlay is added above the drive controls.
        overlay = new Rectangle(getActivity());
        FrameLayout rootLayout = (FrameLayout) view.findViewById(R.id.layoutoverlay);
        rootLayout.addView(overlay);

        return view;
    }

    /**
     * Always returns true, so every touch on the surface is consumed here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Calls performClick on release so click handling and accessibility still see a click.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }

        // Skips the event while the surface is still being created.
        if(touchArea.getHolder().isCreating()) {
            return true;
        }

        // first erase everything on the joystick surface view

        Canvas canvas = touchArea.getHolder().lockCanvas();
        // lockCanvas can return null, so the clear and the drawing below only run with a canvas.
        if(canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        // Input only moves controls when it comes from touchArea while driving is enabled; the
        // canvas is still cleared and posted either way.
        if(view == touchArea && driveEnabled) {
            int action = event.getActionMasked();
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                // Shoot buttons get the touch first. Their results are ORed together so that a
                // press on any visible button stops the touch from also grabbing a joystick.
                case MotionEvent.ACTION_POINTER_DOWN:
                    // first check if the firebutton was triggered, if so, then no need to process anything else here about the joysticks
                    boolean fired = mButton.touchesBegan(event);


                    if (mButtonS1 != null && mButtonS1.getVisibility()==View.VISIBLE ) {
                        fired |= mButtonS1.touchesBegan(event);
                    }

                    if (mButtonS2 != null && mButtonS2.getVisibility()==View.VISIBLE ) {
                        fired |= mButtonS2.touchesBegan(event);
                    }

                    if (mButtonS3 != null && mButtonS3.getVisibility()==View.VISIBLE ) {
                        fired |= mButtonS3.touchesBegan(event);
                    }

                    // The side is chosen by comparing x with half the display width. On a 1920 px
                    // wide display, x = 900 goes to the left joystick and x = 1000 to the right.
                    if(!fired) {

                        // fire button not triggered
                        Point point = new Point();
                        point.x = (int) event.getX(event.getActionIndex());
                        point.y = (int) event.getY(event.getActionIndex());

                        Display display = getFragmentActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        if (point.x < size.x / 2) {
                            // A joystick already following a finger ignores new ones. Its centre
                            // is placed at a fixed bottom-left position, offset by revJoystick's
                            // frame radius, rather than at the touch point.
                            if (!joystickLeft.IsTouchToTrack()) {
                                joystickLeft.setVisibility(View.VISIBLE);
                                joystickLeft.SetCenter(new Point((int) revJoystick.getFrameRadius(),
                                        (int) (screenSize.y - revJoystick.getFrameRadius())));
                                joystickLeft.SetTouchToTrack(event, event.getPointerId(event.getActionIndex()));
                            }
                        } else {
                            // The right joystick is centred one frame radius in from the
                            // bottom-right corner and animates in.
                            if (!revJoystick.IsTouchToTrack()) {
                                revJoystick.setVisibility(View.VISIBLE);
                                revJoystick.SetTouchToTrack(event, event.getPointerId(event.getActionIndex()));

                                point.x = (int) event.getX(event.getActionIndex());
                                point.y = (int) event.getY(event.getActionIndex());

                                revJoystick.SetCenter(new Point((int) (screenSize.x - revJoystick.getFrameRadius()),
                                        (int) (screenSize.y - revJoystick.getFrameRadius())));
                                revJoystick.animateIn();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Every active button gets the release, so a button can end its own press. Each
                // joystick only resets when the lifted pointer id is the one it tracks.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // reset the fire button as well

                    mButton.touchesEnded(event);

                    if (mButtonS1 != null && mButtonS1.getVisibility()==View.VISIBLE )
                        mButtonS1.touchesEnded(event);

                    if (mButtonS2 != null && mButtonS2.getVisibility()==View.VISIBLE )
                        mButtonS2.touchesEnded(event);

                    if (mButtonS3 != null && mButtonS3.getVisibility()==View.VISIBLE )
                        mButtonS3.touchesEnded(event);

                    // Zeroing turnVector stops the turn, because the freeflight thread would
                    // otherwise keep sending the last X value.
                    if(joystickLeft.IsTouchToTrack(event,event.getPointerId(event.getActionIndex())) ) {
                        // user removed the finger that is being tracked by the left joystick
                        // reset to 0 and reset the IsTouchToTrack value
                        joystickLeft.touchesEnded(event);
                        turnVector=0;
                    }

                    if(revJoystick.IsTouchToTrack(event,event.getPointerId(event.getActionIndex())) ) {
                        // user removed the finger that is being tracked by the right joystick
                        revJoystick.touchesEnded(event);
                        // Tracking is cleared with (null, -1) and the movement is zeroed, so the
                        // next 100 ms command holds the drone still.
                        revJoystick.SetTouchToTrack(null,-1);
                        movementVector[1] = 0;
                        movementVector[0] = 0;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move event carries every active pointer, so each index is offered to every
                    // control. Each joystick only reacts to its own pointer id, and its values are
                    // copied into the fields the freeflight thread reads.
                    for(int i=0; i<event.getPointerCount(); i++) {

                        mButton.touchesMoved(event, i);

                        if (mButtonS1 != null && mButtonS1.getVisibility() == View.VISIBLE) {
                            mButtonS1.touchesMoved(event, i);
                        }

                        if (mButtonS2 != null && mButtonS2.getVisibility() == View.VISIBLE) {
                            mButtonS2.touchesMoved(event, i);
                        }

                        if (mButtonS3 != null && mButtonS3.getVisibility() == View.VISIBLE) {
                            mButtonS3.touchesMoved(event, i);
                        }


                        if (joystickLeft.IsTouchToTrack(event, event.getPointerId(i))) {
                            joystickLeft.touchesMoved(event, i);
                            turnVector = joystickLeft.getJoystickVectorX();
                            moveMip = true;
                        }

                        if (revJoystick.IsTouchToTrack(event, event.getPointerId(i))) {
                            revJoystick.touchesMoved(event, i);
                            movementVector[0] = revJoystick.getJoystickVectorX();
                            movementVector[1] = revJoystick.getJoystickVectorY();
                            moveMip = true;
                        }
                    }

                    break;

            }
        }

        // Drawing happens after input is processed, so each frame shows the current joystick
        // state.
        if(!isOpening && driveEnabled && canvas != null) {
            if (leftJoystickDrawer != null) {
                leftJoystickDrawer.drawJoystick(canvas, leftJoystickData);
            }

            if(rightJoystickDrawer != null) {
                rightJoystickDrawer.drawJoystick(canvas, rightJoystickData);
            }

            // there may also be stuff that a subclass want to draw
            extraDrawForOnTouch(canvas, view, event);
        }

        // Only a canvas that was locked is unlocked and posted.
        if (canvas != null) {
            touchArea.getHolder().unlockCanvasAndPost(canvas);
        }

        return true;
    }

    // ============================================


    private RevCarMenuView addCarButtonWithRevRobot(REVRobot rev) {
        RevCarMenuView btn = new RevCarMenuView(getFragmentActivity(), this);
        btn.setRev(rev);

        aiHealthArea.addView(btn);
        list.add(btn);
        aiHealthArea.requestLayout();

        return btn;
    }

    /**
     * The views are cleared on the UI thread. After 700 ms on the handler, the controlled robot is
     * bound to the buttons.
     */
    private void loadCarButtons() {
        getFragmentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
        aiHealthArea.removeAllViews();
        list.clear();

            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDefaultRevAirStates();
            }
        },700);

    }

    /**
     * Takes the player's drone as revInControl, registers this fragment for its callbacks and
     * sends wall detection on and beacon off. It then gives the robot to all four shoot buttons so
     * their shots go through it. checkEquipWeapon calls it again after rebuilding the buttons.
     */
    private void setDefaultRevAirStates(){
        RevAirRobot revair = REVPlayer.getInstance().getPlayerAir();


        revInControl = revair;
        if (revInControl != null) {
            revInControl.setREVAirCallbackInterface(this);
        }

        revInControl.revairSetWallDetectionMode(true);
        revInControl.revairSetBeaconMode(false);

        mButton.setRev(revInControl);

        mButtonS1.setRev(revInControl);
        mButtonS2.setRev(revInControl);
        mButtonS3.setRev(revInControl);


        refreshCarButtonColors();
        refreshAllCarHealth();
    }

    /**
     * The timestamp is taken on the calling thread, and the bar and button updates are posted to
     * the handler.
     */
    private void refreshAllCarHealth() {
        refreshHealthTimestamp = System.currentTimeMillis();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (revInControl != null) {
                    healthbar.setHealth(revInControl.health);
                }
                for(RevCarMenuView btn : list) {
                    btn.refreshHealth();
                }
            }
        });
    }

    /**
     * Disabling touchArea stops joystick input while the menu overlay is shown.
     */
    public void setViewTouchable(boolean touchable){
        if(touchable){
            touchArea.setEnabled(true);
        }
        else {
            touchArea.setEnabled(false);
        }

    }

    /**
     * The standard button is set up only when a standard weapon exists. An empty special slot is
     * hidden but still gets a fixed default weapon and its reload bar, so the button always holds
     * a weapon; only occupied slots get the delegate here.
     */
    private void initWeaponButton() {
        if (REVPlayer.getInstance().getStandardWeapon() != null) {
            mButton.setWeapon(WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getStandardWeapon().getUuid()));
            mButton.initItems(view);
            mButton.loadButton();
            mButton.SetShootButtonDelegate(this);
        }

        RelativeLayout reloadbarwrap1 = (RelativeLayout) view.findViewById(R.id.layoutrevshootbuttons1);
        if (REVPlayer.getInstance().getSpecialWeapon1() != null) {
            reloadbarwrap1.setVisibility(View.VISIBLE);
            mButtonS1.setVisibility(View.VISIBLE);
            mButtonS1.setWeapon(WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon1().getUuid()));
            mButtonS1.initItems(view, 1);
            mButtonS1.loadButton();
            mButtonS1.SetShootButtonDelegate(this);
        } else {
            reloadbarwrap1.setVisibility(View.INVISIBLE);
            mButtonS1.setVisibility(View.INVISIBLE);
            mButtonS1.setWeapon(WeaponManager.getInstance().getWeaponFromUUID("1E158F88-3F50-4D8F-A024-264FDE05A683"));
            mButtonS1.initItems(view, 1);
            mButtonS1.loadButton();
            mButtonS1.initReloadBar(view, 1);
        }

        RelativeLayout reloadbarwrap2 = (RelativeLayout) view.findViewById(R.id.layoutrevshootbuttons2);
        if (REVPlayer.getInstance().getSpecialWeapon2() != null) {
            reloadbarwrap2.setVisibility(View.VISIBLE);
            mButtonS2.setVisibility(View.VISIBLE);
            mButtonS2.setWeapon(WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon2().getUuid()));
            mButtonS2.initItems(view, 2);
            mButtonS2.loadButton();
            mButtonS2.SetShootButtonDelegate(this);
        } else {
            reloadbarwrap2.setVisibility(View.INVISIBLE);
            mButtonS2.setVisibility(View.INVISIBLE);

            mButtonS2.setWeapon(WeaponManager.getInstance().getWeaponFromUUID("1E158F88-3F50-4D8F-A024-264FDE05A683"));
            mButtonS2.initItems(view, 2);
            mButtonS2.loadButton();
            mButtonS2.initReloadBar(view, 2);
        }

        RelativeLayout reloadbarwrap3 = (RelativeLayout) view.findViewById(R.id.layoutrevshootbuttons3);
        if (REVPlayer.getInstance().getSpecialWeapon3() != null) {
            reloadbarwrap3.setVisibility(View.VISIBLE);
            mButtonS3.setVisibility(View.VISIBLE);
            mButtonS3.setWeapon(WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon3().getUuid()));
            mButtonS3.initItems(view, 3);
            mButtonS3.loadButton();
            mButtonS3.SetShootButtonDelegate(this);
        } else {
            reloadbarwrap3.setVisibility(View.INVISIBLE);
            mButtonS3.setVisibility(View.INVISIBLE);
            mButtonS3.setWeapon(WeaponManager.getInstance().getWeaponFromUUID("1E158F88-3F50-4D8F-A024-264FDE05A683"));
            mButtonS3.initItems(view, 3);
            mButtonS3.loadButton();
            mButtonS3.initReloadBar(view, 3);
        }


    }

    /**
     * Places the shoot button at bottom centre and the three weapon slots around it, with margins
     * in dp times ratio. With CENTER_HORIZONTAL gravity in a FrameLayout, a left margin shifts a
     * child right and a right margin shifts it left. Slot 1 therefore sits 90 dp right of centre,
     * slot 3 sits 90 dp left, and slot 2 sits 130 dp up; a ratio of 1.5 makes these 135 dp and 195
     * dp.
     */
    private void setWeaponPosition(boolean useDefaultScale){
        float ratio =1;

        if(!useDefaultScale){
            ratio = Settings.scaleRatio;
        }

        RelativeLayout reloadbarwrap1 = (RelativeLayout) view.findViewById(R.id.layoutrevshootbuttons1);
        RelativeLayout reloadbarwrap2 = (RelativeLayout) view.findViewById(R.id.layoutrevshootbuttons2);
        RelativeLayout reloadbarwrap3 = (RelativeLayout) view.findViewById(R.id.layoutrevshootbuttons3);

        FrameLayout revshootbutton;
        FrameLayout rev2shootbutton;

        if(isREV2Control){
            revshootbutton = (FrameLayout)view.findViewById(R.id.layoutrevshootbutton);
            revshootbutton.setVisibility(View.INVISIBLE);
            rev2shootbutton = (FrameLayout)view.findViewById(R.id.layoutrev2shootbutton);
            rev2shootbutton.setVisibility(View.VISIBLE);

        }
        else {
            rev2shootbutton = (FrameLayout)view.findViewById(R.id.layoutrev2shootbutton);
            rev2shootbutton.setVisibility(View.INVISIBLE);
            revshootbutton = (FrameLayout)view.findViewById(R.id.layoutrevshootbutton);
            revshootbutton.setVisibility(View.VISIBLE);

        }

        // position the shoot button that is shown
        FrameLayout.LayoutParams shootbutton = (FrameLayout.LayoutParams)(isREV2Control ? rev2shootbutton : revshootbutton).getLayoutParams();
        FrameLayout.LayoutParams weaponbtn1 = (FrameLayout.LayoutParams)reloadbarwrap1.getLayoutParams();
        FrameLayout.LayoutParams weaponbtn2 = (FrameLayout.LayoutParams)reloadbarwrap2.getLayoutParams();
        FrameLayout.LayoutParams weaponbtn3 = (FrameLayout.LayoutParams)reloadbarwrap3.getLayoutParams();



        shootbutton.gravity =  Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
        weaponbtn1.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
        weaponbtn1.setMargins((int) REVConfig.getInstance().pxFromDp(getFragmentActivity(),90*ratio),0,0,(int)REVConfig.getInstance().pxFromDp(getFragmentActivity(),90*ratio));


        weaponbtn2.gravity =  Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
        weaponbtn2.setMargins(0,0,0,(int)REVConfig.getInstance().pxFromDp(getFragmentActivity(),130*ratio));

        weaponbtn3.gravity =  Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
        weaponbtn3.setMargins(0,0,(int) REVConfig.getInstance().pxFromDp(getFragmentActivity(),90*ratio),(int)REVConfig.getInstance().pxFromDp(getFragmentActivity(),90*ratio));

    }

    @Override
    
    public void exitMenuView() {
        setViewTouchable(true);
        resumeDriveRevAirViewFragment();


        REVPlayer.getInstance().loadPlayerWeapon(getFragmentActivity());
        checkEquipWeapon();
        setWeaponPosition(false);


        String filename = Settings.getString(getFragmentActivity(), "currentAvatar")+".json";
        if (AIPlayerManager.getInstance() == null) {
            return;
        }

        for(int i=0; i<AIPlayerManager.getInstance().getAIPlayerList().size(); i++) {
            AIPlayer aiPlayer = AIPlayerManager.getInstance().getAIPlayerList().get(i);
            if (aiPlayer.getJsonFile() != null && aiPlayer.getJsonFile().equals(filename)) {
                int resId = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), aiPlayer.getImagePlayerBadge(), "drawable");
                if(resId != -1) {
                    Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
                    Matrix matrix = new Matrix();
                    matrix.preScale(-1, 1);
                    Bitmap b1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                    imgCarIcon.setImageBitmap(b1);
                }
                break;
            }
        }

    }

    @Override
    public void resetAllHealthAndBack() {
        setViewTouchable(true);
        resumeDriveRevAirViewFragment();
        resetHealth();
        REVPlayer.getInstance().loadPlayerWeapon(getFragmentActivity());
        checkEquipWeapon();
        setWeaponPosition(false);

    }

    @Override
    public void startCampaign() {

    }

    @Override
    public void revairDidReceiveBatteryInfo(final RevAirRobot rev, final int fbatt) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                batteryBar.setHealth(fbatt/100f);
            }
        },10);

    }

    /**
     * Each slot may have a pending ChangeWeaponAction. CHANGE_WEAPON installs and shows the new
     * weapon, UNLOAD_WEAPON clears and hides the slot, and no action leaves the slot unchanged.
     * Because the buttons are re-initialised, setDefaultRevAirStates runs at the end to give them
     * the robot again.
     */
    private void checkEquipWeapon() {

        RelativeLayout reloadbarwrap1 = (RelativeLayout) view.findViewById(R.id.layoutrevshootbuttons1);
        if (REVPlayer.getInstance().getSelectedSpecialWeaponIndex1() != null) {
            ChangeWeaponAction specialAction1 = REVPlayer.getInstance().getSelectedSpecialWeaponIndex1();
            if (specialAction1.getAction() == REVPlayer.ChangeWeaponActionType.CHANGE_WEAPON) {
                REVPlayer.getInstance().setSpecialWeapon1(specialAction1.getWeapon());
                reloadbarwrap1.setVisibility(View.VISIBLE);
                mButtonS1.removeButtonImage();
                mButtonS1.setVisibility(View.VISIBLE);
                mButtonS1.setWeapon(WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon1().getUuid()));
                mButtonS1.initItems(view, 1);
                mButtonS1.loadButton();
                mButtonS1.SetShootButtonDelegate(this);
                mButtonS1.initReloadBar(view, 1);

            } else if (specialAction1.getAction() == REVPlayer.ChangeWeaponActionType.UNLOAD_WEAPON) {
                reloadbarwrap1.setVisibility(View.INVISIBLE);
                REVPlayer.getInstance().setSpecialWeapon1(null);
                mButtonS1.setVisibility(View.INVISIBLE);
                mButtonS1.removeButtonImage();
                mButtonS1.initReloadBar(view, 1);
            }
        }


        RelativeLayout reloadbarwrap2 = (RelativeLayout) view.findViewById(R.id.layoutrevshootbuttons2);
        if (REVPlayer.getInstance().getSelectedSpecialWeaponIndex2() != null) {
            ChangeWeaponAction specialAction2 = REVPlayer.getInstance().getSelectedSpecialWeaponIndex2();
            if (specialAction2.getAction() == REVPlayer.ChangeWeaponActionType.CHANGE_WEAPON) {
                REVPlayer.getInstance().setSpecialWeapon2(specialAction2.getWeapon());
                reloadbarwrap2.setVisibility(View.VISIBLE);

                mButtonS2.removeButtonImage();
                mButtonS2.setVisibility(View.VISIBLE);
                mButtonS2.setWeapon(WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon2().getUuid()));
                mButtonS2.initItems(view, 2);
                mButtonS2.loadButton();
                mButtonS2.SetShootButtonDelegate(this);
                mButtonS2.initReloadBar(view, 2);

            } else if (specialAction2.getAction() == REVPlayer.ChangeWeaponActionType.UNLOAD_WEAPON) {
                REVPlayer.getInstance().setSpecialWeapon2(null);
                reloadbarwrap2.setVisibility(View.INVISIBLE);
                mButtonS2.setVisibility(View.INVISIBLE);
                mButtonS2.removeButtonImage();
                mButtonS2.initReloadBar(view, 2);
            }
        }


        RelativeLayout reloadbarwrap3 = (RelativeLayout) view.findViewById(R.id.layoutrevshootbuttons3);
        if (REVPlayer.getInstance().getSelectedSpecialWeaponIndex3() != null) {
            ChangeWeaponAction specialAction3 = REVPlayer.getInstance().getSelectedSpecialWeaponIndex3();
            if (specialAction3.getAction() == REVPlayer.ChangeWeaponActionType.CHANGE_WEAPON) {
                REVPlayer.getInstance().setSpecialWeapon3(specialAction3.getWeapon());
                reloadbarwrap3.setVisibility(View.VISIBLE);
                mButtonS3.removeButtonImage();
                mButtonS3.setVisibility(View.VISIBLE);
                mButtonS3.setWeapon(WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon3().getUuid()));
                mButtonS3.initItems(view, 3);
                mButtonS3.loadButton();
                mButtonS3.SetShootButtonDelegate(this);
                mButtonS3.initReloadBar(view, 3);

            } else if (specialAction3.getAction() == REVPlayer.ChangeWeaponActionType.UNLOAD_WEAPON) {
                REVPlayer.getInstance().setSpecialWeapon3(null);
                reloadbarwrap3.setVisibility(View.INVISIBLE);
                mButtonS3.setVisibility(View.INVISIBLE);
                mButtonS3.removeButtonImage();
                mButtonS3.initReloadBar(view, 3);
            }
        }

        if (REVPlayer.getInstance().getStandardWeapon() != null) {
            if (REVPlayer.getInstance().getStandardWeapon() != null) {
                mButton.setWeapon(WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getStandardWeapon().getUuid()));
                mButton.initItems(view);
                mButton.loadButton();
                mButton.SetShootButtonDelegate(this);
            }
        }

        setDefaultRevAirStates();
    }


    /**
     * Plays the revive sound, resets health on the player's drone when there is one, and resets
     * the shoot buttons.
     */
    private void resetHealth() {
        SimpleAudioPlayer.getInstance().playAudio(R.raw.rev_car_revive);


        if (REVPlayer.getInstance().getPlayerAir() != null) {
            REVPlayer.getInstance().getPlayerAir().revHealthReset();
        }

        resetButtonState();

    }

    /**
     * Full-screen view that darkens the screen and draws a large countdown number while alpha is
     * non-zero.
     */
    private class Rectangle extends View{
        Paint paint = new Paint();
        Paint paintText = new Paint();
        Rect rect = new Rect();

        private int counter;
        private int alpha = 0;

        private Timer timer;


        public Rectangle(Context context) {
            super(context);
            paint.setColor(Color.argb(0, 0, 0, 0));

            paintText.setColor(Color.WHITE);
            paintText.setTextSize(300 );
            paintText.setTypeface(REVConfig.getInstance().getLightTypeface(getFragmentActivity()));
        }

        @Override
        public void onDraw(Canvas canvas) {
            // With alpha 0, nothing is drawn and the overlay stays invisible.
            if(alpha == 0) {
                return;
            }

            // darken the screen and draw the countdown number in the middle
            rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            paint.setColor(Color.argb(alpha, 0, 0, 0));
            canvas.drawRect(rect, paint);


            // The text is centred horizontally from its measured width. The baseline uses (height
            // - (descent + ascent)) / 2, and because ascent is negative the baseline falls below
            // the middle. For example, height 1080, ascent -280 and descent 70 give a baseline at
            // 645.
            canvas.drawText("" + counter , (canvas.getWidth() / 2 - paintText.measureText("" + counter) / 2), (canvas.getHeight() - (paintText.descent() + paintText.ascent())) / 2, paintText);
        }

        /**
         * With count 3, the overlay shows 3 at once, then 2 after 1 s and 1 after 2 s. At 3 s the
         * counter reaches 0, alpha becomes 0 and the timer is cancelled. If a countdown is already
         * running, only the counter and alpha are reset and the existing timer keeps ticking.
         */
        public void startCountDown(int count) {
            // value 0.8 so the alpha value is 204
            alpha = (int) (0.8f * 255);
            counter = count;
            refresh();


            if (timer == null) {
                timer = new Timer();

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        counter--;
                        if (counter == 0) {
                            alpha = 0;
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }

                        refresh();

                    }
                };

                timer.scheduleAtFixedRate(task, 1000, 1000);
            }
        }

        /**
         * The timer runs on its own thread, so invalidate is posted to the handler rather than
         * called directly.
         */
        public void refresh() {
            if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    overlay.invalidate();
                }
            });
            }
        }
    }



    @Override
    public void revairDidReceivedIRCommand(RevAirRobot rev, byte gunShotID, byte rxSensorDirection) {
        Log.d("Shoot","Get shot rev: "+ this.rev.getName()+ ", sensor = "+rxSensorDirection +
                ", irCommand = "+gunShotID);

        if(rxSensorDirection == RevAirCommandValues.kRevAirRXDirection.kRevAirRXBOT.getValue()){
            return;
        }

        if(rev.processGunShotDataList.size()>0&&rev.processGunShotDataList.get(0).getgunShotID()==gunShotID)
        {
            long long_rimestamp = System.currentTimeMillis() - rev.processGunShotDataList.get(0).getTimestamp();
            if(long_rimestamp<400)
            {
                return;
            }

        }



        Log.d("IR","weaponId " + gunShotID + "firedGunShotID " + firedGunShotID + " delt time " + (System.currentTimeMillis() - firedGunShotTime));
        if(gunShotID == firedGunShotID && (System.currentTimeMillis() - firedGunShotTime) < 500) {
            return;
        }

        // Once past the own-shot check, the stored ID is replaced, so later hits with the same ID
        // are not filtered by it.
        firedGunShotID = 9999;

        if(this.rev.isDead() || isPauseAI) {
            return;
        }

        // the rev just got shot
        GunShotData gunShotData = WeaponManager.getInstance().getGunShotData(gunShotID);

        if(gunShotData == null) {
            // just in case
            return;
        }

        // clone
        GunShotData gsd = new GunShotData(gunShotData);
        gsd.setSensor(REVRobotConstant.revRobotRXSensor.getParamWithValue(rxSensorDirection));
        gsd.setTimestamp(System.currentTimeMillis());



        if(rev == revInControl) {
            // the current rev in control was shot
            if(rev.isInvincibleActivated) {
                return;
            }

            // the current rev in control is shot. Now reduce the health on this rev
            // now adjust the damage according to the defensive stats of the current rev
            float damagePercentage = 1.0f / rev.healthRatio;
            float healthLeft;

            if(rev.isShieldActivated) {
                damagePercentage = (1.0f - rev.shieldValue) * damagePercentage;
            } else if (rev.isAbsorberActivated()) {
                damagePercentage *= -1;
                damagePercentage = rev.getAbsorberValue() * damagePercentage;
            }

            healthLeft = rev.health - gsd.getDamageLevel() * damagePercentage;
            // The result is clamped to 0 to 1, so an absorber cannot push health above full.
            healthLeft = Math.min(Math.max(healthLeft, 0), 1);
            rev.setHealth(healthLeft);



            // Death is detected only when health is exactly 0, which the clamp above guarantees
            // for any lethal hit.
            if (rev.health == 0) {
                // the rev is dead
                rev.setIsDead(true);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        final PopupView popup = new PopupView(getFragmentActivity(), PopupView.PopupType.ONE_BTN_TYPE, DriveRevAirViewFragment.this);
                        final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.drive_revair_view_main_layout);

                        popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.popup_you_lose_title));

                        Random random = new Random();
                        int num = random.nextInt();
                        // num % 5 lies between -4 and 4, so the absolute value picks an index from
                        // 0 to 4.
                        int radomIndex = Math.abs(num % 5);
                        int[] tipsArray = {R.string.tips_1, R.string.tips_2, R.string.tips_3, R.string.tips_4, R.string.tips_5};

                        String content = getFragmentActivity().getResources().getString(R.string.popup_you_lose_content);
                        String tip = getFragmentActivity().getResources().getString(tipsArray[radomIndex]);
                        // replaceAll treats "%@" as a regular expression pattern and the tip as a
                        // replacement string, so a dollar sign or backslash in a tip would be
                        // interpreted rather than copied.
                        content = content.replaceAll("%@", tip);

                        popup.setPopupContent(content);
                        popup.setOkBtnText(getFragmentActivity().getResources().getString(R.string.popup_btn_revive));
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
                                getFragmentActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        resetAllHealthAndBack();
                                    }
                                });
                            }
                        });

                        // After the popup is shown, the drone is told to land.
                        popup.show();
                        airDoDie(revInControl);
                        playerDied();
                    }
                }, 500);


            } else {
                // still alive, show damage animation and flash the LED
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        airGetHit(revInControl);
                    }
                },500);

            }

            // Health bars are refreshed only for hits on revInControl.
            refreshAllCarHealth();
        } else {
            // now all other rev's in connected broadcast
            rev.revGetShotWithGunShotData(gsd);
        }
    }

    @Override
    public void revShootButtonFired(RevShootButton button) {

        Log.d("Special","revShootButtonFired");

        if(button.getWeapon().getConsumableAction() == WeaponConstants.WeaponConsumableAction.WeaponConsumableHealthPack.getValue()) {
            // restore health by value
            float healthMetaValue = (float)button.getWeapon().getConsumableMetaValue().getValue();
            button.getRev().setHealth(Math.min(button.getRev().health + healthMetaValue, 1));
            refreshAllCarHealth();
        } else if(button.getWeapon().getConsumableAction() == WeaponConstants.WeaponConsumableAction.WeaponConsumableNormalShield.getValue()) {
            // shield activated

            // metaValue is the percentage of damage absorbed
            float shieldDamageAbsorbtionRate = (float)button.getWeapon().getConsumableMetaValue().getValue();
            button.getRev().activateShield(shieldDamageAbsorbtionRate, (int) (button.getWeapon().getDuration() * 1000));

            if(button.getWeapon().getBroadcastID() != 0) {
                button.getRev().setSpecialBroadcastID(button.getWeapon().getBroadcastID());
            }
        } else if(button.getWeapon().getConsumableAction() == WeaponConstants.WeaponConsumableAction.WeaponConsumableAbsorber.getValue()) {
            // absorber activated

            // metaValue is the absorber value
            float shieldDamageAbsorbtionRate = (float)button.getWeapon().getConsumableMetaValue().getValue();
            button.getRev().activateAbsorberWithValue(shieldDamageAbsorbtionRate, (int) (button.getWeapon().getDuration() * 1000));

            if(button.getWeapon().getBroadcastID() != 0) {
                button.getRev().setSpecialBroadcastID(button.getWeapon().getBroadcastID());
            }
        }
    }

    @Override
    public void revShootButtonOverheat(RevShootButton button) {

    }

    @Override
    public void revShootButtonRecoveFromOverheat(RevShootButton button) {

    }

    // the gun shot ID and time of the last shot fired by this REV,
    // so that its own shot is ignored when received in revairDidReceivedIRCommand
    int firedGunShotID;
    long firedGunShotTime;

    /**
     * Remembers the shot ID and time, so the robot's own IR shot can be recognised in
     * revairDidReceivedIRCommand.
     */
    @Override
    public void revShootButtonPrepareFire(RevShootButton button) {
        firedGunShotID = (int)button.getWeapon().getGunShotID();
        firedGunShotTime = System.currentTimeMillis();

    }

    @Override
    public void revDeviceReconnecting(REVRobot rev) {
        if((System.currentTimeMillis() - rev.connectedTime) > 15000){
            return;
        }

        Settings.setBoolean(getActivity(), "GRAPHICSLEVEL", false);
        Settings.IS_HIGH_END_DEVICE = false;

        REVRobotFinder.getInstance().setAutoRescanConnectedBroadcast(false);
        REVRobotFinder.getInstance().stopScanForConnectedBroadcastREV();
    }

    @Override
    public void revDeviceDisconnected(REVRobot rev) {
        backToScanFragment();
    }

    @Override
    public void revairDidReceivePosition(RevAirRobot rev, final int x, final int y, final int z) {
        zValue = z;
    }

    @Override
    public void revSpecialBroadcastIDChanged(final REVRobot rev) {
        refreshAllCarHealth();
        getFragmentActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e){
                    e.printStackTrace();
                }
                if(rev.getSpecialBroadcastID() != 0) {
                    rev.revSetRGBLed(REVRobotConstant.revRobotColor.REVRobotColorYellow);
                } else {
                    rev.revSetRGBLed(REVRobotConstant.revRobotColor.REVRobotColorGreen);
                }
            }
        });
    }

    @Override
    public void revAvatarIconBroadcastDriverIDChanged(REVRobot rev) {
        refreshAllAvatarIconPosition();
    }



    @Override
    public void revairDidReceiveQuadcopterStatus(RevAirRobot rev, int status) {
        Log.d("QuadcopterStatus","Revair" + rev.getName() + " status "+status);

        if(status==1){
            isLand=false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    takeoffLandbtn.setBackgroundResource(R.drawable.btn_drone_land);
                }
            });
            
        }
        else {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    takeoffLandbtn.setBackgroundResource(R.drawable.btn_drone_takeoff);
                }
            });
            isLand=true;
        }


    }

    @Override
    public void revairDidReceiveNotifyError(RevAirRobot rev, int errorType) {
        Log.d("NotifyError","Revair" + rev.getName() + " errorType "+errorType);

    }

    // a common place where we can check, if the REV actually needs an update and then act on that
    private void checkLowBattery (REVRobot rev) {
        // only act if it actually a REV
        if(rev.getRevType() == REVRobot.REVType.REV) {
            // the REV battery is under 20%, so it cannot be updated
            if(rev.batteryLevel < 20) {
                // Below 20% the popup blocks the update, so 15 shows the popup and 20 opens the
                // bootloader. Robots of other types always go to the bootloader.
                final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.drive_revair_view_main_layout);

                final PopupView popup = new PopupView(getFragmentActivity(), PopupView.PopupType.ONE_BTN_TYPE, this);
                popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.popup_low_battery_no_update_title));
                popup.setPopupContent(getFragmentActivity().getResources().getString(R.string.popup_low_battery_no_update_content));
                popup.setShowUp(true);

                popup.setOkBtnText(getFragmentActivity().getResources().getString(R.string.popup_ok));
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
                    }
                });

                popup.show();
            } else {
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new BootloaderViewFragment(BootloaderViewFragment.BootloaderMode.BootloaderModeApplication, rev), R.id.view_id_content,false);
            }
        } else {
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new BootloaderViewFragment(BootloaderViewFragment.BootloaderMode.BootloaderModeApplication, rev), R.id.view_id_content,false);
        }
    }


    /**
     * Called inside onTouch with the locked canvas, after the joysticks are drawn and before the
     * canvas is posted.
     */
    protected void extraDrawForOnTouch(Canvas canvas, View view, MotionEvent event) {
        // does nothing really other than let sub classes to draw something else if necessary
    }

    // ============================
    // normal broadcast methods
    private final BroadcastReceiver mRevFinderBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ("com.cyvetro.bluetoothrobotcontrollib.REVRobotFinder_ConnectedBroadcastREVUpdated".equals(intent.getAction())) {
                        refreshAllConnectedBroadcastREVHealth();
                    }
                }
            });
        }
    };

    /**
     * Refreshes the health display of each connected broadcast view.
     */
    private void refreshAllConnectedBroadcastREVHealth() {
        for (Iterator<RevCarMenuView> iter = connectedBroadcastRevList.iterator(); iter.hasNext(); ) {
            RevCarMenuView btn = iter.next();
            btn.refreshHealth();
        }
    }



    /**
     * Refreshes badge icons and layout for each connected broadcast view.
     */
    private void refreshAllAvatarIconPosition() {
        for (Iterator<RevCarMenuView> iter = connectedBroadcastRevList.iterator(); iter.hasNext(); ) {
            RevCarMenuView btn = iter.next();
            btn.refreshBadgeIcon();
            btn.requestLayout();
        }
    }



    /**
     * Also runs before the menu opens, so scanning stops whenever driving pauses.
     */
    public void pauseDriveRevAirViewFragment() {
        REVRobotFinder.getInstance().stopScanForConnectedBroadcastREV();
        REVRobotFinder.getInstance().clearFoundREVList();
    }
    /**
     * Static flags, so each tutorial shows once per process across fragment instances.
     */
    static boolean isDriveTutorialShown;
    static boolean isRampTutorialShown;
    View viewTutorialDualJoystick;

    /**
     * When the player has a ramp and its tutorial has not been shown, registration and scanning
     * wait until the tutorial is touched. The flag is set at once so later resumes skip it, and if
     * the tutorial view is missing, resuming goes ahead directly.
     */
    private void resumeDriveRevAirViewFragment() {
        if (REVPlayer.getInstance().getPlayerRamp() != null) {
            if (!isRampTutorialShown) {
                final View viewTutorial = view.findViewById(R.id.tutorial_ramp);
                if (viewTutorial != null) {
                    viewTutorial.setVisibility(View.VISIBLE);
                    viewTutorial.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_UP) {
                                v.performClick();
                            }

                            viewTutorial.setVisibility(View.GONE);
                            _resumeDriveRevAirViewFragment();
                            return true;
                        }
                    });
                } else {
                    _resumeDriveRevAirViewFragment();
                }
                isRampTutorialShown = true;
            } else {
                _resumeDriveRevAirViewFragment();
            }
        } else {
            _resumeDriveRevAirViewFragment();
        }
    }

    /**
     * Scanning for other robots starts only on non-Amazon devices flagged high-end;
     * revDeviceReconnecting can clear that flag.
     */
    private void _resumeDriveRevAirViewFragment() {
        getFragmentActivity().registerReceiver(mRevFinderBroadcastReceiver, REVRobotFinder.getRevRobotFinderIntentFilter());

        if (!Settings.isAmazonDevice() && Settings.IS_HIGH_END_DEVICE) {
            REVRobotFinder.getInstance().setAutoRescanConnectedBroadcast(true);
            REVRobotFinder.getInstance().scanForConnectedBroadcastREV();
        }
    }

    /**
     * Resets only the buttons whose slot holds a weapon.
     */
    private void resetButtonState() {
        if (REVPlayer.getInstance().getStandardWeapon() != null) {
            mButton.resetShootButton();
            mButton.setButtonState(RevButton.RevButtonState.Normal);
        }
        if (REVPlayer.getInstance().getSpecialWeapon1() != null) {
            mButtonS1.resetShootButton();
            mButtonS1.setButtonState(RevButton.RevButtonState.Normal);
        }

        if (REVPlayer.getInstance().getSpecialWeapon2() != null) {
            mButtonS2.resetShootButton();
            mButtonS2.setButtonState(RevButton.RevButtonState.Normal);
        }

        if (REVPlayer.getInstance().getSpecialWeapon3() != null) {
            mButtonS3.resetShootButton();
            mButtonS3.setButtonState(RevButton.RevButtonState.Normal);
        }
    }


    private void refreshCarButtonColors() {
    }

    /**
     * Marks the drone as landed and sends the land command.
     */
    private void airDoDie(RevAirRobot revAir){
        isLand=true;

        revAir.revairLandOrTakeOff(true);

        Log.d("DriveRevAirViewFragment", "revAir name" +revAir.getName() +"airDoDie");
    }

    /**
     * nextInt(2) + 1 is 1 or 2: 2 plays the roll wobble and 1 the pitch wobble, each with even
     * chance. A red LED flash follows 300 ms later through a Handler on the calling thread's
     * looper.
     */
    private void airGetHit (RevAirRobot revAir){
        Random random = new Random();
        int ranInt = random.nextInt(2)+1;
        if(ranInt>1){
            revInControl.revAirPerformStunt(RevAirCommandValues.kRevAirStuntWobbleRoll,0,0);

        }
        else {
            revInControl.revAirPerformStunt(RevAirCommandValues.kRevAirStuntWobblePitch,0,0);
        }
        // flash the LED
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                revInControl.revAirFlashLEDColor(RevAirCommandValues.kRevAirRed,300,300,2);

            }
        },300);
    }

    private void playerDied() {
    }

    /**
     * Sends the current movement and turn to a living revInControl every 100 ms until the flag is
     * cleared. Because it is a do-while loop, at least one pass runs even if the flag is already
     * false.
     */
    class cycleFreeflightControl implements Runnable{
        @Override
        public void run() {
            do{
                if(revInControl!=null&&!revInControl.isDead()){
                    revInControl.revairFreeflightCommands(movementVector, 400, turnVector);
                }
                try {
                    Thread.sleep(100);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
            while (isJoystickTimerRunning);
        }
    }

    /**
     * Runs one status step every 500 ms in the cycle described at revAirStatusCheckupindex, and
     * asks for battery level at most once every 10 s. The first request is sent at once, while the
     * timestamp is still 0.
     */
    class revAirStatusCheckup implements Runnable{
        @Override
        public void run() {
            do{
                switch (revAirStatusCheckupindex){
                    case 1:
                        if(revInControl!=null){
                            revInControl.revairGetQuadcopterStatus();
                        }
                        break;
                    case 2:
                        if(revInControl!=null){
                            revInControl.revairGetPosition();
                        }
                        break;
                    default:
                        revAirStatusCheckupindex =0;
                }

                revAirStatusCheckupindex++;
                if(revInControl!=null){
                    long millisAfterBatteryCheckup = System.currentTimeMillis()-batteryLevelTimestamp;
                    if(batteryLevelTimestamp == 0 || millisAfterBatteryCheckup >= 10000){
                        // it's been ten seconds
                        batteryLevelTimestamp = System.currentTimeMillis();
                        // perform checkup
                        revInControl.revairGetBatteryLevel();
                    }
                }
                try {
                    Thread.sleep(500);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }while (isJoystickTimerRunning);
        }
    }

    /**
     * 0 until the first battery request. It is a field, so the 10-second interval continues across
     * thread restarts.
     */
    long batteryLevelTimestamp;

    long rampActivateCooldown;
    long rampActivateTimestamp;
}
