/*
 * Holds one weapon's settings, each as a String, with a plain getter and setter per field;
 * WeaponManagerUsingDatabase gets instances from the helper's getWeapon. Nothing here converts or
 * checks values. Fields named as times, counts, levels or flags must be parsed by the caller, and
 * any field never set reads as null.
 */
package com.cyvetro.rev.weapon;

import java.io.Serializable;

/**
 * Every field is a String, so the default serialized form covers the whole object with no custom
 * serialization code.
 */
public class WeaponUsingDatabase implements Serializable {

    /**
     * Fixed at 1. Serialized copies stay readable after compatible field changes only while this
     * value is kept, and changing it makes older copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a String like every other field, even where the name suggests a number. No format is
     * enforced.
     */
    private String id;
    private String name;
    private String postcode;
    private String descriptions;
    private String uuid;
    private String weaponType;
    /**
     * Stored as text, while WeaponManager.getGunShotData takes an int. A caller linking the two
     * must parse this value first, e.g. "12" through Integer.parseInt gives 12.
     */
    private String gunShotID;
    /**
     * Compare after parsing, since string order puts "10" before "9" while the numbers run the
     * other way.
     */
    private String weaponUnlockLevel;
    private String firingDirection;
    private String firingMode;
    /**
     * Frequency, count and interval values are strings too. A count of "3" must become 3 before
     * use, and a non-numeric value throws NumberFormatException at that parse, not when it is set
     * here.
     */
    private String firingMultipleShotFrequency;
    private String firingShotsPerAction;
    private String firingShotsPerActionInterval;
    /**
     * Stored as text, so the caller must work out its truth from the string; an unset field is
     * null, not false.
     */
    private String playFiringSfxForEveryShotInAction;
    /**
     * Time values carry no unit in their type, and whatever unit the stored text uses passes
     * through unchanged.
     */
    private String overHeatTime;
    private String overHeatCooldownTime;
    private String singleShotReloadTime;
    private String chargingTime;
    private String preFireDelay;
    private String defaultCharged;
    private String weaponVO;
    /**
     * Sound fields come in App and Rev pairs for each event. Each half is set and read on its own,
     * so setting one never fills the other.
     */
    private String fireAppSfx;
    private String fireRevSfx;
    private String fireSfxDuration;
    private String overHeatFireAppSfx;
    private String overHeatFireRevSfx;
    private String overHeatAppSfx;
    private String overHeatRevSfx;
    private String overHeatCooldownAppSfx;
    private String overHeatCooldownRevSfx;
    private String chargeAppSfx;
    private String chargeRevSfx;
    private String disChargeAppSfx;
    private String disChargeRevSfx;
    private String preFireAppSfx;
    private String preFireRevSfx;

    private String iconOnImg;
    private String iconOffImg;

    /**
     * Attribute values are text as well, so sorting them or doing arithmetic with them needs
     * parsing first.
     */
    private String attackAttribute;
    private String fireRateAttribute;
    private String clipSizeAttribute;

    private String singleShotReloadAppSfx;
    private String singleShotReloadRevSfx;

    /**
     * These fields sit beside the weapon fields in the same class. Nothing ties them to
     * weaponType, so any instance may hold both sets.
     */
    private String consumableAction;
    private String consumableMetaValue;
    private String duration;

    /**
     * Setters store the given reference as is. They accept null and empty strings and do no
     * validation or change notification.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getters return the stored reference directly. String is immutable, so a caller can't alter
     * this object through a returned value.
     */
    public String getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getWeaponType() {
        return weaponType;
    }

    public void setWeaponType(String weaponType) {
        this.weaponType = weaponType;
    }

    public String getGunShotID() {
        return gunShotID;
    }

    public void setGunShotID(String gunShotID) {
        this.gunShotID = gunShotID;
    }

    public String getWeaponUnlockLevel() {
        return weaponUnlockLevel;
    }

    public void setWeaponUnlockLevel(String weaponUnlockLevel) {
        this.weaponUnlockLevel = weaponUnlockLevel;
    }

    public String getFiringDirection() {
        return firingDirection;
    }

    public void setFiringDirection(String firingDirection) {
        this.firingDirection = firingDirection;
    }

    public String getFiringMode() {
        return firingMode;
    }

    public void setFiringMode(String firingMode) {
        this.firingMode = firingMode;
    }

    public String getFiringMultipleShotFrequency() {
        return firingMultipleShotFrequency;
    }

    public void setFiringMultipleShotFrequency(String firingMultipleShotFrequency) {
        this.firingMultipleShotFrequency = firingMultipleShotFrequency;
    }

    public String getFiringShotsPerAction() {
        return firingShotsPerAction;
    }

    public void setFiringShotsPerAction(String firingShotsPerAction) {
        this.firingShotsPerAction = firingShotsPerAction;
    }

    public String getFiringShotsPerActionInterval() {
        return firingShotsPerActionInterval;
    }

    public void setFiringShotsPerActionInterval(String firingShotsPerActionInterval) {
        this.firingShotsPerActionInterval = firingShotsPerActionInterval;
    }

    public String getPlayFiringSfxForEveryShotInAction() {
        return playFiringSfxForEveryShotInAction;
    }

    public void setPlayFiringSfxForEveryShotInAction(String playFiringSfxForEveryShotInAction) {
        this.playFiringSfxForEveryShotInAction = playFiringSfxForEveryShotInAction;
    }

    public String getOverHeatTime() {
        return overHeatTime;
    }

    public void setOverHeatTime(String overHeatTime) {
        this.overHeatTime = overHeatTime;
    }

    public String getOverHeatCooldownTime() {
        return overHeatCooldownTime;
    }

    public void setOverHeatCooldownTime(String overHeatCooldownTime) {
        this.overHeatCooldownTime = overHeatCooldownTime;
    }

    public String getSingleShotReloadTime() {
        return singleShotReloadTime;
    }

    public void setSingleShotReloadTime(String singleShotReloadTime) {
        this.singleShotReloadTime = singleShotReloadTime;
    }

    public String getChargingTime() {
        return chargingTime;
    }

    public void setChargingTime(String chargingTime) {
        this.chargingTime = chargingTime;
    }

    public String getPreFireDelay() {
        return preFireDelay;
    }

    public void setPreFireDelay(String preFireDelay) {
        this.preFireDelay = preFireDelay;
    }

    /**
     * Read as text. A caller wanting a boolean could use Boolean.parseBoolean, which yields false
     * for null or any text other than "true" in any case.
     */
    public String getDefaultCharged() {
        return defaultCharged;
    }

    public void setDefaultCharged(String defaultCharged) {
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

    public String getFireRevSfx() {
        return fireRevSfx;
    }

    public void setFireRevSfx(String fireRevSfx) {
        this.fireRevSfx = fireRevSfx;
    }

    public String getFireSfxDuration() {
        return fireSfxDuration;
    }

    public void setFireSfxDuration(String fireSfxDuration) {
        this.fireSfxDuration = fireSfxDuration;
    }

    public String getOverHeatFireAppSfx() {
        return overHeatFireAppSfx;
    }

    public void setOverHeatFireAppSfx(String overHeatFireAppSfx) {
        this.overHeatFireAppSfx = overHeatFireAppSfx;
    }

    public String getOverHeatFireRevSfx() {
        return overHeatFireRevSfx;
    }

    public void setOverHeatFireRevSfx(String overHeatFireRevSfx) {
        this.overHeatFireRevSfx = overHeatFireRevSfx;
    }

    public String getOverHeatAppSfx() {
        return overHeatAppSfx;
    }

    public void setOverHeatAppSfx(String overHeatAppSfx) {
        this.overHeatAppSfx = overHeatAppSfx;
    }

    public String getOverHeatRevSfx() {
        return overHeatRevSfx;
    }

    public void setOverHeatRevSfx(String overHeatRevSfx) {
        this.overHeatRevSfx = overHeatRevSfx;
    }

    public String getOverHeatCooldownAppSfx() {
        return overHeatCooldownAppSfx;
    }

    public void setOverHeatCooldownAppSfx(String overHeatCooldownAppSfx) {
        this.overHeatCooldownAppSfx = overHeatCooldownAppSfx;
    }

    public String getOverHeatCooldownRevSfx() {
        return overHeatCooldownRevSfx;
    }

    public void setOverHeatCooldownRevSfx(String overHeatCooldownRevSfx) {
        this.overHeatCooldownRevSfx = overHeatCooldownRevSfx;
    }

    public String getChargeAppSfx() {
        return chargeAppSfx;
    }

    public void setChargeAppSfx(String chargeAppSfx) {
        this.chargeAppSfx = chargeAppSfx;
    }

    public String getChargeRevSfx() {
        return chargeRevSfx;
    }

    public void setChargeRevSfx(String chargeRevSfx) {
        this.chargeRevSfx = chargeRevSfx;
    }

    public String getDisChargeAppSfx() {
        return disChargeAppSfx;
    }

    public void setDisChargeAppSfx(String disChargeAppSfx) {
        this.disChargeAppSfx = disChargeAppSfx;
    }

    public String getDisChargeRevSfx() {
        return disChargeRevSfx;
    }

    public void setDisChargeRevSfx(String disChargeRevSfx) {
        this.disChargeRevSfx = disChargeRevSfx;
    }

    public String getPreFireAppSfx() {
        return preFireAppSfx;
    }

    public void setPreFireAppSfx(String preFireAppSfx) {
        this.preFireAppSfx = preFireAppSfx;
    }

    public String getPreFireRevSfx() {
        return preFireRevSfx;
    }

    public void setPreFireRevSfx(String preFireRevSfx) {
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

    public String getAttackAttribute() {
        return attackAttribute;
    }

    public void setAttackAttribute(String attackAttribute) {
        this.attackAttribute = attackAttribute;
    }

    public String getFireRateAttribute() {
        return fireRateAttribute;
    }

    public void setFireRateAttribute(String fireRateAttribute) {
        this.fireRateAttribute = fireRateAttribute;
    }

    public String getClipSizeAttribute() {
        return clipSizeAttribute;
    }

    public void setClipSizeAttribute(String clipSizeAttribute) {
        this.clipSizeAttribute = clipSizeAttribute;
    }

    public String getSingleShotReloadAppSfx() {
        return singleShotReloadAppSfx;
    }

    public void setSingleShotReloadAppSfx(String singleShotReloadAppSfx) {
        this.singleShotReloadAppSfx = singleShotReloadAppSfx;
    }

    public String getSingleShotReloadRevSfx() {
        return singleShotReloadRevSfx;
    }

    public void setSingleShotReloadRevSfx(String singleShotReloadRevSfx) {
        this.singleShotReloadRevSfx = singleShotReloadRevSfx;
    }

    public String getConsumableAction() {
        return consumableAction;
    }

    public void setConsumableAction(String consumableAction) {
        this.consumableAction = consumableAction;
    }

    public String getConsumableMetaValue() {
        return consumableMetaValue;
    }

    public void setConsumableMetaValue(String consumableMetaValue) {
        this.consumableMetaValue = consumableMetaValue;
    }

    /**
     * Text with no unit attached. Parse it before timing anything, and expect null when it was
     * never set.
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

}
