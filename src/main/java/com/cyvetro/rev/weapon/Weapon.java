/*
 * Holds one weapon definition whose fields Gson fills from JSON under the keys named in each
 * @SerializedName, with plain getters and setters for editing. Three raw strings (weaponType,
 * firingDirection, firingMode) are turned into enums lazily by getTypeWeapon,
 * getTypeFiringDirection and getTypeFiringMode. Each caches its result in typeWeapon,
 * typeFiringDirection or typeFiringMode, so the first successful call fixes the value. gunShotData
 * stays null until configWeapon looks it up through the WeaponManager singleton by gunShotID, so
 * gunShotID must be set first. printString dumps most fields to the Android log under the tag
 * "Weapon".
 */
package com.cyvetro.rev.weapon;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.cyvetro.bluetoothrobotcontrollib.rev.util.GunShotData;

public class Weapon {

    @SerializedName("name")
    private String name;

    /**
     * None is both the starting value of the typeWeapon cache and the result when weaponType
     * matches none of "standard", "special" or "consumable"; getTypeWeapon treats None as "not
     * resolved yet" and retries.
     */
    public enum Type {
        None,
        Standard,
        Special,
        Consumable
    };

    @SerializedName("descriptions")
    private String descriptions;

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("broadcastID")
    private int broadcastID;

    @SerializedName("broadcastIcon")
    private String broadcastIcon;

    /**
     * Raw category string; getTypeWeapon compares it with equals, so matching is exact and
     * case-sensitive ("Standard" stays unresolved), and it must be non-null by the time
     * getTypeWeapon runs.
     */
    @SerializedName("weaponType")
    private String weaponType;

    /**
     * Key that configWeapon hands to WeaponManager.getGunShotData; changing it after configWeapon
     * does not refresh gunShotData until configWeapon runs again.
     */
    @SerializedName("gunShotID")
    private int gunShotID;

    @SerializedName("weaponUnlockLevel")
    private int weaponUnlockLevel;

    /**
     * Raw string read by getTypeFiringDirection, which recognises only "front" and "all".
     */
    @SerializedName("firingDirection")
    private String firingDirection;

    /**
     * Raw string read by getTypeFiringMode, which recognises only "multiple", "single" and
     * "charged".
     */
    @SerializedName("firingMode")
    private String firingMode;

    @SerializedName("firingMultipleShotFrequency")
    private double firingMultipleShotFrequency;

    @SerializedName("firingShotsPerAction")
    private double firingShotsPerAction;

    @SerializedName("firingShotsPerActionInterval")
    private double firingShotsPerActionInterval;

    @SerializedName("playFiringSfxForEveryShotInAction")
    private boolean playFiringSfxForEveryShotInAction;

    /**
     * The JSON key is "overheatTime" while the field is overHeatTime; the annotation string
     * decides which key is read, so renaming the field is harmless but editing the string changes
     * the data source. The same holds for the other overheat fields below.
     */
    @SerializedName("overheatTime")
    private double overHeatTime;

    @SerializedName("overheatCooldownTime")
    private double overHeatCooldownTime;

    @SerializedName("singleShotReloadTime")
    private double singleShotReloadTime;

    @SerializedName("chargingTime")
    private double chargingTime;

    @SerializedName("preFireDelay")
    private double preFireDelay;

    @SerializedName("preFireIRDelay")
    private double preFireIRDelay;

    @SerializedName("defaultCharged")
    private boolean defaultCharged;

    @SerializedName("weaponVO")
    private String weaponVO;

    @SerializedName("fireAppSfx")
    private String fireAppSfx;

    /**
     * Sound cues come in pairs: a String "App" value and an int "Rev" value per event (fire,
     * overheat, cooldown, charging, discharge, pre-fire, reload), each read and logged
     * independently.
     */
    @SerializedName("fireRevSfx")
    private int fireRevSfx;

    @SerializedName("fireSfxDuration")
    private double fireSfxDuration;

    @SerializedName("overheatFireAppSfx")
    private String overHeatFireAppSfx;

    @SerializedName("overheatFireRevSfx")
    private int overHeatFireRevSfx;

    @SerializedName("overheatAppSfx")
    private String overHeatAppSfx;

    @SerializedName("overheatRevSfx")
    private int overHeatRevSfx;

    @SerializedName("overheatCooldownAppSfx")
    private String overHeatCooldownAppSfx;

    @SerializedName("overheatCooldownRevSfx")
    private int overHeatCooldownRevSfx;

    @SerializedName("chargingAppSfx")
    private String chargingAppSfx;

    @SerializedName("chargingRevSfx")
    private int chargingRevSfx;

    /**
     * The getter and setter for this field are spelled getDisChargeAppSfx/setDisChargeAppSfx, and
     * printString logs it as "disChargeAppSfx", so searching by the JSON key alone will miss them.
     */
    @SerializedName("dischargeAppSfx")
    private String dischargeAppSfx;

    @SerializedName("dischargeRevSfx")
    private int dischargeRevSfx;

    @SerializedName("preFireAppSfx")
    private String preFireAppSfx;

    @SerializedName("preFireRevSfx")
    private int preFireRevSfx;

    @SerializedName("iconOnImg")
    private String iconOnImg;

    @SerializedName("iconOffImg")
    private String iconOffImg;

    @SerializedName("attackAttribute")
    private double attackAttribute;

    @SerializedName("fireRateAttribute")
    private double fireRateAttribute;

    @SerializedName("clipSizeAttribute")
    private double clipSizeAttribute;

    @SerializedName("singleShotReloadAppSfx")
    private String singleShotReloadAppSfx;

    @SerializedName("singleShotReloadRevSfx")
    private int singleShotReloadRevSfx;

    @SerializedName("consumableAction")
    private int consumableAction;

    /**
     * Nested JSON object with a single numeric "value"; it stays null when the key is absent,
     * which is why printString checks it before reading value.
     */
    @SerializedName("consumableMetaValue")
    private ConsumableMetaData consumableMetaValue;

    @SerializedName("duration")
    private double duration;

    @SerializedName("iconThumbnail")
    private String iconThumbnail;

    private String id;
    private String postcode;

    public enum WeaponFiringDirection {
        None, Front, All
    }

    public enum WeaponFiringMode {
        None, SingleShot, MultipleShot, Charged
    }

    /**
     * Cache for getTypeWeapon; once it leaves None, later setWeaponType calls do not change what
     * getTypeWeapon returns, because the string is only consulted while the cache is None.
     */
    private Type typeWeapon = Type.None;

    /**
     * Cache for getTypeFiringDirection with the same rule: setFiringDirection after a successful
     * resolve has no effect on the enum.
     */
    private WeaponFiringDirection typeFiringDirection = WeaponFiringDirection.None;

    /**
     * Cache for getTypeFiringMode; a later setFiringMode is ignored once this holds a value other
     * than None.
     */
    private WeaponFiringMode typeFiringMode = WeaponFiringMode.None;

    /**
     * Filled only by configWeapon; getGunShotData returns null before that call.
     */
    private GunShotData gunShotData;

    /**
     * No-argument constructor that Gson can use to create instances before it fills the fields.
     */
    public Weapon() {
        super();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public int getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(int broadcastID) {
        this.broadcastID = broadcastID;
    }

    public String getBroadcastIcon() {
        return broadcastIcon;
    }

    public void setBroadcastIcon(String broadcastIcon) {
        this.broadcastIcon = broadcastIcon;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getWeaponType() {
        return weaponType;
    }

    /**
     * Resolves on demand: while the cache is None it compares weaponType against the three
     * literals and stores the match. For example, "special" gives Special and sticks for every
     * later call. An unknown string leaves None, so the comparison repeats on each call. A null
     * weaponType makes equals throw NullPointerException.
     */
    public Type getTypeWeapon() {
        if (typeWeapon == Type.None) {
            // Calling equals on the field rather than on the literal means weaponType must be
            // non-null here.
            if (this.weaponType.equals("standard")) {
                typeWeapon = Type.Standard;
            } else if (this.weaponType.equals("special")) {
                typeWeapon = Type.Special;
            } else if (this.weaponType.equals("consumable")) {
                typeWeapon = Type.Consumable;
            }
        }
        return typeWeapon;
    }

    public void setWeaponType(String weaponType) {
        this.weaponType = weaponType;
    }

    public int getGunShotID() {
        return gunShotID;
    }

    public void setGunShotID(int gunShotID) {
        this.gunShotID = gunShotID;
    }

    public int getWeaponUnlockLevel() {
        return weaponUnlockLevel;
    }

    public void setWeaponUnlockLevel(int weaponUnlockLevel) {
        this.weaponUnlockLevel = weaponUnlockLevel;
    }

    public String getFiringDirection() {
        return firingDirection;
    }

    public void setFiringDirection(String firingDirection) {
        this.firingDirection = firingDirection;
    }

    /**
     * Same lazy pattern as getTypeWeapon: "front" gives Front and "all" gives All. Any other
     * string keeps None and is re-checked next time, and a null firingDirection throws
     * NullPointerException.
     */
    public WeaponFiringDirection getTypeFiringDirection() {
        if (typeFiringDirection == WeaponFiringDirection.None) {
            if (this.firingDirection.equals("front")) {
                typeFiringDirection = WeaponFiringDirection.Front;
            } else if (this.firingDirection.equals("all")) {
                typeFiringDirection = WeaponFiringDirection.All;
            }
        }
        return typeFiringDirection;
    }

    public String getFiringMode() {
        return firingMode;
    }

    public void setFiringMode(String firingMode) {
        this.firingMode = firingMode;
    }

    /**
     * Resolves firingMode to MultipleShot, SingleShot or Charged on first match. Note that
     * "multiple" maps to MultipleShot and "single" to SingleShot, not to names matching the
     * strings. Anything else returns None, and a null firingMode throws NullPointerException.
     */
    public WeaponFiringMode getTypeFiringMode() {
        if (typeFiringMode == WeaponFiringMode.None) {
            if (this.firingMode.equals("multiple")) {
                typeFiringMode = WeaponFiringMode.MultipleShot;
            } else if (this.firingMode.equals("single")) {
                typeFiringMode = WeaponFiringMode.SingleShot;
            } else if (this.firingMode.equals("charged")) {
                typeFiringMode = WeaponFiringMode.Charged;
            }
        }
        return typeFiringMode;
    }

    public double getFiringMultipleShotFrequency() {
        return firingMultipleShotFrequency;
    }

    public void setFiringMultipleShotFrequency(double firingMultipleShotFrequency) {
        this.firingMultipleShotFrequency = firingMultipleShotFrequency;
    }

    public double getFiringShotsPerAction() {
        return firingShotsPerAction;
    }

    public void setFiringShotsPerAction(double firingShotsPerAction) {
        this.firingShotsPerAction = firingShotsPerAction;
    }

    public double getFiringShotsPerActionInterval() {
        return firingShotsPerActionInterval;
    }

    public void setFiringShotsPerActionInterval(double firingShotsPerActionInterval) {
        this.firingShotsPerActionInterval = firingShotsPerActionInterval;
    }

    /**
     * Boolean getter named with "should" rather than "is" or "get"; it returns the flag read from
     * "playFiringSfxForEveryShotInAction".
     */
    public boolean shouldPlayFiringSfxForEveryShotInAction() {
        return playFiringSfxForEveryShotInAction;
    }

    public void setPlayFiringSfxForEveryShotInAction(
            boolean playFiringSfxForEveryShotInAction) {
        this.playFiringSfxForEveryShotInAction = playFiringSfxForEveryShotInAction;
    }

    public double getOverHeatTime() {
        return overHeatTime;
    }

    public void setOverHeatTime(double overHeatTime) {
        this.overHeatTime = overHeatTime;
    }

    public double getOverHeatCooldownTime() {
        return overHeatCooldownTime;
    }

    public void setOverHeatCooldownTime(double overHeatCooldownTime) {
        this.overHeatCooldownTime = overHeatCooldownTime;
    }

    public double getSingleShotReloadTime() {
        return singleShotReloadTime;
    }

    public void setSingleShotReloadTime(double singleShotReloadTime) {
        this.singleShotReloadTime = singleShotReloadTime;
    }

    public double getChargingTime() {
        return chargingTime;
    }

    public void setChargingTime(double chargingTime) {
        this.chargingTime = chargingTime;
    }

    public double getPreFireDelay() {
        return preFireDelay;
    }

    public void setPreFireDelay(double preFireDelay) {
        this.preFireDelay = preFireDelay;
    }

    public double getPreFireIRDelay() {
        return preFireIRDelay;
    }

    public void setPreFireIRDelay(double preFireIRDelay) {
        this.preFireIRDelay = preFireIRDelay;
    }
    
    /**
     * Boolean exposed through a "get" prefix; the setter pairs with it under the name
     * setDefaultCharged.
     */
    public boolean getDefaultCharged() {
        return defaultCharged;
    }

    public void setDefaultCharged(boolean defaultCharged) {
        this.defaultCharged = defaultCharged;
    }

    public String getWeaponVO() {
        return weaponVO;
    }

    public void setWeaponVO(String weaponVO) {
        this.weaponVO = weaponVO;
    }

    public String getFireAppSfx() {
        return fireAppSfx;
    }

    public void setFireAppSfx(String fireAppSfx) {
        this.fireAppSfx = fireAppSfx;
    }

    public int getFireRevSfx() {
        return fireRevSfx;
    }

    public void setFireRevSfx(int fireRevSfx) {
        this.fireRevSfx = fireRevSfx;
    }

    public double getFireSfxDuration() {
        return fireSfxDuration;
    }

    public void setFireSfxDuration(double fireSfxDuration) {
        this.fireSfxDuration = fireSfxDuration;
    }

    public String getOverHeatFireAppSfx() {
        return overHeatFireAppSfx;
    }

    public void setOverHeatFireAppSfx(String overHeatFireAppSfx) {
        this.overHeatFireAppSfx = overHeatFireAppSfx;
    }

    public int getOverHeatFireRevSfx() {
        return overHeatFireRevSfx;
    }

    public void setOverHeatFireRevSfx(int overHeatFireRevSfx) {
        this.overHeatFireRevSfx = overHeatFireRevSfx;
    }

    public String getOverHeatAppSfx() {
        return overHeatAppSfx;
    }

    public void setOverHeatAppSfx(String overHeatAppSfx) {
        this.overHeatAppSfx = overHeatAppSfx;
    }

    public int getOverHeatRevSfx() {
        return overHeatRevSfx;
    }

    public void setOverHeatRevSfx(int overHeatRevSfx) {
        this.overHeatRevSfx = overHeatRevSfx;
    }

    public String getOverHeatCooldownAppSfx() {
        return overHeatCooldownAppSfx;
    }

    public void setOverHeatCooldownAppSfx(String overHeatCooldownAppSfx) {
        this.overHeatCooldownAppSfx = overHeatCooldownAppSfx;
    }

    public int getOverHeatCooldownRevSfx() {
        return overHeatCooldownRevSfx;
    }

    public void setOverHeatCooldownRevSfx(int overHeatCooldownRevSfx) {
        this.overHeatCooldownRevSfx = overHeatCooldownRevSfx;
    }

    public String getChargingAppSfx() {
        return chargingAppSfx;
    }

    public void setChargingAppSfx(String chargingAppSfx) {
        this.chargingAppSfx = chargingAppSfx;
    }

    public int getChargingRevSfx() {
        return chargingRevSfx;
    }

    public void setChargingRevSfx(int chargingRevSfx) {
        this.chargingRevSfx = chargingRevSfx;
    }

    public String getDisChargeAppSfx() {
        return dischargeAppSfx;
    }

    public void setDisChargeAppSfx(String dischargeAppSfx) {
        this.dischargeAppSfx = dischargeAppSfx;
    }

    public int getDisChargeRevSfx() {
        return dischargeRevSfx;
    }

    public void setDisChargeRevSfx(int dischargeRevSfx) {
        this.dischargeRevSfx = dischargeRevSfx;
    }

    public String getPreFireAppSfx() {
        return preFireAppSfx;
    }

    public void setPreFireAppSfx(String preFireAppSfx) {
        this.preFireAppSfx = preFireAppSfx;
    }

    public int getPreFireRevSfx() {
        return preFireRevSfx;
    }

    public void setPreFireRevSfx(int preFireRevSfx) {
        this.preFireRevSfx = preFireRevSfx;
    }

    public String getIconOnImg() {
        return iconOnImg;
    }

    public void setIconOnImg(String iconOnImg) {
        this.iconOnImg = iconOnImg;
    }

    public String getIconOffImg() {
        return iconOffImg;
    }

    public void setIconOffImg(String iconOffImg) {
        this.iconOffImg = iconOffImg;
    }

    public double getAttackAttribute() {
        return attackAttribute;
    }

    public void setAttackAttribute(double attackAttribute) {
        this.attackAttribute = attackAttribute;
    }

    public double getFireRateAttribute() {
        return fireRateAttribute;
    }

    public void setFireRateAttribute(double fireRateAttribute) {
        this.fireRateAttribute = fireRateAttribute;
    }

    public double getClipSizeAttribute() {
        return clipSizeAttribute;
    }

    public void setClipSizeAttribute(double clipSizeAttribute) {
        this.clipSizeAttribute = clipSizeAttribute;
    }

    public String getSingleShotReloadAppSfx() {
        return singleShotReloadAppSfx;
    }

    public void setSingleShotReloadAppSfx(String singleShotReloadAppSfx) {
        this.singleShotReloadAppSfx = singleShotReloadAppSfx;
    }

    public int getSingleShotReloadRevSfx() {
        return singleShotReloadRevSfx;
    }

    public void setSingleShotReloadRevSfx(int singleShotReloadRevSfx) {
        this.singleShotReloadRevSfx = singleShotReloadRevSfx;
    }

    public int getConsumableAction() {
        return consumableAction;
    }

    public void setConsumableAction(int consumableAction) {
        this.consumableAction = consumableAction;
    }

    /**
     * Returns the nested object as is, so callers must handle null when the JSON omitted
     * "consumableMetaValue".
     */
    public ConsumableMetaData getConsumableMetaValue() {
        return consumableMetaValue;
    }

    public void setConsumableMetaValue(ConsumableMetaData consumableMetaValue) {
        this.consumableMetaValue = consumableMetaValue;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getIconThumbnail() {
        return iconThumbnail;
    }

    public void setIconThumbnail(String iconThumbnail) {
        this.iconThumbnail = iconThumbnail;
    }

    /**
     * Null until configWeapon has run; afterwards it reflects whatever WeaponManager returned for
     * the gunShotID at that moment.
     */
    public GunShotData getGunShotData() {
        return gunShotData;
    }

    /**
     * Overwrites gunShotData on every call using the current gunShotID, so call it after
     * deserialization or after setGunShotID. Calling it again is the only way to refresh the
     * lookup.
     */
    public void configWeapon() {
        gunShotData = WeaponManager.getInstance().getGunShotData(gunShotID);
    }

    /**
     * Strings are guarded so null ones are skipped, while primitives are always logged (unset
     * numbers show as 0 or 0.0, unset booleans as false). id, preFireIRDelay, iconThumbnail, the
     * enum caches and gunShotData are not logged.
     */
    public void printString() {
        if (name != null) {Log.i("Weapon", "name:" + name);}
        if (postcode != null) {Log.i("Weapon", "postcode:" + postcode);}
        if (descriptions != null) {Log.i("Weapon", "descriptions:" + descriptions);}
        if (uuid != null) {Log.i("Weapon", "uuid:" + uuid);}
        // broadcastIcon is the one String logged without a null check; string concatenation turns
        // a null into the text "null".
        Log.i("Weapon", "broadcastID: " + broadcastID);
        Log.i("Weapon", "broadcastIcon: " + broadcastIcon);
        if (weaponType != null) {Log.i("Weapon", "weaponType:" + weaponType);}
        Log.i("Weapon", "gunShotID: " + gunShotID);
        Log.i("Weapon", "weaponUnlockLevel: " + weaponUnlockLevel);

        if (firingDirection != null) {Log.i("Weapon", "firingDirection:" + firingDirection);}
        if (firingMode != null) {Log.i("Weapon", "firingMode:" + firingMode);}
        Log.i("Weapon", "firingMultipleShotFrequency: " + firingMultipleShotFrequency);
        Log.i("Weapon", "firingShotsPerAction: " + firingShotsPerAction);
        Log.i("Weapon", "firingShotsPerActionInterval: " + firingShotsPerActionInterval);
        Log.i("Weapon", "playFiringSfxForEveryShotInAction: " + playFiringSfxForEveryShotInAction);

        Log.i("Weapon", "overHeatTime: " + overHeatTime);
        Log.i("Weapon", "overHeatCooldownTime: " + overHeatCooldownTime);
        Log.i("Weapon", "singleShotReloadTime: " + singleShotReloadTime);
        Log.i("Weapon", "chargingTime: " + chargingTime);
        Log.i("Weapon", "preFireDelay: " + preFireDelay);
        Log.i("Weapon", "defaultCharged: " + defaultCharged);
        if (weaponVO != null) {Log.i("Weapon", "weaponVO: " + weaponVO);}
        if (fireAppSfx != null) {Log.i("Weapon", "fireAppSfx: " + fireAppSfx);}
        Log.i("Weapon", "fireRevSfx: " + fireRevSfx);
        Log.i("Weapon", "fireSfxDuration: " + fireSfxDuration);

        if (overHeatFireAppSfx != null) {Log.i("Weapon", "overHeatFireAppSfx:" + overHeatFireAppSfx);}
        Log.i("Weapon", "overHeatFireRevSfx: " + overHeatFireRevSfx);
        if (overHeatAppSfx != null) {Log.i("Weapon", "overHeatAppSfx: " + overHeatAppSfx);}
        Log.i("Weapon", "overHeatRevSfx: " + overHeatRevSfx);
        if (overHeatCooldownAppSfx != null) {Log.i("Weapon", "overHeatCooldownAppSfx: " + overHeatCooldownAppSfx);}
        Log.i("Weapon", "overHeatCooldownRevSfx: " + overHeatCooldownRevSfx);
        if (chargingAppSfx != null) {Log.i("Weapon", "chargingAppSfx: " + chargingAppSfx);}
        Log.i("Weapon", "chargingRevSfx: " + chargingRevSfx);
        if (dischargeAppSfx != null) {Log.i("Weapon", "disChargeAppSfx: " + dischargeAppSfx);}
        Log.i("Weapon", "disChargeRevSfx: " + dischargeRevSfx);
        if (preFireAppSfx != null) {Log.i("Weapon", "preFireAppSfx: " + preFireAppSfx);}
        Log.i("Weapon", "preFireRevSfx: " + preFireRevSfx);
        if (iconOnImg != null) {Log.i("Weapon", "iconOnImg: " + iconOnImg);}
        if (iconOffImg != null) {Log.i("Weapon", "iconOffImg: " + iconOffImg);}
        Log.i("Weapon", "attackAttribute: " + attackAttribute);
        Log.i("Weapon", "fireRateAttribute: " + fireRateAttribute);
        Log.i("Weapon", "clipSizeAttribute: " + clipSizeAttribute);
        if (singleShotReloadAppSfx != null) {Log.i("Weapon", "singleShotReloadAppSfx: " + singleShotReloadAppSfx);}
        Log.i("Weapon", "singleShotReloadRevSfx: " + singleShotReloadRevSfx);
        Log.i("Weapon", "consumableAction: " + consumableAction);
        // Reads the private value field directly, which the inner class allows from its enclosing
        // class, and logs only that number.
        if (consumableMetaValue != null) {Log.i("Weapon", "consumableMetaValue: " + consumableMetaValue.value);}
        Log.i("Weapon", "duration: " + duration);
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing Weapon; creating one in
     * code needs an outer instance, as in weapon.new ConsumableMetaData().
     */
    public class ConsumableMetaData {
        @SerializedName("value")
        private double value;

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }
    }
}
