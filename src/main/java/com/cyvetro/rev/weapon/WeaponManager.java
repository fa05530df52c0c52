/*
 * Loads weapon definitions and a gun-shot table from app assets into one shared instance, then
 * answers lookups against them. Load first reads the gun-shot JSON into a list. It then fills
 * three weapon lists (weapon, special, consumable) from their own JSON assets and configures each
 * entry. The lookup methods scan these lists one by one and return the first match or null. Load
 * must therefore run before any lookup or list getter is used, since the fields stay null until
 * then.
 */
package com.cyvetro.rev.weapon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;
import com.cyvetro.rev.utils.GSonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class WeaponManager {
	/**
	 * Created on the first getInstance call and reused after that, so every caller shares the
	 * lists loaded into this one object.
	 */
	private static WeaponManager s_instance;
	/**
	 * Null until _loadWeaponGunIDMap runs, and set back to null when the asset can't be read or
	 * parsed.
	 */
	private List<GunShotData> gunShotDataList;

	private List<Weapon> weaponList;
	private List<Weapon> specialWeaponList;
	private List<Weapon> consumableList;

	public static WeaponManager getInstance() {
		if (WeaponManager.s_instance == null) {
			WeaponManager.s_instance = new WeaponManager();
		}
		return WeaponManager.s_instance;
	}

	/**
	 * Both steps must finish before any lookup. A null context makes each step return early, which
	 * leaves any data from an earlier call in place.
	 */
	public void Load(Context c) {
		this._loadWeaponGunIDMap(c);
		this.loadWeaponList(c);
	}

	// ---------------private
	// function----------------------------------------------------------------------------------------

	private void _loadWeaponGunIDMap(Context c) {
		if (c == null) {
			// may be something wrong need a logic error handle
			return;
		}
		String WeaponGunIDMapJsonString = null;
		try {
			// The whole asset is read into one buffer sized by available() and decoded as UTF-8.
			// An IOException is printed and leaves the string null.
			InputStream is = c.getAssets().open("WeaponGunIDMap.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			WeaponGunIDMapJsonString = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		Gson gson = new Gson();

		// An anonymous TypeToken subclass keeps the generic element type, which erasure would
		// otherwise drop, so Gson builds GunShotData objects instead of generic maps.
		Type type = new TypeToken<List<GunShotData>>() {
		}.getType();
		// Cleared before parsing, so a failed parse leaves null here rather than a list from an
		// earlier call. Gson also returns null when the input string is null.
		this.gunShotDataList = null;
		try {
			this.gunShotDataList = gson.fromJson(WeaponGunIDMapJsonString, type);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The context must be an Activity, because each asset load casts it, and any other Context
	 * throws ClassCastException. The three lists are then processed in turn, and each entry runs
	 * configWeapon before printString.
	 */
	public void loadWeaponList(Context c) {
		if (c == null) {
			// may be something wrong need a logic error handle
			return;
		}
		// TODO: this is a coupling implementation, maybe we can refactor this.
		this.weaponList = GSonUtils.LoadWeaponJSONFromAsset((Activity) c, "Weapons.json");
		this.specialWeaponList = GSonUtils.LoadWeaponJSONFromAsset((Activity) c, "Specials.json");
		this.consumableList = GSonUtils.LoadWeaponJSONFromAsset((Activity) c, "Consumables.json");

		for (int i = 0; i < this.weaponList.size(); i++) {
			this.weaponList.get(i).configWeapon();
			this.weaponList.get(i).printString();
		}

		for (int i = 0; i < this.specialWeaponList.size(); i++) {
			Log.i("WeaponManager", "Weapon");
			this.specialWeaponList.get(i).configWeapon();
			this.specialWeaponList.get(i).printString();
		}

		for (int i = 0; i < this.consumableList.size(); i++) {
			Log.i("WeaponManager", "Weapon");
			this.consumableList.get(i).configWeapon();
			this.consumableList.get(i).printString();
		}

	}

	/**
	 * Scans the list in file order. With duplicate IDs the first entry wins, and null is returned
	 * when no entry matches.
	 */
	public GunShotData getGunShotData(int gunShotID) {
		for (int i = 0; i < this.gunShotDataList.size(); i++) {
			GunShotData gs = gunShotDataList.get(i);
			if (gs.getgunShotID() == gunShotID) {
				return gs;
			}
		}
		return null;
	}

	/**
	 * Searches weapons, then specials, then consumables, so a UUID present in several lists
	 * resolves to the earliest list. equals is called on the stored UUID, so a null argument never
	 * matches and the method returns null.
	 */
	public Weapon getWeaponFromUUID(String UUID) {

		for (int i = 0; i < this.weaponList.size(); i++) {
			Weapon wa = this.weaponList.get(i);
			if (wa.getUuid().equals(UUID)) {
				return wa;
			}
		}
		for (int i = 0; i < this.specialWeaponList.size(); i++) {
			Weapon wa = this.specialWeaponList.get(i);
			if (wa.getUuid().equals(UUID)) {
				return wa;
			}
		}
		for (int i = 0; i < this.consumableList.size(); i++) {
			Weapon wa = this.consumableList.get(i);
			if (wa.getUuid().equals(UUID)) {
				return wa;
			}
		}
		return null;
	}

	/**
	 * Uses the same list order as the UUID lookup but compares IDs with ==. Returns null when none
	 * of the three lists holds the ID.
	 */
	public Weapon getWeaponFromBroadcastID(int broadcastID) {

		for (int i = 0; i < this.weaponList.size(); i++) {
			Weapon wa = this.weaponList.get(i);
			if (wa.getBroadcastID() == broadcastID) {
				return wa;
			}
		}
		for (int i = 0; i < this.specialWeaponList.size(); i++) {
			Weapon wa = this.specialWeaponList.get(i);
			if (wa.getBroadcastID() == broadcastID) {
				return wa;
			}
		}
		for (int i = 0; i < this.consumableList.size(); i++) {
			Weapon wa = this.consumableList.get(i);
			if (wa.getBroadcastID() == broadcastID) {
				return wa;
			}
		}
		return null;
	}

	/**
	 * Returns the held list itself rather than a copy, so changes made through it also change what
	 * the lookups see.
	 */
	public List<Weapon> getWeaponList() {
		return weaponList;
	}

	public List<Weapon> getSpecialWeaponList() {
		return specialWeaponList;
	}

	public List<Weapon> getConsumableList() {
		return consumableList;
	}

}
