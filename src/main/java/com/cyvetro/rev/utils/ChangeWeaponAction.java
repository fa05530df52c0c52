package com.cyvetro.rev.utils;

import com.cyvetro.rev.weapon.Weapon;

/**
 * A weapon slot change chosen in the menu, applied by the drive screen when the menu closes.
 */
public class ChangeWeaponAction {
    private REVPlayer.ChangeWeaponActionType action;
    private Weapon weapon;

    public REVPlayer.ChangeWeaponActionType getAction() {
        return action;
    }

    public void setAction(REVPlayer.ChangeWeaponActionType action) {
        this.action = action;
    }

    public Weapon getWeapon() {
        return weapon;
    }

    public void setWeapon(Weapon weapon) {
        this.weapon = weapon;
    }
}
