package com.cyvetro.rev.campaign;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one campaign (team) entry of CampaignList.json. The keys follow ClanData; the
 * unlock entry sits on the campaign, not on its drivers.
 */
public class CampaignData {
	/**
	 * Name of a string resource (CampaignStageFragment shows it with setText(int)).
	 */
	@SerializedName("name")
	String name;

	@SerializedName("drivers")
	List<DriverData> driverDataList;

	@SerializedName("unlockitem")
	UnlockItem unlockItem;

	public String getName() {
		return name;
	}

	public List<DriverData> getDriverDataList() {
		return driverDataList;
	}

	public UnlockItem getUnlockItem() {
		return unlockItem;
	}

	/**
	 * One driver within a campaign, filled by Gson from the entries under "drivers".
	 */
	public class DriverData {
		@SerializedName("campaignDriverID")
		String campaignDriverId;

		/**
		 * AI asset name without ".json".
		 */
		@SerializedName("ai")
		String aiFileName;

		public String getCampaignDriverId() {
			return campaignDriverId;
		}

		public String getAiFileName() {
			return aiFileName;
		}
	}

	/**
	 * Either list is null when its key, "avatar" or "item", is absent from the JSON.
	 */
	public class UnlockItem {
		@SerializedName("item")
		List<String> itemList;

		@SerializedName("avatar")
		List<String> avatarList;

		public List<String> getItemList() {
			return itemList;
		}

		public List<String> getAvatarList() {
			return avatarList;
		}
	}
}
