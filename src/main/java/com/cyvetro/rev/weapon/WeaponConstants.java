/*
 * Shared weapon constants: int category codes, enums for firing direction, firing mode and weapon
 * type, and consumable actions. Each consumable action carries a fixed int code, and
 * getParamWithValue maps a code back to its enum constant.
 */
package com.cyvetro.rev.weapon;

public class WeaponConstants {
    public static final int STANDARD = 1;
    public static final int SPECIAL = 2;
    public static final int CONSUMABLE = 3;

    public enum WeaponFiringDirection {
        WeaponFiringDirectionNone,
        WeaponFiringDirectionFront,
        WeaponFiringDirectionAll
    }

    public enum WeaponFiringMode {
        WeaponFiringSingleShot,
        WeaponFiringMultipleShot,
        WeaponFiringCharged
    }

    public enum WeaponType {
        STANDARD,
        SPECIAL,
        CONSUMABLE
    }

    public enum WeaponConsumableAction {
        WeaponConsumableNone(0),
        WeaponConsumableHealthPack(1),
        WeaponConsumableNormalShield(2),
        WeaponConsumableAbsorber(3);

        int value;

        WeaponConsumableAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over all constants comparing the stored int. For example, 2 returns
         * WeaponConsumableNormalShield, while 4 or -1 matches nothing and returns null, so callers
         * must null-check.
         */
        public static WeaponConsumableAction getParamWithValue(int value){
            for(WeaponConsumableAction param : WeaponConsumableAction.values()){
                if(param.value == value){
                    return param;
                }
            }
            return null;
        }
    }
}
