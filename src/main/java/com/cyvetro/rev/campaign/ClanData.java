/*
 * Gson model of a clan entry. The SerializedName annotations bind JSON keys to fields; each clan
 * holds a list of DriverData, and each driver holds an optional UnlockItem with avatar and item
 * name lists. Getters return the stored objects themselves, so editing a returned list edits the
 * model.
 */
package com.cyvetro.rev.campaign;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClanData {
	/**
	 * The annotation keys, not the field names, must match the JSON. Fields can be renamed freely,
	 * but the keys cannot.
	 */
	@SerializedName("clanHexImage")
	String clanHexImage;

	@SerializedName("clanID")
	String clanID;

	@SerializedName("clanMapImage")
	String clanMapImage;

	/**
	 * A clan whose JSON lacks "drivers" leaves this null, so callers must check before iterating.
	 */
	@SerializedName("drivers")
	List<DriverData> driverDataList;

	@SerializedName("islandImage")
	String islandImage;

	@SerializedName("name")
	String name;

    public String getClanHexImage() {
        return clanHexImage;
    }

    public void setClanHexImage(String clanHexImage) {
        this.clanHexImage = clanHexImage;
    }

    public String getClanID() {
        return clanID;
    }

    public void setClanID(String clanID) {
        this.clanID = clanID;
    }

    public String getClanMapImage() {
        return clanMapImage;
    }

    public void setClanMapImage(String clanMapImage) {
        this.clanMapImage = clanMapImage;
    }

    public List<DriverData> getDriverDataList() {
        return driverDataList;
    }

    public void setDriverDataList(List<DriverData> driverDataList) {
        this.driverDataList = driverDataList;
    }

    public String getIslandImage() {
        return islandImage;
    }

    public void setIslandImage(String islandImage) {
        this.islandImage = islandImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


	/**
	 * One driver entry. Its public fields can be set directly as well as through the accessors.
	 */
	public class DriverData{
		@SerializedName("ai")
		public String aiFileName;
	
		@SerializedName("avatarAvailable")
		public boolean avatarAvailable;
		
		/**
		 * The key's case differs from the field name: "clanDriverID" binds to clanDriverId.
		 */
		@SerializedName("clanDriverID")
		public String clanDriverId;
		
		/**
		 * A missing key leaves the int default 0, as it leaves false for avatarAvailable.
		 */
		@SerializedName("driverType")
		public int driverType;
	
		@SerializedName("mapStagePos")
		public String mapStagePos;
		
		/**
		 * Although the key is singular, its value must be a JSON array of strings.
		 */
		@SerializedName("prerequisiteClanDriverID")
		public List<String> prerequisiteClanDriverIdList;
	
		/**
		 * The key is all lower case. A JSON "unlockItem" would not bind and would leave this null.
		 */
		@SerializedName("unlockitem")
		public UnlockItem unlockItem;

	    public UnlockItem getUnlockItem() {
	        return unlockItem;
	    }

	    public void setUnlockItem(UnlockItem unlockItem) {
	        this.unlockItem = unlockItem;
	    }

	    public String getAiFileName() {
	        return aiFileName;
	    }

	    public void setAiFileName(String aiFileName) {
	        this.aiFileName = aiFileName;
	    }

	    public boolean getAvatarAvailable() {
	        return avatarAvailable;
	    }

	    public void setAvatarAvailable(boolean avatarAvailable) {
	        this.avatarAvailable = avatarAvailable;
	    }

	    public String getClanDriverId() {
	        return clanDriverId;
	    }

	    public void setClanDriverId(String clanDriverId) {
	        this.clanDriverId = clanDriverId;
	    }

	    public int getDriverType() {
	        return driverType;
	    }

	    public void setDriverType(int driverType) {
	        this.driverType = driverType;
	    }

	    public String getMapStagePos() {
	        return mapStagePos;
	    }

	    public void setMapStagePos(String mapStagePos) {
	        this.mapStagePos = mapStagePos;
	    }

	    public List<String> getPrerequisiteClanDriverIdList() {
	        return prerequisiteClanDriverIdList;
	    }

	    public void setPrerequisiteClanDriverIdList(List<String> prerequisiteClanDriverIdList) {
	        this.prerequisiteClanDriverIdList = prerequisiteClanDriverIdList;
	    }

		/**
		 * Either list is null when its key is absent from the JSON object.
		 */
		public class UnlockItem{
			@SerializedName("avatar")
			public List<String> avatarList;
			
			@SerializedName("item")
			public List<String> itemList;
	
	        public List<String> getItemList() {
	            return itemList;
	        }
	
	        public void setItemList(List<String> itemList) {
	            this.itemList = itemList;
	        }
	
	        public List<String> getAvatarList() {
	            return avatarList;
	        }
	
	        public void setAvatarList(List<String> avatarList) {
	            this.avatarList = avatarList;
	        }
		}
	}
}
