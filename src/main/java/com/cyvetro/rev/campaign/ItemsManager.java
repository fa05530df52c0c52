/*
 * Keeps the player's unlocked weapons, main and REV Air AI avatars, clan driver IDs, unlocked
 * clans and finished clans as string maps used as sets, with each entry mapping an ID to itself.
 * loadSavedUnlockedItems must run first. It reads all six maps from Settings, falls back to empty
 * maps and merges in the default unlocks. The unlock and finish methods change only memory, and
 * saveUnlockWeaponAndAI writes the six maps back under the keys they were read from. The
 * is-queries test for a key, and the getters hand out the live maps.
 */
package com.cyvetro.rev.campaign;

import android.content.Context;

import com.cyvetro.rev.ai.AIPlayer;
import com.cyvetro.rev.utils.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemsManager {

	/**
	 * Only keys are tested, except in the prerequisite check, which reads values.
	 */
	public HashMap<String, String> unlockedWeapons;
	public HashMap<String, String> unlockedAI;
	public List<AIPlayer> unlockedAIList;
	public HashMap<String, String> unlockedAIREVAir;
	public HashMap<String, String> unlockedClanDriverID;
	public HashMap<String, String> unlockedClanID;
	public HashMap<String, String> finishedClanID;
	public static ItemsManager instance;

	/**
	 * Created on the first call, with no locking.
	 */
	public static ItemsManager getInstance() {
		if (instance == null){
			instance = new ItemsManager();
		}
		
		return instance;
	}

	/**
	 * Starting weapons are merged into whatever was loaded; putting an ID that is already present
	 * changes nothing, so repeating this on each load leaves saved data as it was.
	 */
	private void loadDefaultUnlockedWeapons() {
		unlockedWeapons.put("6646966E-71D4-4F04-B71F-A859FB082793",
				"6646966E-71D4-4F04-B71F-A859FB082793");
		unlockedWeapons.put("9D088DB6-BBBC-4A8C-B4B2-D0E436E3524B",
				"9D088DB6-BBBC-4A8C-B4B2-D0E436E3524B");
		unlockedWeapons.put("BCF9B5A3-0FC9-4C68-B697-88000C3873DB",
				"BCF9B5A3-0FC9-4C68-B697-88000C3873DB");
		unlockedWeapons.put("1E158F88-3F50-4D8F-A024-264FDE05A683",
				"1E158F88-3F50-4D8F-A024-264FDE05A683");
		unlockedWeapons.put("7468D54C-E5E7-4DFD-8FFD-5818B4BC34DE",
				"7468D54C-E5E7-4DFD-8FFD-5818B4BC34DE");
		

		
		// When Settings.isDebug() is true, every weapon and main AI avatar is added as well.
		if(Settings.isDebug()){
			loadAllWeaponsAIForTest();
		}
	}
	
	/**
	 * Adds the five default weapons again, the other weapon IDs and sixteen main-campaign AI
	 * avatars; REV Air avatars are left as they are.
	 */
	private void loadAllWeaponsAIForTest() {
		unlockedWeapons.put("6646966E-71D4-4F04-B71F-A859FB082793",
				"6646966E-71D4-4F04-B71F-A859FB082793");
		unlockedWeapons.put("9D088DB6-BBBC-4A8C-B4B2-D0E436E3524B",
				"9D088DB6-BBBC-4A8C-B4B2-D0E436E3524B");
		unlockedWeapons.put("BCF9B5A3-0FC9-4C68-B697-88000C3873DB",
				"BCF9B5A3-0FC9-4C68-B697-88000C3873DB");
		unlockedWeapons.put("1E158F88-3F50-4D8F-A024-264FDE05A683",
				"1E158F88-3F50-4D8F-A024-264FDE05A683");
		unlockedWeapons.put("7468D54C-E5E7-4DFD-8FFD-5818B4BC34DE",
				"7468D54C-E5E7-4DFD-8FFD-5818B4BC34DE");

		
		unlockedWeapons.put("B5E1E4CA-808A-4105-BC9D-905FE382FF20",
		 "B5E1E4CA-808A-4105-BC9D-905FE382FF20");
		unlockedWeapons.put("75566DFA-B469-438A-ADA0-5B2FF896EABE",
		 "75566DFA-B469-438A-ADA0-5B2FF896EABE");
		unlockedWeapons.put("F842FDBA-314B-4D40-9C56-3E99B76A6EFD",
		 "F842FDBA-314B-4D40-9C56-3E99B76A6EFD");
		unlockedWeapons.put("8C0790A0-D955-4CDC-B6B5-EA0C3E539A4E",
		 "8C0790A0-D955-4CDC-B6B5-EA0C3E539A4E");
		unlockedWeapons.put("900CCE56-F892-4325-9CFC-A7888FDFA8D5",
				"900CCE56-F892-4325-9CFC-A7888FDFA8D5");
		unlockedWeapons.put("2EFC8B6D-46C9-4E26-BD75-45D797F968AA",
				"2EFC8B6D-46C9-4E26-BD75-45D797F968AA");
		unlockedWeapons.put("460B899D-ECA8-4992-8DE8-98FE028CB9F2", 
				"460B899D-ECA8-4992-8DE8-98FE028CB9F2");
		unlockedWeapons.put("5BA642DA-AC75-41EE-9749-46DC780A42E3",
				"5BA642DA-AC75-41EE-9749-46DC780A42E3");
		unlockedWeapons.put("B804A1DD-48A3-466F-8E2E-BC2F63107191",
				"B804A1DD-48A3-466F-8E2E-BC2F63107191");
		unlockedWeapons.put("BD755903-9B55-4B68-BCBA-A4E537320C6D",
				"BD755903-9B55-4B68-BCBA-A4E537320C6D");
		unlockedWeapons.put("339650A5-F027-44DD-AE5A-87140C036C3C",
				"339650A5-F027-44DD-AE5A-87140C036C3C");
		

		unlockedWeapons.put("B6F06900-5076-11E5-B970-0800200C9A66",
		 "B6F06900-5076-11E5-B970-0800200C9A66");
		unlockedWeapons.put("1D53EAB0-5076-11E5-B970-0800200C9A66",
		 "1D53EAB0-5076-11E5-B970-0800200C9A66");
		
		// load unlocked ai
		unlockedAI.put("ai_01_apex01", "ai_01_apex01");
		unlockedAI.put("ai_02_apex02", "ai_02_apex02");
		unlockedAI.put("ai_03_apex03", "ai_03_apex03");
		unlockedAI.put("ai_04_apex04", "ai_04_apex04");
		unlockedAI.put("ai_05_apex05", "ai_05_apex05");
		unlockedAI.put("ai_06_apex06", "ai_06_apex06");
		unlockedAI.put("ai_07_themisto", "ai_07_themisto");
		unlockedAI.put("ai_08_overdrive", "ai_08_overdrive");
		unlockedAI.put("ai_09_breakout", "ai_09_breakout");
		unlockedAI.put("ai_10_scattershield", "ai_10_scattershield");
		unlockedAI.put("ai_11_whiplash", "ai_11_whiplash");
		unlockedAI.put("ai_12_torque", "ai_12_torque");
		unlockedAI.put("ai_13_nitrus", "ai_13_nitrus");
		unlockedAI.put("ai_14_octane", "ai_14_octane");
		unlockedAI.put("ai_15_rumble", "ai_15_rumble");
		unlockedAI.put("ai_16_titan", "ai_16_titan");
	}

	/**
	 * Five main AI avatars and one REV Air avatar start unlocked.
	 */
	private void loadDefaultUnlockedAI() {
		unlockedAI.put("ai_01_apex01", "ai_01_apex01");
		unlockedAI.put("ai_02_apex02", "ai_02_apex02");
		unlockedAI.put("ai_03_apex03", "ai_03_apex03");
		unlockedAI.put("ai_07_themisto", "ai_07_themisto");
		unlockedAI.put("ai_13_nitrus", "ai_13_nitrus");
		
		
		// Load for REVAir
		unlockedAIREVAir.put("ai_air_01_tread01","ai_air_01_tread01");
	}
	
	/**
	 * The clan key "0" is unlocked from the start.
	 */
	private void loadDefaultUnlockedClanID() {
		// Unlock first clan
		unlockedClanID.put("0", "0");
	}
	

	/**
	 * Runs its body once, because the null check on unlockedWeapons stops a second call from
	 * reloading and overwriting unlocks made in memory since.
	 */
	public void loadSavedUnlockedItems(Context context) {
		if (unlockedWeapons == null) {
			unlockedWeapons = Settings.getHashmap(context, "ITEMSUNLOCK");
			unlockedAI = Settings.getHashmap(context, "AVATARUNLOCK");
			unlockedAIREVAir = Settings.getHashmap(context, "AVATARREVAIRUNLOCK");
			unlockedClanDriverID = Settings.getHashmap(context, "CLANDRIVERIDUNLOCK");
			unlockedClanID = Settings.getHashmap(context, "CLANIDUNLOCK");
			finishedClanID = Settings.getHashmap(context, "CLANIDFINISHED");

			// A key that Settings returns as null starts as an empty map, so the defaults below
			// can be added to it.
			if (unlockedWeapons == null) {
				unlockedWeapons = new HashMap<String, String>();
			}

			if (unlockedAI == null) {
				unlockedAI = new HashMap<String, String>();
			}

			
			if (unlockedAIREVAir == null) {
				unlockedAIREVAir = new HashMap<String, String>();
			}
			
			
			if (unlockedClanDriverID == null) {
				unlockedClanDriverID = new HashMap<String, String>();
			}
			
			if (unlockedClanID == null) {
				unlockedClanID = new HashMap<String, String>();
			}
			
			if (finishedClanID == null) {
				finishedClanID = new HashMap<String, String>();
			}

			// Defaults are applied after the saved data, so they add to it and never remove a
			// saved unlock.
			loadDefaultUnlockedWeapons();
			loadDefaultUnlockedAI();
			loadDefaultUnlockedClanID();
			
		}
	}

	/**
	 * Changes memory only; call saveUnlockWeaponAndAI to keep the change.
	 */
	public void unlockAI(String type) {
		unlockedAI.put(type, type);
	}
	
	public void unlockAIREVAir(String type)
	{
		unlockedAIREVAir.put(type,type);
	}
	
	public void unlockWeapon(String type) {
		unlockedWeapons.put(type, type);
	}
	
	public void unlockClanDriverID(String clanDriverID) {
		unlockedClanDriverID.put(clanDriverID, clanDriverID);
	}
	
	public void unlockClanID(String clanID){
		unlockedClanID.put(clanID, clanID);
	}
	
	public void finishClanID(String clanID){
		finishedClanID.put(clanID, clanID);
	}

	/**
	 * Call after loadSavedUnlockedItems; before it the map is null and containsKey throws
	 * NullPointerException.
	 */
	public boolean isWeaponUnlocked(String type) {
		if(unlockedWeapons.containsKey(type)) {
			return true;
		} 
		return false;
	}

	public boolean isAIUnlocked(String type) {
		if(unlockedAI.containsKey(type)) {
			return true;
		} 
		return false;
	}
	
	public boolean isAIREVAirUnlocked(String type)
	{
		if(unlockedAIREVAir.containsKey(type)) {
			return true;
		} 
		return false;
	}

	/**
	 * Unlike the other checks, this reports unlocked when the map has not been loaded yet.
	 */
	public boolean isClanDriverIDUnlocked(String type){
		if(unlockedClanDriverID == null) {
			return true;
		}
		if(unlockedClanDriverID.containsKey(type)) {
			return true;
		} 
		return false;
	}
	
	public boolean isClanIDUnlocked(String type){
		if(unlockedClanID.containsKey(type)) {
			return true;
		} 
		return false;
	}
	
	public boolean isClanIDFinished(String type){
		if(finishedClanID.containsKey(type)) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Returns true when the list is null or empty, or when no clan driver has been unlocked at
	 * all; otherwise every ID in the list must be unlocked. Example: with a and b unlocked, the
	 * list [a, c] gives false.
	 */
	public boolean isPrerequisiteClanDriverIdUnlocked(List<String> type){
		
		if (unlockedClanDriverID == null || unlockedClanDriverID.size() <= 0 || type == null || type.size() <= 0){
			return true;
		}
		
		// Compares against the map's values, and unlockClanDriverID stores each ID as its own
		// value.
		ArrayList<String> unlockedDriverIdList = new ArrayList<String> (unlockedClanDriverID.values());
		if(unlockedDriverIdList.containsAll(type)){
			return true;
		}
		return false;
	}
	
	/**
	 * Writes every map, including the clan maps, under the keys that loadSavedUnlockedItems reads.
	 */
	public void saveUnlockWeaponAndAI(Context context) {
		Settings.setHashmap(context, "ITEMSUNLOCK", unlockedWeapons);
		Settings.setHashmap(context, "AVATARUNLOCK", unlockedAI);
		Settings.setHashmap(context, "AVATARREVAIRUNLOCK", unlockedAIREVAir);
		Settings.setHashmap(context, "CLANDRIVERIDUNLOCK", unlockedClanDriverID);
		Settings.setHashmap(context, "CLANIDUNLOCK", unlockedClanID);
		Settings.setHashmap(context, "CLANIDFINISHED", finishedClanID);
	}

	/**
	 * Getters return the live maps, and setters replace them without saving.
	 */
	public HashMap<String, String> getUnlockedWeapons() {
		return unlockedWeapons;
	}

	public void setUnlockedWeapons(HashMap<String, String> unlockedWeapons) {
		this.unlockedWeapons = unlockedWeapons;
	}

	public HashMap<String, String> getUnlockedAI() {
		return unlockedAI;
	}
	
	public HashMap<String, String> getUnlockedAIREVAir(){
		return unlockedAIREVAir;
	}


	public void setUnlockedAI(HashMap<String, String> unlockedAI) {
		this.unlockedAI = unlockedAI;
	}
}
