package com.cyvetro.rev.fragments;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot.REVType;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVTrackingStatus;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobotConstant;
import com.cyvetro.productpromo.ProductPromoHelper;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.ImageUtils;
import com.cyvetro.rev.utils.PopupView;
import com.cyvetro.rev.utils.PopupView.PopupType;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.ResizeAnimation;
import com.cyvetro.rev.utils.SelectAICar;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides being the scan screen, the fragment is the callback target for the robot it connects
 * (closestRev.setCallbackInterface(this)) and for the REVAir player, so the rev* and revair*
 * methods near the end are driven by robot events, not by the user.
 */
public class RevScanFragment extends RevRobotBaseFragment implements TutorialFragment.TutorialFragmentListener {

	public RevScanFragment() {
		// The layout id goes to the base class, whose onCreateView inflates it.
		super(R.layout.fragment_rev_scan);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container nothing is inflated and every view field stays null; the null checks
		// in onResume cover the image views in that case.
		if(container == null){
			return null;
		}		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Kept so the calibration popups can find scan_main_layout after onCreateView has
		// returned.
		currentView = view;

        //ensure that the Bluetooth is started and ready
		initBluetooth();

        //
        // more details
        //
        btnMore = (DimmableButton) view.findViewById(R.id.id_btn_find_out_more);
        // Opens FIND_MORE_URL with ACTION_VIEW; both exceptions are swallowed, so a device with no
        // handler for the link simply stays on this screen.
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(REVConfig.FIND_MORE_URL));
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)		{}		// this is if it somehow doesn't resolve!  Always check first!
                catch (AndroidRuntimeException e)		{}
            }
        });

        //
        // setup car animation
        //
        layoutConnectAnim = (RelativeLayout) view.findViewById(R.id.id_view_connect_anim);  //views under are childs of this view

        // Each picture is decoded through createBitmapWithoutCache. onPause unloads the REV car
        // images and onResume loads the part and label pictures again, while the wireframe
        // pictures are set again each time a REV is detected, so these three places must stay in
        // step.
        imgCarWireframe		= (ImageView) view.findViewById(R.id.id_view_car_wireframe);
        imgCarWireframe.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_wireframe_rev1));

        imgCarWireframeOn   = (ImageView) view.findViewById(R.id.id_view_car_wireframe_on);
        imgCarWireframeOn.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_lighton_rev1));
        imgEngineFront      = (ImageView) view.findViewById(R.id.id_view_engine_front);
        imgEngineFront.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_frontpart));
        imgEngineRight1     = (ImageView) view.findViewById(R.id.id_view_engine_right_1);
        imgEngineRight1.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_frontsuspension));
        imgEngineRight2     = (ImageView) view.findViewById(R.id.id_view_engine_right_2);
        imgEngineRight2.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_rearsuspension));
        imgEngineBack       = (ImageView) view.findViewById(R.id.id_view_engine_back);
        imgEngineBack.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_rearengine));
        imgEngineLeft		= (ImageView) view.findViewById(R.id.id_view_engine_left);
        imgEngineLeft.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_rearweaponspod));

        imgEngineFrontLabel 	= (ImageView) view.findViewById(R.id.id_view_engine_front_label);
        imgEngineFrontLabel.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_frontpart));
        imgEngineRight1Label    = (ImageView) view.findViewById(R.id.id_view_engine_right_1_label);
        imgEngineRight1Label.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_frontsuspension));
        imgEngineRight2Label    = (ImageView) view.findViewById(R.id.id_view_engine_right_2_label);
        imgEngineRight2Label.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_rearsuspension));
        imgEngineBackLabel      = (ImageView) view.findViewById(R.id.id_view_engine_back_label);
        imgEngineBackLabel.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_rearengine));
        imgEngineLeftLabel		= (ImageView) view.findViewById(R.id.id_view_engine_left_label);
        imgEngineLeftLabel.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_rearweaponspod));

        //
        // setup hint frame (text & hand)
        //
        tvHint 				= (MagicTextView) view.findViewById(R.id.id_tv_scan_hints);
        // The two cursors frame the hint text and slide apart in the opening animation set up
        // below.
        imgLeftCursor		= (ImageView) view.findViewById(R.id.id_tv_scan_hints_leftcursor);
        imgRightCursor		= (ImageView) view.findViewById(R.id.id_tv_scan_hints_rightcursor);

        //
        // revair animation
        //
		layoutConnectREVAirAnim = (RelativeLayout) view.findViewById(R.id.id_view_connect_revair_anim);
		// The REVAir set mirrors the car set with four parts and four labels; it is shown only by
		// launchREVAirConnectAnimation and the REVAir branch of the success animation.
		imgREVAirWireframe		= (ImageView) view.findViewById(R.id.id_view_revair_wireframe);
		imgREVAirWireframe.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_wireframe_revair));
		imgREVAirWireframeOn   	= (ImageView) view.findViewById(R.id.id_view_revair_wireframe_on);
		imgREVAirWireframeOn.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_lighton_revair));
		imgREVAirEngineFront    = (ImageView) view.findViewById(R.id.id_view_revairengine_front);
		imgREVAirEngineFront.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_rearweaponspod));
		imgREVAirEngineCenter1 	= (ImageView) view.findViewById(R.id.id_view_revairengine_center_1);
		imgREVAirEngineCenter1.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_frontsuspension_flip));
		imgREVAirEngineCenter2 	= (ImageView) view.findViewById(R.id.id_view_revairengine_center_2);
		imgREVAirEngineCenter2.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_rearengine));
		imgREVAirEngineBack     = (ImageView) view.findViewById(R.id.id_view_revairengine_back);
		imgREVAirEngineBack.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_rearsuspension));
				
		imgREVAirEngineFrontLabel		= (ImageView) view.findViewById(R.id.id_view_revairengine_front_label);
		imgREVAirEngineFrontLabel.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_rearweaponspod));
		imgREVAirEngineCenter1Label		= (ImageView) view.findViewById(R.id.id_view_revairengine_center_1_label);
		imgREVAirEngineCenter1Label.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_frontpart));
		imgREVAirEngineCenter2Label		= (ImageView) view.findViewById(R.id.id_view_revairengine_center_2_label);
		imgREVAirEngineCenter2Label.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_rearengine));
		imgREVAirEngineBackLabel		= (ImageView) view.findViewById(R.id.id_view_revairengine_back_label);
		imgREVAirEngineBackLabel.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_rearsuspension));

		// Created on the thread that runs onCreateView, the main thread, so every postDelayed
		// below runs its work there, including work first scheduled from the timer or from robot
		// callbacks.
		handler = new Handler();

		imgHintCar          = (ImageView) view.findViewById(R.id.id_img_hint_car);
		imgHintHand			= (ImageView) view.findViewById(R.id.id_img_hint_hands);
		imgHintHand.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_hint_hands));

		//Animation here

        //Hand and REV flow in
		animHintHand = new TranslateAnimation(200 * Settings.scaleRatio, 0, 0, 0);
		// The hand slides in from 200 scaled pixels to the right to its resting place over 1 s;
		// the listener swaps the hint-car picture at each start and end.
		animHintHand.setDuration(1000);
        animHintHand.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// In REVAir AI mode count is forced to 2, so the hint always shows the drone
				// picture no matter what the last round left in count.
				if(isREVAirAIConnectionModeFlag){
					count = 2;
				}

				// count picks the picture: 0 the first REV, 1 the second REV, 2 the drone; -1
				// matches no case and leaves the picture from the previous end.
				switch (count){
				case 0:
					imgHintCar.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_hint_rev1));
					break;
				case 1:
					imgHintCar.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_hint_rev2));
					
					break;
				case 2:
					imgHintCar.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_hint_drone));
					break;
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Queues the next round 1 s after this one ends; mLaunchHintHandAnimation only
				// relaunches while the state is still scanning, so the loop stops by itself on
				// hold or connect.
				handler.postDelayed(mLaunchHintHandAnimation, 1000);

				// Trace in plain mode: start 0 shows REV1, end moves to 1 and shows REV2, next end
				// moves to 2, shows the drone and resets to -1, then the following end gives 0 and
				// REV1 again. In REVAir AI mode count is set to 1, so the increment always lands
				// on 2 and the drone.
				if(isREVAirAIConnectionModeFlag){
					count = 1;
				}

				count++;
				switch (count){
				case 0:
					imgHintCar.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_hint_rev1));
					break;
				case 1:
					imgHintCar.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_hint_rev2));
					
					// With a REV already in control in generic AI mode, count resets after REV2,
					// so the hint alternates REV1 and REV2 and never shows the drone, matching the
					// REVAir skip in tapTimerAction.
					if(isGenericAIConnectionModeFlag && revInControl != null && revInControl.getRevType() == REVType.REV){
						count = -1;
					}
					break;
				case 2:
					imgHintCar.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_hint_drone));
					count = -1;
					break;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		//setup the auto-resize tv hints
		animBottomView = new ResizeAnimation(tvHint);
		// Run on tvHint every time setConnectionState enters scanning; it lasts 100 ms.
		animBottomView.setParams(0, (int) (600 * Settings.scaleRatio));
		animBottomView.setDuration(100);

		//Cursor flow out
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgLeftCursor.getLayoutParams();
        // The left cursor starts pushed 190 scaled pixels right by its margin and animLeftCursor
        // slides it 190 back. A TranslateAnimation without fill-after snaps back at its end, so
        // onAnimationEnd clears the margin to keep the cursor where the slide left it.
        params.setMargins((int)(190 * Settings.scaleRatio), 0, 0, 0);
		imgLeftCursor.setLayoutParams(params);
		animLeftCursor = new TranslateAnimation(0, -190 * Settings.scaleRatio, 0, 0);
		animLeftCursor.setDuration(1000);
		animLeftCursor.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Keeps tapTimerAction idle while the cursors move, so no robot is chosen before
				// the hint text is in place.
				didFinishOpeningAnimation = false;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgLeftCursor.getLayoutParams();
		        params.setMargins(0, 0, 0, 0);
				imgLeftCursor.setLayoutParams(params);
				// Text and flag are set together: from here on the timer may pick a robot.
				tvHint.setText(R.string.tap_device_on_rev);
				didFinishOpeningAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		params = (RelativeLayout.LayoutParams) imgRightCursor.getLayoutParams();
        // Mirror of the left cursor: right margin of 190 scaled pixels, slide of +190, margin
        // cleared at the end.
        params.setMargins(0, 0, (int) (190 * Settings.scaleRatio), 0);
		imgRightCursor.setLayoutParams(params);
		animRightCursor = new TranslateAnimation(0, 190 * Settings.scaleRatio, 0, 0);
		animRightCursor.setDuration(1000);
		animRightCursor.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgRightCursor.getLayoutParams();
		        params.setMargins(0, 0, 0, 0);
				imgRightCursor.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

        // Start Animation
		didStartOpeningAnimation = false;

        //Setup auto-resize machines for all views.
		for(int i = 0; i < ((ViewGroup)view).getChildCount(); ++i) {
			// Only direct children of the root are handed to the base-class auto-resize; nested
			// views are reached only if that method walks them.
			addViewToAutoResizeMachine(((ViewGroup)view).getChildAt(i));
		}

		// REVAir AI mode shows a cancel button that clears view_id_overlay and tells the listener
		// with a null robot, and an info button that opens the REVAir tutorial in
		// view_id_sub_overlay4; exitTutorialFramgent is the callback when it closes.
		if(isREVAirAIConnectionModeFlag){
			DimmableButton btnCancel = (DimmableButton) view.findViewById(R.id.btn_cancel);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					FragmentHelper.removeFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);

					if(revScanFragmentListener != null){
						revScanFragmentListener.exitREVScanView(null);
					}
				}
			});

			DimmableButton infoBtn = (DimmableButton) view.findViewById(R.id.btn_info_scan_revair);
			infoBtn.setVisibility(View.VISIBLE);
			infoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
					TutorialFragment fragment = new TutorialFragment(TutorialFragment.TUTORIAL_MODE.REVAIR);
					fragment.setTutorialFragmentListener(RevScanFragment.this);
					FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), fragment, R.id.view_id_sub_overlay4, false);
				}
			});

			REVConfig.getInstance().setCurrentDriveMode(REVConfig.DriveModeView.DriveModeStandard);
		}else if(isGenericAIConnectionModeFlag){
			DimmableButton btnCancel = (DimmableButton) view.findViewById(R.id.btn_cancel);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					FragmentHelper.removeFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay2);
				}
			});
		}else{
			REVConfig.getInstance().setCurrentDriveMode(REVConfig.DriveModeView.DriveModeStandard);
		}

		// The promo helper is resumed only for these two store types; onPause closes it under the
		// same check.
		switch(Settings.appStoreType){
		case AMAZON:
		case GOOGLE_PLAY:
			ProductPromoHelper.shareInstance().resume(view);
			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with the unregister at the end of onPause; Android throws
		// IllegalArgumentException when a receiver that is not registered is unregistered, so the
		// two must stay symmetric.
		getFragmentActivity().registerReceiver(mRevFinderBroadcastReceiver, REVRobotFinder.getRevRobotFinderIntentFilter());

		// if bluetooth is not already activated, then activate it.
		BluetoothManager bluetoothManager = (BluetoothManager) getFragmentActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter btAdapter = bluetoothManager.getAdapter();

		// A null adapter means the device has no Bluetooth and no prompt is shown. If the system
		// enable screen cannot be started, the fallback dialog asks instead.
		if( btAdapter != null && !btAdapter.isEnabled() ){
			try {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} catch (ActivityNotFoundException e) {
				askBluetoothActivationManually();
			} catch (AndroidRuntimeException e) {
				askBluetoothActivationManually();
			}
		}

		try{
			// Three 500 ms pauses: one before the found list is cleared and two between stopping
			// and restarting the scan, so the finder stays stopped for about 1 s before the
			// continuous scan starts again.
			Thread.sleep(500);
		}
		catch(InterruptedException e){
			e.printStackTrace();
		}
		
		//
        // clear any outstanding REVs
        //
        REVRobotFinder.getInstance().clearFoundREVList();

        //Start REV Finder
        scanLeDevice(false); 
        
		try{
			Thread.sleep(500);
		}
		catch(InterruptedException e){
			e.printStackTrace();
		}
        
		try{
			Thread.sleep(500);
		}
		catch(InterruptedException e){
			e.printStackTrace();
		}
        
        // Restarts the continuous scan on a list that was just cleared, so robots found before the
        // pause are not chosen from stale entries.
        scanLeDevice(true); 

        //Tap
        tapTimer = new Timer();
        // java.util.Timer runs its task on its own background thread, every 500 ms starting at
        // once; that is why connectionState is volatile, setConnectionState is synchronized and UI
        // work is moved with runOnUiThread. A cancelled Timer cannot be reused, so each onResume
        // builds a new one.
        tapTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                if( didFinishOpeningAnimation ){
                    tapTimerAction();
                }
            }
        }, 0, 500);

        // setConnectionState acts only on a change, so if the fragment was still scanning when it
        // paused, this call does nothing and the hint loop is not restarted here.
        setConnectionState(CONNECTION_SCANNING);

        //
        // setup the initial image state of the view
        //
        if( imgEngineFront != null ){
            imgEngineFront.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_frontpart));
        }

        if( imgEngineRight1 != null ){
            imgEngineRight1.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_frontsuspension));
        }

        if( imgEngineRight2 != null ){
            imgEngineRight2.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_rearsuspension));
        }

        if( imgEngineBack != null ){
            imgEngineBack.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_rearengine));
        }

        if( imgEngineLeft != null ){
            imgEngineLeft.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_rearweaponspod));
        }

        if( imgEngineFrontLabel != null ){
            imgEngineFrontLabel.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_frontpart));
        }

        if( imgEngineRight1Label != null ){
            imgEngineRight1Label.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_frontsuspension));
        }

        if( imgEngineRight2Label != null ){
            imgEngineRight2Label.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_rearsuspension));
        }

        if( imgEngineBackLabel != null ){
            imgEngineBackLabel.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_rearengine));
        }

        if( imgEngineLeftLabel != null ){
            imgEngineLeftLabel.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_texttag_rearweaponspod));
        }

        // The drone picture in REVAir AI mode, otherwise a generic car; the hint animation's
        // onAnimationStart replaces it once the loop runs.
        if(imgHintCar != null){
			if( isREVAirAIConnectionModeFlag ){
		        imgHintCar.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_hint_drone));
			}else{
		        imgHintCar.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_hint_car));
			}
		}

		if(imgHintHand != null){
	        imgHintHand.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_hint_hands));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the scan and further timer ticks before the images are unloaded; the connection
		// state itself is left as it is.
		scanLeDevice(false);
		tapTimer.cancel();

        //
        // remove all images
        //
        ImageUtils.unloadImageView(imgCarWireframe);
        ImageUtils.unloadImageView(imgCarWireframeOn);
        ImageUtils.unloadImageView(imgEngineFront);
        ImageUtils.unloadImageView(imgEngineRight1);
        ImageUtils.unloadImageView(imgEngineRight2);
        ImageUtils.unloadImageView(imgEngineLeft);
        ImageUtils.unloadImageView(imgEngineBack);
        ImageUtils.unloadImageView(imgEngineFrontLabel);
        ImageUtils.unloadImageView(imgEngineRight1Label);
        ImageUtils.unloadImageView(imgEngineRight2Label);
        ImageUtils.unloadImageView(imgEngineBackLabel);
        ImageUtils.unloadImageView(imgEngineLeftLabel);

        ImageUtils.unloadImageView(imgHintCar);
        ImageUtils.unloadImageView(imgHintHand);

        //
        // cleanup
        //
		switch(Settings.appStoreType){
		case AMAZON:
		case GOOGLE_PLAY:
			ProductPromoHelper.shareInstance().close();
			break;
		default:
			break;
		}

		// Last step of onPause, matching the register at the start of onResume.
		getFragmentActivity().unregisterReceiver(mRevFinderBroadcastReceiver);
	}

	// Relaunch the hint hand animation while still scanning
	private Runnable mLaunchHintHandAnimation = new Runnable() {
		@Override 
		public void run() {
			// Ends the hint loop in any other state; entering scanning again restarts it through
			// setConnectionState.
			if(connectionState == CONNECTION_SCANNING){
				launchHintHandAnimation();
			}
		}
	};

	// Logs every REV found by the finder
	private final BroadcastReceiver mRevFinderBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The device comes in the extras under the key "BluetoothDevice". Both branches only
			// log; robots are chosen by polling getRevFoundList in tapTimerAction, not from these
			// broadcasts.
			if ("com.cyvetro.bluetoothrobotcontrollib.REVRobotFinder_REVFound".equals(action)) {
				Log.d("BLE", "RevScanFragment broadcast receiver found REV: "
						+ ((BluetoothDevice) intent.getExtras().get("BluetoothDevice")).getName());
			} else if ("com.cyvetro.bluetoothrobotcontrollib.REVRobotFinder_REVAIRFound".equals(action)) {
				Log.d("BLE", "RevScanFragment broadcast receiver found REV: "
						+ ((BluetoothDevice) intent.getExtras().get("BluetoothDevice")).getName());
			}
		}
	};

    ////////////////////////////////////////////////////////////////////////////////
    //  Bluetooth Scanning
    ////////////////////////////////////////////////////////////////////////////////

	private static final int REQUEST_ENABLE_BT 			= 1;

	/**
	 * CONNECTION_IDLE is only the starting value of connectionState; the other four are the steps
	 * setConnectionState moves through.
	 */
	private static final int CONNECTION_IDLE 			= 0;
	private static final int CONNECTION_SCANNING 		= 1;
	private static final int CONNECTION_SCAN_HOLD 		= 2;
	private static final int CONNECTION_CONNECTING 		= 3;
	private static final int CONNECTION_CONNECTED 		= 4;

	private BluetoothAdapter mBluetoothAdapter	= null;


	/**
	 * Fallback when the system enable screen cannot be started. Yes calls enable() on the default
	 * adapter directly, no does nothing, and the dialog can be cancelled.
	 */
	private void askBluetoothActivationManually() {
		final FragmentActivity activity = getFragmentActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setCancelable(true);
		builder.setMessage(R.string.bluetooth_enable_question);
		builder.setTitle(R.string.bluetooth_enable_dialog_title);

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				BluetoothAdapter.getDefaultAdapter().enable();
			}
		});

		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.show();
	}

	/**
	 * Gives the shared finder its adapter and context; onCreateView calls this, so it has run
	 * before onResume starts scanning.
	 */
	private void initBluetooth(){
        // Initializes a Bluetooth adapter.
		final BluetoothManager bluetoothManager = (BluetoothManager) getFragmentActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		REVRobotFinder.getInstance().setBluetoothAdapter(mBluetoothAdapter);
		REVRobotFinder.getInstance().setApplicationContext(getFragmentActivity());

	}

	private boolean mScanning;

	/**
	 * mScanning only records the last request, and IsScanning reports it.
	 */
	private void scanLeDevice(boolean enable){
		if( enable ){
			Log.d( "RevScan", "Scan Le device start" );
			mScanning = true;
            REVRobotFinder.getInstance().scanForREVContinuous();
		} else {	
			Log.d( "RevScan", "Scan Le device stop" );
			mScanning = false;
            REVRobotFinder.getInstance().stopScanForREVContinuous();
		}
	}

	/**
	 * closestRev is the robot being held, connected or handed off; each handoff path sets it to
	 * null. revInControl is the robot passed in for generic AI mode and only filters candidates
	 * and hint pictures.
	 */
	private REVRobot closestRev = null;
	private REVRobot revInControl = null;

	/**
	 * Time at which closestRev was chosen; tapTimerAction connects once it has been held for 1500
	 * ms.
	 */
	private long closestTimestamp;

	public boolean IsScanning() {
		return mScanning;
	}

    ////////////////////////////////////////////////////////////////////////////////
    //  Interface
    ////////////////////////////////////////////////////////////////////////////////

	private Handler handler;

	/**
	 * Index of the hint-car picture, from -1 to 2, advanced by the hand animation listener.
	 */
	private int count = 0;
	final boolean isEnableREVAirFirmwareUpdate = true;//Change this to false to disable REVAir firmware update.
	/**
	 * Read only in revairDidReceiveCustomUserData, where it forces the calibration popup whatever
	 * the stored date.
	 */
	final boolean isAlwaysCalibrateREVAir = false;//Change this to true to calibrate REVAir on every connection instead of every 7 days.

	/**
	 * Called with null when the REVAir AI cancel button is used and with the chosen REVAir when
	 * the AI-player page goes back.
	 */
	public interface REVScanFragmentListener{
		public abstract void exitREVScanView(RevAirRobot targetRevAir);
	}

	REVScanFragmentListener revScanFragmentListener;

	/**
	 * Runs when the tutorial opened by the info button closes; it gives focus back to this
	 * fragment's view.
	 */
	@Override
	public void exitTutorialFramgent() {
		if (getView() != null) {
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
		}
	}

	/**
	 * Read in onCreateView, the hint animation, tapTimerAction and connectedREVAir; it must be set
	 * before the view is created for the cancel and info buttons to appear.
	 */
	boolean isREVAirAIConnectionModeFlag;
	public void enableREVAirAIConnectionFlag(boolean isAIConnectionModeFlag){
		this.isREVAirAIConnectionModeFlag = isAIConnectionModeFlag;
	}

	boolean isGenericAIConnectionModeFlag;
	/**
	 * Also stores the robot already in control, which tapTimerAction and the hint animation
	 * compare against.
	 */
	public void enableGenericAIConnectionMode(boolean isAIConnectionModeFlag, REVRobot rev){
		this.isGenericAIConnectionModeFlag = isAIConnectionModeFlag;
		revInControl = rev;
	}

    ////////////////////////////////////////////////////////////////////////////////
    //  Connect Action
    ////////////////////////////////////////////////////////////////////////////////

	View currentView;

	private RelativeLayout layoutConnectAnim;
	private RelativeLayout layoutConnectREVAirAnim;
	private DimmableButton btnMore;
    private ImageView imgCarWireframe;
	private ImageView imgCarWireframeOn;
	private ImageView imgEngineFront;
	private ImageView imgEngineRight1;
	private ImageView imgEngineRight2;
	private ImageView imgEngineBack;
	private ImageView imgEngineLeft;
	
	private ImageView imgREVAirWireframe;
	private ImageView imgREVAirWireframeOn;
	private ImageView imgREVAirEngineFront;
	private ImageView imgREVAirEngineCenter1;
	private ImageView imgREVAirEngineCenter2;
	private ImageView imgREVAirEngineBack;

	private ImageView imgHintCar;
	private ImageView imgHintHand;
	private ImageView imgEngineFrontLabel;
	private ImageView imgEngineRight1Label;
	private ImageView imgEngineRight2Label;	
	private ImageView imgEngineBackLabel;
	private ImageView imgEngineLeftLabel;
	
	private ImageView imgREVAirEngineFrontLabel;		
	private ImageView imgREVAirEngineCenter1Label;
	private ImageView imgREVAirEngineCenter2Label;	
	private ImageView imgREVAirEngineBackLabel;
	
	private MagicTextView tvHint;
	private ImageView imgLeftCursor;
	private ImageView imgRightCursor;
	
	/**
	 * Created in onResume and cancelled in onPause.
	 */
	private Timer tapTimer;
	
	/**
	 * didFinishOpeningAnimation gates the timer; didStartOpeningAnimation makes the cursor slide
	 * play once per arrival, and each handoff resets it to false so the next visit plays it again.
	 */
	boolean didFinishOpeningAnimation;
	boolean didStartOpeningAnimation;

	
	/**
	 * Set when scan-hold starts; the connected step and connectedREVAir measure from it so the
	 * detection animation gets about 1200 ms before the success animation.
	 */
	private long connectTimestamp;
	
	/**
	 * Set only by showCalibratingPopup and cleared when its OK button is pressed;
	 * revairDidCalibrate replaces the popup only while this is non-null.
	 */
	PopupView currentPopup;
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	/* If the closest REV is found, start connecting                     */
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	
	//TODO, move it to REV scan search thread
	private void tapTimerAction(){
		// Runs on the timer thread; ticks in connecting or connected states do nothing.
		if( connectionState == CONNECTION_SCANNING || connectionState == CONNECTION_SCAN_HOLD){
			 List<REVRobot> rList = REVRobotFinder.getInstance().getRevFoundList();
		
			// A held robot is connected once its signal is still -65 or stronger 1500 ms after it
			// was chosen. With ticks every 500 ms, a robot chosen on one tick is checked on the
			// next three, and the connect normally happens on the third. If the signal drops below
			// -65 first, the robot is released and a new one is searched for in the same tick.
			if( closestRev != null ){
				if( closestRev.rssi >= -65 ){
					if( System.currentTimeMillis()-closestTimestamp >= 1500 ){
						// The state changes before connect is called, so later ticks leave this
						// robot alone; the outcome arrives in revDeviceReady or
						// revDeviceDisconnected.
						setConnectionState(CONNECTION_CONNECTING);
                        closestRev.setCallbackInterface(this);
						closestRev.connect( getFragmentActivity() );
						scanLeDevice(false);
					}
				} else {
					closestRev = null;
				}
			}
			
			if (closestRev == null) {
				// Takes the first entry in the finder's list order that is strong enough and not
				// already connected, not the one with the strongest signal. The connected list is
				// matched by object identity.
				for (REVRobot r : rList) {
					if ((r.rssi >= -65)) {
						boolean inConnectedList = false;
						for (REVRobot connectedRev : REVRobotFinder.getInstance().getmRevRobotConnectedList()) {
							if (r == connectedRev) {
								inConnectedList = true;
								break;
							}
						}	
						
						if (!inConnectedList){
							
							// With a REV already in control in generic AI mode, a REVAir is
							// skipped and the search goes on with the next entry.
							if (isGenericAIConnectionModeFlag && revInControl != null && revInControl.getRevType() == REVType.REV && r.getRevType() == REVType.REVAIR) {
								continue;
							}

							// In REVAir AI mode only a REVAir may be chosen; every other type is
							// skipped.
							if(isREVAirAIConnectionModeFlag){
								if(r.getRevType() == REVType.REVAIR){
									closestRev = r;
									closestTimestamp = System.currentTimeMillis();
									break;
								}
								
								continue;
							}
							
							closestRev = r;
							closestTimestamp = System.currentTimeMillis();
							break;
						}
					}
				}				
			}
			
			// Moves to hold as soon as a robot is chosen, and back to scanning if the held robot
			// was released and no other qualifies.
			if( connectionState == CONNECTION_SCANNING && closestRev != null ){
				setConnectionState(CONNECTION_SCAN_HOLD);
			} else if( connectionState == CONNECTION_SCAN_HOLD && closestRev == null ){
				setConnectionState(CONNECTION_SCANNING);
			}
		}
	}
	
	
	//Start hint hand animation
	private void launchHintHandAnimation(){
		//Clear all animation

		clearAllEngineAnimations();
		
		//Clear Connect Animation
        imgHintHand.setVisibility(View.VISIBLE);
        imgHintCar.setVisibility(View.VISIBLE);
        
        // Both detection layouts are hidden while the hand hint runs.
        layoutConnectAnim.setVisibility(View.INVISIBLE);
		layoutConnectREVAirAnim.setVisibility(View.INVISIBLE);
		
        //Start
        imgHintHand.startAnimation(animHintHand);

        // The cursors slide only on the first launch after a reset, because the slide's end
        // listener is what sets the hint text and enables the timer.
        if( !didStartOpeningAnimation ){
	        imgLeftCursor.startAnimation(animLeftCursor);
	        imgRightCursor.startAnimation(animRightCursor);        
	
	        didStartOpeningAnimation = true;
	  
        } else {
	        // Back to scanning after a hold: the opening set this hint only once.
	        tvHint.setText(R.string.tap_device_on_rev);
        }
		
	}
	
	
	/**
	 * REV and REV2 differ only in their wireframe pictures. The wireframe flashes at once, then
	 * the five parts at 200 ms steps (front at 200, then 400, 600, 800, left at 1000), and all
	 * five labels together at 1200 ms.
	 */
	private void launchREVCarConnectAnimation(){
		
		Log.d("RevScanFragment", "launchREVCarConnectAnimation");
		
		//Clear all animation
		clearAllEngineAnimations();
				
		//Clear Hand Animation
		imgHintHand.setVisibility(View.INVISIBLE);
		imgHintCar.setVisibility(View.INVISIBLE);
		
		//Init Car
		layoutConnectAnim.setVisibility(View.VISIBLE);
        layoutConnectREVAirAnim.setVisibility(View.INVISIBLE);

		// Parts and lit wireframe start hidden because flashEngine makes each view visible only
		// when its own delay has passed.
		imgCarWireframeOn.setVisibility(View.INVISIBLE);
		setAllEnginePartsVisibility(View.INVISIBLE);
		tvHint.setText(R.string.rev_detected);
				
		// Model depends on the detected REV.
		if(closestRev != null){
			if(closestRev.getRevType() == REVRobot.REVType.REV){
				Log.d("RevScanFragment", "RclosestRev.getRevType() == REVRobot.REVType.REV");
                if( imgCarWireframe != null ){
                    imgCarWireframe.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_wireframe_rev1));
                }

                if( imgCarWireframeOn != null ){
                    imgCarWireframeOn.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_lighton_rev1));
                }

                //Flash Engine
                flashEngine(imgCarWireframe, 0);
                flashEngine(imgEngineFront, 200);
                flashEngine(imgEngineRight1, 400);
                flashEngine(imgEngineRight2, 600);
                flashEngine(imgEngineBack, 800);
                flashEngine(imgEngineLeft, 1000);


                flashEngine(imgEngineFrontLabel, 1200);
                flashEngine(imgEngineRight1Label, 1200);
                flashEngine(imgEngineRight2Label, 1200);
                flashEngine(imgEngineBackLabel, 1200);
                flashEngine(imgEngineLeftLabel, 1200);
			}else if(closestRev.getRevType() == REVRobot.REVType.REV2){
				Log.d("RevScanFragment", "RclosestRev.getRevType() == REVRobot.REVType.REV2");
                if( imgCarWireframe != null ){
                    imgCarWireframe.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_wireframe_rev2));
                }

                if( imgCarWireframeOn != null ){
                    imgCarWireframeOn.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_lighton_rev2));
                }

                //Flash Engine
                flashEngine(imgCarWireframe, 0);
                flashEngine(imgEngineFront, 200);
                flashEngine(imgEngineRight1, 400);
                flashEngine(imgEngineRight2, 600);
                flashEngine(imgEngineBack, 800);
                flashEngine(imgEngineLeft, 1000);


                flashEngine(imgEngineFrontLabel, 1200);
                flashEngine(imgEngineRight1Label, 1200);
                flashEngine(imgEngineRight2Label, 1200);
                flashEngine(imgEngineBackLabel, 1200);
                flashEngine(imgEngineLeftLabel, 1200);
			}else if(closestRev.getRevType() == REVRobot.REVType.REVAIR){
				Log.d("RevScanFragment", "Other carbootup_wireframe_revair");
                if( imgCarWireframe != null ){
                    imgCarWireframe.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_wireframe_revair));
                }

				if( imgCarWireframeOn != null ){
					imgCarWireframeOn.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_lighton_revair));
				}

                //Flash Engine
                flashEngine(imgCarWireframe, 0);
			}
		}
		
		
	}

	/**
	 * Same pattern for the drone: wireframe at 0, four parts at 200, 400, 600 and 800 ms, four
	 * labels at 1200 ms.
	 */
	private void launchREVAirConnectAnimation(){
		
		Log.d("RevScanFragment", "launchREVAirConnectAnimation");
		
		//Clear all animation
		clearAllEngineAnimations();
				
		//Clear Hand Animation
		imgHintHand.setVisibility(View.INVISIBLE);
		imgHintCar.setVisibility(View.INVISIBLE);
		
		//Init Car
		layoutConnectAnim.setVisibility(View.INVISIBLE);
		layoutConnectREVAirAnim.setVisibility(View.VISIBLE);

		imgREVAirWireframeOn.setVisibility(View.INVISIBLE);
		setAllREVAirEnginePartsVisibility(View.INVISIBLE);
		tvHint.setText(R.string.rev_detected);
				
		// Model depends on the detected REV.
		if(closestRev != null){
			if(closestRev.getRevType() == REVRobot.REVType.REVAIR){
				Log.d("RevScanFragment", "RclosestRev.getRevType() == REVRobot.REVType.REV");
                if( imgREVAirWireframe != null ){
                	imgREVAirWireframe.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_wireframe_revair));
                }

                if( imgREVAirWireframeOn != null ){
                	imgREVAirWireframeOn.setImageBitmap(ImageUtils.createBitmapWithoutCache(getFragmentActivity(), R.drawable.carbootup_lighton_revair));
                }

                //Flash Engine
                flashEngine(imgREVAirWireframe, 0);
                flashEngine(imgREVAirEngineFront, 200);
                flashEngine(imgREVAirEngineCenter1, 400);
                flashEngine(imgREVAirEngineCenter2, 600);
                flashEngine(imgREVAirEngineBack, 800);

                flashEngine(imgREVAirEngineFrontLabel, 1200);
                flashEngine(imgREVAirEngineCenter1Label, 1200);
                flashEngine(imgREVAirEngineCenter2Label, 1200);
                flashEngine(imgREVAirEngineBackLabel, 1200);
			}
		}
		
		
	}

	/**
	 * Hides the hand hint, flashes "system online" in tvHint and flashes the lit wireframe of the
	 * detected type while all its parts are shown at once.
	 */
	private void launchConnectSuccessAnimation(){
		//Clear all animation
		clearAllEngineAnimations();
		
		//Clear Hand Animation
		imgHintHand.clearAnimation();
		imgHintHand.setVisibility(View.INVISIBLE);
		imgHintCar.setVisibility(View.INVISIBLE);
		imgCarWireframeOn.setVisibility(View.INVISIBLE);
		
			tvHint.setText(R.string.system_online);

			//Flash Hint
			flashEngine(tvHint, 0);
        
        // Model depends on the detected REV.
        if(closestRev != null){
        
	        //Flash REV Display 
			if(closestRev.getRevType() == REVRobot.REVType.REV){
				layoutConnectAnim.setVisibility(View.VISIBLE);
				setAllEnginePartsVisibility(View.VISIBLE);
				flashEngine(imgCarWireframeOn, 0);
			}else if(closestRev.getRevType() == REVRobot.REVType.REV2){
				layoutConnectAnim.setVisibility(View.VISIBLE);
				setAllEnginePartsVisibility(View.VISIBLE);
				flashEngine(imgCarWireframeOn, 0);
			}else if(closestRev.getRevType() == REVRobot.REVType.REVAIR){
				layoutConnectREVAirAnim.setVisibility(View.VISIBLE);
				setAllREVAirEnginePartsVisibility(View.VISIBLE);
				flashEngine(imgREVAirWireframeOn, 0);
			}
		}
	}

	//Clear all animation
	private void clearAllEngineAnimations(){

		// Stops running animations on the hint, the text and the REV car views so each new phase
		// starts from still views.
		imgHintHand.clearAnimation();
		imgCarWireframe.clearAnimation();
		tvHint.clearAnimation();
		
		imgEngineFront.clearAnimation();
		imgEngineRight1.clearAnimation();
		imgEngineRight2.clearAnimation();
		imgEngineBack.clearAnimation();
		imgEngineLeft.clearAnimation();
		
		imgEngineFrontLabel.clearAnimation();
		imgEngineRight1Label.clearAnimation();
		imgEngineRight2Label.clearAnimation();
		imgEngineBackLabel.clearAnimation();
		imgEngineLeftLabel.clearAnimation();

		imgCarWireframeOn.clearAnimation();
	}

	//Each part of the car
	private void setAllEnginePartsVisibility(int visibility){
		imgEngineFront.setVisibility(visibility);
		imgEngineRight1.setVisibility(visibility);
		imgEngineRight2.setVisibility(visibility);
		imgEngineBack.setVisibility(visibility);
		imgEngineLeft.setVisibility(visibility);
		
		imgEngineFrontLabel.setVisibility(visibility);
		imgEngineRight1Label.setVisibility(visibility);
		imgEngineRight2Label.setVisibility(visibility);
		imgEngineBackLabel.setVisibility(visibility);
		imgEngineLeftLabel.setVisibility(visibility);
	}
	
	private void setAllREVAirEnginePartsVisibility(int visibility){
		imgREVAirEngineFront.setVisibility(visibility);
		imgREVAirEngineCenter1.setVisibility(visibility);
		imgREVAirEngineCenter2.setVisibility(visibility);
		imgREVAirEngineBack.setVisibility(visibility);
		
		imgREVAirEngineFrontLabel.setVisibility(visibility);
		imgREVAirEngineCenter1Label.setVisibility(visibility);
		imgREVAirEngineCenter2Label.setVisibility(visibility);
		imgREVAirEngineBackLabel.setVisibility(visibility);
	}
	
	//Engine part flashing animation
	private void flashEngine(final View view, int delay){

		// After the delay the view is made visible and alpha runs 1 to 0 in 50 ms steps, repeated
		// 5 times with REVERSE. That is six runs: 1→0, 0→1, 1→0, 0→1, 1→0, 0→1, so it blinks for
		// 300 ms and ends fully visible.
		view.postDelayed(new Runnable() {
			public void run() {
				
				view.setVisibility(View.VISIBLE);
				
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(50);
				alphaAnimation.setInterpolator(new LinearInterpolator());
				alphaAnimation.setRepeatCount(5);
				alphaAnimation.setRepeatMode(Animation.REVERSE);
	
				view.startAnimation(alphaAnimation);
			}
		}, delay);
	}
	
	private TranslateAnimation animHintHand;
	private ResizeAnimation animBottomView;
	private TranslateAnimation animLeftCursor;
	private TranslateAnimation animRightCursor;

	/**
	 * Written and read from both the timer thread and the main thread, so volatile makes each
	 * thread see the latest state.
	 */
	private volatile int connectionState = CONNECTION_IDLE;



	/**
	 * Synchronized because the timer thread and the main thread both call it. Repeating the
	 * current state does nothing, so each animation starts only once per change.
	 */
	private synchronized void setConnectionState(int state ){

		if( connectionState != state ){
			connectionState = state;

			switch( connectionState ){
				case CONNECTION_SCANNING:
					// Entering scanning restarts the hand loop and the tvHint resize on the main
					// thread.
					getFragmentActivity().runOnUiThread(new Runnable(){

						@Override
						public void run() {
							//Launch hint hand
							launchHintHandAnimation();

							//Setup Auto-Resize Animation
							tvHint.startAnimation(animBottomView);

						}
					});
					break;

				// The held robot's type picks the animation: REV and REV2 use the car layout,
				// every other type the REVAir layout.
				case CONNECTION_SCAN_HOLD:
					getFragmentActivity().runOnUiThread(new Runnable(){

						@Override
						public void run() {
							if (closestRev.getRevType() == REVRobot.REVType.REV || closestRev.getRevType() == REVRobot.REVType.REV2) {
								launchREVCarConnectAnimation();
							}else{
								launchREVAirConnectAnimation();
							}
						}
					});

					// Taken at the moment hold starts, before the posted animation runs.
					connectTimestamp = System.currentTimeMillis();
					break;

				case CONNECTION_CONNECTED:
					// Example: connected 700 ms after hold starts gives 1200 - 700 = 500 ms before
					// the success animation; connected 2000 ms after gives -800, clamped to 0. The
					// handoff follows 1000 ms after the success animation.
					long waitTime = 1200 - (System.currentTimeMillis() - connectTimestamp);
					if(waitTime < 0){
						waitTime = 0;
					}

					handler.postDelayed(new Runnable() {
						public void run() {
							if(getFragmentActivity() != null){
								getFragmentActivity().runOnUiThread(new Runnable(){
	
									@Override
									public void run() {
										launchConnectSuccessAnimation();
									}
								});
							}
						}
					}, waitTime);

					//Change view
					handler.postDelayed(new Runnable() {
						public void run() {

							// A REVAir is not handed off here: the firmware-version request is
							// answered in revairDidReceiveFirmwareVersion, which starts the update
							// or calibration chain that ends in connectedREVAir.
							if(closestRev.getRevType() == REVType.REVAIR){
								REVPlayer.getInstance().getPlayerAir().setCallbackInterface(RevScanFragment.this);
								REVPlayer.getInstance().getPlayerAir().revairFirmwareVersion();
							}else{
								if (isGenericAIConnectionModeFlag) {
									// Generic AI mode: the scan overlay is cleared and team
									// selection opens in view_id_sub_overlay with the new robot;
									// otherwise the drive screen replaces the main content.
									FragmentHelper.removeFragment(BaseViewFragment.getFragmentActivity()
											.getSupportFragmentManager(),
											R.id.view_id_sub_overlay2);
									// here enter the pick a team fragment
									FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity()
											.getSupportFragmentManager(),
											new SelectClanFragment(closestRev),
											R.id.view_id_sub_overlay, false);
									
									// This reset block appears at every handoff: the next arrival
									// replays the cursor slide, the hint text starts empty at zero
									// width, and no robot is held.
									didStartOpeningAnimation = false;
									tvHint.setText("");
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvHint.getLayoutParams();
							        params.width = 0;
									tvHint.setLayoutParams(params);
									closestRev = null;
									
								} else {

									FragmentHelper.switchFragment(
											BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
											new DriveViewFragment(), R.id.view_id_content,
											false);

									didStartOpeningAnimation = false;
									tvHint.setText("");
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvHint.getLayoutParams();
							        params.width = 0;
									tvHint.setLayoutParams(params);
									closestRev = null;
								}
							}
						}
					}, waitTime + 1000);

					break;
			}
		}

	}

	/**
	 * Final REVAir step, reached after the calibration check or from one of the popups. Handler
	 * treats a negative delay as zero; since this usually runs long after hold started, 1200 minus
	 * the elapsed time is negative, e.g. elapsed 5000 ms gives -3800 + 500 and the task runs at
	 * once.
	 */
	public void connectedREVAir(){
		long waitTime = 1200 - (System.currentTimeMillis() - connectTimestamp);
		handler.postDelayed(new Runnable() {
			public void run() {
				// Requests the activation status; the reply arrives through
				// revDidReceiveToyActivationStatus while the handoff below goes on 500 ms later.
				if(REVPlayer.getInstance().getPlayerAir() != null){
					REVPlayer.getInstance().getPlayerAir().revairGetUserData(RevAirCommandValues.kRevAirCustomDataKey.kRevAirCustomData_ActivationStatus.getValue());
				}

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// REVAir AI mode opens the AI-player page in view_id_sub_overlay3 and
						// keeps closestRev set, because backPage passes it to the listener before
						// clearing it.
						if (isREVAirAIConnectionModeFlag) {
							if(closestRev.getRevType() == REVType.REVAIR){
								
								RevAIPlayerFragment revAIPlayerFragment = new RevAIPlayerFragment(new SelectAICar(closestRev));
								revAIPlayerFragment.setRevAIPlayerFragmentListener(new RevAIPlayerFragment.RevAIPlayerFragmentListener() {

                                    @Override
                                    public void backPage() {
                                        FragmentHelper.removeFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                                                R.id.view_id_overlay);

                                        if(revScanFragmentListener != null){
                                            revScanFragmentListener.exitREVScanView((RevAirRobot)closestRev);
                                        }


                                        didStartOpeningAnimation = false;
                                        tvHint.setText("");
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvHint.getLayoutParams();
                                        params.width = 0;
                                        tvHint.setLayoutParams(params);
                                        closestRev = null;
                                    }

                                    @Override
                                    public void disconnectAICar(REVRobot disconnectRev) {

                                    }

                                    @Override
                                    public void selectAIPlayer(SelectAICar selectAICar, AIPlayer aiPlayer) {
                                        // Attaches the chosen AI player to the selected robot; the
                                        // overload that takes a REVRobot is left empty.
                                        AIPlayerManager.getInstance().revAttachAI(selectAICar.getRevRobot(), aiPlayer);
                                    }

                                    @Override
                                    public void selectAIPlayer(REVRobot rev, AIPlayer aiPlayer) {

                                    }
                                });
								
								FragmentHelper.switchFragment(
										BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
										revAIPlayerFragment,
										R.id.view_id_sub_overlay3, false);
							}
						} else if(isGenericAIConnectionModeFlag) {
								// Generic AI and plain modes end as in the REV path of
								// setConnectionState, except that plain mode opens the REVAir
								// drive screen.
								FragmentHelper.removeFragment(BaseViewFragment.getFragmentActivity()
										.getSupportFragmentManager(),
										R.id.view_id_sub_overlay2);
								// here enter the pick a team fragment
								FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity()
										.getSupportFragmentManager(),
										new SelectClanFragment(closestRev),
										R.id.view_id_sub_overlay, false);
								
								didStartOpeningAnimation = false;
								tvHint.setText("");
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvHint.getLayoutParams();
						        params.width = 0;
								tvHint.setLayoutParams(params);
								closestRev = null;
						}else{
							FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
									new DriveRevAirViewFragment(),	R.id.view_id_content, false);

							didStartOpeningAnimation = false;
							tvHint.setText("");
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvHint.getLayoutParams();
					        params.width = 0;
							tvHint.setLayoutParams(params);
							closestRev = null;
						}
					}
				}, 500);
			}
		}, waitTime + 500);
	}

	/**
	 * Filled one per reply in revairDidReceiveCustomUserData: year, then month, then day.
	 */
	int calibratedYear;
	int calibratedMonth;
	int calibratedDay;

	/**
	 * The popup sits on scan_main_layout, which is made not clickable while it is shown. Yes
	 * starts calibration behind the calibrating popup, and no goes straight on to connectedREVAir;
	 * both remove the popup 100 ms after dismissing it.
	 */
	public void showCalibratePopup(final RevAirRobot revAirRobot){
		final PopupView popup = new PopupView(getFragmentActivity(), PopupType.TWO_BTN_TYPE, this);
		final RelativeLayout mainLayout = (RelativeLayout)currentView.findViewById(R.id.scan_main_layout);
		popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.calibrate_rev_air));
		popup.setPopupContent(getFragmentActivity().getResources().getString(R.string.popup_calibrate));
		popup.setYesBtnText(getFragmentActivity().getResources().getString(R.string.calibrate));
		popup.setNoBtnText(getFragmentActivity().getResources().getString(R.string.popup_check_firmware_no_btn));
		mainLayout.addView(popup);
		mainLayout.setClickable(false);
		popup.setClickable(true);

		popup.setPopupViewListener(new PopupView.PopupViewListener() {

			public void yesBtnAction() {
				popup.dismiss();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mainLayout.removeView(popup);
						mainLayout.setClickable(true);

						showCalibratingPopup(revAirRobot);

						// The calibrating popup is shown first so currentPopup is set before
						// revairDidCalibrate can be called.
						revAirRobot.revairCalibrate();
					}
				}, 100);
			}

			public void okBtnAction() {
				
			}

			public void noBtnAction() {
				popup.dismiss();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mainLayout.removeView(popup);
						mainLayout.setClickable(true);

						connectedREVAir();
					}
				}, 100);
			}
		});

		popup.show();
	}

	/**
	 * Shown while calibration runs. Its button lets the user go on without waiting; clearing
	 * currentPopup then stops revairDidCalibrate from writing a date or showing the completion
	 * popup.
	 */
	public void showCalibratingPopup(final RevAirRobot revAirRobot){
		final PopupView popup = new PopupView(getFragmentActivity(), PopupType.ONE_BTN_TYPE, this);
		final RelativeLayout mainLayout = (RelativeLayout)currentView.findViewById(R.id.scan_main_layout);
		popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.calibrate_rev_air));
		popup.setPopupContent(getFragmentActivity().getResources().getString(R.string.calibrating));
		popup.setOkBtnText(getFragmentActivity().getResources().getString(R.string.popup_check_firmware_no_btn));
		mainLayout.addView(popup);
		mainLayout.setClickable(false);
		popup.setClickable(true);

		popup.setPopupViewListener(new PopupView.PopupViewListener() {

			public void yesBtnAction() {
				
			}

			public void okBtnAction() {
				popup.dismiss();

				currentPopup = null;

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mainLayout.removeView(popup);
						mainLayout.setClickable(true);

						connectedREVAir();
					}
				}, 100);
			}

			public void noBtnAction() {
				
			}
		});

		popup.show();
		// Stored only after show, so revairDidCalibrate can dismiss and replace this exact popup.
		this.currentPopup = popup;
	}

	/**
	 * Completion popup; its OK button continues with connectedREVAir like the other two exits.
	 */
	public void showCalibratedPopup(final RevAirRobot revAirRobot){
		final PopupView popup = new PopupView(getFragmentActivity(), PopupType.ONE_BTN_TYPE, this);
		final RelativeLayout mainLayout = (RelativeLayout)currentView.findViewById(R.id.scan_main_layout);
		popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.calibrate_rev_air));
		popup.setPopupContent(getFragmentActivity().getResources().getString(R.string.calibrate_completed));
		popup.setOkBtnText(getFragmentActivity().getResources().getString(R.string.popup_old_firmware_ok_btn));
		mainLayout.addView(popup);
		mainLayout.setClickable(false);
		popup.setClickable(true);

		popup.setPopupViewListener(new PopupView.PopupViewListener() {

			public void yesBtnAction() {
				
			}

			public void okBtnAction() {
				popup.dismiss();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mainLayout.removeView(popup);
						mainLayout.setClickable(true);

						connectedREVAir();
					}
				}, 100);
			}

			public void noBtnAction() {
				
			}
		});

		popup.show();
	}

    ////////////////////////////////////////////////////////////////////////////////
    //  REV Delegate
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void revDeviceReady(final REVRobot rev) {
    	// The extra thread only posts to the main-thread handler. At +500 ms the REVAir becomes
    	// the air player and its chip is restarted into app mode if needed; at +1500 ms the ramp
    	// player is cleared and the state becomes connected.
    	if(rev.revType == REVType.REVAIR){
    		new Thread(new Runnable(){

				@Override
				public void run() {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							REVPlayer.getInstance().setPlayerAir((RevAirRobot)rev);

							if(rev.readNuvotonChipStatus_im() != BluetoothRobotConstants.nuvotonBootloaderMode.kNuvotonAppMode){
								rev.restartNuvotonChipToMode(BluetoothRobotConstants.nuvotonBootloaderMode.kNuvotonAppMode);
							}

							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
								            REVPlayer.getInstance().setPlayerRamp(null);
											setConnectionState(CONNECTION_CONNECTED);
										}
									}, 500);
								}
							}, 500);
						}
					}, 500);
				}
				
			}).start();
    	}else{
			// In generic AI mode the player's REV is left unchanged, since the new robot is
			// instead passed to SelectClanFragment on handoff.
			if(!isGenericAIConnectionModeFlag){
	            REVPlayer.getInstance().setPlayerRev(rev);
			}
            REVPlayer.getInstance().setPlayerRamp(null);

            // The activity is null once the fragment is detached, and then the state is not
            // changed.
            if(getFragmentActivity() != null){
	            getFragmentActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setConnectionState(CONNECTION_CONNECTED);
					}
				});
            }
    	}
    }

    @Override
    public void revDeviceDisconnected(REVRobot rev) {
    	// Goes back to scanning and restarts the hint loop. closestRev is still set, so the next
    	// tick connects it again at once if its signal is still -65 or stronger, because more than
    	// 1500 ms have passed since it was chosen.
    	setConnectionState(CONNECTION_SCANNING);
    }

    /**
     * This and the other empty robot callbacks below have no role on the scan screen.
     */
    @Override
    public void revDidReceiveUserStatus(REVRobot rev, byte a0, byte a1) {

    }

    @Override
    public void revDidReceiveCurrentTraction(REVRobot rev, byte tractionStatus) {

    }

    @Override
	public void revDidReceiveBatteryInfo(REVRobot rev, int batteryLevel, int batteryStatus) {
		
	}


	@Override
	public void revDidReceiveIRCommand(REVRobot rev, byte irCmd, byte irData) {
	}


	@Override
	public void revDidReceiveVolumeLevel(REVRobot rev, int volume) {
		
	}

	@Override
	public void revDidReceiveHardwareVersion(REVRobot rev, int major, int minor) {
		
	}

	@Override
	public void revDidReceiveBumpNotify(REVRobot rev) {
		
	}

	/**
	 * Reads the stored calibration date one key at a time: the year reply asks for the month after
	 * 500 ms, the month reply asks for the day after 100 ms, and the day reply makes the decision.
	 */
	@Override
	public void revairDidReceiveCustomUserData(byte key, byte data) {
		if(key == RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeYear.getValue()){
			// The year is stored as an offset from 2000, so a stored byte y means year 2000 + y;
			// rev airDidCalibrate writes it back the same way.
			this.calibratedYear = 2000+data;
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((RevAirRobot)closestRev).revairGetUserData(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeMonth.getValue());
				}
			}, 500);
		}else if(key == RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeMonth.getValue()){
			this.calibratedMonth = data;
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((RevAirRobot)closestRev).revairGetUserData(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeDay.getValue());
				}
			}, 100);
		}else if(key == RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeDay.getValue()){
			this.calibratedDay = data;

			// Month and day are joined without zero padding; the yyyy-MM-dd parse gives midnight
			// of that day in the device's time zone.
			String dateString = this.calibratedYear+"-"+this.calibratedMonth+"-"+this.calibratedDay;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// If the date fails to parse, calibration is offered.
			try {
				Date date = sdf.parse(dateString);
				// 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. Eight days since the
				// stored date is over the limit and shows the calibration popup; six days goes
				// straight to connectedREVAir.
				if ( (System.currentTimeMillis() - date.getTime()) >= (7*24*60*60*1000) || isAlwaysCalibrateREVAir) {
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showCalibratePopup((RevAirRobot)closestRev);
						}
					}, 100);
				}else{
						connectedREVAir();
				}
			} catch (Exception e) {
				// Runs on the handler because this callback may not arrive on the main thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						showCalibratePopup((RevAirRobot)closestRev);
					}
				});
			}						
		}		
	} 

	@Override
	public void revairDidCalibrate(final RevAirRobot revair, final boolean calibrated) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Only the calibrating popup sets currentPopup. If the user has already pressed OK
				// there, it is null, so no date is written and no completion popup is shown. A
				// failed calibration writes no date either; the calibrating popup stays.
				if(currentPopup != null && calibrated){
					//Update calibration year, month and day
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Writes the date as year - 2000, month + 1 since Calendar months
							// start at 0, and day of month, 100 ms apart, matching the read order
							// above.
							int year = Calendar.getInstance().get(Calendar.YEAR) - 2000;
							revair.revairSetUserData(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeYear.getValue(), year);
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									int month = Calendar.getInstance().get(Calendar.MONTH)+1;
									revair.revairSetUserData(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeMonth.getValue(), month);
									handler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);															
											revair.revairSetUserData(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeDay.getValue(), day);											
											
											// Checked again because the user may press OK on the
											// calibrating popup during the writes, about 300 ms in
											// all.
											if(currentPopup == null){
												return;
											}
											
											currentPopup.dismiss();

											final RelativeLayout mainLayout = (RelativeLayout)currentView.findViewById(R.id.scan_main_layout);
											mainLayout.removeView(currentPopup);
											mainLayout.setClickable(true);											
											
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													showCalibratedPopup(revair);
												}
											}, 100);
										}
									}, 100);									
								}
							}, 100);
						}
					}, 100);
				}
			}
		});		
	}

	@Override
	public void revairDidReceiveFirmwareVersion(final RevAirRobot revair, int major, int minor) {
		// Example: major 1, minor 10 gives "1.10", which parses to 1.1. Major 1, minor 1 gives the
		// same value, so the comparisons below use the unparsed strings.
		float firmwareVersion = Float.valueOf(String.format("%d.%d", major, minor));
		float bleVersion = Float.valueOf(revair.bleModuleSoftwareVersion.replace("V", ""));
		
		// result is non-zero whenever the firmware differs from "1.9", older or newer. The BLE
		// module is flagged for update when versionCompare("0.11", its version without the V) is
		// positive.
		final int result = RevAirBootloaderViewFragment.versionCompare("1.9", String.format("%d.%d", major, minor));
		final int resultBleCompare = RevAirBootloaderViewFragment.versionCompare("0.11", revair.bleModuleSoftwareVersion.replace("V", ""));
		
		boolean isFirmwareUpdate = (result != 0);
		boolean isBLEUpdate = (resultBleCompare > 0);
		// An update needs DFU support, a differing firmware version and the enable constant;
		// otherwise the calibration-date chain starts 100 ms later.
		if (revair.isDFUSupported && isFirmwareUpdate && isEnableREVAirFirmwareUpdate) {
			RevAirBootloaderViewFragment fragment = new RevAirBootloaderViewFragment();
			FragmentHelper.switchFragment(getActivity().getSupportFragmentManager(), fragment, R.id.view_id_overlay, false);
			fragment.setParameter(isBLEUpdate, firmwareVersion, bleVersion);
		
			// The bootloader listener is a static field, so only the latest assignment is active.
			// Outside REVAir AI mode, exiting the bootloader resets the scan state and opens the
			// REVAir drive screen 500 ms later, skipping calibration.
			if(!isREVAirAIConnectionModeFlag){
				RevAirBootloaderViewFragment.revAirBootloaderViewFragmentListener = new RevAirBootloaderViewFragment.RevAirBootloaderViewFragmentListener() {
		
					@Override
					public void exitRevAirBootloaderViewFragmentListenerView(
							RevAirRobot rev) {
	
	
						if(getFragmentActivity() != null){
							getFragmentActivity().runOnUiThread(new Runnable(){
	
								@Override
								public void run() {
									didStartOpeningAnimation = false;
									tvHint.setText("");
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvHint.getLayoutParams();
							        params.width = 0;
									tvHint.setLayoutParams(params);
									closestRev = null;
									
									handler.postDelayed(new Runnable() {											
										@Override
										public void run() {
											FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), new DriveRevAirViewFragment(),	R.id.view_id_content, false);
										}
									}, 500);
								}
							});
						}
					}
					
				};
			}
		}else{			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					revair.revairGetUserData(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeYear.getValue());
				}
			}, 100);
		}
	}


	@Override
	public void revDidReceiveToyActivationStatus(REVRobot rev, boolean couldReadStatus, boolean isActivated){
		// Passes the activation reply, requested in connectedREVAir, on to
		// didReceiveToyActivationStatus.
		didReceiveToyActivationStatus(rev, couldReadStatus, isActivated);
	}


	@Override
	public void revDidReceiveRawData(REVRobot rev, ArrayList<Byte> message) {
		
	}

	@Override
	public void revDidReceiveTrackingUpdateStatus(REVRobot rev, byte D0) {
		
	}
	
	@Override
	public void revDidReceiveTrackingStatus(REVTrackingStatus trackingStatus) {
		
	}

	@Override
	public void revDidReceiveTrackingMode(REVRobot rev, byte D0) {
		
	}

	@Override
	public void revDidReceiveCurrentLEDColor(REVRobot rev, byte D0) {
		
	}	

	@Override
	public void revDidReceiveSoftwareVersion(REVRobot arg0, String arg1, String arg2) {
		
	}

	@Override
	public void revDidReceiveTrackingDistanceAndSpeed(REVRobot arg0, byte arg1, byte arg2) {
		
	}

	@Override
	public boolean revBluetoothDidProcessedReceiveRobotCommand(REVRobot rev, RobotCommand currentCmd) {
		// Returns false for every command, so this fragment never reports a received command as
		// processed.
		return false;
	}

}
