/*
 * Tracks campaign progress. loadCampaignData reads the campaign list from the CampaignList.json
 * asset with Gson and the completed driver IDs from settings, then picks the first driver not yet
 * completed as both the current and the next-level driver. completeDriver marks a driver done,
 * works out the driver after it and saves progress; setNextLevelCampaign then makes that driver
 * current and finds its campaign index. One shared instance holds this state, so loadCampaignData
 * must run before any lookup that indexes campaignDataList.
 */
package com.cyvetro.rev.campaign;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVGameStatistics;
import com.cyvetro.rev.utils.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CampaignManager
{
	/**
	 * Set by the first getInstance call, and getInstance returns whatever is stored here
	 * afterwards.
	 */
	public static CampaignManager instance;
	/**
	 * Only the keys are tested. completeDriver stores "1" as the value.
	 */
	private HashMap<String, String> campaignSave;	// save campaignID and finished		
	private List<CampaignData> campaignDataList;	// json data
	/**
	 * Position in campaignDataList of the campaign that holds the current driver.
	 */
	private int currentCampaignIndex;
	private String currentCampaignDriverID;
	private String nextLevelCampaignDriverID;
	
	public CampaignManager()
	{
	}
	
	public static CampaignManager getInstance()
	{
		if (instance == null)
		{
			instance = new CampaignManager();
		}
		return instance;
	}

	public void loadCampaignData(Context context){
		campaignDataList = new ArrayList<CampaignData>();
		// A missing saved map is replaced by an empty one, so every driver counts as not
		// completed.
		campaignSave = Settings.getHashmap(context,  "CAMPAIGNUNLOCK");

		if(campaignSave == null)
		{
			campaignSave = new HashMap<String, String>();
		}

		// If the asset cannot be read, the error is printed and json stays null. Gson then yields
		// null, which leaves campaignDataList null and skips the search.
		String json = null;
		try {
			InputStream is = context.getAssets().open("CampaignList.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		Gson gson = new Gson();
		Type DriverDataList = new TypeToken<List<CampaignData>>(){}.getType();
		try
		{
			campaignDataList = gson.fromJson(json, DriverDataList);
		} catch(Exception e)
		{
			e.printStackTrace();
		}

		if(campaignDataList != null) // null checking
		{

			// Scans campaigns in order and, within each, drivers in order; the first ID absent
			// from campaignSave becomes current. For example, with campaign 0 fully done and the
			// first driver of campaign 1 open, the index becomes 1.
			for(int ci = 0 ; ci < campaignDataList.size(); ci++)
			{
				List<CampaignData.DriverData> dataList = campaignDataList.get(ci).getDriverDataList();
                if(dataList != null)
                {
                    for(CampaignData.DriverData data : dataList)
                    {
                        if(!campaignSave.containsKey(data.getCampaignDriverId()))
                        {
                            currentCampaignDriverID = data.getCampaignDriverId();
                            nextLevelCampaignDriverID = data.getCampaignDriverId();

                            currentCampaignIndex = ci;
                            break;
                        }
                    }

                    // The inner break only leaves the driver loop. This check stops the campaign
                    // loop once a driver is chosen.
                    if(currentCampaignDriverID != null)
                    {
                        break;
                    }
                }

			}

			// all campaign completed
			if(currentCampaignDriverID == null)
			{
				// Falls back to the first driver of the first campaign. This requires a non-empty
				// list whose first campaign has drivers.
				currentCampaignDriverID = campaignDataList.get(0).getDriverDataList().get(0).getCampaignDriverId();
				nextLevelCampaignDriverID = currentCampaignDriverID;

				currentCampaignIndex = 0;
			}
			
		}
	}

	public void saveCampaign(Context context){
		// Writes the index and the whole completed-ID map under fixed keys. loadCampaignData reads
		// back only the map.
		Settings.setInteger(context, "CAMPAIGNINDEX", currentCampaignIndex);
		Settings.setHashmap(context,  "CAMPAIGNUNLOCK", campaignSave);
	}
	
	public void setCurrentCampaignDriverID(String cdID)
	{
		currentCampaignDriverID = cdID;
	}

	public void setNextLevelCampaign()
	{
		// Uses the ID that completeDriver prepared. If no campaign contains it, the index is left
		// as it was.
		currentCampaignDriverID = nextLevelCampaignDriverID;

		if(campaignDataList != null)
		{
			boolean found = false;
			for(int ci = 0 ; ci < campaignDataList.size(); ci++)
			{
				List<CampaignData.DriverData> driverDataList = campaignDataList.get(ci).getDriverDataList();
				for(CampaignData.DriverData data : driverDataList)
				{
					if(data.getCampaignDriverId().equals(currentCampaignDriverID))
					{
						currentCampaignIndex = ci;
						found = true;

						break;
					}
				}

				if(found)
				{
					break;
				}
			}
		}
	}
	
	
	public void completeDriver(Context context, String driverID)
	{
		// A driver that is already completed changes nothing, and nothing is saved.
		if(!campaignSave.containsKey(driverID))
		{
			campaignSave.put(driverID, "1");
			
			if(campaignDataList != null)
			{
				// These defaults point at the first driver of the first campaign and are used when
				// driverID is in no campaign.
				int nextCampaignIndex = 0;
				int nextDriverDataIndex = 0;
				
				boolean found = false;
				for(int ci = 0 ; ci < campaignDataList.size(); ci++)
				{
					CampaignData campaignData = campaignDataList.get(ci);
					List<CampaignData.DriverData> driverDataList = campaignData.getDriverDataList();
					if(driverDataList != null)
					{
						for(int i = 0; i < driverDataList.size(); i++)
						{
							CampaignData.DriverData driverData = driverDataList.get(i);
							if(!found && driverData.getCampaignDriverId().equals(driverID))
							{
								nextCampaignIndex = ci;
								nextDriverDataIndex = i;
								
								// After the last driver of a campaign, the next is the first
								// driver of the following campaign. After the last driver of the
								// last campaign, both indices stay on this driver, so it is also
								// the next level. For example, completing driver 2 of a
								// three-driver campaign 0 gives campaign 1, driver 0.
								if(i == driverDataList.size() - 1)
								{
									// last one of this campaign
									if(ci < campaignDataList.size() - 1)
									{
										nextCampaignIndex = ci + 1;
										nextDriverDataIndex = 0;
									}
								}
								else
								{
									// get the next driver in this campaign
									nextDriverDataIndex = i + 1;
								}
								
								if(!Settings.isDebug())
								{
									// This runs for every matched driver, not only the last one of
									// its campaign, and is skipped in debug mode.
									REVGameStatistics.getInstance(context).logCampaignCompletedWithName(campaignData.getName());
								}

								found = true;
								break;
							}
						}
						
						if(found)
						{
							break;
						}
					}					
				} // ci loop
				
				nextLevelCampaignDriverID = campaignDataList.get(nextCampaignIndex).getDriverDataList().get(nextDriverDataIndex).getCampaignDriverId();
			}
			
			// Progress is saved even when campaignDataList is null, so the completion is still
			// kept.
			saveCampaign(context);
		}
	}
	
	public boolean isCampaignDriverCompleted(String driverID)
	{
		 return false;
	}

	public List<CampaignData> getCampaignDataList()
	{
		return campaignDataList;
	}

	public void setCampaignDataList(List<CampaignData> campaignDataList)
	{
		this.campaignDataList = campaignDataList;
	}

	public String getAIPlayerFile(String campaignDriverID)
	{
		// Returns the matching campaign driver ID itself. It returns an empty string when the list
		// is missing or no driver matches.
		if(campaignDataList != null)
		{
			for(CampaignData cData : campaignDataList)
			{
				List<CampaignData.DriverData> driverDataList = cData.getDriverDataList();
				if(driverDataList != null)
				{
					for(CampaignData.DriverData driverData : driverDataList)
					{
						if(driverData != null && driverData.getCampaignDriverId() != null && driverData.getCampaignDriverId().equals(campaignDriverID))
						{
							return driverData.getCampaignDriverId();
						}
					}				
				}
			}
		}
		
		
		return "";
	}
	
	/**
	 * Looks only at the campaign at currentCampaignIndex. It throws if campaignDataList is null or
	 * the index is out of range, and an empty driver list gives index -1, which throws too.
	 */
	public boolean isLastDriver(String driverID)
	{
		// only check current campaign
		CampaignData currentCampaign = campaignDataList.get(currentCampaignIndex);
		List<CampaignData.DriverData> driverDataList = currentCampaign.getDriverDataList();
		if(driverDataList != null)
		{
			CampaignData.DriverData driverData = driverDataList.get(driverDataList.size() - 1);
			if(driverData != null && driverData.getCampaignDriverId() != null && driverData.getCampaignDriverId().equals(driverID))
			{
				return true;
			}
		}
		return false;
	}

	public boolean isLastDriver()
	{
		// Compares the current driver with the last driver of the last campaign, so the result is
		// true only at the end of the whole campaign list.
		CampaignData currentCampaign = campaignDataList.get(campaignDataList.size() - 1);
		List<CampaignData.DriverData> driverDataList = currentCampaign.getDriverDataList();
		if(driverDataList != null)
		{
			CampaignData.DriverData driverData = driverDataList.get(driverDataList.size() - 1);
			if(driverData != null && driverData.getCampaignDriverId() != null && driverData.getCampaignDriverId().equals(currentCampaignDriverID))
			{
				return true;
			}
		}
		return false;
	}

	public int getCurrentCampaignIndex() {
		return currentCampaignIndex;
	}

	public void setCurrentCampaignIndex(int currentCampaignIndex) {
		this.currentCampaignIndex = currentCampaignIndex;
	}

	public String getCurrentCampaignDriverID() {
		return currentCampaignDriverID;
	}
	
	public List<String> getCampaignUnlockItems(int campaignIndex)
	{
		// Returns the item list of the campaign at campaignIndex, or null when that campaign has
		// no unlock item. The index must be in range.
		CampaignData currentCampaignData = campaignDataList.get(campaignIndex);
		CampaignData.UnlockItem unlockItem = currentCampaignData.getUnlockItem();
		if(unlockItem != null)
		{
			return unlockItem.getItemList();
		}
		
		return null;
	}
	
	public List<String> getCampaignUnlockAvatar(int campaignIndex)
	{
		CampaignData currentCampaignData = campaignDataList.get(campaignIndex);
		CampaignData.UnlockItem unlockItem = currentCampaignData.getUnlockItem();
		if(unlockItem != null)
		{
			return unlockItem.getAvatarList();
		}
		
		return null;
	}

	/**
	 * Returns the live map, so changes made by callers affect what saveCampaign writes.
	 */
	public HashMap<String, String> getCampaignSave() {
		return campaignSave;
	}
}
