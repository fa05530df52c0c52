/*
 * Builds a computer-controlled opponent from a JSON asset. Loading reads its tuning values,
 * display stats and image names, and resolves weapon UUIDs through WeaponManager. loadWeapon then
 * wraps the main weapon and up to three specials in button objects bound to the robot and a UI
 * handler. fire, fireSpecial, releaseFire and resetButtonState drive those buttons, and special
 * firing rolls per-state chances read from the JSON. Calls must come in order: configAIPlayer (or
 * the JSON constructor), then setRev, then loadWeapon, because loadWeapon hands the current robot
 * to each button and fire needs the shoot button it creates.
 */
package com.cyvetro.rev.ai;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.rev.ai.States.FSMState;
import com.cyvetro.rev.utils.LocaleLoader;
import com.cyvetro.rev.utils.RevButton;
import com.cyvetro.rev.utils.RevShootButton;
import com.cyvetro.rev.utils.RevSpecialButton;
import com.cyvetro.rev.weapon.Weapon;
import com.cyvetro.rev.weapon.WeaponConstants;
import com.cyvetro.rev.weapon.WeaponManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the special buttons register this object as their delegate, so the fired callback below
 * reacts to specials and never to the main shoot button.
 */
public class AIPlayer implements RevShootButton.RevShootButtonDelegate{

	/**
	 * Used to open the JSON asset and, when a special fires, cast to Activity to post work to the
	 * UI thread, so it must be an Activity by then.
	 */
	protected Context context;
	protected int displayStar;  //stars on campaign play display
	protected float displayHealth; // value on campaign play display;
	protected float displaySpeed; // value on campaign play display
	protected float displayFirePower; // value on campaign play display
	protected float displayAggression; //brown value on campaign play display


	protected int driverID; //driverID to get browser image
	protected String name;
	protected String imageCampaign; //the driver picture for campaign play
	protected String imageHealth; //the green health bar
	protected String imageHealthPlayer; //the blue health bar
	protected String imageBadge; //the background badge image
	protected String imagePlayerBadge; //the player background badge image
	protected float healthRatio; // the health of AI compared to the health of player
	protected int trackingDistance; // how close should the rev get to the player rev before ressuming fire
	protected int trackingSpeed; // the speed used when chasing player 0 - 100
	protected int getShotFrontFireBackChance; //chance play a pattern immediately after getting shot by player from close distance
	protected int respondPatternFinishAttackChance; //the chance of firing back at the end of a player pattern
	protected float healthToAvoidMode; //when the remaining health is less than this ratio of the maxHealth go into avoid mode
	protected int numOfShotsToAvoidMode; //when the number of shots recieved is more than this number go into avoid mode
	protected int fireAggression; //1 - 5 3: normal, 1: very agile, 5: very aggressive, calculate when should you fire on chase	
	protected float fireDuration; //if normal fire, how long should it hold in ms (given in seconds in the JSON)
	protected boolean healthMadDog; //if set to 1, under healthToAvoidMode, the AI go into madDog mode
	protected boolean overheatMadDog; //if set to 1, under overheat, the AI go into madDog mode
	protected boolean enrage; //if set to 1, after a while (depend on aggression), the AI go into madDog mode
	/**
	 * The asset path exactly as given; jsonFilename is its lower-cased form with the extension cut
	 * at the first dot, e.g. "Boss.JSON" becomes "boss".
	 */
	protected String jsonFile;
	protected String jsonFilename;

	protected Weapon weapon;
	protected Weapon special1;
	protected Weapon special2;
	protected Weapon special3;	
	/**
	 * Keys are game state names such as "chase" or "avoid", and values are whole-number percent
	 * strings that are parsed at roll time; a null map means that special is never fired by
	 * fireSpecial.
	 */
	protected HashMap<String, String>special1Probability;
	protected HashMap<String, String>special2Probability;
	protected HashMap<String, String>special3Probability;
	/**
	 * One generator is shared by the chase wait time and every special roll.
	 */
	protected Random rand = new Random();	

	protected REVRobot rev;

	/**
	 * Stays null until loadWeapon runs with a main weapon; fire() needs it set.
	 */
	public RevShootButton shootInterface;

	public RevSpecialButton special1Interface;
	public RevSpecialButton special2Interface;
	public RevSpecialButton special3Interface;

	//these UUIDs are read from the JSON file
	String weaponUUID;
	String special1UUID;
	String special2UUID;
	String special3UUID;

	/**
	 * Leaves every field at its default; configAIPlayer must run before the player is used.
	 */
	public AIPlayer()
	{

	}

	public AIPlayer(String jsonFile, Context context)
	{
		configAIPlayer(jsonFile, context);
	}

	/**
	 * The whole asset is read into one string and parsed; an IOException is only printed, and a
	 * JSONException stops parsing at the failing key, leaving every later field at its earlier
	 * value.
	 */
	public void configAIPlayer(String jsonFile, Context context)
	{
		this.jsonFile = jsonFile;
		// Locale.ENGLISH keeps the lower-casing independent of the device language, for example
		// the Turkish dotless i.
		this.jsonFilename = jsonFile.toLowerCase(Locale.ENGLISH);
		// A dot at index 0 is ignored, so ".json" stays whole, while "a.b.json" is cut to "a".
		if (jsonFilename.indexOf(".") > 0)
			jsonFilename = jsonFilename.substring(0, jsonFilename.indexOf("."));
		this.context = context;

		String json = null;
		try {
			InputStream is = context.getAssets().open(jsonFile);
			int size;
			size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		try {
			Log.d("AI", "json = "+ json);
			// driverID, name and displayStar are read without an isNull guard, so a missing key
			// throws here and skips everything after it.
			JSONObject jsonObj = new JSONObject(json);
			driverID = jsonObj.getInt("driverID");
			name = jsonObj.getString("name");	
			displayStar = jsonObj.getInt("displayStar");
			// Float values are fetched as strings and passed to Float.valueOf, so JSON numbers and
			// numeric strings both work; a non-numeric string throws NumberFormatException, which
			// the JSONException catch does not stop.
			if (!jsonObj.isNull("displayHealth"))
				displayHealth = Float.valueOf(jsonObj.getString("displayHealth"));
			if (!jsonObj.isNull("displaySpeed"))
				displaySpeed = Float.valueOf(jsonObj.getString("displaySpeed"));
			if (!jsonObj.isNull("displayFirePower"))
				displayFirePower = Float.valueOf(jsonObj.getString("displayFirePower"));
			if (!jsonObj.isNull("displayAggression"))
				displayAggression = Float.valueOf(jsonObj.getString("displayAggression"));




			// Every guarded key that is absent or JSON null leaves its field untouched, so a
			// second configAIPlayer call keeps the older value.
			if (!jsonObj.isNull("imageCampaign"))
				imageCampaign = jsonObj.getString("imageCampaign");	
			if (!jsonObj.isNull("imageHealth"))
				imageHealth = jsonObj.getString("imageHealth");
			if (!jsonObj.isNull("imageHealthPlayer"))
				imageHealthPlayer = jsonObj.getString("imageHealthPlayer");	
			if (!jsonObj.isNull("imageBadge"))
				imageBadge = jsonObj.getString("imageBadge");	
			// The JSON key is "imageBadgePlayer" while the field is imagePlayerBadge.
			if (!jsonObj.isNull("imageBadgePlayer"))
				imagePlayerBadge = jsonObj.getString("imageBadgePlayer");	



			if (!jsonObj.isNull("healthRatio"))
				healthRatio = Float.valueOf(jsonObj.getString("healthRatio"));
			if (!jsonObj.isNull("trackingDistance"))
				trackingDistance = jsonObj.getInt("trackingDistance");
			if (!jsonObj.isNull("trackingSpeed"))
				trackingSpeed = jsonObj.getInt("trackingSpeed");
			if (!jsonObj.isNull("getShotFrontFireBackChance"))
				getShotFrontFireBackChance = jsonObj.getInt("getShotFrontFireBackChance");
			if (!jsonObj.isNull("respondPatternFinishAttackChance"))
				respondPatternFinishAttackChance = jsonObj.getInt("respondPatternFinishAttackChance");
			if (!jsonObj.isNull("healthToAvoidMode"))
				healthToAvoidMode = Float.valueOf(jsonObj.getString("healthToAvoidMode"));
			if (!jsonObj.isNull("numOfShotsToAvoidMode"))
				numOfShotsToAvoidMode = jsonObj.getInt("numOfShotsToAvoidMode");
			if (!jsonObj.isNull("fireAggression"))
				fireAggression = jsonObj.getInt("fireAggression");
			// The JSON holds seconds; multiplying by 1000 stores milliseconds, so "0.5" becomes
			// 500.
			if (!jsonObj.isNull("fireDuration"))
				fireDuration = Float.valueOf(jsonObj.getString("fireDuration")) * 1000;
			if (!jsonObj.isNull("healthMadDog"))
				healthMadDog = jsonObj.getBoolean("healthMadDog");
			if (!jsonObj.isNull("overheatMadDog"))
				overheatMadDog = jsonObj.getBoolean("overheatMadDog");
			if (!jsonObj.isNull("enrage"))
				enrage = jsonObj.getBoolean("enrage");
			if (!jsonObj.isNull("weaponUUID"))
				weaponUUID = jsonObj.getString("weaponUUID");
			if (!jsonObj.isNull("special1UUID"))
				special1UUID = jsonObj.getString("special1UUID");
			if (!jsonObj.isNull("special2UUID"))
				special2UUID = jsonObj.getString("special2UUID");
			if (!jsonObj.isNull("special3UUID"))
				special3UUID = jsonObj.getString("special3UUID");

			// A UUID must be longer than one character to be resolved; otherwise the weapon stays
			// null and loadWeapon creates no button for that slot.
			if (weaponUUID != null && weaponUUID.length() > 1)
				weapon = WeaponManager.getInstance().getWeaponFromUUID(weaponUUID);
			if (special1UUID != null && special1UUID.length() > 1)
				special1 = WeaponManager.getInstance().getWeaponFromUUID(special1UUID);
			if (special2UUID != null && special2UUID.length() > 1)
				special2 = WeaponManager.getInstance().getWeaponFromUUID(special2UUID);
			if (special3UUID != null && special3UUID.length() > 1)
				special3 = WeaponManager.getInstance().getWeaponFromUUID(special3UUID);

			//get probability to fire special from JSON
			if (!jsonObj.isNull("special1FireProbability"))
			{
				special1Probability = new HashMap<String, String>();
				putJSONObjectToHashmap(jsonObj.getJSONObject("special1FireProbability"), special1Probability);
			}

			if (!jsonObj.isNull("special2FireProbability"))
			{
				special2Probability = new HashMap<String, String>();
				putJSONObjectToHashmap(jsonObj.getJSONObject("special2FireProbability"), special2Probability);
			}

			if (!jsonObj.isNull("special3FireProbability"))
			{
				special3Probability = new HashMap<String, String>();
				putJSONObjectToHashmap(jsonObj.getJSONObject("special3FireProbability"), special3Probability);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies every key of obj into hashmap as a string value; a key whose getString throws is
	 * skipped without notice, and a null obj adds nothing.
	 */
	private void putJSONObjectToHashmap(JSONObject obj, HashMap<String, String> hashmap)
	{
		if (obj == null)
			return;

		Iterator<String> i = obj.keys();
		while (i.hasNext())
		{
			String k = i.next();
			try {
				hashmap.put(k, obj.getString(k));
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * 
	 * @return return a wait time in ms
	 */
	public float generateChaseToAttackWaitTime() {
		//time to fire is calculated like follow:
		//the chase waiting time will be random between minTime and maxTime
		//minTime are calculated with these number: fire aggression 1-5 => 6 - T mapping to 1 - 5; A: 2s, B: 0.6s, C: 0.8
		//maxTime are calculated with these number: fire aggression 1-5 => 6 - T mapping to 1 - 5; D: 2s, E: 0.6s, F: 0.8
		//waitTime = minTime + RAND ( 0 - 1) * (maxTime - minTime)
		//minTime = (6 - T) * A - (6 - T) * B + (T - 1) / 4 * C
		//maxTime = (6 - T) * D + (6 - T) * E + (T - 1) / 4 * F
		int num = 0;
		float ratio = 0;
		float minTime;
		float maxTime;

		// (fireAggression - 1) / 4 is integer division, so it is 0 for 1 to 4 and 1 only for 5.
		// With T=3, minTime = 6 - 1.8 = 4.2 s and maxTime = 6 + 1.8 = 7.8 s; with T=5, 2.2 s and
		// 3.4 s; with T=1, 7 s and 13 s. An unset aggression of 0 gives 8.4 s to 15.6 s.
		minTime = (6 - fireAggression) * 2 - (6 - fireAggression) * 0.6f + (fireAggression - 1) / 4 * 0.8f;
		maxTime = (6 - fireAggression) * 2 + (6 - fireAggression) * 0.6f + (fireAggression - 1) / 4 * 0.8f;
		num = rand.nextInt();
		// nextInt() % 100 lies in -99..99, adding 1 gives -98..100 and abs maps that to 0..100, so
		// ratio spans 0 to 1.0 inclusive.
		num = Math.abs(num % 100 + 1);
		ratio = (float)num / 100;
		// Converts seconds to milliseconds; for T=3 and ratio 0.5 the result is (4.2 + 0.5 * 3.6)
		// * 1000 = 6000 ms.
		return ((minTime + ratio * (maxTime - minTime)) * 1000);

	}

	/**
	 * Sets the shoot button state directly on the calling thread, unlike specials, which post
	 * their state change with runOnUiThread.
	 */
	public void fire() {
		shootInterface.setButtonState(RevButton.RevButtonState.Highlighted);
	}

	/**
	 * Tries special 1, then 2, then 3 and stops at the first that fires, so at most one special
	 * fires per call and a lower slot only rolls when the ones before it did not fire.
	 */
	public boolean fireSpecial(int gameState)
	{
		if (special1Interface != null)
		{		
			if (fireSpecialWithInterface(special1Interface, special1Probability, gameState) == true)
				return true;
		}

		if (special2Interface != null)
		{
			if (fireSpecialWithInterface(special2Interface, special2Probability, gameState) == true)
				return true;
		}

		if (special3Interface != null)
		{
			if (fireSpecialWithInterface(special3Interface, special3Probability, gameState) == true)
				return true;
		}
		return false;
	}

	/**
	 * Rolls only when the button is Idle and has a map. Each map entry whose name resolves to
	 * gameState gets its own roll, in HashMap order, so two keys such as "Chase" and "chase" give
	 * two chances.
	 */
	private boolean fireSpecialWithInterface(RevSpecialButton rsb, HashMap<String, String> specialProb, int gameState)
	{
		int num = 0;
		if (rsb.getShootButtonState() == RevShootButton.RevShootButtonState.Idle && specialProb != null)
		{
			for (Map.Entry<String, String> entry : specialProb.entrySet()) {
				int state = getStateFromString(entry.getKey());
				if (state == gameState)
				{
					// A value that is not a whole number throws NumberFormatException out through
					// fireSpecial.
					int chance = Integer.parseInt(entry.getValue());
					num = rand.nextInt();
					// The roll lies in 0..99 and is compared with <, so a chance of 0 never fires
					// and 100 or more always fires.
					num = Math.abs(num % 100);
					if (num < chance)
					{
						//it is a fire
						final RevSpecialButton tmpRsb = rsb;
						((Activity)context).runOnUiThread(new Runnable() {
							public void run() {
								tmpRsb.setButtonState(RevButton.RevButtonState.Highlighted);
							};
						});

						return true;
					}
				}
			}
		}
		return false;
	}

	// maps a state name from the JSON to its node state value
	private int getStateFromString(String stateString)
	{
		if (stateString.equalsIgnoreCase("chase"))
			return FSMState.FSM_STATE_CHASE;
		if (stateString.equalsIgnoreCase("getshot"))
			return FSMState.FSM_STATE_GET_SHOT;
		if (stateString.equalsIgnoreCase("playpattern"))
			return FSMState.FSM_STATE_PLAY_PATTERN;
		if (stateString.equalsIgnoreCase("freeroam"))
			return FSMState.FSM_STATE_FREE_ROAM;
		if (stateString.equalsIgnoreCase("turret"))
			return FSMState.FSM_STATE_TURRET;
		if (stateString.equalsIgnoreCase("avoid"))
			return FSMState.FSM_STATE_AVOID;
		if (stateString.equalsIgnoreCase("attack"))
			return FSMState.FSM_STATE_ATTACK;
		if (stateString.equalsIgnoreCase("die"))
			return FSMState.FSM_STATE_DIE;
		return 0;
	}
	
	/**
	 * Each existing button is reset first, and then releaseFire puts every button back to Normal.
	 */
	public void resetButtonState()
	{
		if (shootInterface != null)
			shootInterface.resetShootButton();
		if (special1Interface != null)
			special1Interface.resetShootButton();
		if (special2Interface != null)
			special2Interface.resetShootButton();
		if (special3Interface != null)
			special3Interface.resetShootButton();
		releaseFire();
	}

	
	/**
	 * Every button is null-checked, so this can run before loadWeapon.
	 */
	public void releaseFire() {
		if (shootInterface != null)
			shootInterface.setButtonState(RevButton.RevButtonState.Normal);
		if (special1Interface != null)
			special1Interface.setButtonState(RevButton.RevButtonState.Normal);
		if (special2Interface != null)
			special2Interface.setButtonState(RevButton.RevButtonState.Normal);
		if (special3Interface != null)
			special3Interface.setButtonState(RevButton.RevButtonState.Normal);
	}

	/**
	 * Reports only that some created special button is Idle; it does not check the probability
	 * maps, so fireSpecial can still return false.
	 */
	public boolean isAnySpecialReady()
	{
		if (special1Interface != null && special1Interface.getShootButtonState() == RevShootButton.RevShootButtonState.Idle)
			return true;
		if (special2Interface != null && special2Interface.getShootButtonState() == RevShootButton.RevShootButtonState.Idle)
			return true;
		if (special3Interface != null && special3Interface.getShootButtonState() == RevShootButton.RevShootButtonState.Idle)
			return true;
		return false;
	}

	/**
	 * Each call makes new buttons for every non-null weapon and passes the current rev. A slot
	 * whose weapon is null keeps whatever button it already had.
	 */
	public void loadWeapon(Context context, Handler uiHandler) {
		if (weapon != null) {
			shootInterface = new RevShootButton(context);
			shootInterface.setHandler(uiHandler);
			shootInterface.setRev(this.rev);
			shootInterface.setWeapon(weapon);
			shootInterface.loadWeapon();
		}
		if (special1 != null) {
			special1Interface = new RevSpecialButton(context);
			special1Interface.setHandler(uiHandler);
			special1Interface.setRev(this.rev);
			special1Interface.setWeapon(special1);
			special1Interface.loadWeapon();
			special1Interface.SetShootButtonDelegate(this);
		}
		if (special2 != null) {
			special2Interface = new RevSpecialButton(context);
			special2Interface.setHandler(uiHandler);
			special2Interface.setRev(this.rev);
			special2Interface.setWeapon(special2);
			special2Interface.loadWeapon();
			special2Interface.SetShootButtonDelegate(this);
		}
		if (special3 != null) {
			special3Interface = new RevSpecialButton(context);
			special3Interface.setHandler(uiHandler);
			special3Interface.setRev(this.rev);
			special3Interface.setWeapon(special3);
			special3Interface.loadWeapon();
			special3Interface.SetShootButtonDelegate(this);
		}

	}

	@Override
	public void revShootButtonFired(RevShootButton b) {
		if (b != null && b.getWeapon() != null) {
			if (b.getWeapon().getConsumableAction() == WeaponConstants.WeaponConsumableAction.WeaponConsumableNormalShield.getValue()) {
				float shield = (float) b.getWeapon().getConsumableMetaValue().getValue();
				if (b.getRev() != null)
					b.getRev().activateShield(shield, (int) (b.getWeapon().getDuration() * 1000.0));
				if (b.getWeapon().getBroadcastID() != 0 && b.getRev() != null) {

					b.getRev().setSpecialBroadcastID(b.getWeapon().getBroadcastID());
				}
			}
			else if (b.getWeapon().getConsumableAction() == WeaponConstants.WeaponConsumableAction.WeaponConsumableAbsorber.getValue())
			{
				float absorb = (float) b.getWeapon().getConsumableMetaValue().getValue();
				
				if (b.getRev() != null)
					b.getRev().activateAbsorberWithValue(absorb, (int) (b.getWeapon().getDuration() * 1000.0));
				if (b.getWeapon().getBroadcastID() != 0 && b.getRev() != null) {

					b.getRev().setSpecialBroadcastID(b.getWeapon().getBroadcastID());
				}

			}

		}
	}

	
	/**
	 * The prepare, overheat and recovery callbacks have to exist for the delegate interface but do
	 * nothing for the AI.
	 */
	@Override
	public void revShootButtonPrepareFire(RevShootButton button) {
		
	}

	@Override
	public void revShootButtonOverheat(RevShootButton button) {
		
	}

	@Override
	public void revShootButtonRecoveFromOverheat(RevShootButton button) {
		
	}

	public int getDriverID() {
		return driverID;
	}

	public void setDriverID(int driverID) {
		this.driverID = driverID;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns a string looked up through LocaleLoader by the name read from JSON.
	 */
	public String getNameResId(Context context)
	{
		return LocaleLoader.getInstance().getWeaponAILanguage(name);
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getDisplayStar() {
		return displayStar;
	}

	public void setDisplayStar(int displayStar) {
		this.displayStar = displayStar;
	}

	public float getDisplayHealth() {
		return displayHealth;
	}

	public void setDisplayHealth(float displayHealth) {
		this.displayHealth = displayHealth;
	}

	public float getDisplaySpeed() {
		return displaySpeed;
	}

	public void setDisplaySpeed(float displaySpeed) {
		this.displaySpeed = displaySpeed;
	}

	public float getDisplayFirePower() {
		return displayFirePower;
	}

	public void setDisplayFirePower(float displayFirePower) {
		this.displayFirePower = displayFirePower;
	}

	public float getDisplayAggression() {
		return displayAggression;
	}

	public void setDisplayAggression(float displayAggression) {
		this.displayAggression = displayAggression;
	}

	public String getImageCampaign() {
		return imageCampaign;
	}

	public void setImageCampaign(String imageCampaign) {
		this.imageCampaign = imageCampaign;
	}

	public String getImageHealth() {
		return imageHealth;
	}

	public void setImageHealth(String imageHealth) {
		this.imageHealth = imageHealth;
	}

	public String getImageHealthPlayer() {
		return imageHealthPlayer;
	}

	public void setImageHealthPlayer(String imageHealthPlayer) {
		this.imageHealthPlayer = imageHealthPlayer;
	}

	public String getImageBadge() {
		return imageBadge;
	}

	public void setImageBadge(String imageBadge) {
		this.imageBadge = imageBadge;
	}

	public String getImagePlayerBadge() {
		return imagePlayerBadge;
	}

	public void setImagePlayerBadge(String imagePlayerBadge) {
		this.imagePlayerBadge = imagePlayerBadge;
	}

	public float getHealthRatio() {
		return healthRatio;
	}

	public void setHealthRatio(float healthRatio) {
		this.healthRatio = healthRatio;
	}

	public int getTrackingDistance() {
		return trackingDistance;
	}

	public void setTrackingDistance(int trackingDistance) {
		this.trackingDistance = trackingDistance;
	}

	public int getTrackingSpeed() {
		return trackingSpeed;
	}

	public void setTrackingSpeed(int trackingSpeed) {
		this.trackingSpeed = trackingSpeed;
	}

	public int getGetShotFrontFireBackChance() {
		return getShotFrontFireBackChance;
	}

	public void setGetShotFrontFireBackChance(int getShotFrontFireBackChance) {
		this.getShotFrontFireBackChance = getShotFrontFireBackChance;
	}

	public int getRespondPatternFinishAttackChance() {
		return respondPatternFinishAttackChance;
	}

	public void setRespondPatternFinishAttackChance(
			int respondPatternFinishAttackChance) {
		this.respondPatternFinishAttackChance = respondPatternFinishAttackChance;
	}

	public float getHealthToAvoidMode() {
		return healthToAvoidMode;
	}

	public void setHealthToAvoidMode(float healthToAvoidMode) {
		this.healthToAvoidMode = healthToAvoidMode;
	}

	public int getNumOfShotsToAvoidMode() {
		return numOfShotsToAvoidMode;
	}

	public void setNumOfShotsToAvoidMode(int numOfShotsToAvoidMode) {
		this.numOfShotsToAvoidMode = numOfShotsToAvoidMode;
	}

	public int getFireAggression() {
		return fireAggression;
	}

	/**
	 * Used by generateChaseToAttackWaitTime; the formula is written for values from 1 to 5.
	 */
	public void setFireAggression(int fireAggression) {
		this.fireAggression = fireAggression;
	}

	public float getFireDuration() {
		return fireDuration;
	}

	/**
	 * Takes milliseconds, unlike the seconds in the JSON key.
	 */
	public void setFireDuration(float fireDuration) {
		this.fireDuration = fireDuration;
	}

	public boolean isHealthMadDog() {
		return healthMadDog;
	}

	public void setHealthMadDog(boolean healthMadDog) {
		this.healthMadDog = healthMadDog;
	}

	public boolean isOverheatMadDog() {
		return overheatMadDog;
	}

	public void setOverheatMadDog(boolean overheatMadDog) {
		this.overheatMadDog = overheatMadDog;
	}

	public boolean isEnrage() {
		return enrage;
	}

	public void setEnrage(boolean enrage) {
		this.enrage = enrage;
	}

	public Weapon getWeapon() {
		return weapon;
	}

	public void setWeapon(Weapon weapon) {
		this.weapon = weapon;
	}

	public Weapon getSpecial1() {
		return special1;
	}

	public void setSpecial1(Weapon special1) {
		this.special1 = special1;
	}

	public Weapon getSpecial2() {
		return special2;
	}

	public void setSpecial2(Weapon special2) {
		this.special2 = special2;
	}

	public Weapon getSpecial3() {
		return special3;
	}

	public void setSpecial3(Weapon special3) {
		this.special3 = special3;
	}

	public HashMap<String, String> getSpecial1Probability() {
		return special1Probability;
	}

	/**
	 * Expects state-name keys and whole-number percent values, as read in
	 * fireSpecialWithInterface.
	 */
	public void setSpecial1Probability(HashMap<String, String> special1Probability) {
		this.special1Probability = special1Probability;
	}

	public HashMap<String, String> getSpecial2Probability() {
		return special2Probability;
	}

	public void setSpecial2Probability(HashMap<String, String> special2Probability) {
		this.special2Probability = special2Probability;
	}

	public HashMap<String, String> getSpecial3Probability() {
		return special3Probability;
	}

	public void setSpecial3Probability(HashMap<String, String> special3Probability) {
		this.special3Probability = special3Probability;
	}

	public REVRobot getRev() {
		return rev;
	}

	/**
	 * Must be called before loadWeapon; a later change does not reach buttons already created.
	 */
	public void setRev(REVRobot rev) {
		this.rev = rev;
	}

	public String getJsonFile() {
		return jsonFile;
	}

	/**
	 * Changes only the stored path; the file is not read again and jsonFilename is not updated.
	 */
	public void setJsonFile(String jsonFile) {
		this.jsonFile = jsonFile;
	}

	public String getJsonFilename() {
		return jsonFilename;
	}

	public void setJsonFilename(String jsonFilename) {
		this.jsonFilename = jsonFilename;
	}



}
