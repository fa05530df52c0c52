/*
 * Checks that WeaponManagerUsingDatabase reads weapons by class and index from the database
 * packaged in the app's assets. It also checks that reading still works when an empty database
 * file already sits at the helper's database path.
 */
package com.cyvetro.rev;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import com.cyvetro.rev.weapon.DatabaseHelper;
import com.cyvetro.rev.weapon.WeaponConstants;
import com.cyvetro.rev.weapon.WeaponManagerUsingDatabase;
import com.cyvetro.rev.weapon.WeaponUsingDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weapons database shipped in the assets: a weapon read by class and position.
 */
@RunWith(RobolectricTestRunner.class)
public class WeaponDatabaseTest {

	@Test
	public void weaponsAreReadFromTheShippedDatabase() {
		Context context = RuntimeEnvironment.getApplication();
		WeaponManagerUsingDatabase manager = new WeaponManagerUsingDatabase(context);

		// Index 0 of the special class is the missile; every field, even numeric ones such as
		// charging time "1.5", comes back as a string.
		WeaponUsingDatabase special = manager.getWeapon(WeaponConstants.SPECIAL, 0);
		assertEquals("weapon_missile_name", special.getName());
		assertEquals("9D088DB6-BBBC-4A8C-B4B2-D0E436E3524B", special.getUuid());
		assertEquals("special", special.getWeaponType());
		assertEquals("5", special.getGunShotID());
		assertEquals("1.5", special.getChargingTime());
		assertEquals("btn_booster_base_on.png", special.getIconOnImg());
		assertEquals("0.9", special.getAttackAttribute());

		WeaponUsingDatabase consumable = manager.getWeapon(WeaponConstants.CONSUMABLE, 0);
		assertEquals("consumable", consumable.getWeaponType());
		// Consumables carry an action and a meta value, which other weapon types are not checked
		// for.
		assertEquals("1", consumable.getConsumableAction());
		assertEquals("0.3", consumable.getConsumableMetaValue());
	}

	@Test
	public void anEmptyDatabaseLeftByAFailedCopyIsCopiedAgain() {
		Context context = RuntimeEnvironment.getApplication();
		// a first copy that failed leaves the empty database the helper had created
		context.getDatabasePath(DatabaseHelper.DB_NAME).getParentFile().mkdirs();
		SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.DB_NAME), null).close();

		WeaponManagerUsingDatabase manager = new WeaponManagerUsingDatabase(context);

		// Reading the missile name proves the empty file was replaced by the asset copy rather
		// than used as it was.
		assertEquals("weapon_missile_name", manager.getWeapon(WeaponConstants.SPECIAL, 0).getName());
	}
}
