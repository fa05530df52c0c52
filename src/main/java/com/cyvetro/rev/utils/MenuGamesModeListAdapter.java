/*
 * Backs the menu's list of game modes and reacts to taps on it. getView binds each item's title
 * and description into two text pairs and hands the item its background ImageView, so onItemClick
 * can later swap selected and unselected backgrounds directly on every item. A tap on the MORE
 * item opens a web page. Any other tap moves the selection. The ARCADE item enters campaign
 * through a splash fragment. The ARENA item, tapped while in campaign, asks for confirmation in a
 * two-button PopupView; accepting tears down the menu fragments and the other robots' connections.
 */
package com.cyvetro.rev.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVGameStatistics;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.R;
import com.cyvetro.rev.ai.AIPlayerManager;
import com.cyvetro.rev.fragments.BaseViewFragment;
import com.cyvetro.rev.fragments.CampaignSplashFragment;
import com.cyvetro.rev.fragments.MenuViewFragment;

import java.util.List;

/**
 * Items live in itemList rather than in ArrayAdapter's own storage, which the two-argument super
 * constructor leaves empty, so getCount is overridden to read itemList.
 */
public class MenuGamesModeListAdapter extends ArrayAdapter<MenuViewFragment.MenuGamesModeItem> implements AdapterView.OnItemClickListener{
	private Context context;
	private MenuViewFragment fragment;
	/**
	 * Shared across getView calls and reassigned on each one; it only points at the holder of the
	 * row currently being bound.
	 */
	private ViewHolder holder;
	private List<MenuViewFragment.MenuGamesModeItem> itemList;
	/**
	 * Created on the constructing thread, so the delayed popup callbacks run on that thread's
	 * looper.
	 */
	private Handler handler;
	public MenuGamesModeListAdapter(MenuViewFragment fragment,Context context){
		super(context, R.layout.list_item_menu_game);
		this.fragment = fragment;
		this.context = context;
		handler = new Handler();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its child views cached in a ViewHolder tag; recycled rows
		// reuse that tag instead of searching the hierarchy again.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_menu_game, parent, false);
			holder = new ViewHolder();
			holder.bgBtn = (ImageView) convertView.findViewById(R.id.menu_game_type);
			holder.title = (TextView) convertView.findViewById(R.id.menu_game_type_title);
			holder.desc = (TextView) convertView.findViewById(R.id.menu_game_type_desc);
			holder.titleUnder = (TextView) convertView.findViewById(R.id.menu_game_type_title_under);
			holder.descUnder = (TextView) convertView.findViewById(R.id.menu_game_type_desc_under);
			convertView.setTag(holder);
			final View rootView = convertView;
			// Resizing is posted rather than run now, so it happens after the row has been
			// returned to the list.
			convertView.post(new Runnable() {
				
				@Override
				public void run() {
					fragment.autoResizeViewAfterFragmentCreate((ViewGroup)rootView);	
				}
			});
		
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The bounds check leaves a row unbound when itemList is null or shorter than position.
		if(itemList!= null && position < itemList.size()){
			MenuViewFragment.MenuGamesModeItem gamesModeItem = itemList.get(position);
			
			holder.title.setText(gamesModeItem.getTitle());
			holder.desc.setText(gamesModeItem.getDesc());
			
			// The under texts repeat the same title and description.
			holder.titleUnder.setText(gamesModeItem.getTitle());
			holder.descUnder.setText(gamesModeItem.getDesc());
			
			// Storing the ImageView on the item lets onItemClick and the popup callbacks change
			// its background without rebinding; getItemRes()[1] is the selected image and [0] the
			// unselected one.
			gamesModeItem.setBgImg(holder.bgBtn);
			if(gamesModeItem.isSelected()){
				if(holder.bgBtn != null) holder.bgBtn.setBackgroundResource(gamesModeItem.getItemRes()[1]);
			}else{
				if(holder.bgBtn != null)holder.bgBtn.setBackgroundResource(gamesModeItem.getItemRes()[0]);
			}
		}
		return convertView;
	}
	static class ViewHolder{
		ImageView bgBtn;
		TextView title,desc;
		TextView titleUnder,descUnder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
        // Taps are ignored while game modes are disabled.
        if (!BaseViewFragment.isGameModeEnable()) return;
        
		if(itemList!= null && position < itemList.size()){
			MenuViewFragment.MenuGamesModeItem gamesModeItem = itemList.get(position);
			// MORE only opens the browser and leaves the current selection unchanged; a failure to
			// start the activity is swallowed.
			if(gamesModeItem.getGameType() == MenuViewFragment.GAMES_TYPE.MORE){
				try{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(REVConfig.FIND_MORE_URL));
					context.startActivity(browserIntent);
				}catch (ActivityNotFoundException e){
				}catch (AndroidRuntimeException r){
				}
			}else{
				// Exactly one item ends selected: for a tap at position 2 in a four-item list,
				// items 0, 1 and 3 get image [0] and item 2 gets image [1].
				for (int i = 0; i < itemList.size(); i++) {
					MenuViewFragment.MenuGamesModeItem gamesModeItem2 = itemList.get(i);
					ImageView icon = gamesModeItem2.getBgImg();
					if(i == position){
						gamesModeItem2.setSelected(true);
						if(icon != null)icon.setBackgroundResource(gamesModeItem2.getItemRes()[1]);
					}else{
						gamesModeItem2.setSelected(false);
						if(icon != null)icon.setBackgroundResource(gamesModeItem2.getItemRes()[0]);
					}	
				}
				// Rebinds the visible rows so they match the new selected flags.
				notifyDataSetChanged();
			}
			
			// Arcade enters campaign only when not already in it, so a repeated tap neither logs
			// again nor switches fragments again.
			if(gamesModeItem.getGameType() == MenuViewFragment.GAMES_TYPE.ARCADE){
				if (REVConfig.getInstance().getCurrentDriveMode() != REVConfig.DriveModeView.DriveModeCampaign) {
					// The campaign-entry statistic is skipped while Settings.isDebug() is true.
					if (Settings.isDebug() == false) {
						REVGameStatistics.getInstance(context).logCampaignEnter();	
					}
					
					REVConfig.getInstance().setCurrentDriveMode(REVConfig.DriveModeView.DriveModeCampaign);
					
					FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), 
							new CampaignSplashFragment(), R.id.view_id_sub_overlay, false);
				}
			}else if(REVConfig.getInstance().getCurrentDriveMode() == REVConfig.DriveModeView.DriveModeCampaign 
					&& gamesModeItem.getGameType() == MenuViewFragment.GAMES_TYPE.ARENA){
				// Leaving campaign for arena needs confirmation
				final PopupView popup = new PopupView(BaseViewFragment.getFragmentActivity(), PopupView.PopupType.TWO_BTN_TYPE,fragment);
				// While the popup is up, menu_main_view is made non-clickable and the popup
				// clickable.
				final RelativeLayout mainLayout = (RelativeLayout) BaseViewFragment.getFragmentActivity().findViewById(R.id.menu_main_view);
				
				popup.setPopupTitle(BaseViewFragment.getFragmentActivity().getResources().getString(R.string.campaign_change_mode_title));
				popup.setPopupContent(BaseViewFragment.getFragmentActivity().getResources().getString(R.string.campaign_change_mode_content));
				popup.setYesBtnText(BaseViewFragment.getFragmentActivity().getResources().getString(R.string.popup_yes));
				popup.setNoBtnText(BaseViewFragment.getFragmentActivity().getResources().getString(R.string.popup_no));
				
				mainLayout.addView(popup);
				mainLayout.setClickable(false);
				popup.setClickable(true);
				popup.setPopupViewListener(new PopupView.PopupViewListener() {

					@Override
					public void yesBtnAction() {
						popup.dismiss();
						// Removal and teardown run 100 ms after dismiss starts its closing
						// animations.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mainLayout.removeView(popup);
								REVConfig.getInstance().setCurrentDriveMode(REVConfig.DriveModeView.DriveModeStandard);
								
								// The sub overlays go first; the menu fragment is looked up and
								// its listener told to exit before its own container
								// view_id_overlay is cleared.
								FragmentHelper.removeFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay2);
								FragmentHelper.removeFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay);
								
								MenuViewFragment menuViewFragment = (MenuViewFragment) BaseViewFragment.getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.view_id_overlay);
								
								if (menuViewFragment != null && menuViewFragment.getMenuViewFragmentListener() != null) {
									menuViewFragment.getMenuViewFragmentListener().exitMenuView();
								}
								
								FragmentHelper.removeFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
								
								// Every connected robot except the player's own is disconnected
								// and loses its AI and FSM manager attachments.
								for (REVRobot robot : REVRobotFinder.getInstance().getmRevRobotConnectedList()) {
									if (robot != REVPlayer.getInstance().getPlayerRev()) {
										robot.disconnect();
										
										AIPlayerManager.getInstance().revDetachAI(robot);
										AIPlayerManager.getInstance().revDetachFSMManager(robot);
									}
								}
							}
						}, 100);
					}

					@Override
					public void noBtnAction() {
						popup.dismiss();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mainLayout.removeView(popup);
								// The selection already moved to ARENA in the loop above, so
								// declining puts ARCADE back as selected and keeps campaign mode.
								REVConfig.getInstance().setCurrentDriveMode(REVConfig.DriveModeView.DriveModeCampaign);
								// Restore the arcade item as selected
								for (int i = 0; i < itemList.size(); i++) {
									MenuViewFragment.MenuGamesModeItem gamesModeItem2 = itemList.get(i);
									ImageView icon = gamesModeItem2.getBgImg();
									if(gamesModeItem2.getGameType() == MenuViewFragment.GAMES_TYPE.ARCADE){
										gamesModeItem2.setSelected(true);
										if(icon != null)icon.setBackgroundResource(gamesModeItem2.getItemRes()[1]);
									}else{
										gamesModeItem2.setSelected(false);
										if(icon != null)icon.setBackgroundResource(gamesModeItem2.getItemRes()[0]);
									}	
								}
								notifyDataSetChanged();
							}
						}, 100);
					
					}

					@Override
					public void okBtnAction() {

					}
				});
				popup.show();
				
			}
			
		}
		
	}

	public List<MenuViewFragment.MenuGamesModeItem> getItemList() {
		return itemList;
	}

	/**
	 * Only stores the reference; rows change after the next notifyDataSetChanged.
	 */
	public void setItemList(List<MenuViewFragment.MenuGamesModeItem> itemList) {
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		if(itemList != null) return itemList.size();
		return 0;
	}

}
