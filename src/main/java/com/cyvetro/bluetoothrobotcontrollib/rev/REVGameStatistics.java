/*
 * Sends gameplay, campaign, firmware-update and app-open events to Flurry Analytics through static
 * FlurryAgent calls. Callers get one shared instance from getInstance. Its first call runs the
 * constructor, which initializes FlurryAgent with the API key unless isDebug is set. Each log
 * method either passes on a string map built by the caller or builds its own map from typed
 * arguments. It then logs that map under one of the event-name constants. The object keeps no
 * per-event state; its only job beyond forwarding is the one-time init.
 */
package com.cyvetro.bluetoothrobotcontrollib.rev;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class REVGameStatistics {
    /**
     * Passed to FlurryAgent.init as the API key, but only when an instance is built while isDebug
     * is false.
     */
    public final static String kREVFlurryKey = "YOUR_FLURRY_API_KEY";


    /**
     * Holds the shared instance that getInstance creates lazily; it stays null until the first
     * call.
     */
    public static REVGameStatistics instance = null;

    /**
     * Each constant is the exact event name sent to Flurry, so renaming one changes the name the
     * event is recorded under.
     */
    public final static String kFlurryAppOpen = "AppOpenTime";
    public final static String kFlurryProductActivatedEventName = "RevActivation";
    public final static String kFlurryAIKilledEventName = "AI Killed";
    public final static String kFlurryCampaignCharacterBeatenEventName = "Campaign Character Beaten";
    public final static String kFlurryCampaignEnterEventName = "Campaign Enter";
    public final static String kFlurryCampaignCompleteEventName = "Campaign Complete";
    public final static String kFlurryCarBumpedEventName = "Car Bumped";
    public final static String kFlurryConsumableUsedEventName = "Consumable Used";
    public final static String kFlurryGamePlayTimeEventName = "Game Play Time";
    public final static String kFlurryNormalWeaponFiredEventName = "Weapon Fired";
    public final static String kFlurryOdometerEventName = "Player Driven";
    public final static String kFlurryPlayerDeathEventName = "Player Died";
    public final static String kFlurryRampJumpEventName = "Ramp Jumped";
    public final static String kFlurryShotReceivedEventName = "Shot Received";
    public final static String kFlurrySpecialWeaponFiredEventName = "Special Weapon Fired";
    public final static String kFlurryRampModeName = "Ramp Mode";
    public final static String kFlurryFirmwareUpdate = "Firmware Update";
    public final static String kFlurryFirmwareUpdateFailed = "Firmware Update Failed";
    public final static String kFlurryFirmwareUpdateFailedNoDFU = "Firmware Update Failed No DFU";
    public final static String kFlurryArenaSelectAI = "Arena Select AI";

    /**
     * Read only inside the constructor, so it must be set before the first getInstance call to
     * have any effect. When it is true, init is skipped but the log methods still call
     * FlurryAgent.logEvent.
     */
    public static boolean isDebug = false;

    /**
     * Only the first call uses the context, to build the instance; later calls ignore their
     * argument and return the same object.
     */
    public static REVGameStatistics getInstance(Context mainActivityContext) {
        if(instance == null) {
            instance = new REVGameStatistics(mainActivityContext);
        }

        return instance;
    }

    /**
     * Every instance built while isDebug is false calls FlurryAgent.init again, including ones
     * built with new directly rather than through getInstance.
     */
    public REVGameStatistics(Context mainActivityContext) {
        if(!isDebug) {
            FlurryAgent.init(mainActivityContext, kREVFlurryKey);
        }
    }

    public void logAppOpen() {
        FlurryAgent.logEvent(kFlurryAppOpen);
    }

    public void logProductActivationWithParam(HashMap<String, String> params) {
        FlurryAgent.logEvent(kFlurryProductActivatedEventName, params);
    }

    public void logCampaignEnter() {
        FlurryAgent.logEvent(kFlurryCampaignEnterEventName);
    }

    /**
     * Numbers become strings by concatenation with an empty string, so a timeToComplete of 125000
     * is stored as "125000" and 3 rounds as "3". The userId argument goes under the "name" key.
     */
    public void logCampaignCharacterBeantenWithName(String userId, long timeToComplete, int roundsToComplete) {
        HashMap<String, String> mapForCompleteCharacter = new HashMap<String, String>();
        mapForCompleteCharacter.put("name", userId);
        mapForCompleteCharacter.put("completion_time", ""+timeToComplete);
        mapForCompleteCharacter.put("rounds_to_complete", ""+roundsToComplete);

        FlurryAgent.logEvent(kFlurryCampaignCharacterBeatenEventName, mapForCompleteCharacter);
    }

    public void logCampaignCompletedWithName(String userId) {
        HashMap<String, String> mapForCompleteCampagin = new HashMap<String, String>();
        mapForCompleteCampagin.put("name", userId);

        FlurryAgent.logEvent(kFlurryCampaignCompleteEventName, mapForCompleteCampagin);
    }

    /**
     * The odometer integer is stored as its decimal string under "distance", for example 42
     * becomes "42".
     */
    public void logOdometerReading(int odometer) {
        HashMap<String, String> mapForOdometer = new HashMap<String, String>();
        mapForOdometer.put("distance", ""+odometer);

        FlurryAgent.logEvent(kFlurryOdometerEventName, mapForOdometer);
    }

    public void logShotReceivedByWeaponClass(HashMap<String, String> params) {
        FlurryAgent.logEvent(kFlurryShotReceivedEventName, params);
    }

    public void logNormalWeaponFired(HashMap<String, String> params) {
        FlurryAgent.logEvent(kFlurryNormalWeaponFiredEventName, params);
    }

    public void logSpecialWeaponFired(HashMap<String, String> params) {
        FlurryAgent.logEvent(kFlurrySpecialWeaponFiredEventName, params);
    }

    public void logConsumableUsed(HashMap<String, String> params) {
        FlurryAgent.logEvent(kFlurryConsumableUsedEventName, params);
    }

    public void logPlayerDeathByWeaponClass(HashMap<String, String> params) {
        FlurryAgent.logEvent(kFlurryPlayerDeathEventName, params);
    }

    public void logAIDeathByWeaponClass(HashMap<String, String> params) {
        FlurryAgent.logEvent(kFlurryAIKilledEventName, params);
    }

    public void logCarBumped() {
        FlurryAgent.logEvent(kFlurryCarBumpedEventName);
    }

    public void logRampJump() {
        FlurryAgent.logEvent(kFlurryRampJumpEventName);
    }

    /**
     * The playtime value is sent unchanged as a decimal string under "play_time"; no unit
     * conversion happens here.
     */
    public void logPlayTime(long playtime) {
        HashMap<String, String> mapForTime = new HashMap<String, String>();
        mapForTime.put("play_time", ""+playtime);

        FlurryAgent.logEvent(kFlurryGamePlayTimeEventName, mapForTime);
    }

    /**
     * A null map logs the bare event with no parameters, and a non-null map is passed through as
     * given; the two failure methods and the ramp-mode method below follow the same rule.
     */
    public void logFirmwareUpdateWithParam(HashMap<String, String> param) {
        if (param != null)
            FlurryAgent.logEvent(kFlurryFirmwareUpdate, param);
        else
            FlurryAgent.logEvent(kFlurryFirmwareUpdate);
    }

    public void logFirmwareUpdateFailedWithParam(HashMap<String, String> param) {
        if (param != null)
            FlurryAgent.logEvent(kFlurryFirmwareUpdateFailed, param);
        else
            FlurryAgent.logEvent(kFlurryFirmwareUpdateFailed);
    }

    public void logFirmwareUpdateFailedNoDFUWithParam(HashMap<String, String> param) {
        if (param != null)
            FlurryAgent.logEvent(kFlurryFirmwareUpdateFailedNoDFU, param);
        else
            FlurryAgent.logEvent(kFlurryFirmwareUpdateFailedNoDFU);
    }

    /**
     * Concatenating with an empty string turns a null playerName into the text "null" rather than
     * a null map value.
     */
    public void logArenaAIPlayerName(String playerName) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("AI player", ""+playerName);

        FlurryAgent.logEvent(kFlurryArenaSelectAI, param);
    }

    /**
     * Logs the ramp-mode selection event, with the caller's map when one is supplied or with no
     * parameters when the map is null.
     */
    public void logRampModeSelectedWithParam(HashMap<String, String> param) {
        if (param != null)
            FlurryAgent.logEvent(kFlurryRampModeName, param);
        else
            FlurryAgent.logEvent(kFlurryRampModeName);
    }
}
