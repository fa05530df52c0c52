/*
 * Loads the campaign definition from the Clans.json asset and tracks progress through it for two
 * modes: clans 0 and 1 make up the main campaign and later clans make up REV Air. Progress is a
 * map of completed clan driver IDs kept in Settings. loadCampaignData must run first; it parses
 * the clans and picks the first unfinished driver for each mode. completeDriver marks a driver
 * done and chooses the next driver. setNextLevelCampaign or setREVAirNextLevelCampaign then makes
 * that next driver current. The getCampaignUnlock lookups turn a flat index (clan times 8 plus
 * driver position) back into clan and driver data.
 */
package com.cyvetro.rev.campaign;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVGameStatistics;
import com.cyvetro.rev.campaign.ClanData.DriverData;
import com.cyvetro.rev.utils.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClanManager {

	/**
	 * Shared instance returned by getInstance; it is public, so other code can also replace it.
	 */
	public static ClanManager instance;
	private List<ClanData> clanDataList;
	/**
	 * Flat position of the current main-campaign driver, computed as clan index times 8 plus the
	 * driver's position within that clan.
	 */
	private int currentCampaignIndex;
	/**
	 * Same flat index for REV Air; since its clans start at index 2, computed values are 16 or
	 * more.
	 */
	private int currentREVAirCampaignIndex;
	private String currentCampaignDriverID;
	private String currentREVAirCampaignDriverID;

	/**
	 * Completed clan driver IDs as keys, each with the value "1"; a driver counts as done when its
	 * ID is a key.
	 */
	private HashMap<String, String> campaignSave;
	/**
	 * Driver that setNextLevelCampaign makes current; completeDriver points it at the driver after
	 * the one just finished.
	 */
	private String nextLevelCampaignDriverID;
	private String nextREVAirLevelCampaignDriverID;

	/**
	 * Created on the first call, with no locking.
	 */
	public static ClanManager getInstance() {
		if (instance == null) {
			instance = new ClanManager();
		}

		return instance;
	}

	

	/**
	 * Any current or next driver set earlier, by a previous call or a setter, is kept, because
	 * each is assigned only while it is still null.
	 */
	public void loadCampaignData(Context context) {

		clanDataList = new ArrayList<ClanData>();

		campaignSave = Settings.getHashmap(context, "CAMPAIGNUNLOCK");
		if (campaignSave == null) {
			campaignSave = new HashMap<String, String>();
		}
		String json = null;
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open("Clans.json");
			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		Gson gson = new Gson();
		Type listType = new TypeToken<List<ClanData>>() {
		}.getType();
		// If parsing throws, clanDataList keeps the empty list created above; Gson returns null
		// for a null json string, and a null list skips the scan below.
		try {
			clanDataList = gson.fromJson(json, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (clanDataList != null) {
			// Scans clans in order for the first driver whose ID is not in the completion map,
			// once for each mode.
			for (int i = 0; i < clanDataList.size(); i++) {

				ClanData data = clanDataList.get(i);
				List<DriverData> driverDataList = data.getDriverDataList();
				if(driverDataList == null) {
					continue;
				}
				boolean hasFound = false;
				for (DriverData driverData : driverDataList) {
					if (!campaignSave.containsKey(driverData.getClanDriverId())) {
						hasFound = true;
						// Example: clan 0 is fully done and the first three drivers of clan 1 are
						// done, so the pick is clan 1 driver 3, with index 1 * 8 + 3 = 11.
						if (i <= 1) {
							if(currentCampaignDriverID == null){
								currentCampaignDriverID = driverData.getClanDriverId();
								nextLevelCampaignDriverID = driverData.getClanDriverId();
								currentCampaignIndex = i * 8 + driverDataList.indexOf(driverData);
							}
						} else {
							if(currentREVAirCampaignDriverID == null) {
								currentREVAirCampaignDriverID = driverData.getClanDriverId();
								nextREVAirLevelCampaignDriverID = driverData.getClanDriverId();
								currentREVAirCampaignIndex = i * 8 + driverDataList.indexOf(driverData);
							}
						}
						// Only the first unfinished driver of a clan matters; later clans are
						// still scanned for the other mode.
						break;
					}
				}
				
				// Once both modes have a driver, the remaining clans are skipped.
				if (hasFound && currentCampaignDriverID != null && currentREVAirCampaignDriverID != null) {
					break;
				}
			}

			// Every main-campaign driver is done, so play restarts at clan 0, driver 0.
			if (currentCampaignDriverID == null) {
				ClanData data = clanDataList.get(0);
				currentCampaignDriverID = data.getDriverDataList().get(0).getClanDriverId();
				nextLevelCampaignDriverID = currentCampaignDriverID;
				currentCampaignIndex = 0;
			}
			
			// Same fallback for REV Air; it needs at least three clans. 16 is the flat index that
			// the getCampaignUnlock lookups map to clan 2, driver 0 (16 % 8 = 0).
			if (currentREVAirCampaignDriverID == null) {
				ClanData data = clanDataList.get(2);
				currentREVAirCampaignDriverID = data.getDriverDataList().get(0).getClanDriverId();
				nextREVAirLevelCampaignDriverID = currentREVAirCampaignDriverID;
				currentREVAirCampaignIndex = 16;
			}
		}
	}
	
	/**
	 * Persists the main-campaign index and the completion map; the REV Air index is not written
	 * here.
	 */
	public void saveCampaign(Context context) {
		Settings.setInteger(context, "CAMPAIGNINDEX", currentCampaignIndex);
		Settings.setHashmap(context, "CAMPAIGNUNLOCK", campaignSave);
	}

	public void setCurrentCampaignDriverID(String currentCampaignDriverID) {
		this.currentCampaignDriverID = currentCampaignDriverID;
	}
	
	public void setREVAirCurrentCampaignDriverID(String currentREVAirCampaignDriverID) {
		this.currentREVAirCampaignDriverID = currentREVAirCampaignDriverID;
	}
	
	/**
	 * Recomputes the flat index by searching every clan for the promoted ID; if no driver matches,
	 * the index keeps its old value. Unlike loadCampaignData, this loop expects every clan to have
	 * a driver list.
	 */
	public void setNextLevelCampaign() {
		this.currentCampaignDriverID = this.nextLevelCampaignDriverID;
		
		if(clanDataList == null) {
			return;
		}
		
		boolean hasFound = false;
		for (int i = 0; i < clanDataList.size(); i++) {
			ClanData data = clanDataList.get(i);

			List<DriverData> driverDataList = data.getDriverDataList();
			for (DriverData driverData : driverDataList) {
				if (driverData.getClanDriverId().equals(currentCampaignDriverID)) {
					hasFound = true;
					currentCampaignIndex = i * 8 + driverDataList.indexOf(driverData);
					break;
				}
			}
			
			if(hasFound == true) {
				break;
			}
		}
	}
	
	/**
	 * REV Air counterpart of setNextLevelCampaign, working on the REV Air next-driver,
	 * current-driver and index fields.
	 */
	public void setREVAirNextLevelCampaign() {
		this.currentREVAirCampaignDriverID = this.nextREVAirLevelCampaignDriverID;
		
		if(clanDataList == null) {
			return;
		}
		
		boolean hasFound = false;
		for (int i = 0; i < clanDataList.size(); i++) {
			ClanData data = clanDataList.get(i);

			List<DriverData> driverDataList = data.getDriverDataList();
			for (DriverData driverData : driverDataList) {
				if (driverData.getClanDriverId().equals(currentREVAirCampaignDriverID)) {
					hasFound = true;
					currentREVAirCampaignIndex = i * 8 + driverDataList.indexOf(driverData);
					break;
				}
			}
			
			if(hasFound == true) {
				break;
			}
		}
	}
	
	/**
	 * Marks a driver as completed, picks the driver after it as the next one for that driver's
	 * mode, logs the completion and saves.
	 */
	public void completeDriver(Context context, String clanDriverID) {
		
		// A driver already completed is ignored, so statistics are logged and the save is written
		// at most once per driver.
		if(campaignSave.containsKey(clanDriverID)) {
			return;
		}
		
		campaignSave.put(clanDriverID, "1");
		
		if(clanDataList != null) {
			boolean hasFound = false;
			int indexX = 0;
			int indexY = 0;
			for (int i = 0; i < clanDataList.size(); i++) {
				ClanData data = clanDataList.get(i);

				List<DriverData> driverDataList = data.getDriverDataList();
				if(driverDataList == null) {
					continue;
				}
				
				boolean findNextDriver = false;
				for (int j = 0; j < driverDataList.size(); j++) {
					DriverData driverData = driverDataList.get(j);
					if(hasFound == false && driverData.getClanDriverId().equals(clanDriverID)) {
						hasFound = true;
						
						// Last driver of a clan: the first driver of the next clan is chosen after
						// this inner loop.
						if(j == driverDataList.size() - 1) {
							if (i < clanDataList.size() - 1) {
								findNextDriver = true;
							} else {
								// Last driver of the last clan stays the next one
								indexX = i;
								indexY = j;
							}
						} else {
							// Example: finishing driver 2 of clan 0 makes driver 3 of clan 0 the
							// next driver.
							indexX = i;
							indexY = j + 1;
						}
						
						if(!Settings.isDebug()) {
							// Track campaign completion
							REVGameStatistics.getInstance(context).logCampaignCompletedWithName(data.getName());
						}
						break;
					}
				}
				
				if(findNextDriver) {
					indexX = i + 1;
					indexY = 0;
					break;
				}

				if(hasFound == true) {
					break;
				}
			}
			
			// If the ID matched no driver, indexX and indexY stay 0, and clan 0 driver 0 becomes
			// the next main-campaign driver. The clan of the next driver, not of the finished one,
			// decides the mode: finishing the last driver of clan 1 makes clan 2 driver 0 the next
			// REV Air driver.
			ClanData.DriverData driverData = clanDataList.get(indexX).getDriverDataList().get(indexY);
			if(indexX <= 1) {
				nextLevelCampaignDriverID = driverData.getClanDriverId();
			} else {
				nextREVAirLevelCampaignDriverID = driverData.getClanDriverId();
			}
		}
		
		// Runs even when clanDataList is null, because the completion map has already been
		// updated.
		saveCampaign(context);
	}

	public List<ClanData> getCampaignDataList() {
		return clanDataList;
	}

	public int getCurrentCampaignIndex() {
		return currentCampaignIndex;
	}

	public void setCurrentCampaignIndex(int currentCampaignIndex) {
		this.currentCampaignIndex = currentCampaignIndex;
	}

	public int getCurrentREVAirCampaignIndex() {
		return currentREVAirCampaignIndex;
	}

	public void setCurrentREVAirCampaignIndex(int currentREVAirCampaignIndex) {
		this.currentREVAirCampaignIndex = currentREVAirCampaignIndex;
	}
	
	public String getCurrentCampaignDriverID() {
		return currentCampaignDriverID;
	}
	
	public String getCurrentREVAirCampaignDriverID(){
		return this.currentREVAirCampaignDriverID;
	}

	/**
	 * Maps a flat index to a clan: 0 to 7 give clan 0, 8 to 15 give clan 1 and anything higher
	 * gives clan 2, and index % 8 picks the driver. Example: 19 gives clan 2, driver 3. Returns
	 * null with fewer than three clans or when the driver has no unlock data.
	 */
	public List<String> getCampaignUnlockItems(int index) {
		if (clanDataList == null || clanDataList.size() < 3) {
			return null;
		}

		ClanData classData = null;
		int clanIndex = 0;
		if (index <= 7) {
			classData = clanDataList.get(0);
			clanIndex = 0;
		} else if (index <= 15) {
			classData = clanDataList.get(1);
			clanIndex = 1;
		} else {
			classData = clanDataList.get(2);
			clanIndex = 2;
		}

		if (clanIndex == 0 || clanIndex == 1) {
			List<DriverData> driverDataList = classData.getDriverDataList();
			if (driverDataList != null) {
				DriverData driverData = driverDataList.get(index % 8);
				if (driverData != null && driverData.getUnlockItem() != null) {
					return driverData.getUnlockItem().getItemList();
				}
			}
		} else if (clanIndex == 2) {
			List<DriverData> driverDataList = classData.getDriverDataList();
			if (driverDataList != null) {
				DriverData driverData = driverDataList.get(index % 8);
				if (driverData != null && driverData.getUnlockItem() != null) {
					return driverData.getUnlockItem().getItemList();
				}
			}
		}

		return null;
	}

	
	/**
	 * Same index mapping as getCampaignUnlockItems, but returns the avatar list of the driver's
	 * unlock data.
	 */
	public List<String> getCampaignUnlockAvatar(int index) {
		if (clanDataList == null || clanDataList.size() < 3) {
			return null;
		}

		ClanData classData = null;
		int clanIndex = 0;
		if (index <= 7) {
			classData = clanDataList.get(0);
			clanIndex = 0;
		} else if (index <= 15) {
			classData = clanDataList.get(1);
			clanIndex = 1;
		} else {
			classData = clanDataList.get(2);
			clanIndex = 2;
		}

		if (clanIndex == 0 || clanIndex == 1) {
			List<DriverData> driverDataList = classData.getDriverDataList();
			if (driverDataList != null) {
				DriverData driverData = driverDataList.get(index % 8);
				if (driverData != null && driverData.getUnlockItem() != null) {
					return driverData.getUnlockItem().getAvatarList();
				}
			}
		} else if (clanIndex == 2) {
			List<DriverData> driverDataList = classData.getDriverDataList();
			if (driverDataList != null) {

				DriverData driverData = driverDataList.get(index % 8);
				if (driverData != null && driverData.getUnlockItem() != null) {
					return driverData.getUnlockItem().getAvatarList();
				}
			}
		}

		return null;
	}

	/**
	 * The clan is given directly here, and index % 8 picks the driver, so index 11 in clan 1
	 * selects driver 3. Returns null when the clan index is past the end or the driver lists no
	 * prerequisites.
	 */
	public List<String> getCampaignUnlockPrerequisiteClanDriverIdList(int clanIndex, int index) {
		if (clanDataList == null || clanIndex >= clanDataList.size()) {
			return null;
		}

		ClanData classData = clanDataList.get(clanIndex);
		List<DriverData> driverDataList = classData.getDriverDataList();
		if (driverDataList != null) {
			DriverData driverData = driverDataList.get(index % 8);
			if (driverData != null && driverData.getPrerequisiteClanDriverIdList() != null) {
				return driverData.getPrerequisiteClanDriverIdList();
			}
		}

		return null;
	}

	/**
	 * Same flat-index mapping as getCampaignUnlockItems, but returns the driver's clan driver ID.
	 */
	public String getCampaignUnlockClanDriverID(int index) {
		if (clanDataList == null || clanDataList.size() < 3) {
			return null;
		}

		ClanData classData = null;
		int clanIndex = 0;
		if (index <= 7) {
			classData = clanDataList.get(0);
			clanIndex = 0;
		} else if (index <= 15) {
			classData = clanDataList.get(1);
			clanIndex = 1;
		} else {
			classData = clanDataList.get(2);
			clanIndex = 2;
		}

		if (clanIndex == 0 || clanIndex == 1) {
			List<DriverData> driverDataList = classData.getDriverDataList();
			if (driverDataList != null) {
				DriverData driverData = driverDataList.get(index % 8);
				if (driverData != null && driverData.getClanDriverId() != null) {
					return driverData.getClanDriverId();
				}
			}
		} else if (clanIndex == 2) {
			List<DriverData> driverDataList = classData.getDriverDataList();
			if (driverDataList != null) {

				DriverData driverData = driverDataList.get(index % 8);
				if (driverData != null && driverData.getClanDriverId() != null) {
					return driverData.getClanDriverId();
				}
			}
		}

		return null;
	}

	/**
	 * Returns the ID of the clan that a flat index falls in, using the same 7 and 15 thresholds.
	 */
	public String getCampaignUnlockClanID(int index) {
		if (clanDataList == null || clanDataList.size() < 3) {
			return null;
		}

		ClanData classData = null;
		if (index <= 7) {
			classData = clanDataList.get(0);
		} else if (index <= 15) {
			classData = clanDataList.get(1);
		} else {
			classData = clanDataList.get(2);
		}

		return classData.getClanID();
	}
	

	/**
	 * Takes a clan position rather than a flat index, yet it still requires at least three clans
	 * to be loaded.
	 */
	public String getCampaignClanName(int index){
		if (clanDataList == null || clanDataList.size() < 3) {
			return null;
		}
		ClanData clanData = clanDataList.get(index);
		return clanData.getName();
	}

	/**
	 * Returns the live map, so changes made by the caller are persisted by the next saveCampaign.
	 */
	public HashMap<String, String> getCampaignSave() {
		return campaignSave;
	}

	
}
