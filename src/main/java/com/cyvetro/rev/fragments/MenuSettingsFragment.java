/*
 * Builds a settings overlay for connected REV robots with four tabs (driving controls, sound,
 * firmware and language) and saves the choices through Settings and REVConfig. onCreateView
 * assigns the root view and then calls driveSetting, firmwareSetting, languageSettings and
 * addVolumeView, which all look up widgets through that shared view field. Firmware and
 * calibration choices open PopupView dialogs laid over the menu_setting layout, which stops taking
 * clicks while a dialog shows. Each close path removes the dialog and restores clicking after a
 * 100 ms post on the shared handler. Calibration swaps the REV Air's callback interface for a
 * temporary one, restores it when the robot reports the result, and then writes the calibration
 * date to the robot. Changing language replaces this fragment with a fresh instance and reloads
 * the other fragments.
 */
package com.cyvetro.rev.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVTrackingStatus;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobotConstant;
import com.cyvetro.rev.R;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.LocaleLoader;
import com.cyvetro.rev.utils.LocaleLoader.Locales;
import com.cyvetro.rev.utils.MenuSettingSoundView;
import com.cyvetro.rev.utils.PopupView;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.ReloadFragmentTask;
import com.cyvetro.rev.utils.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Acts as the listener for every MenuSettingSoundView it creates, so volume slider changes arrive
 * in seekBarChanged.
 */
public class MenuSettingsFragment extends BaseViewFragment implements MenuSettingSoundView.MenuSettingSoundViewListener{

	/**
	 * Created in onCreateView, which runs on the main thread. Every delayed popup removal and each
	 * step of the calibration date write is posted through it, so they all run on that thread.
	 */
	private Handler handler;
	/**
	 * Root view returned by the base onCreateView; every findViewById in the setup and popup
	 * methods goes through it.
	 */
	private View view;
	private View menuMainView;
	
	/**
	 * Maps each offered locale to the id of its button. languageSettings fills it and
	 * updateLanguageBtn walks it, so the map must be filled before buttons are wired.
	 */
	Map<Locales, Integer> languageBtnList;
	/**
	 * Holds the REV Air callback interface that was installed before calibration started; it is
	 * saved when calibration begins and put back in revairDidCalibrate.
	 */
	RevAirRobot.REVAIRRobotInterface revAirCallbackInDriveFragment;
	/**
	 * The popup currently on screen during calibration. The calibrating popup's button sets it to
	 * null, and the result handler reads null as a cancel, skipping the date write and the
	 * completed popup.
	 */
	PopupView currentPopup;
	public MenuSettingsFragment() {
		// Passes the layout resource to BaseViewFragment, which the super.onCreateView call in
		// onCreateView relies on.
		super(R.layout.menu_settings);
	}
	
	public void setMenuMainView(View v){
		menuMainView = v;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		// Without a container there is nowhere to attach the layout, so no view is built and none
		// of the setup below runs.
		if (container == null) {
            return null;
        }
		
		// Must be assigned before the helper calls further down, since each of them finds its
		// widgets through the view field.
		view = super.onCreateView(inflater, container, savedInstanceState);
		
		handler = new Handler();
		
		languageBtnList = new HashMap<Locales, Integer>();
		
		final ImageView contollerBtn = (ImageView)view.findViewById(R.id.menu_settings_controller_btn);
		final ImageView volumentBtn = (ImageView)view.findViewById(R.id.menu_settings_sfx_btn);
		final ImageView firmwareBtn = (ImageView)view.findViewById(R.id.menu_settings_info_btn);
		final ImageView languageBtn = (ImageView)view.findViewById(R.id.menu_settings_lauguage_btn);
		DimmableButton cancelBtn = (DimmableButton)view.findViewById(R.id.btn_ui_cancel);
		 
		final LinearLayout controllerLayout = (LinearLayout)view.findViewById(R.id.menu_settings_controller_layout);
		final RelativeLayout volumeLayout = (RelativeLayout)view.findViewById(R.id.menu_settings_sound_layout);
		final LinearLayout firmwareLayout = (LinearLayout)view.findViewById(R.id.menu_settings_firmware_layout);
		final LinearLayout languageLayout = (LinearLayout)view.findViewById(R.id.menu_settings_language_layout);
		
		final LinearLayout controllerGraphicsLayout = (LinearLayout)view.findViewById(R.id.menu_settings_controller_graphics);
		
		// Each tab button shows its own layout and hides the other three with INVISIBLE, so they
		// keep their space. It also gives only itself the 'on' icon and background. Adding a tab
		// means updating all four listeners.
		contollerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contollerBtn.setImageResource(R.drawable.btn_tab_setting_carcontrol_on);
				volumentBtn.setImageResource(R.drawable.btn_tab_setting_sound);
				firmwareBtn.setImageResource(R.drawable.btn_tab_setting_update);
				languageBtn.setImageResource(R.drawable.btn_tab_setting_language);
				
				
				contollerBtn.setBackgroundResource(R.drawable.btn_tab_setting_base_on);
				volumentBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				firmwareBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				languageBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				
				controllerLayout.setVisibility(View.VISIBLE);
				volumeLayout.setVisibility(View.INVISIBLE);
				firmwareLayout.setVisibility(View.INVISIBLE);
				languageLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		volumentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contollerBtn.setImageResource(R.drawable.btn_tab_setting_carcontrol);
				volumentBtn.setImageResource(R.drawable.btn_tab_setting_sound_on);
				firmwareBtn.setImageResource(R.drawable.btn_tab_setting_update);
				languageBtn.setImageResource(R.drawable.btn_tab_setting_language);
				
				contollerBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				volumentBtn.setBackgroundResource(R.drawable.btn_tab_setting_base_on);
				firmwareBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				languageBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				
				controllerLayout.setVisibility(View.INVISIBLE);
				volumeLayout.setVisibility(View.VISIBLE);
				firmwareLayout.setVisibility(View.INVISIBLE);
				languageLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		firmwareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contollerBtn.setImageResource(R.drawable.btn_tab_setting_carcontrol);
				volumentBtn.setImageResource(R.drawable.btn_tab_setting_sound);
				firmwareBtn.setImageResource(R.drawable.btn_tab_setting_update_on);
				languageBtn.setImageResource(R.drawable.btn_tab_setting_language);
				
				contollerBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				volumentBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				firmwareBtn.setBackgroundResource(R.drawable.btn_tab_setting_base_on);
				languageBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				
				controllerLayout.setVisibility(View.INVISIBLE);
				volumeLayout.setVisibility(View.INVISIBLE);
				firmwareLayout.setVisibility(View.VISIBLE);
				languageLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		languageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contollerBtn.setImageResource(R.drawable.btn_tab_setting_carcontrol);
				volumentBtn.setImageResource(R.drawable.btn_tab_setting_sound);
				firmwareBtn.setImageResource(R.drawable.btn_tab_setting_update);
				languageBtn.setImageResource(R.drawable.btn_tab_setting_language_on);
				
				contollerBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				volumentBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				firmwareBtn.setBackgroundResource(R.drawable.btn_tab_setting_base);
				languageBtn.setBackgroundResource(R.drawable.btn_tab_setting_base_on);
				
				controllerLayout.setVisibility(View.INVISIBLE);
				volumeLayout.setVisibility(View.INVISIBLE);
				firmwareLayout.setVisibility(View.INVISIBLE);
				languageLayout.setVisibility(View.VISIBLE);
			}
		});
		
		// Cancel pops the top entry of the activity's fragment back stack.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		// All four calls read view. languageSettings fills languageBtnList itself before it calls
		// updateLanguageBtn.
		driveSetting();
		firmwareSetting();
		languageSettings();
		addVolumeView();
		
		
		
		// The firmware tab offers an update only for a connected REV. RAMP gets one expected
		// version and every other type another, and a REV2 then overrides the value chosen by the
		// if/else.
		if(REVPlayer.getInstance().getPlayerRev() != null){
			//set this to check for different version
			String compareVersion = "";
			String currentFirwareVersion = "";
			if(REVPlayer.getInstance().getPlayerRev().getRevType() == REVRobot.REVType.RAMP){
				compareVersion = "15060910";
			}
			else{
				compareVersion = "15060629";
			}
			if(REVPlayer.getInstance().getPlayerRev().getRevType() == REVRobot.REVType.REV2) {
				compareVersion = "16080536";
			}
			// In this branch the REV player was already checked as non-null, so both conditionals
			// pick the REV's software version. The whole block is skipped when that version is
			// null.
			if((REVPlayer.getInstance().getPlayerRev() != null ? REVPlayer.getInstance().getPlayerRev().getSoftwareVersion():"") != null){
				currentFirwareVersion = REVPlayer.getInstance().getPlayerRev() != null ? REVPlayer.getInstance().getPlayerRev().getSoftwareVersion():REVPlayer.getInstance().getPlayerAir().getSoftwareVersion();
				if(REVPlayer.getInstance().getPlayerRev() != null && REVPlayer.getInstance().getPlayerRev().getSoftwareVersion() != null)
				{
					// Only the part before the first dot is compared; a version of the form A.B is
					// compared as A, and a version without a dot is compared whole.
					StringTokenizer strTok= new StringTokenizer(REVPlayer.getInstance().getPlayerRev().getSoftwareVersion(),".");
					if(strTok.hasMoreTokens())
					{
						currentFirwareVersion = strTok.nextToken();
					}	 
				}
				TextView noUpdateView = (TextView)view.findViewById(R.id.menu_settings_no_update);
				TextView firmwareVersionView = (TextView)view.findViewById(R.id.menu_setting_firmware_version_text);
				TextView availableFirmwareTitleView = (TextView)view.findViewById(R.id.menu_settings_availiable_firmware_title);
				DimmableButton updateFirmwareBtn = (DimmableButton)view.findViewById(R.id.menu_settings_update_firmware_btn);
				// Any mismatch, whether the robot's version is older or newer, shows the update
				// button and file name; only an exact string match shows the no-update text.
				if(!currentFirwareVersion.equals(compareVersion)){
					availableFirmwareTitleView.setVisibility(View.VISIBLE);
					updateFirmwareBtn.setVisibility(View.VISIBLE);
					
					firmwareVersionView.setVisibility(View.VISIBLE);
					// Sets the same file name that firmwareSetting already placed in this label.
					firmwareVersionView.setText("rev_m2_2015060629_v59.hex");
					
					noUpdateView.setVisibility(View.INVISIBLE);
				}else{
					updateFirmwareBtn.setVisibility(View.INVISIBLE);
					
					firmwareVersionView.setVisibility(View.INVISIBLE);
					availableFirmwareTitleView.setVisibility(View.INVISIBLE);
					
					noUpdateView.setVisibility(View.VISIBLE);
				}
			
			}
		}
		else{
			// With no REV connected, both update buttons and both file-name labels are hidden and
			// only the no-update text shows. The REV branch above leaves the bootloader button and
			// text as the layout defines them.
			DimmableButton updateFirmwareBtn = (DimmableButton)view.findViewById(R.id.menu_settings_update_firmware_btn);
			TextView noUpdateView = (TextView)view.findViewById(R.id.menu_settings_no_update);
			TextView firmwareVersionView = (TextView)view.findViewById(R.id.menu_setting_firmware_version_text);
			TextView availableFirmwareTitleView = (TextView)view.findViewById(R.id.menu_settings_availiable_firmware_title);
			updateFirmwareBtn.setVisibility(View.INVISIBLE);
			view.findViewById(R.id.menu_settings_update_bootloader_btn).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.menu_setting_bootloader_version_text).setVisibility(View.INVISIBLE);
			
			firmwareVersionView.setVisibility(View.INVISIBLE);
			availableFirmwareTitleView.setVisibility(View.INVISIBLE);
			
			noUpdateView.setVisibility(View.VISIBLE);
		}
		
		// After 2000 ms the window accepts touches again and the loading overlay is hidden. This
		// undoes the FLAG_NOT_TOUCHABLE flag and the loading view that changeLanguage sets just
		// before it creates a new instance of this fragment.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getFragmentActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				RelativeLayout loadingView = (RelativeLayout) getFragmentActivity()
						.findViewById(R.id.loading_view);
				loadingView.setVisibility(View.INVISIBLE);
			}
		}, 2000);
		
		return view;
	}
	
	/**
	 * Wires the driving tab. Each group of buttons marks the chosen one blue and the others white,
	 * then saves the choice. Clicking the stored choice at the end restores both the colours and
	 * the value. The listeners must be attached before those performClick calls, or the restore
	 * would not colour anything.
	 */
	public void driveSetting() {
		final DimmableButton singleBtn = (DimmableButton)view.findViewById(R.id.menu_settings_controller_single);
		final DimmableButton dualBtn = (DimmableButton)view.findViewById(R.id.menu_settings_controller_dual);
		final DimmableButton yesBtn = (DimmableButton)view.findViewById(R.id.menu_settings_controller_yes);			
		final DimmableButton noBtn = (DimmableButton)view.findViewById(R.id.menu_settings_controller_no);
		final DimmableButton highBtn = (DimmableButton)view.findViewById(R.id.menu_settings_controller_graphics_high);
		final DimmableButton lowBtn = (DimmableButton)view.findViewById(R.id.menu_settings_controller_graphics_low);
				
		final DimmableButton standardBtn = (DimmableButton)view.findViewById(R.id.menu_settings_surface_standard);
		final DimmableButton smoothBtn = (DimmableButton)view.findViewById(R.id.menu_settings_surface_smooth);
		final DimmableButton roughBtn = (DimmableButton)view.findViewById(R.id.menu_settings_surface_rough);	
		final DimmableButton calibrationBtn = (DimmableButton)view.findViewById(R.id.menu_settings_partition_calibrationbtn);
		
		// The FI and NL locales get a smaller text size for the two joystick buttons, scaled by
		// Settings.scaleRatio.
		if(LocaleLoader.getInstance().getLocale().altas.equals(Locales.FI.altas)
				|| LocaleLoader.getInstance().getLocale().altas.equals(Locales.NL.altas))
		{
			singleBtn.setTextSize(4.0f*Settings.scaleRatio);
			dualBtn.setTextSize(4.0f*Settings.scaleRatio);
		}
		
		singleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				singleBtn.setTextColor(getResources().getColor(R.color.setting_blue));
				dualBtn.setTextColor(getResources().getColor(R.color.white));
				// Stores the joystick mode under DRIVEMODE, the key the restore step below reads
				// back.
				Settings.setInteger(getFragmentActivity(), "DRIVEMODE", DriveViewFragment.kDriveMode.kSingleJoystick.getValue());
			}
		});
		
		dualBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				singleBtn.setTextColor(getResources().getColor(R.color.white));
				dualBtn.setTextColor(getResources().getColor(R.color.setting_blue));
				Settings.setInteger(getFragmentActivity(), "DRIVEMODE", DriveViewFragment.kDriveMode.kDualJoystick.getValue());
			}
		});
		
		yesBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yesBtn.setTextColor(getResources().getColor(R.color.setting_blue));
				noBtn.setTextColor(getResources().getColor(R.color.white));
				Settings.setBoolean(getFragmentActivity(), "CONTROLLERPOS", true);
			}
		});
		
		noBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yesBtn.setTextColor(getResources().getColor(R.color.white));
				noBtn.setTextColor(getResources().getColor(R.color.setting_blue));
				Settings.setBoolean(getFragmentActivity(), "CONTROLLERPOS", false);
			}
		});
		
		highBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				highBtn.setTextColor(getResources().getColor(R.color.setting_blue));
				lowBtn.setTextColor(getResources().getColor(R.color.white));
				Settings.setBoolean(getFragmentActivity(), "GRAPHICSLEVEL", true);
				// Besides saving the choice, updates the static flag that the restore step reads
				// and turns hardware acceleration on for the activity window at once.
				Settings.IS_HIGH_END_DEVICE = true;
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		});
		
		lowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				highBtn.setTextColor(getResources().getColor(R.color.white));
				lowBtn.setTextColor(getResources().getColor(R.color.setting_blue));
				Settings.setBoolean(getFragmentActivity(), "GRAPHICSLEVEL", false);
				Settings.IS_HIGH_END_DEVICE = false;
				// clearFlags removes hardware acceleration from the window, and the static flag is
				// kept in step with the stored value.
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

			}
		});
		
		standardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				standardBtn.setTextColor(getResources().getColor(R.color.setting_blue));
				smoothBtn.setTextColor(getResources().getColor(R.color.white));
				roughBtn.setTextColor(getResources().getColor(R.color.white));
				// DRIVESURFACE holds one of the three SETTINGS_DRIVE_SURFACE values written by
				// these buttons.
				Settings.setInteger(getFragmentActivity(), "DRIVESURFACE", Settings.SETTINGS_DRIVE_SURFACE.STANDARD.getValue());
			}
		});
		
		smoothBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				standardBtn.setTextColor(getResources().getColor(R.color.white));
				smoothBtn.setTextColor(getResources().getColor(R.color.setting_blue));
				roughBtn.setTextColor(getResources().getColor(R.color.white));
				
				Settings.setInteger(getFragmentActivity(), "DRIVESURFACE", Settings.SETTINGS_DRIVE_SURFACE.SMOOTH.getValue());
			}
		});
		
		roughBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				standardBtn.setTextColor(getResources().getColor(R.color.white));
				smoothBtn.setTextColor(getResources().getColor(R.color.white));
				roughBtn.setTextColor(getResources().getColor(R.color.setting_blue));
				
				Settings.setInteger(getFragmentActivity(), "DRIVESURFACE", Settings.SETTINGS_DRIVE_SURFACE.ROUGH.getValue());
			}
		});
		// calibration is only offered when a REV Air is connected
		if(REVPlayer.getInstance().getPlayerAir() == null){
			((RelativeLayout)view.findViewById(R.id.setting_calibration_row)).setVisibility(View.GONE);
		}
		// The popup opens 100 ms after the click, posted on the shared handler. It is given the
		// REV Air player as read at that moment.
		calibrationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showCalibratePopup(REVPlayer.getInstance().getPlayerAir());
					}
				}, 100);
			}
		});
		// performClick runs the listeners above, so restoring each choice also writes the stored
		// value back unchanged.
		if (Settings.getBoolean(getFragmentActivity(), "CONTROLLERPOS")) {
			yesBtn.performClick();
		} else {
			noBtn.performClick();
		}
		
		// Any stored value other than the single-joystick value selects dual joystick.
		int mode = Settings.getInteger(getFragmentActivity(), "DRIVEMODE");
		if (mode == DriveViewFragment.kDriveMode.kSingleJoystick.getValue()) {
			singleBtn.performClick();
		} else {
			dualBtn.performClick();
		}

		// ROUGH and SMOOTH are matched explicitly; every other value falls back to standard.
		int surface = Settings.getInteger(getFragmentActivity(), "DRIVESURFACE");
		if (surface == Settings.SETTINGS_DRIVE_SURFACE.ROUGH.getValue()) {
			roughBtn.performClick();
		} else if (surface == Settings.SETTINGS_DRIVE_SURFACE.SMOOTH.getValue()) {
			smoothBtn.performClick();
		} else {
			standardBtn.performClick();
		}
		
		// The graphics level comes from the static IS_HIGH_END_DEVICE flag rather than from the
		// GRAPHICSLEVEL entry, and the click also sets or clears window hardware acceleration.
		if(Settings.IS_HIGH_END_DEVICE)
		{
			highBtn.performClick();
		}
		else
		{
			lowBtn.performClick();
		}
		//driveSeekBar
		final SeekBar driveSeekBar = (SeekBar)view.findViewById(R.id.drive_speed_bar);
		// The bar position is speed times 10 minus 1, rounded: a drive speed of 0.5 gives 4. On
		// release the listener reverses this, (4+1)/10 = 0.5, so progress 0 means speed 0.1.
		driveSeekBar.setProgress(Math.round(REVConfig.getInstance().getDriveSpeed() * 10 - 1));
		driveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				// Only the release is saved; dragging changes nothing until the finger lifts.
				final int driveSpeedValue = driveSeekBar.getProgress() + 1;
				// runOnUiThread runs this at once when it is called from the UI thread, which is
				// where this listener runs.
				getFragmentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						REVConfig.getInstance().setDriveSpeed(getFragmentActivity(),driveSpeedValue / 10.0f);
					}
				});
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromSeekbar) {
			}
			
			
		});
		
		//turnSpeedBar
		final SeekBar seekBar = (SeekBar)view.findViewById(R.id.turn_speed_bar);
		// Same mapping as the drive bar: a turn speed of 0.3 gives progress 2, and on release
		// progress p becomes (p+1)/10.
		seekBar.setProgress(Math.round(REVConfig.getInstance().getTurnSpeed() * 10 - 1));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				final int turnSpeedValue = seekBar.getProgress() + 1;
				getFragmentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						REVConfig.getInstance().setTurnSpeed(getFragmentActivity(),turnSpeedValue / 10.0f);
					}
				});
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromSeekbar) {
			}
			
			
		});
		
		// With a REV Air connected, setting_invertedcontrol_row and setting_control_row are
		// hidden. This is the reverse of the calibration row, which shows only when an Air is
		// connected.
		if(REVPlayer.getInstance().getPlayerAir() != null){
			((RelativeLayout)view.findViewById(R.id.setting_invertedcontrol_row)).setVisibility(View.GONE);
			((RelativeLayout)view.findViewById(R.id.setting_control_row)).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Rebuilds the sound tab with one MenuSettingSoundView per connected robot. The rows are
	 * cleared first, so a second call replaces them instead of adding duplicates. The loop walks a
	 * copy of the connected list.
	 */
	private void addVolumeView()
	{
		LinearLayout soundView = (LinearLayout)view.findViewById(R.id.menu_settings_sound_list_layout);
		if(soundView != null)
		{
			soundView.removeAllViews();
			
			List<REVRobot> revRobots = new ArrayList<REVRobot>(REVRobotFinder.getInstance()
					.getmRevRobotConnectedList());
			
			if(0 < revRobots.size())
			{
				int index = 1;
				for(REVRobot revRobot : revRobots)
				{
					if(revRobot != null)
					{
						// The index counts from 1 over non-null robots only. The last argument is
						// true while the index is below the list size; with three robots the rows
						// get 1/true, 2/true and 3/false. This fragment is both a constructor
						// argument and the listener.
						MenuSettingSoundView voulumeView= new MenuSettingSoundView(getFragmentActivity(), this , revRobot, index, index < revRobots.size());
						voulumeView.setMenuSettingSoundViewListener(this);
						soundView.addView(voulumeView);
						soundView.requestLayout();
						index++;
					}
				}
			}
		}
	}
	
	/**
	 * Wires the firmware tab: the firmware and bootloader buttons open firmwarePopup with the
	 * matching BootloaderMode, and the two file-name labels are filled in.
	 */
	public void firmwareSetting() {
		final DimmableButton updateFirmwareBtn = (DimmableButton)view.findViewById(R.id.menu_settings_update_firmware_btn);
		updateFirmwareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							firmwarePopup(BootloaderViewFragment.BootloaderMode.BootloaderModeApplication);
						}
					});		
			}
		});
		
		// The bootloader button calls firmwarePopup directly, while the firmware button goes
		// through runOnUiThread first; both end up running on the UI thread.
		final DimmableButton updateBootloaderBtn = (DimmableButton)view.findViewById(R.id.menu_settings_update_bootloader_btn);
		updateBootloaderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				firmwarePopup(BootloaderViewFragment.BootloaderMode.BootloaderModeBootloader);
			}
		});
		
		final DimmableButton updateDFUBtn = (DimmableButton)view.findViewById(R.id.menu_settings_update_dfu_btn);
		updateDFUBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		((TextView)view.findViewById(R.id.menu_setting_firmware_version_text)).setText("rev_m2_2015060629_v59.hex");
		((TextView)view.findViewById(R.id.menu_setting_bootloader_version_text)).setText("bootloader_for_rev_v04_fixed.hex");
	}
	
	/**
	 * Requires a connected REV, because its battery level is read first. The popup is added to
	 * this screen's own root, as the calibration popups are.
	 */
	public void firmwarePopup(final BootloaderViewFragment.BootloaderMode bootloaderMode ){
		// Before starting a firmware update the battery level should be at least 20%
		if (((REVRobot)REVPlayer.getInstance().getPlayerRev()).batteryLevel < 20) {
			
			// The popup is added as a child of menu_setting, and that layout stops taking clicks
			// while it shows. OK removes the popup again after 100 ms and restores clicking.
			final RelativeLayout mainLayout = (RelativeLayout)view.findViewById(R.id.menu_setting);
			final PopupView popup = new PopupView(getFragmentActivity(), PopupView.PopupType.ONE_BTN_TYPE, this );
			
			popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.popup_low_battery_no_update_title));
			popup.setPopupContent(getFragmentActivity().getResources().getString(R.string.popup_low_battery_no_update_content));
			popup.setShowUp(true);
			popup.setOkBtnText(getFragmentActivity().getResources().getString(R.string.popup_ok));
			mainLayout.addView(popup);
			mainLayout.setClickable(false);
			popup.setClickable(true);
			
			popup.setPopupViewListener(new PopupView.PopupViewListener() {
				
				@Override
				public void yesBtnAction() { }
				
				@Override
				public void okBtnAction() {				
					popup.dismiss();	
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mainLayout.removeView(popup);
							mainLayout.setClickable(true);
						}
					},100);
				}
				
				@Override
				public void noBtnAction() { }

			});
			popup.show();
		
		
			
		}
		else
		{		
			final RelativeLayout mainLayout = (RelativeLayout)view.findViewById(R.id.menu_setting);
			// The two-button variant: yes hands over to the bootloader screen, while no and ok
			// only close the popup.
			final PopupView popup = new PopupView(getFragmentActivity(), PopupView.PopupType.TWO_BTN_TYPE, this );
			
			popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.popup_firmware_title));
			popup.setPopupContent(getFragmentActivity().getResources().getString(R.string.popup_firmware_content));
			popup.setShowUp(true);
			mainLayout.addView(popup);
			mainLayout.setClickable(false);
			popup.setClickable(true);
			
			popup.setPopupViewListener(new PopupView.PopupViewListener() {
				
				@Override
				public void yesBtnAction() {				
					popup.dismiss();	
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// The fragment in view_id_overlay is removed, and the content area
							// switches to a BootloaderViewFragment built with the chosen mode and
							// the current REV player.
							FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
							FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new BootloaderViewFragment(bootloaderMode,REVPlayer.getInstance().getPlayerRev()), R.id.view_id_content, false);
						}
					},100);			
				}
				
				@Override
				public void noBtnAction() {				
					popup.dismiss();	
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mainLayout.removeView(popup);
							mainLayout.setClickable(true);
						}
					},100);
					
				}
				
				@Override
				public void okBtnAction() {				
					popup.dismiss();	
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mainLayout.removeView(popup);
							mainLayout.setClickable(true);
						}
					},100);
				}
			});
			
			popup.show();
		}
	}
	
	/**
	 * Registers the twelve locale buttons, then colours and wires them through updateLanguageBtn.
	 */
	public void languageSettings() {
		languageBtnList.put(Locales.EN,R.id.menu_settings_language_en_btn); 
		languageBtnList.put(Locales.ES,R.id.menu_settings_language_es_btn);
		languageBtnList.put(Locales.DE,R.id.menu_settings_language_de_btn);
		languageBtnList.put(Locales.NL,R.id.menu_settings_language_nl_btn);
		languageBtnList.put(Locales.JP,R.id.menu_settings_language_jp_btn); 
		languageBtnList.put(Locales.ZH,R.id.menu_settings_language_zh_btn);
		languageBtnList.put(Locales.IT,R.id.menu_settings_language_it_btn);
		languageBtnList.put(Locales.SV,R.id.menu_settings_language_sv_btn);
		languageBtnList.put(Locales.FR,R.id.menu_settings_language_fr_btn);
		languageBtnList.put(Locales.FI,R.id.menu_settings_language_fi_btn);
		languageBtnList.put(Locales.DK,R.id.menu_settings_language_dk_btn);
		languageBtnList.put(Locales.NO,R.id.menu_settings_language_no_btn);
		updateLanguageBtn();
	}
	
	
	 /**
	  * Asks the user to confirm calibration of the given REV Air. Yes closes this popup, shows the
	  * calibrating popup, installs a temporary callback interface whose only active method is
	  * revairDidCalibrate, and starts calibration. No just closes the popup.
	  */
	 public void showCalibratePopup(final RevAirRobot robot){

			final PopupView popup = new PopupView(getFragmentActivity(), PopupView.PopupType.TWO_BTN_TYPE, this);
			final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.menu_setting);

			popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.calibrate_rev_air));
			popup.setPopupContent(getFragmentActivity().getResources().getString(R.string.popup_calibrate));
			popup.setYesBtnText(getFragmentActivity().getResources().getString(R.string.calibrate));
			popup.setNoBtnText(getFragmentActivity().getResources().getString(R.string.popup_check_firmware_no_btn));

			mainLayout.addView(popup);
			mainLayout.setClickable(false);
			popup.setClickable(true);

			popup.setPopupViewListener(new PopupView.PopupViewListener() {
				@Override
				public void yesBtnAction() {
					popup.dismiss();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mainLayout.removeView(popup);
							mainLayout.setClickable(true);

							
							// Runs before the callback swap and the calibrate command, so
							// currentPopup already points at the calibrating popup when any result
							// can arrive.
							showCalibratingPopup(robot);
							
							// Register the callbacks
							revAirCallbackInDriveFragment = REVPlayer.getInstance().getPlayerAir().getREVAirCallbackInterface();
							REVPlayer.getInstance().getPlayerAir().setREVAirCallbackInterface(new RevAirRobot.REVAIRRobotInterface(){

								// While this interface is installed every other event is ignored,
								// and the two command hooks return false.
								@Override
								public boolean revBluetoothDidProcessedReceiveRobotCommand(REVRobot robot, RobotCommand cmd) {
									return false;
								}
								@Override
								public void revDeviceReady(REVRobot robot) {}
								@Override
								public void revDidReceiveBatteryInfo(REVRobot robot, int id, int batteryLevel) {}
								@Override
								public void revDidReceiveBumpNotify(REVRobot robot) {}
								@Override
								public void revDidReceiveSoftwareVersion(REVRobot robot, String date, String firmwareVersion) {}
								@Override
								public void revDeviceDisconnected(REVRobot robot) {}
								@Override
								public void revDeviceReconnecting(REVRobot robot) {}
								@Override
								public void revSpecialBroadcastIDChanged(REVRobot revRobot) {}
								@Override
								public void revAvatarIconBroadcastDriverIDChanged(REVRobot revRobot) {}
								@Override
								public void revDidReceiveToyActivationStatus(REVRobot robot, boolean usePress, boolean enabled) {}
								@Override
								public void revDidReceiveVolumeLevel(REVRobot robot, int level) {}
								@Override
								public void revRobotDidJumpedOverRamp(REVRobot robot) {}
								@Override
								public void revDidReceiveRawData(REVRobot robot, ArrayList<Byte> data) {}
								@Override
								public void revDidReceiveIRCommand(REVRobot robot, byte id, byte strength) {}
								@Override
								public void revDidReceiveCurrentLEDColor(REVRobot robot, byte color) {}
								@Override
								public void revDidReceiveTrackingMode(REVRobot robot, byte data) {}
								@Override
								public void revDidReceiveTrackingStatus(REVTrackingStatus status) {}
								@Override
								public void revDidReceiveTrackingDistanceAndSpeed(REVRobot robot, byte distance, byte speed) {}
								@Override
								public void revDidReceiveTrackingUpdateStatus(REVRobot robot, byte status) {}
								@Override
								public void revDidReceiveCurrentTraction(REVRobot robot, byte trackingTractionMode) {}
								@Override
								public void revDidReceiveUserStatus(REVRobot robot, byte data, byte status) {}
								@Override
								public void revDidReceiveHardwareVersion(REVRobot robot, int hardwareMajorVersion, int hardwareMinorVersion) {}
								@Override
								public boolean revairBluetoothDidProcessedReceiveRobotCommand(RevAirRobot robot, RobotCommand cmd) {
									return false;
								}
								
	
	
								@Override
								public void revairDidReceiveHardwareVersion(int major, int minor) {
	
								}
	
								@Override
								public void revairDidReceiveSoftwareVersion(Date date, int firmwareVersion) {
								}
	
								@Override
								public void revairDidReceiveBatteryInfo(RevAirRobot robot, int batteryLevel) {

								}																
	
								@Override
								public void revairDidReceivePosition(RevAirRobot robot, int PositionX, int PositionY, int PositionZ) {
								}
	
								@Override
								public void revairDidRCTimeout(RevAirRobot robot) {
									
								}
	
								@Override
								public void revairDidReceiveNotifyError(
										RevAirRobot robot, int errorCode) {								
								}
	
								@Override
								public void revairDidReceiveQuadcopterStatus(
										RevAirRobot robot, int quadcopterStatusType) {
								}
	
								@Override
								public void revairDidReceiveSignalStrength(
										RevAirRobot robot, int signaltrenthValue) {
								}
	
								@Override
								public void revairDidReceiveVolumeLevel(int value) {
									
								}
	
								@Override
								public void revairDidReceiveIRCommand(ArrayList<Byte> data, int rev2Mode) {
								}
	
								@Override
								public void revairDidReceivedIRCommand(RevAirRobot robot, byte id, byte strength) {
									
								}
	
								@Override
								public void revairDidReceiveBatteryLevelReading(RevAirRobot revairRobot, int value) {									
								}
	
								@Override
								public void revairDidReceiveWallDetected(RevAirRobot revairRobot, int distance) {
								}
	
								@Override
								public void revairDidReceiveWallLost(RevAirRobot revairRobot, int distance) {
								}
	
								@Override
								public void revairDidReceiveCrashDetectionModeResponse(RevAirRobot revairRobot, boolean isEnabled) {
								}
	
								@Override
								public void revairDidReceiveStallDetectionModeResponse(RevAirRobot revairRobot, boolean isEnabled) {
								}
	
								@Override
								public void revairDidReceiveWallDetectionModeResponse(RevAirRobot revairRobot, boolean isEnabled) {
								}
	
								@Override
								public void revairDidReceiveTestModeResponse(RevAirRobot revairRobot, String testModeValue) {
								}
	
								@Override
								public void revairDidReceiveToyActivationStatus(RevAirRobot robot, boolean usePress, boolean enabled) {								
								}
	
								@Override
								public void revairDidReceiveAltitudeMode(RevAirRobot robot, boolean enabled) {
								}
	
								@Override
								public void revairDidReceiveBeaconMode(RevAirRobot robot, boolean enabled) {
								}
	
								@Override
								public void revairDidReceiveUserStatus(RevAirRobot robot ,int data, int status) {							
								}
	
								@Override
								public void revairDidReceiveRawData(RevAirRobot robot ,ArrayList<Byte> data) {
									
								}

								@Override
								public void revairDidReceiveFirmwareVersion(RevAirRobot robot, int firmwareVersionDate, int firmwareVersion) {
									
								}

								@Override
								public void revairDidReceiveCustomUserData(byte item, byte data) {
									
								}

								@Override
								public void revairDidReceiveCurrentEstimatedPosition(
										RevAirRobot robot, int positionX, int positionY,
										int positionZ) {
									
								}


								@Override
								public void revairDidReceiveWeightReading(
										byte weightReading, boolean stable) {
									
								}


								@Override
								public void revairRobotFirmwareToChip(int length) {
									
								}


								@Override
								public void revairRobotFirmwareSent(int count) {
									
								}


								@Override
								public void revairRobotNuvotonChipstatus(
										BluetoothRobotConstants.nuvotonBootloaderMode nuvChipStatus) {
									
								}


								@Override
								public void revairRobotFirmwareDataStatus(
										BluetoothRobotConstants.nuvotonFirmwareStatus nuvstatus) {
									
								}


								@Override
								public void revairRobotFirmwareCompleteStatus(
										BluetoothRobotConstants.nuvotonFirmwareCompleteStatus nuvCompletestatus) {
									
								}

								@Override
								public void revairIsCurrentlyInBootloader(
										RevAirRobot revairRobot, boolean isOnBootloader) {
									
								}

								@Override
								public void revairDidCalibrate(final RevAirRobot revairRobot , final boolean success) {	
									// The saved callback goes back first, on the thread that
									// delivered the event. This happens even if the user
									// cancelled. The date is stored and the completed popup is
									// shown only when calibration succeeded.
									revairRobot.setREVAirCallbackInterface(revAirCallbackInDriveFragment);
									// Moves the popup and date work onto the handler's thread,
									// whatever thread delivered the result.
									handler.post(new Runnable() { 
									@Override
									public void run() {
										// A failed run ends here, and so does a run whose
										// calibrating popup was already closed by its button. In
										// the failed case the calibrating popup stays until its
										// button is pressed.
										if(currentPopup != null && success)
										{
											REVPlayer.getInstance().getPlayerAir().setREVAirCallbackInterface(revAirCallbackInDriveFragment);
											// store the calibration date on the robot: year, month and day one after another
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
												
												
												final Calendar calendar = Calendar.getInstance();	 
												final int   year  = calendar.get(Calendar.YEAR);		 
												
												// The year is sent as its offset from 2000 rather
												// than in full.
												int codeYear = year-2000;
												revairRobot.revairSetUserData(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeYear.getValue(), codeYear);	
												
												// Each date part goes out 100 ms after the one
												// before, through nested posts, so year, month and
												// day are sent as three separate commands in that
												// order.
												handler.postDelayed(new Runnable() {
													
													@Override
													public void run() {
														final Calendar calendar = Calendar.getInstance();	 
														// Calendar.MONTH counts from 0, so the +1 sends
														// January as 1 and December as 12.
														final int   month  = calendar.get(Calendar.MONTH)+1;		 
														
														revairRobot.revairSetUserData(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeMonth.getValue(), month);
														
														
														handler.postDelayed(new Runnable() {
															
															@Override
															public void run() {
																final Calendar calendar = Calendar.getInstance();	 

																// DAY_OF_MONTH already counts from 1, so it is sent
																// unchanged.
																final int day2 = calendar.get(Calendar.DAY_OF_MONTH);
																revairRobot.revairSetUserData(RevAirRobotConstant.revAirCustomDataKey.RevAirCustomData_CalibratedDateCodeDay.getValue(),day2);					
						
						
																// The calibrating popup is closed only after all
																// three values have been sent. If the user pressed
																// its button in the meantime, currentPopup is null
																// and the removal is skipped, because the button
																// already removed it.
																if(currentPopup != null)
																{
																currentPopup.dismiss();
																final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.menu_setting);
																mainLayout.removeView(currentPopup);
																mainLayout.setClickable(true);													
																}
																// The completed popup appears 100 ms after the
																// calibrating popup is removed.
																handler.postDelayed(new Runnable() {					
																	@Override
																	public void run() {
																		showCalibratedPopup(revairRobot);
																	}
																},100);
															}
														}, 100);			
													}
												}, 100);		
												
												}
											}, 100);
										}
									}});
									
								}
								
							});
		
							// Calibration starts only after the temporary interface is installed,
							// so its result reaches revairDidCalibrate.
							robot.revairCalibrate();
							
						}
					}, 100);
					
					// Runs immediately, before the posted runnable, so currentPopup briefly holds
					// this confirmation popup until showCalibratingPopup replaces it.
					currentPopup = popup;
				}

				@Override
				public void noBtnAction() {
					popup.dismiss();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mainLayout.removeView(popup);
							mainLayout.setClickable(true);
						}
					}, 100);
				}

				@Override
				public void okBtnAction() {
				}
			});
			popup.show();

	    }
	 
	 
	 /**
	  * Shows a one-button progress popup and records it in currentPopup. Its button closes it and
	  * clears currentPopup, which the calibration result handler reads as a cancel.
	  */
	 public void showCalibratingPopup(final RevAirRobot robot){

			final PopupView popup = new PopupView(getFragmentActivity(), PopupView.PopupType.ONE_BTN_TYPE, this);
			final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.menu_setting);

			popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.calibrate_rev_air));
			popup.setPopupContent(getFragmentActivity().getResources().getString(R.string.calibrating));
			popup.setOkBtnText(getFragmentActivity().getResources().getString(R.string.popup_check_firmware_no_btn));

			mainLayout.addView(popup);
			mainLayout.setClickable(false);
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
					// Clearing the field is what tells the result handler not to write the date or
					// show the completed popup.
					currentPopup = null;
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mainLayout.removeView(popup);
							mainLayout.setClickable(true);
						}
					}, 100);
				}
			});
			popup.show();

			// Set after show so that the result handler can find this popup and remove it.
			currentPopup = popup;
	 }
	 
	 
	 
	 /**
	  * Final popup after a successful calibration; it closes only through its OK button.
	  */
	 public void showCalibratedPopup(final RevAirRobot robot) {
			
			final PopupView popup = new PopupView(getFragmentActivity(), PopupView.PopupType.ONE_BTN_TYPE, this);
			final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.menu_setting);
			
			popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.calibrate_rev_air));
			popup.setPopupContent(getFragmentActivity().getResources().getString(R.string.calibrate_completed));
			popup.setOkBtnText(getFragmentActivity().getResources().getString(R.string.popup_old_firmware_ok_btn));
			mainLayout.addView(popup);
			mainLayout.setClickable(false);
			popup.setClickable(true);
			
			popup.setPopupViewListener(new PopupView.PopupViewListener() {
				
				@Override
				public void yesBtnAction() {
				}
				
				@Override
				public void okBtnAction() {
					popup.dismiss();	
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mainLayout.removeView(popup);
							mainLayout.setClickable(true);
						}
					},100);
					
				}
				
				@Override
				public void noBtnAction() {
				}
			});
			
			popup.show();
	    }
	 
	 
	/**
	 * Switches the app language and rebuilds the screens. The typeface cache is cleared and the
	 * locale is set and saved before the resources are set up again, so the new
	 * MenuSettingsFragment created below inflates in the new language. Touches stay blocked and
	 * the loading view stays up until a 2000 ms post clears them.
	 */
	public void changeLanguage(final Locales loc) {
		MagicTextView.clearTypefaceCache();
		LocaleLoader.getInstance().setLocale(loc);
		Settings.saveLocale(getFragmentActivity());
		final RelativeLayout loadingView = (RelativeLayout) getFragmentActivity()
				.findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);

		// update context
		LocaleLoader.getInstance().setup(getFragmentActivity().getResources(),
				getFragmentActivity());
		// FLAG_NOT_TOUCHABLE stays set until the 2000 ms post here or the one in the new
		// instance's onCreateView clears it.
		getFragmentActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		// Recolours this instance's buttons before it is replaced.
		updateLanguageBtn();
		// This fragment is popped, and a new instance is put into view_id_overlay with true as the
		// last argument of switchFragment.
		FragmentHelper.popBackStack(getFragmentActivity().getSupportFragmentManager());
		FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MenuSettingsFragment(),
				R.id.view_id_overlay , true);
		// The other screens are rebuilt in the new language too.
		new ReloadFragmentTask(getFragmentActivity().getSupportFragmentManager()).execute();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 2000 ms later on the thread that called changeLanguage, letting touches
				// through again and hiding the loading view.
				getFragmentActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				((RelativeLayout) getFragmentActivity().findViewById(R.id.loading_view))
						.setVisibility(View.INVISIBLE);
			}
		}, 2000);

		
		
	}
	
	/**
	 * Tints the current locale's button white and the rest gray with MULTIPLY; white leaves a
	 * background unchanged and gray darkens it. Locales are compared by their altas field. Each
	 * button also gets a listener that calls changeLanguage with its own locale.
	 */
	public void updateLanguageBtn() {
		
		for (final Locales locale : languageBtnList.keySet()) {
			Integer id = languageBtnList.get(locale);
			
			DimmableButton btn = (DimmableButton) view.findViewById(id);
			if (LocaleLoader.getInstance().getLocale().altas.equals(locale.altas)) {
				btn.getBackground().setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
				
			} else {
				btn.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
				
			}
			
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getFragmentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							changeLanguage(locale);
						}
					});
					
					
				}
			});
		}
		
		for (final Locales locale : languageBtnList.keySet()) {
		Integer id = languageBtnList.get(locale);
		}
	}

	/**
	 * Called by a MenuSettingSoundView when its slider changes. On the UI thread it sends the
	 * volume to that robot, waits 500 ms, and then plays the confirm sound on the same robot.
	 */
	@Override
	public void seekBarChanged(final REVRobot revRobot ,final int volume) {
		getFragmentActivity().runOnUiThread(new Runnable() {						
			@Override
			public void run() {
				if(revRobot != null)
				{
					try {
						// The int becomes a byte through its decimal string: a volume of 100
						// becomes byte 100. Anything above 127 makes parseByte throw; the
						// exception is caught, no volume is sent, and the sound below still plays.
						revRobot.revSetVolume(Byte.parseByte(Integer.toString(volume)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					try {
						// The sleep holds the UI thread for half a second between the volume
						// command and the sound command.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					revRobot.revPlaySound(REVCommandValues.kRevSoundFile_REV_CAR_CONFIRM_1_A34);
				}
				
			}
		});
		
	}
	
	
	 
}
