/*
 * Holds player state in a singleton created on the first getInstance call. The state covers the
 * robots, the equipped standard weapon and three special weapons, and a separate set of REV Air
 * weapon fields. It also keeps pending weapon-change selections and an overheating flag.
 * loadPlayerWeapon fills the standard and special slots from saved settings through WeaponManager
 * lists, and clearTmpWepaons drops the pending selections. All weapon fields are public and also
 * have accessors.
 */
package com.cyvetro.rev.utils;

import android.content.Context;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;
import com.cyvetro.bluetoothrobotcontrollib.revair.RevAirRobot;
import com.cyvetro.rev.weapon.Weapon;
import com.cyvetro.rev.weapon.WeaponManager;

public class REVPlayer {

    public enum WeaponType {
        PRIMARY_WEAPON, SPECIAL_WEAPON, BOOSTER
    }

    public enum ChangeWeaponActionType {
        CHANGE_WEAPON, UNLOAD_WEAPON, NO_CHANGE
    }

    /**
     * Created lazily on first access and kept for the life of the process.
     */
    private static REVPlayer instance;

    public Weapon standardWeapon;
    public Weapon specialWeapon1;
    public Weapon specialWeapon2;
    public Weapon specialWeapon3;
    /**
     * Cleared by clearTmpWepaons together with the three selection fields.
     */
    public Weapon tmpStandardWeapon;
    /**
     * Despite their names, these fields hold ChangeWeaponAction values, not integers.
     */
    public ChangeWeaponAction selectedSpecialWeaponIndex1;
    public ChangeWeaponAction selectedSpecialWeaponIndex2;
    public ChangeWeaponAction selectedSpecialWeaponIndex3;

    /**
     * Nothing in this class loads or reads these REV Air fields.
     */
    public Weapon standardREVAirWeapon;
    public Weapon specialREVAirWeapon1;
    public Weapon specialREVAirWeapon2;
    public Weapon specialREVAirWeapon3;

    /**
     * Each robot stays null until its setter runs.
     */
    private REVRobot playerRev = null;
    private REVRobot playerRamp = null;
    private RevAirRobot playerAir = null;

    public boolean isPlayerOverheating = false;

    public static REVPlayer getInstance() {
        if (instance == null) {
            instance = new REVPlayer();
        }

        return instance;
    }

    public void setPlayerRev(REVRobot revRobot) {
        playerRev = revRobot;
    }

    public REVRobot getPlayerRev() {
        return playerRev;
    }

    public void setPlayerAir(RevAirRobot airRobot) {
        playerAir = airRobot;
    }

    public RevAirRobot getPlayerAir() {
        return playerAir;
    }

    public void setPlayerRamp(REVRobot playerRamp) {
        this.playerRamp = playerRamp;
    }

    public REVRobot getPlayerRamp() {
        return playerRamp;
    }


    public Weapon getStandardWeapon() {
        return standardWeapon;
    }

    public void setStandardWeapon(Weapon standardWeapon) {
        this.standardWeapon = standardWeapon;
    }

    public Weapon getSpecialWeapon1() {
        return specialWeapon1;
    }

    public void setSpecialWeapon1(Weapon specialWeapon1) {
        this.specialWeapon1 = specialWeapon1;
    }

    public Weapon getSpecialWeapon2() {
        return specialWeapon2;
    }

    public void setSpecialWeapon2(Weapon specialWeapon2) {
        this.specialWeapon2 = specialWeapon2;
    }

    public Weapon getSpecialWeapon3() {
        return specialWeapon3;
    }

    public void setSpecialWeapon3(Weapon specialWeapon3) {
        this.specialWeapon3 = specialWeapon3;
    }

    public Weapon getTmpStandardWeapon() {
        return tmpStandardWeapon;
    }

    public void setTmpStandardWeapon(Weapon tmpStandardWeapon) {
        this.tmpStandardWeapon = tmpStandardWeapon;
    }

    public ChangeWeaponAction getSelectedSpecialWeaponIndex1() {
        return selectedSpecialWeaponIndex1;
    }

    public void setSelectedSpecialWeaponIndex1(ChangeWeaponAction selectedSpecialWeaponIndex1) {
        this.selectedSpecialWeaponIndex1 = selectedSpecialWeaponIndex1;
    }

    public ChangeWeaponAction getSelectedSpecialWeaponIndex2() {
        return selectedSpecialWeaponIndex2;
    }

    public void setSelectedSpecialWeaponIndex2(ChangeWeaponAction selectedSpecialWeaponIndex2) {
        this.selectedSpecialWeaponIndex2 = selectedSpecialWeaponIndex2;
    }

    public ChangeWeaponAction getSelectedSpecialWeaponIndex3() {
        return selectedSpecialWeaponIndex3;
    }

    public void setSelectedSpecialWeaponIndex3(ChangeWeaponAction selectedSpecialWeaponIndex3) {
        this.selectedSpecialWeaponIndex3 = selectedSpecialWeaponIndex3;
    }

    /**
     * The saved standard index goes straight into the weapon list, so an out-of-range value throws
     * from get. A special slot whose setting is null or empty becomes null.
     */
    public void loadPlayerWeapon(Context context) {
        int primaryIndex;
        primaryIndex = Settings.getInteger(context, "STANDARDWEAPON");
        standardWeapon = (Weapon) WeaponManager.getInstance().getWeaponList().get(primaryIndex);

        String bombIndexString = Settings.getString(context, "SPECIALWEAPON1");
        if (bombIndexString != null && !bombIndexString.isEmpty()) {
            specialWeapon1 = loadSpecialWeapon(bombIndexString);
        } else {
            specialWeapon1 = null;
        }
        bombIndexString = Settings.getString(context, "SPECIALWEAPON2");
        if (bombIndexString != null && !bombIndexString.isEmpty()) {
            specialWeapon2 = loadSpecialWeapon(bombIndexString);
        } else {
            specialWeapon2 = null;
        }
        bombIndexString = Settings.getString(context, "SPECIALWEAPON3");
        if (bombIndexString != null && !bombIndexString.isEmpty()) {
            specialWeapon3 = loadSpecialWeapon(bombIndexString);
        } else {
            specialWeapon3 = null;
        }
    }

    // indexString has the form "<listType>_<weaponIndex>"; list type 0 is special weapons, 1 is consumables
    private Weapon loadSpecialWeapon(String indexString) {
        // Example: "1_3" selects index 3 of the consumable list. Fewer than two parts, or a list
        // type other than 0 or 1, returns null. Extra parts are ignored, and non-numeric parts
        // throw NumberFormatException.
        String[] strArray = indexString.split("_");
        if (strArray != null && strArray.length >= 2) {
            int listType = Integer.parseInt(strArray[0]);
            int weaponIndex = Integer.parseInt(strArray[1]);
            if (listType == 0) {
                return (Weapon) WeaponManager.getInstance().getSpecialWeaponList().get(weaponIndex);
            } else if (listType == 1) {
                return (Weapon) WeaponManager.getInstance().getConsumableList().get(weaponIndex);
            }
        }

        return null;
    }

    /**
     * Leaves the equipped standard and special slots untouched.
     */
    public void clearTmpWepaons() {
        selectedSpecialWeaponIndex1 = null;
        selectedSpecialWeaponIndex2 = null;
        selectedSpecialWeaponIndex3 = null;
        tmpStandardWeapon = null;
    }

}
