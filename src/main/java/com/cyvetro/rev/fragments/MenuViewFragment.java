/*
 * Builds the main menu overlay for the player's connected vehicle. onCreateView picks the
 * games-mode rows from which vehicles REVPlayer holds, sets the avatar badge, and wires the
 * avatar, close, my-car, settings, disconnect and reset-health buttons. It also fills in the
 * version text, starts the ring animation and shows the equipped weapon icons. Close and
 * reset-health follow one pattern: in campaign drive mode they hide this fragment and show
 * whichever sub-overlay fragments exist; otherwise they notify the MenuViewFragmentListener, if
 * one was set, and remove the menu content and overlay containers. enableCloseBtn depends on the
 * view cached by onCreateView.
 */
package com.cyvetro.rev.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.utils.DimmableButton;
import com.cyvetro.rev.utils.FragmentHelper;
import com.cyvetro.rev.utils.MenuGamesModeListAdapter;
import com.cyvetro.rev.utils.PopupView;
import com.cyvetro.rev.utils.PopupView.PopupViewListener;
import com.cyvetro.rev.utils.REVConfig;
import com.cyvetro.rev.utils.REVPlayer;
import com.cyvetro.rev.utils.Settings;
import com.cyvetro.rev.utils.SimpleAudioPlayer;
import com.cyvetro.rev.weapon.Weapon;
import com.cyvetro.rev.weapon.WeaponManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the my-car listener so this fragment can be handed to MenuMyCarFragment when the
 * my-car button opens it.
 */
public class MenuViewFragment extends RevRobotBaseFragment implements MenuMyCarFragment.MenuMyCarFragmentListener{
	private ListView listView;
	/**
	 * Chosen in onCreateView from which vehicle is present; its order is the row order in the
	 * games list.
	 */
	private GAMES_ITEM[] GAMES_ITEM_LIST;
	/**
	 * Created in onCreateView and used to delay removing the disconnect popup from the layout.
	 */
	private Handler handler;
	private DimmableButton resetHealthBtn;
	private MenuViewFragmentListener menuViewFragmentListener;
	private ImageView imgWeapon,imgSpecialWeapon1,imgSpecialWeapon2,imgSpecialWeapon3;
	private TextView tvPayerName;
	/**
	 * Cached so avatarAnimation, enableCloseBtn and initWeaponImage can find child views; it stays
	 * null if onCreateView returns early.
	 */
	private View view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container or activity no view is built, so view stays null and enableCloseBtn
		// would throw if called later.
		if(container == null || getFragmentActivity() == null) return null;
		view = super.onCreateView(inflater, container, savedInstanceState);

		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent ev) {
				// don't click thru when hidden
				return true;
			}
		});

		// Rows depend on the vehicle: a REV car gives Arena, Arcade and More; only an air vehicle
		// gives Arena and More; neither gives an empty array, so the list shows no rows.
		REVRobot p = REVPlayer.getInstance().getPlayerRev();
		if(p != null) {
			GAMES_ITEM_LIST = new GAMES_ITEM[] {GAMES_ITEM.RevMenuGameArena, GAMES_ITEM.RevMenuGameArcade,GAMES_ITEM.RevMenuGameMore};
		} else {
			if(REVPlayer.getInstance().getPlayerAir() != null) {
				GAMES_ITEM_LIST = new GAMES_ITEM[] {GAMES_ITEM.RevMenuGameArena, GAMES_ITEM.RevMenuGameMore};
			} else {
				GAMES_ITEM_LIST = new GAMES_ITEM[0];
			}
		}

		handler = new Handler();

		// Asks the REV car for its battery level only when a car is present; getPlayerRev() is
		// null otherwise.
		if(REVPlayer.getInstance().getPlayerRev()!=null)REVPlayer.getInstance().getPlayerRev().revGetBatteryLevel();

		DimmableButton avatarBtn = (DimmableButton)view.findViewById(R.id.menu_avatar_btn);
		// The stored avatar key has no extension, so ".json" is appended to match AI players' file
		// names; a stored "x" is compared as "x.json".
		String currentAvartarJson = Settings.getString(getFragmentActivity(),"currentAvatar");
		currentAvartarJson+=".json";
		// Takes the first AI player whose JSON file matches; players with no JSON file are
		// skipped, and a resource id of -1 leaves the button's layout background in place.
		for(int i=0;i<AIPlayerManager.getInstance().getAIPlayerList().size();i++){
			AIPlayer tempPlayer = (AIPlayer) AIPlayerManager.getInstance().getAIPlayerList().get(i);
			if(tempPlayer.getJsonFile()==null)continue;
			if(tempPlayer.getJsonFile().equals(currentAvartarJson)){
				int resId = REVConfig.getInstance().getResourceIdFromName(getFragmentActivity(), tempPlayer.getImagePlayerBadge(), "drawable");
				if(resId!=-1)avatarBtn.setBackgroundResource(resId);
				break;
			}
		}
		avatarBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new SelectAvatarFragment(), R.id.view_id_overlay, true);
			}
		});
		
		DimmableButton closeButton = (DimmableButton)view.findViewById(R.id.menu_close_btn);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_carparts);
				
				// Campaign mode: the fragment currently in each of the three sub-overlay
				// containers is looked up; note that subOverlay holds sub_overlay3 and subOverlay3
				// holds sub_overlay.
				if (REVConfig.getInstance().getCurrentDriveMode() == REVConfig.DriveModeView.DriveModeCampaign){
					Fragment subOverlay = getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay3);
					Fragment subOverlay2 = getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay2);
					Fragment subOverlay3 = getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay);
					// The first matching pair or single wins. For example, with sub_overlay3 and
					// sub_overlay filled but sub_overlay2 empty, the branch on subOverlay alone
					// runs and only the sub_overlay3 fragment is shown and reloaded.
					if(subOverlay!=null&&subOverlay2!=null&&subOverlay3!=null){
						FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{MenuViewFragment.this}, new Fragment[]{subOverlay, subOverlay2, subOverlay3});
						FragmentHelper.reloadFragment(getFragmentActivity().getSupportFragmentManager(), subOverlay3);
						FragmentHelper.reloadFragment(getFragmentActivity().getSupportFragmentManager(), subOverlay2);
						FragmentHelper.reloadFragment(getFragmentActivity().getSupportFragmentManager(), subOverlay);
					}else if(subOverlay2!=null&&subOverlay3!=null){
						FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{MenuViewFragment.this}, new Fragment[]{subOverlay2, subOverlay3});
						FragmentHelper.reloadFragment(getFragmentActivity().getSupportFragmentManager(), subOverlay3);
						FragmentHelper.reloadFragment(getFragmentActivity().getSupportFragmentManager(), subOverlay2);
					}else if(subOverlay!=null&&subOverlay2!=null){
						FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{MenuViewFragment.this}, new Fragment[]{subOverlay, subOverlay2});
						FragmentHelper.reloadFragment(getFragmentActivity().getSupportFragmentManager(), subOverlay2);
						FragmentHelper.reloadFragment(getFragmentActivity().getSupportFragmentManager(), subOverlay);
					}else if(subOverlay!=null){
						FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{MenuViewFragment.this}, new Fragment[]{subOverlay});
						FragmentHelper.reloadFragment(getFragmentActivity().getSupportFragmentManager(), subOverlay);
					} else if(subOverlay2!=null){
						FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{MenuViewFragment.this}, new Fragment[]{subOverlay2});
						FragmentHelper.reloadFragment(getFragmentActivity().getSupportFragmentManager(), subOverlay2);
					}else if(subOverlay3!=null){
						FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{MenuViewFragment.this}, new Fragment[]{subOverlay3});
						FragmentHelper.reloadFragment(getFragmentActivity().getSupportFragmentManager(), subOverlay3);
					}else{
						if(menuViewFragmentListener != null) menuViewFragmentListener.exitMenuView();
						FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.menu_content_layout);
						FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
					}
				}else
				{
					if(menuViewFragmentListener != null) menuViewFragmentListener.exitMenuView();
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.menu_content_layout);
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
				}
			}
		});
		
		// The profile fragment goes into the overlay whether or not a REV car is present; only the
		// my-car panel depends on the car.
		DimmableButton modeMyCarButton = (DimmableButton)view.findViewById(R.id.menu_mode_mycar);
		modeMyCarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);

				// The my-car panel reads the REV car, so it opens only when one is the player's.
				if(REVPlayer.getInstance().getPlayerRev() != null) {
					MenuMyCarFragment myCarFragment = new MenuMyCarFragment();
					myCarFragment.setMenuMyCarFragmentListener(MenuViewFragment.this);
					FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), myCarFragment, R.id.menu_content_layout, false);
				}
				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MenuProfileFragment(), R.id.view_id_overlay, true);
			}
		});		
		
		DimmableButton modeSettingsButton = (DimmableButton)view.findViewById(R.id.menu_mode_settings);
		modeSettingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);

				FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MenuSettingsFragment(), R.id.view_id_overlay, true);
			}
		});		
		
		//  DISCONNECT BUTTON
		final RelativeLayout mainViewLayout = (RelativeLayout)view.findViewById(R.id.menu_main_view);
		// Disconnect asks for confirmation through a two-button popup added on top of the main
		// menu layout.
		DimmableButton modeDisconnectButton = (DimmableButton)view.findViewById(R.id.menu_mode_disconnect);
		modeDisconnectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//  handle on the UI thread
				getFragmentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_rev_connect_bluebar_text);
						
						//  confirmation popup
						final PopupView popup = new PopupView(getFragmentActivity(), PopupView.PopupType.TWO_BTN_TYPE, MenuViewFragment.this);
						popup.setPopupTitle(getFragmentActivity().getResources().getString(R.string.popup_disconnect_title));
						popup.setPopupContent(getFragmentActivity().getResources().getString(R.string.popup_disconnect_content));
						popup.setYesBtnText(getFragmentActivity().getResources().getString(R.string.popup_confirm));
						popup.setNoBtnText(getFragmentActivity().getResources().getString(R.string.popup_cancel));
						
						popup.setPopupViewListener(new PopupViewListener() {
							@Override
							public void yesBtnAction() {
								// Dismisses first, then after 100 ms removes the popup, clears the
								// found robot list and returns to the scan screen, so scanning
								// starts with no earlier results.
								popup.dismiss();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										mainViewLayout.removeView(popup);
										REVRobotFinder.getInstance().clearFoundREVList();
										backToScanFragment();
									}
								}, 100);
							}
							
							// The two-button popup type uses only yes and no, so the OK action
							// does nothing.
							@Override
							public void okBtnAction() {
								
							}
							
							@Override
							public void noBtnAction() {
								// Cancel removes the popup 100 ms later and makes the main layout
								// clickable again, undoing the change made when the popup opened.
								popup.dismiss();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										mainViewLayout.removeView(popup);
										mainViewLayout.setClickable(true);
									}
								}, 100);
							}
						});
						mainViewLayout.addView(popup);
						
						// The main layout stops taking clicks while the popup shows; only the
						// popup stays clickable until yes or no is pressed.
						mainViewLayout.setClickable(false);
						popup.setClickable(true);
						popup.show();
					}
				});
			}
		});
		
		// Reset health checks only two sub-overlays in campaign mode; if either exists this
		// fragment is swapped for it and resetAllHealthAndBack is not called.
		resetHealthBtn = (DimmableButton)view.findViewById(R.id.menu_reset_health_btn);
		resetHealthBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (REVConfig.getInstance().getCurrentDriveMode() == REVConfig.DriveModeView.DriveModeCampaign){
					Fragment subOverlay2 = getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay2);
					Fragment subOverlay3 = getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_sub_overlay);
					if(subOverlay2!=null&&subOverlay3!=null){
						FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{MenuViewFragment.this}, new Fragment[]{subOverlay2, subOverlay3});
					}else if(subOverlay2!=null){
						FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{MenuViewFragment.this}, new Fragment[]{subOverlay2});
					}else if(subOverlay3!=null){
						FragmentHelper.hideAndShowFragment(getFragmentActivity().getSupportFragmentManager(), new Fragment[]{MenuViewFragment.this}, new Fragment[]{subOverlay3});
					}else{
						if(menuViewFragmentListener != null) menuViewFragmentListener.resetAllHealthAndBack();
						FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.menu_content_layout);
						FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
					}
				}else{
					if(menuViewFragmentListener != null) menuViewFragmentListener.resetAllHealthAndBack();
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.menu_content_layout);
					FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
				}
			}
		});
		
		// The layout's version text carries a "%@" placeholder that is replaced with the package
		// versionName; if the package lookup fails the placeholder text is shown unchanged.
		TextView verTV = (TextView) view.findViewById(R.id.menu_version_text);
		String verStr = verTV.getText().toString();
		try {
			String verNum = getFragmentActivity().getPackageManager().getPackageInfo(getFragmentActivity().getPackageName(), 0).versionName;
			verStr = verStr.replace("%@", verNum);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		verTV.setText(verStr);

		// animation decoration 2 ring movement CCW and CW
		avatarAnimation();
		// Queries the REV car's volume and battery level when a car is present.
		if(REVPlayer.getInstance().getPlayerRev() != null) {
			REVPlayer.getInstance().getPlayerRev().revGetVolume();
			REVPlayer.getInstance().getPlayerRev().revGetBatteryLevel();
		}

		// Ramp software and hardware queries run 500 ms after onCreateView, through a Handler
		// created on the UI thread.
		if (REVPlayer.getInstance().getPlayerRamp() != null) {
			getFragmentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							REVPlayer.getInstance().getPlayerRamp().revGetSoftwareVersion();
							REVPlayer.getInstance().getPlayerRamp().revGetHardwareInfo();
						}
					}, 500);
				}
			});
		}

		tvPayerName = (TextView)view.findViewById(R.id.textview_player_name);
		imgWeapon = (ImageView)view.findViewById(R.id.imageViewWeapon);
		imgSpecialWeapon1 = (ImageView)view.findViewById(R.id.imageViewSpecialWeapon1);
		imgSpecialWeapon2 = (ImageView)view.findViewById(R.id.imageViewSpecialWeapon2);
		imgSpecialWeapon3 = (ImageView)view.findViewById(R.id.imageViewSpecialWeapon3);

		// The name label shows the REV car's name, or stays empty when only another vehicle type
		// is connected.
		REVRobot p1 = REVPlayer.getInstance().getPlayerRev();

		if (p1 != null) {
			tvPayerName.setText(p1.getName());
		} else {
			tvPayerName.setText("");
		}

		// Each GAMES_ITEM becomes a row with resolved strings; a string id of 0 (More's
		// description) becomes an empty string.
		List<MenuGamesModeItem> nameList = new ArrayList<MenuViewFragment.MenuGamesModeItem>();
		for (GAMES_ITEM gamesMode : GAMES_ITEM_LIST) {
			MenuGamesModeItem i = null;
			
			i = new MenuGamesModeItem(gamesMode.getGameType(), ((gamesMode.getTitle() > 0 ? getResources().getString(gamesMode.getTitle()) : "")) , ((gamesMode.getDesc() > 0 ? getResources().getString(gamesMode.getDesc()) : "")), gamesMode.getItemRes());
			// Campaign mode preselects the Arcade row and other modes preselect Arena; with only
			// an air vehicle in campaign mode there is no Arcade row, so nothing is selected.
			if (REVConfig.getInstance().getCurrentDriveMode() == REVConfig.DriveModeView.DriveModeCampaign){
				if (i.getGameType()==GAMES_TYPE.ARCADE){
					i.setSelected(true);
				}
			}else{
				if (i.getGameType()==GAMES_TYPE.ARENA){
					i.setSelected(true);
				}
			}
			nameList.add(i);
			
		}
		// The adapter is both the list's data source and its item click listener, so row taps are
		// handled inside it.
		MenuGamesModeListAdapter adapter = new MenuGamesModeListAdapter(this, getFragmentActivity());
		adapter.setItemList(nameList);
		listView = (ListView)view.findViewById(R.id.menu_games_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		// Runs last because it needs the weapon image fields and view assigned above.
		initWeaponImage();
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
  
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Passing true hides the close button with INVISIBLE, which keeps its layout space; false
	 * shows it again. The parameter named hide is read as stated.
	 */
	public void enableCloseBtn(boolean hide) {
		DimmableButton closeButton = (DimmableButton)view.findViewById(R.id.menu_close_btn);
		if (hide){
			closeButton.setVisibility(View.INVISIBLE);
		}else{
			closeButton.setVisibility(View.VISIBLE);
		}
		
	}

	// MenuMyCarFragment.MenuMyCarFragmentListener implementations START
	@Override
	public void exitMenuMyCarFragment() {
	}
	// MenuMyCarFragment.MenuMyCarFragmentListener implementations END
	
	private void avatarAnimation() {
		// The rings are looked up before the device check; on devices that are not high end they
		// stay still.
		ImageView ring1 = (ImageView) view.findViewById(R.id.menu_avatar_ring_1);
		ImageView ring2 = (ImageView) view.findViewById(R.id.menu_avatar_ring_2);
		if (!Settings.IS_HIGH_END_DEVICE) return;
		// The pivot is 0.5 × scaleRatio of the ring's own size, so a ratio of 1 turns it about its
		// centre and a ratio of 2 turns it about its far edge. ring1 goes from 0 to 360 degrees in
		// 5000 ms, repeated without end.
		RotateAnimation ccw1 = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f*Settings.scaleRatio, Animation.RELATIVE_TO_SELF, 0.5f*Settings.scaleRatio);
		ccw1.setRepeatMode(Animation.INFINITE);
		ccw1.setRepeatCount(Animation.INFINITE);
		ccw1.setDuration(5000);
		ccw1.setInterpolator(new LinearInterpolator());
		ring1.startAnimation(ccw1);
		
		// ring2 runs from 0 to -360 degrees with the same timing, so the two rings turn in
		// opposite directions.
		RotateAnimation cw1 = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f*Settings.scaleRatio, Animation.RELATIVE_TO_SELF, 0.5f*Settings.scaleRatio);
		cw1.setRepeatCount(Animation.INFINITE);
		cw1.setRepeatMode(Animation.INFINITE);
		cw1.setDuration(5000);
		cw1.setInterpolator(new LinearInterpolator());
		ring2.startAnimation(cw1);
	}
	
	/**
	 * A row model for the games list. Title and description are already resolved strings, while
	 * selected and bgImg are mutable state for the adapter. As an inner class, each instance keeps
	 * a reference to this fragment.
	 */
	public class MenuGamesModeItem {

		private GAMES_TYPE gameType;
		private String title;
		private String desc;
		/**
		 * Two drawables per row, taken from GAMES_ITEM: the normal image first, then its "_on"
		 * variant.
		 */
		private int[] itemRes;
		private boolean selected;
		private ImageView bgImg;


		public MenuGamesModeItem(GAMES_TYPE gameType, String title, String desc, int[] itemRes) {

			this.gameType = gameType;
			this.title = title;
			this.desc = desc;
			this.itemRes = itemRes;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public int[] getItemRes() {
			return itemRes;
		}

		public void setItemRes(int[] itemRes) {
			this.itemRes = itemRes;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public ImageView getBgImg() {
			return bgImg;
		}

		public void setBgImg(ImageView bgImg) {
			this.bgImg = bgImg;
		}

		public GAMES_TYPE getGameType() {
			return gameType;
		}

		public void setGameType(GAMES_TYPE gameType) {
			this.gameType = gameType;
		}
	}


	/**
	 * Set from outside; this fragment calls exitMenuView on close and resetAllHealthAndBack on
	 * reset, and only when the listener is not null.
	 */
	public interface MenuViewFragmentListener {
		void startCampaign();
		void exitMenuView();
		void resetAllHealthAndBack();
	}


	public MenuViewFragmentListener getMenuViewFragmentListener() {
		return menuViewFragmentListener;
	}


	public void setMenuViewFragmentListener(MenuViewFragmentListener menuViewFragmentListener) {
		this.menuViewFragmentListener = menuViewFragmentListener;
	}
	
	/**
	 * Used to choose the preselected row: ARCADE in campaign mode, ARENA otherwise.
	 */
	public enum GAMES_TYPE {
		ARENA,
		MORE,
		ARCADE
	}
	
	/**
	 * Static data for each row. Row order comes from GAMES_ITEM_LIST, not from the order of these
	 * constants, and a desc of 0 means no description.
	 */
	public enum GAMES_ITEM {
		RevMenuGameArena(GAMES_TYPE.ARENA, R.string.menu_games_type_title_arena, R.string.menu_games_type_desc_arena, new int[] {R.drawable.btn_mode_arena, R.drawable.btn_mode_arena_on}), 
		RevMenuGameMore(GAMES_TYPE.MORE, R.string.menu_games_find_out_more, 0, new int[] {R.drawable.btn_mode_comingsoon, R.drawable.btn_mode_comingsoon_on}),
		RevMenuGameArcade(GAMES_TYPE.ARCADE, R.string.menu_games_type_title_arcade, R.string.menu_games_type_desc_arcade, new int[] {R.drawable.btn_mode_world, R.drawable.btn_mode_world_on});

		private GAMES_TYPE gameType;
		private int title;
		private int desc;
		private int[] itemRes;
		
		GAMES_ITEM(GAMES_TYPE gameType, int title, int desc, int[] itemRes) {
			
			this.gameType = gameType;
			this.title = title;
			this.desc = desc;
			this.itemRes = itemRes;
		}

		public int getTitle() {
			return title;
		}

		public int getDesc() {
			return desc;
		}

		public int[] getItemRes() {
			return itemRes;
		}

		public GAMES_TYPE getGameType() {
			return gameType;
		}

	}
	
	/**
	 * The layout id goes to the base class; onCreateView gets its view from super.onCreateView.
	 */
	public MenuViewFragment() {
	   super(R.layout.fragment_menu);
	}
	
	/**
	 * Each icon name has its first ".png" removed to form a drawable name; replaceFirst treats the
	 * pattern as a regex, so "gun.png" becomes "gun". A standard weapon with no match by UUID
	 * leaves the image as laid out.
	 */
	private void initWeaponImage()
	{
		if(REVPlayer.getInstance().getStandardWeapon()!=null){
			Weapon  currentWeapon = WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getStandardWeapon().getUuid());
			if(currentWeapon != null)
			{
				int drawableId = getResources().getIdentifier(currentWeapon.getIconOnImg().replaceFirst(".png", ""), "drawable", getActivity().getPackageName());
				imgWeapon.setImageResource(drawableId);
			}
		}
		

		
		// Each special slot is GONE when nothing is equipped and VISIBLE otherwise. If the UUID
		// matches no known weapon, the slot is shown but keeps its layout icon and background.
		FrameLayout layoutSpecial1 = (FrameLayout)view.findViewById(R.id.layoutrevshootbuttons1);
		if(REVPlayer.getInstance().getSpecialWeapon1() != null)
		{
			Weapon  currentWeapon = WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon1().getUuid());
			layoutSpecial1.setVisibility(View.VISIBLE);
			if(currentWeapon != null)
			{
				int drawableId = getResources().getIdentifier(currentWeapon.getIconOnImg().replaceFirst(".png", ""), "drawable", getActivity().getPackageName());
				imgSpecialWeapon1.setImageResource(drawableId);
				
				// Special-type weapons get the plain booster base; every other type gets the "_on"
				// base.
				if(currentWeapon.getTypeWeapon() == Weapon.Type.Special)
				{
					layoutSpecial1.setBackgroundResource(R.drawable.btn_booster_base);
				}
				else
				{
					layoutSpecial1.setBackgroundResource(R.drawable.btn_booster_base_on);
					
				}
			}
			
		}
		else
		{
			layoutSpecial1.setVisibility(View.GONE);
		}
		
		
		// Second special slot, handled the same way as the first.
		FrameLayout layoutSpecial2 = (FrameLayout)view.findViewById(R.id.layoutrevshootbuttons2);
		if(REVPlayer.getInstance().getSpecialWeapon2() != null)
		{
			Weapon  currentWeapon = WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon2().getUuid());
			layoutSpecial2.setVisibility(View.VISIBLE);
			if(currentWeapon != null)
			{
				int drawableId = getResources().getIdentifier(currentWeapon.getIconOnImg().replaceFirst(".png", ""), "drawable", getActivity().getPackageName());
				imgSpecialWeapon2.setImageResource(drawableId);
				
				if(currentWeapon.getTypeWeapon() == Weapon.Type.Special)
				{
					layoutSpecial2.setBackgroundResource(R.drawable.btn_booster_base);
				}
				else
				{
					layoutSpecial2.setBackgroundResource(R.drawable.btn_booster_base_on);
				}
			}
		}
		else
		{
			layoutSpecial2.setVisibility(View.GONE);
		}
		
		
		// Third special slot, handled the same way as the first.
		FrameLayout layoutSpecial3 = (FrameLayout)view.findViewById(R.id.layoutrevshootbuttons3);
		if(REVPlayer.getInstance().getSpecialWeapon3() != null)
		{
			Weapon  currentWeapon = WeaponManager.getInstance().getWeaponFromUUID(REVPlayer.getInstance().getSpecialWeapon3().getUuid());
			layoutSpecial3.setVisibility(View.VISIBLE);
			if(currentWeapon != null)
			{
				int drawableId = getResources().getIdentifier(currentWeapon.getIconOnImg().replaceFirst(".png", ""), "drawable", getActivity().getPackageName());
				imgSpecialWeapon3.setImageResource(drawableId);
				
				if(currentWeapon.getTypeWeapon() == Weapon.Type.Special)
				{
					layoutSpecial3.setBackgroundResource(R.drawable.btn_booster_base);
				}
				else
				{
					layoutSpecial3.setBackgroundResource(R.drawable.btn_booster_base_on);
				}
			}
		}
		else
		{
			layoutSpecial3.setVisibility(View.GONE);
		}
	}
}
