/*
 * Wraps a database helper that is prepared once in the constructor, then answers weapon lookups in
 * two steps: it turns a classification and a position into a parameter id, then fetches that row.
 */
package com.cyvetro.rev.weapon;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class WeaponManagerUsingDatabase {

	private Context context;
	private DatabaseHelper dbHeplper;

	public WeaponManagerUsingDatabase(Context context) {
		this.context = context;
		this.dbHeplper = new DatabaseHelper(this.context);
		try {
			// A failure to create the database is only printed, so the object is still built and
			// later lookups depend on the helper's own state.
			this.dbHeplper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public WeaponUsingDatabase getWeapon(int classification, int weapon_in_classification) {
		if (this.dbHeplper == null) {
			Log.i("WeaponManager", "WeaponManager not init!!!");
		}
		int parameter_id = dbHeplper.getParameterId(classification, weapon_in_classification);
		return this.dbHeplper.getWeapon(parameter_id);
	}

}
