/*
 * Holds app-wide settings in a lazily created singleton. It covers resource ids looked up by name,
 * dp/px conversion, typefaces loaded once from assets and the current drive mode. It also keeps
 * the drive and turn speeds in step with Settings. Speeds are 0 until loadSpeed or a setter runs,
 * and the typeface getters need a Context only on their first call.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.cyvetro.rev.R;

public class REVConfig{
    /**
     * The field is public and non-final, so code can read or replace the shared instance directly
     * instead of going through getInstance.
     */
    public static REVConfig instance = null;

    public static final String TMP_STANDARD_WEAPON_UUID = "6646966E-71D4-4F04-B71F-A859FB082793";
    public static final String TMP_SPECIAL1_WEAPON_UUID = "339650A5-F027-44DD-AE5A-87140C036C3C";
    public static final String TMP_SPECIAL2_WEAPON_UUID = "7468D54C-E5E7-4DFD-8FFD-5818B4BC34DE";
    public static final String TMP_SPECIAL3_WEAPON_UUID = "900CCE56-F892-4325-9CFC-A7888FDFA8D5";

    public static final String RESOURCE_RAW = "raw";
    public static final String RESOURCE_DRAWABLE = "drawable";
    public static final String RESOURCE_STRING = "string";

    public static final int sfxButtonPressed = R.raw.sfx_rev_connect_bluebar_text;
    public static final int sfxButtonConfirm = R.raw.rev_car_confirm_2;
    public static final int sfxButtonCancel = R.raw.sfx_rev_connect_carparts;
    public static final int sfxEquipWeapon = R.raw.sfx_equip_weapon;

    public DriveModeView currentDriveMode = DriveModeView.DriveModeStandard;
    public enum DriveModeView {
        DriveModeStandard,
        DriveModeCampaign
    };

    Typeface boldFont, lightFont, mediumFont;

    public static REVConfig getInstance(){
        if(instance == null) {
            instance = new REVConfig();
        }
        return instance;
    }

    /**
     * Lowercases the name and drops everything from the first dot, so "Shot_Laser.MP3" looks up
     * "shot_laser"; a dot at index 0 is kept. A null name returns -1, and Android returns 0 for an
     * unknown name, so callers test id > 0.
     */
    public int getResourceIdFromName(Context context, String resourceName, String resourceType){

        int resId = -1;
        if(resourceName != null){
            String name = resourceName.toLowerCase();
            if(name.indexOf(".")>0) {
                String strippedFileExtenstion = name.substring(0, name.indexOf("."));
                resId = context.getResources().getIdentifier(strippedFileExtenstion, resourceType, context.getPackageName());
            } else {
                resId = context.getResources().getIdentifier(name, resourceType, context.getPackageName());
            }
        }

        return resId;
    }

    /**
     * Strips the name the same way, then appends appendStr unchanged, so "Track.BIN" with "_b"
     * looks up "track_b". appendStr itself is not lowercased.
     */
    public int getResourceIdFromName(Context context, String resourceName, String appendStr, String resourceType){

        int resId = -1;
        if(resourceName != null){
            String name = resourceName.toLowerCase();
            final String strippedStream;
            if(name.indexOf(".")>0) {
                strippedStream = name.substring(0, name.indexOf("."));
            } else {
                strippedStream = name;
            }

            final String strFullBin = strippedStream+appendStr;

            resId = context.getResources().getIdentifier(strFullBin, resourceType, context.getPackageName());
        }

        return resId;
    }


    public static final String FIND_MORE_URL_CN = "http://v.youku.com/v_show/id_XMTc3NjEzODM0MA==.html";	//for china's version
    public static final String FIND_MORE_URL_INTERNATIONAL = "http://qrs.ly/m94puia";	//for international version
    /**
     * Not final, so it can be switched between the two constants above; it starts with the
     * international value.
     */
    public static String FIND_MORE_URL = "http://qrs.ly/m94puia"; //default to international version

    public float driveSpeed;
    public float turnSpeed;

    /**
     * Divides by the display density, so 48px at density 2.0 is 24dp; pxFromDp multiplies back.
     */
    public float dpFromPx(Context context, float px){
        return px / context.getResources().getDisplayMetrics().density;
    }

    public float pxFromDp(Context context, float dp){
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Created once and cached on the singleton, so later calls ignore the context; the medium and
     * bold getters behave the same way.
     */
    public Typeface getLightTypeface(Context context) {
        if (lightFont == null) {
            lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/UnitedSerifSemiCond-Light.otf");
        }
        return lightFont;
    }

    public Typeface getMediumTypeface(Context context) {
        if (mediumFont == null) {
            mediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/UnitedSerifSemiCond-Medium.otf");
        }
        return mediumFont;
    }

    public Typeface getBoldTypeface(Context context) {
        if (boldFont == null) {
            boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/UnitedSerifSemiCond-Bold.otf");
        }
        return boldFont;
    }

    public DriveModeView getCurrentDriveMode(){
        return currentDriveMode;
    }

    public void setCurrentDriveMode(DriveModeView driveModeView){
        currentDriveMode = driveModeView;
    }

    /**
     * Reads both speeds under the same keys that the setters write, so stored values come back
     * into the fields.
     */
    public void loadSpeed(Context context) {
        final float driveSpeed = Settings.getFloat(context, "DRIVESPEED");
        final float turnSpeed = Settings.getFloat(context, "TURNSPEED");
        this.driveSpeed = (driveSpeed);
        this.turnSpeed = (turnSpeed);
    }

    public float getDriveSpeed(){
        return driveSpeed;
    }

    /**
     * Updates the field and the stored value together, so getDriveSpeed and the next loadSpeed
     * agree.
     */
    public void setDriveSpeed(Context context, float speed){
        driveSpeed = speed;
        Settings.setFloat(context, "DRIVESPEED", speed);
    }

    public float getTurnSpeed(){
        return turnSpeed;
    }
    public void setTurnSpeed(Context context, float speed){
        turnSpeed = speed;
        Settings.setFloat(context, "TURNSPEED", speed);
    }

}
