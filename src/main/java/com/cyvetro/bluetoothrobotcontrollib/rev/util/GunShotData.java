/*
 * Holds one gun-shot record that Gson fills through the @SerializedName keys, so JSON names such
 * as gunID, name and getShotSound differ from the Java field names. The sensor, timestamp and
 * processed flag carry no annotation, so Gson matches them by their field names. The copy
 * constructor rebuilds the sound list from new GunShotSound objects and shares the enum values.
 * Later edits to a copy's sounds therefore leave the source untouched.
 */
package com.cyvetro.bluetoothrobotcontrollib.rev.util;

import com.google.gson.annotations.SerializedName;
import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobotConstant;

import java.util.ArrayList;
import java.util.List;

public class GunShotData {
    @SerializedName("gunID")
    private int gunShotID;

    @SerializedName("name")
    private String gunShotName;

    @SerializedName("damageLevel")
    private float damageLevel;

    @SerializedName("uuid")
    private String uuid;

    /**
     * Read from the JSON key getShotSound. The copy constructor loops over this list, so a source
     * object must have a non-null list here.
     */
    @SerializedName("getShotSound")
    private List<GunShotSound> getShotSfxPool;

    @SerializedName("getShotStun")
    private WeaponGetShotStun shotStun;

    /**
     * This field has REVRobotConstant's sensor type, not RevAirRobotConstant.revairRobotRXSensor.
     */
    private REVRobotConstant.revRobotRXSensor sensor;

    private long timestamp;

    /**
     * Marks whether this GunShotData has already been processed.
     */
    public boolean isProcessed = false;

    public int getgunShotID() {
        return gunShotID;
    }

    public void setGunShotID(int shotGunID) {
        this.gunShotID = shotGunID;
    }

    public String getGunShotName() {
        return gunShotName;
    }

    public void setGunShotName(String shotGunName) {
        this.gunShotName = shotGunName;
    }

    public float getDamageLevel() {
        return damageLevel;
    }

    public void setDamageLevel(float damageLevel) {
        this.damageLevel = damageLevel;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<GunShotSound> getShotSfxPool() {
        return getShotSfxPool;
    }

    public void setShotSfxPool(List<GunShotSound> sfxPool) {
        this.getShotSfxPool = sfxPool;
    }

    public WeaponGetShotStun getShotStun() {
        return shotStun;
    }

    public void setGetShotStun(WeaponGetShotStun getShotStun) {
        this.shotStun = getShotStun;
    }

    public REVRobotConstant.revRobotRXSensor getSensor() {
        return sensor;
    }

    public void setSensor(REVRobotConstant.revRobotRXSensor sensor) {
        this.sensor = sensor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public GunShotData() {
    }

    /**
     * Constructor to create a deep copy of the input GunShotData object
     *
     * @param gunShotData {@link GunShotData} object to copy from
     */
    public GunShotData(GunShotData gunShotData) {
        setGunShotID(gunShotData.getgunShotID());
        setGunShotName(gunShotData.getGunShotName());
        setDamageLevel(gunShotData.getDamageLevel());
        setUuid(gunShotData.getUuid());

        // Each sound is rebuilt rather than the list reference being shared, so the new object
        // owns its own GunShotSound instances. An empty source list gives an empty new list, and a
        // null one throws NullPointerException at the loop.
        List<GunShotSound> gunShotSounds = new ArrayList<>();
        for (GunShotSound gunShotSound : gunShotData.getShotSfxPool()) {
            // GunShotSound is an inner class, so each copy made here is bound to the GunShotData
            // under construction, not to the source object.
            gunShotSounds.add(new GunShotSound(gunShotSound));
        }
        setShotSfxPool(gunShotSounds);

        // Enum constants are single shared instances, so assigning them directly gives the copy
        // the same stun value.
        setGetShotStun(gunShotData.getShotStun());
        setSensor(gunShotData.getSensor());
        setTimestamp(gunShotData.getTimestamp());
    }

    public boolean isProcessed() {
        return isProcessed;
    }

    public void setProcessed(boolean processed) {
        isProcessed = processed;
    }

    public enum WeaponGetShotSfxPool {
        None, General, Plasma, ExplosionPool, AirStrike, EMP, Shockwave,
    }

    public enum WeaponGetShotStun {
        None, Short, Snowflake, Freeze
    }

    public enum WeaponDamageLevel {
        Level1, Level2, Level3, Level4, Level5, Level6, Level7, Level8, Level9, Level10
    }

    /**
     * This is a non-static inner class, so every instance needs an enclosing GunShotData, and the
     * copy constructor above supplies it implicitly.
     */
    public class GunShotSound {
        @SerializedName("Rev")
        private int rev;

        @SerializedName("App")
        private String app;

        /**
         * Constructor to create a deep copy of the input GunShotSound object
         *
         * @param gunShotSound {@link GunShotSound} object to copy from
         */
        public GunShotSound(GunShotSound gunShotSound) {
            this.rev = gunShotSound.getRev();
            this.app = gunShotSound.getApp();
        }

        public int getRev() {
            return rev;
        }

        public void setRev(int rev) {
            this.rev = rev;
        }

        public String getApp() {
            return app;
        }

        public void setApp(String app) {
            this.app = app;
        }
    }
}
