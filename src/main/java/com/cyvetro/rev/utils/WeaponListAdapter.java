/*
 * Shows weapon icons in the profile menu and equips the one the user taps. The fragment first
 * calls setItemList with the list, the target slot, the weapon category and the highlighted index;
 * getView and onItemClick read those fields. getView draws unlocked weapons with their icon on a
 * plain or highlighted base, and locked ones with no icon. onItemClick ignores locked entries,
 * writes the choice to the REVPlayer singleton and to Settings, plays a sound, then asks the list
 * and the fragment to redraw.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotFinder;
import com.cyvetro.rev.R;
import com.cyvetro.rev.campaign.ItemsManager;
import com.cyvetro.rev.fragments.MenuProfileFragment;
import com.cyvetro.rev.fragments.MenuProfileFragment.PlayerWeaponType;
import com.cyvetro.rev.utils.REVPlayer.ChangeWeaponActionType;
import com.cyvetro.rev.utils.REVPlayer.WeaponType;
import com.cyvetro.rev.weapon.Weapon;
import com.cyvetro.rev.weapon.WeaponManager;

import java.util.List;

public class WeaponListAdapter extends ArrayAdapter<Weapon> implements OnItemClickListener {

	private MenuProfileFragment fragment;
	private Context context;
	/**
	 * Position of the highlighted icon; set by setItemList and on each accepted click, and encoded
	 * into the saved value by setSettingsValue.
	 */
	private int selectWeaponIconIndex;
	/**
	 * Special slot (1 to 3) that a special weapon or booster choice is written to; standard
	 * weapons do not read it.
	 */
	private PlayerWeaponType selectedPlayerWeaponIndex;
	private WeaponType currentWeaponType;
	private List<Weapon> itemList;
	/**
	 * Kept as a field, not a local, so each getView call overwrites it; it only refers to the row
	 * being drawn at that moment.
	 */
	private ViewHolder holder;

	public WeaponListAdapter(MenuProfileFragment fragment, Context context) {
		// No backing array is given to super, so getCount is overridden to size the list from
		// itemList instead.
		super(context, R.layout.list_item_weapon);
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.list_item_weapon, parent, false);
			holder = new ViewHolder();
			
			holder.iconWeaponBtn = (ImageView) view.findViewById(R.id.imgWeapon);
            
            // The icon is enlarged only when the ratio is above 1; for example a 60px width with
            // ratio 1.5 becomes 90px, while ratios at or below 1 keep the layout size.
            if(Settings.scaleRatio > 1){
                LayoutParams params = (LayoutParams) holder.iconWeaponBtn.getLayoutParams();
                params.width = (int)(params.width*Settings.scaleRatio);
                params.height = (int)(params.height*Settings.scaleRatio);
                holder.iconWeaponBtn.setLayoutParams(params);
            }
			// The tag lets a recycled row reuse its holder without calling findViewById again.
			view.setTag(holder);
			
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// If itemList is null or too short, the view comes back without being updated, so a
		// recycled row keeps its previous icon.
		if (itemList != null && position < itemList.size()) {
			Weapon item = itemList.get(position);
			if (ItemsManager.getInstance().isWeaponUnlocked(item.getUuid())) {

				// The drawable id is resolved by name from the weapon's icon string on every bind,
				// and the bitmap is built without caching.
				BitmapDrawable drawbale = ImageUtils.createBitmapDrawableWithoutCache(fragment.getActivity(), REVConfig.getInstance().getResourceIdFromName(fragment.getActivity(), item.getIconOnImg(), "", "drawable"));
				holder.iconWeaponBtn.setImageDrawable(drawbale);
				
				// Special weapons and boosters share the booster-style base; the _on variant marks
				// the row at selectWeaponIconIndex.
				if(currentWeaponType == WeaponType.SPECIAL_WEAPON || currentWeaponType == WeaponType.BOOSTER) { //booster
					if(selectWeaponIconIndex == position) {
						holder.iconWeaponBtn.setBackgroundResource(R.drawable.btn_booster_inner_base_on);
					} else {
						holder.iconWeaponBtn.setBackgroundResource(R.drawable.btn_booster_inner_base);
					}
				} else { // standard weapon
					if(selectWeaponIconIndex == position) {
						holder.iconWeaponBtn.setBackgroundResource(R.drawable.btn_weapon_inner_base_on);
					} else {
						holder.iconWeaponBtn.setBackgroundResource(R.drawable.btn_weapon_inner_base);
					}
				}

				
			} else {
				//locked
				holder.iconWeaponBtn.setImageDrawable(null);

				// When the player's air robot equals the first connected REV, locked rows get
				// background 0, so no lock base is drawn.
				if(REVPlayer.getInstance().getPlayerAir() == REVRobotFinder.getInstance().firstConnectedREV()) {
					holder.iconWeaponBtn.setBackgroundResource(0);
					
				} else if(currentWeaponType == WeaponType.SPECIAL_WEAPON || currentWeaponType == WeaponType.BOOSTER) { //booster
						holder.iconWeaponBtn.setBackgroundResource(R.drawable.btn_booster_inner_base_lock);
				} else { // standard weapon
						holder.iconWeaponBtn.setBackgroundResource(R.drawable.btn_weapon_inner_base_lock);
				}
				
			}
		}
		
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

		Weapon weapon = null;
		
		// This check runs before selectWeaponIconIndex changes, so tapping a locked item leaves
		// the highlight where it was.
		if(!ItemsManager.getInstance().isWeaponUnlocked(itemList.get(position).getUuid())) {
			return;
		}
		
		selectWeaponIconIndex = position;
		
		//booster
		if(currentWeaponType == WeaponType.SPECIAL_WEAPON || currentWeaponType == WeaponType.BOOSTER) {
			
			// This local shadows the field, so the tapped position is looked up in the manager's
			// full list for the category. That list must have the same order as the displayed one
			// for the equipped weapon to match the tapped icon.
			List<Weapon> itemList = null; 
			
			if(currentWeaponType == WeaponType.SPECIAL_WEAPON) {
				itemList = WeaponManager.getInstance().getSpecialWeaponList();
			} else if(currentWeaponType == WeaponType.BOOSTER) {
				itemList = WeaponManager.getInstance().getConsumableList();
			}
			
			
			if(selectWeaponIconIndex < itemList.size()) {
				 
				weapon = itemList.get(selectWeaponIconIndex);
				
				// Any slot already holding this weapon is emptied first, so the weapon ends up in
				// only the selected slot, even when that is the slot just cleared.
				this.checkExistingEquipedSpecialWeapon(weapon);

				// Each slot branch does the same steps: record a CHANGE_WEAPON action, store the
				// weapon, play the sound, save the category_index string and refresh the
				// description. If no slot matches, nothing is equipped, but the highlight still
				// moves.
				if(selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_1) {
					ChangeWeaponAction action = new ChangeWeaponAction();
					action.setAction(ChangeWeaponActionType.CHANGE_WEAPON);
					action.setWeapon(weapon);
					REVPlayer.getInstance().setSelectedSpecialWeaponIndex1(action);
					
					REVPlayer.getInstance().setSpecialWeapon1(weapon);
					
					SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
					
					Settings.setString(fragment.getActivity(), "SPECIALWEAPON1", setSettingsValue(currentWeaponType));
					
					fragment.updateWeaponDesc(weapon);

				} else if(selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_2) {
					ChangeWeaponAction action = new ChangeWeaponAction();
					action.setAction(ChangeWeaponActionType.CHANGE_WEAPON);
					action.setWeapon(weapon);
					REVPlayer.getInstance().setSelectedSpecialWeaponIndex2(action);
					
					REVPlayer.getInstance().setSpecialWeapon2(weapon);
					
					SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
					
					Settings.setString(fragment.getActivity(), "SPECIALWEAPON2", setSettingsValue(currentWeaponType));
					
					fragment.updateWeaponDesc(weapon);

					
				} else if(selectedPlayerWeaponIndex == PlayerWeaponType.WEAPON_SPECIAL_3) {
					ChangeWeaponAction action = new ChangeWeaponAction();
					action.setAction(ChangeWeaponActionType.CHANGE_WEAPON);
					action.setWeapon(weapon);
					REVPlayer.getInstance().setSelectedSpecialWeaponIndex3(action);
					
					REVPlayer.getInstance().setSpecialWeapon3(weapon);
					
					
					SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
					
					Settings.setString(fragment.getActivity(), "SPECIALWEAPON3", setSettingsValue(currentWeaponType));
					
					fragment.updateWeaponDesc(weapon);

				}
			}
			
		} else { // standard weapon
			
			List<Weapon> itemList = WeaponManager.getInstance().getWeaponList();
			
			if(selectWeaponIconIndex < itemList.size()) {
				
				
				weapon = itemList.get(selectWeaponIconIndex);
				
				REVPlayer.getInstance().setStandardWeapon(weapon);

				SimpleAudioPlayer.getInstance().playAudio(R.raw.sfx_equip_weapon);
				
				// Standard weapons are saved as a plain integer index, unlike the string used for
				// special slots.
				Settings.setInteger(fragment.getActivity(), "STANDARDWEAPON", selectWeaponIconIndex);

				fragment.updateWeaponDesc(weapon);
				
			}
			
		}

		// Redrawing moves the highlight to the new position; initWeaponImage then refreshes the
		// fragment's own weapon picture.
		notifyDataSetChanged();
		
		fragment.initWeaponImage();
		
	}
	
	//check whether the same special weapon is already equipped and unload it
	private boolean checkExistingEquipedSpecialWeapon(Weapon weapon) {
		// Checks slots 1, 2 and 3 in order and unloads only the first one whose uuid matches: it
		// records UNLOAD_WEAPON, nulls the slot and saves an empty string. It returns true when a
		// slot was cleared and false for a null weapon, but the caller ignores the result.
		boolean result = false;
		if(weapon != null) {
			if(REVPlayer.getInstance().getSpecialWeapon1() != null && REVPlayer.getInstance().getSpecialWeapon1().getUuid().equals(weapon.getUuid())) {
				result = true;
				
				ChangeWeaponAction action = new ChangeWeaponAction();
				action.setAction(ChangeWeaponActionType.UNLOAD_WEAPON);
				REVPlayer.getInstance().setSelectedSpecialWeaponIndex1(action);
				
				REVPlayer.getInstance().setSpecialWeapon1(null);
				
				Settings.setString(fragment.getActivity(), "SPECIALWEAPON1", "");
				
			} else if(REVPlayer.getInstance().getSpecialWeapon2() != null && REVPlayer.getInstance().getSpecialWeapon2().getUuid().equals(weapon.getUuid())) {
				result = true;
				
				ChangeWeaponAction action = new ChangeWeaponAction();
				action.setAction(ChangeWeaponActionType.UNLOAD_WEAPON);
				REVPlayer.getInstance().setSelectedSpecialWeaponIndex2(action);
				
				REVPlayer.getInstance().setSpecialWeapon2(null);
				Settings.setString(fragment.getActivity(), "SPECIALWEAPON2", "");
				
			} else if(REVPlayer.getInstance().getSpecialWeapon3() != null && REVPlayer.getInstance().getSpecialWeapon3().getUuid().equals(weapon.getUuid())) {
				result = true;
				
				ChangeWeaponAction action = new ChangeWeaponAction();
				action.setAction(ChangeWeaponActionType.UNLOAD_WEAPON);
				REVPlayer.getInstance().setSelectedSpecialWeaponIndex3(action);
				
				REVPlayer.getInstance().setSpecialWeapon3(null);
				Settings.setString(fragment.getActivity(), "SPECIALWEAPON3", "");

			}
		}
		
		return result;
	}

	public String setSettingsValue(WeaponType temWeaponType) {
		// SPECIAL_WEAPON gives "0_" plus the index and BOOSTER gives "1_" plus the index; for
		// example a booster at position 3 gives "1_3", and any other type gives "".
		if(temWeaponType == WeaponType.SPECIAL_WEAPON) {
			return "0_" + selectWeaponIconIndex;
			
		} else if(temWeaponType == WeaponType.BOOSTER) {
			return "1_" + selectWeaponIconIndex;
		} else {
			return "";
		}
	}
	
	public void setItemList(List<Weapon> itemList, PlayerWeaponType selectedPlayerWeaponIndex, WeaponType currentWeaponType, int selectWeaponIconIndex) {
		// This only stores the values and does not call notifyDataSetChanged itself.
		this.itemList = itemList;
		this.selectedPlayerWeaponIndex = selectedPlayerWeaponIndex;
		this.currentWeaponType = currentWeaponType;
		this.selectWeaponIconIndex = selectWeaponIconIndex;
	}

	@Override
	public int getCount() {
		// Returns 0 while itemList is null, so no rows appear until setItemList has been called.
		if (itemList != null) {
			return itemList.size();
		}
		return 0;
	}

	static class ViewHolder {
		ImageView iconWeaponBtn;
	}

}
