package com.cyvetro.rev.weapon;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper{

	public static final String TB_COMMON = "common";
	public static final String TB_SPECIAL = "special";
	public static final String TB_CONSUMABLE = "consumable";
	public static final String TB_PARAMETER = "parameter";

    /**
     * The folder where SQLiteOpenHelper keeps DB_NAME. The copy writes here by path, while the
     * helper opens the file by name alone, so the constructor takes it from the context.
     */
    public static String DB_PATH = "/data/data/com.cyvetro.rev/databases/";

    public static String DB_NAME = "weapons.sqlite";
    public static final int DB_VERSION = 1;
    private SQLiteDatabase myDB;
    private Context context;
    
    
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DatabaseHelper (Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * The tables come from the copied asset, so nothing is built here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    }
	 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
    		int newVersion) {
    	 
    }
    
    @Override
    public synchronized void close() {
    	// myDB is set only by openDataBase, so it is closed separately from the helper's own
    	// database.
    	if(myDB != null)
    		myDB.close();
    	super.close();
    }
    
    
    // tableType: 1 = common, 2 = special, 3 = consumable
    public int getParameterId(int tableType, int id){
    	
    	int result=0;
        SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
        try{
			// A tableType other than 1, 2 or 3 leaves cursor null and returns -1. A query that
			// throws, such as one with no row, returns 0.
			if(1 == tableType){
				cursor = db.rawQuery("SELECT * FROM " + TB_COMMON +"  where id="+id, null);
			}else if(2 == tableType){
				cursor = db.rawQuery("SELECT * FROM " + TB_SPECIAL+"  where id="+id, null);
			}else if(3 == tableType){
				cursor = db.rawQuery("SELECT * FROM " + TB_CONSUMABLE+"  where id="+id, null);
			}
			if (cursor != null){
				cursor.moveToFirst();
				do{
					// Column 1 of the last matching row becomes the parameter id.
					result = cursor.getInt(1);
				} while(cursor.moveToNext());
				
				cursor.close();
				
		    }else{
		    	return -1;
		    }
        }catch(Exception e){
        	Log.e("WEAPON",e.getMessage());
        	if(cursor != null) cursor.close();
		}

    	db.close();
    	return result;
    }
    
    public WeaponUsingDatabase getWeapon(int parameterId){
    	SQLiteDatabase db = this.getWritableDatabase();
    	WeaponUsingDatabase wp = new WeaponUsingDatabase();
		Cursor cursor = null;
        try{
			// Each getString index is tied to the column order of the parameter table, starting at
			// 1, so adding or reordering columns shifts every field below. If several rows match,
			// the last row's values are kept.
			cursor = db.rawQuery("SELECT * FROM " + TB_PARAMETER +"  where id="+parameterId, null);

			if (cursor != null){
				// With no matching row, moveToFirst returns false and getString throws. The catch
				// logs it and an unfilled WeaponUsingDatabase is still returned.
				cursor.moveToFirst();
				do{
					wp.setName(cursor.getString(1));
					wp.setDescriptions(cursor.getString(2));
					wp.setUuid(cursor.getString(3));
					wp.setWeaponType(cursor.getString(4));
					wp.setGunShotID(cursor.getString(5));
					wp.setWeaponUnlockLevel(cursor.getString(6));
					wp.setFiringDirection(cursor.getString(7));
					wp.setFiringMode(cursor.getString(8));
					wp.setFiringMultipleShotFrequency(cursor.getString(9));
					wp.setFiringShotsPerAction(cursor.getString(10));
					wp.setFiringShotsPerActionInterval(cursor.getString(11));
					wp.setPlayFiringSfxForEveryShotInAction(cursor.getString(12));
					
					wp.setOverHeatTime(cursor.getString(13));
					wp.setSingleShotReloadTime(cursor.getString(14));
					wp.setChargingTime(cursor.getString(15));
					wp.setPreFireDelay(cursor.getString(16));
					wp.setDefaultCharged(cursor.getString(17));
					wp.setWeaponVO(cursor.getString(18));
					wp.setFireAppSfx(cursor.getString(19));
					wp.setFireRevSfx(cursor.getString(20));
					
					wp.setFireSfxDuration(cursor.getString(21));
					wp.setOverHeatFireAppSfx(cursor.getString(22));
					wp.setOverHeatFireRevSfx(cursor.getString(23));
					wp.setOverHeatAppSfx(cursor.getString(24));
					wp.setOverHeatRevSfx(cursor.getString(25));
					wp.setOverHeatCooldownAppSfx(cursor.getString(26));
					wp.setOverHeatCooldownRevSfx(cursor.getString(27));
					wp.setChargeAppSfx(cursor.getString(28));
					wp.setChargeRevSfx(cursor.getString(29));
					
					wp.setDisChargeAppSfx(cursor.getString(30));
					wp.setDisChargeRevSfx(cursor.getString(31));
					wp.setPreFireAppSfx(cursor.getString(32));
					wp.setPreFireRevSfx(cursor.getString(33));
					wp.setIconOnImg(cursor.getString(34));
					wp.setIconOffImg(cursor.getString(35));
					
					wp.setAttackAttribute(cursor.getString(36));
					wp.setFireRateAttribute(cursor.getString(37));
					wp.setClipSizeAttribute(cursor.getString(38));
					
					wp.setSingleShotReloadAppSfx(cursor.getString(39));
					wp.setSingleShotReloadRevSfx(cursor.getString(40));
					
					wp.setConsumableAction(cursor.getString(41));
					wp.setConsumableMetaValue(cursor.getString(42));
					wp.setDuration(cursor.getString(43));
					
				} while(cursor.moveToNext());
				
				cursor.close();
				
		    }else{
		    	return null;
		    }
        }catch(Exception e){
        	Log.e("WEAPON",e.getMessage());
        	if(cursor != null) cursor.close();
		}

    	db.close();
    	return wp;    	
    }
    
    
    
    // create empty database if not created yet
    public void createDataBase() throws IOException{
    	boolean dbExist = checkDataBase();
    	
    	if(dbExist){
    		// do nothing - database alreadyexists
    	}else{
    	
    		// This creates the empty helper database first, so its folder exists before
    		// copyDataBase overwrites the file with the asset.
    		this.getReadableDatabase();
    		try{
    			copyDataBase();
    		}catch(IOException e){
    			Log.e("WEAPON - create", e.getMessage());
        	}
    	}
    }
    
    // check if the database exists to avoid re-coping the file every time app is open
    private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		boolean hasTables = false;
		try{
			// The file counts as existing only if it opens read-write and holds the parameter
			// table; a file left empty by a failed copy reads as absent and is copied again. Any
			// failure is only logged and reads as absent.
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
			Cursor tables = checkDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{TB_PARAMETER});
			hasTables = tables.moveToFirst();
			tables.close();
		}catch(SQLiteException e){
			Log.e("WEAPON - check", e.getMessage());
    	}
		
		if( checkDB != null ){
			checkDB.close();
		}
		
		return hasTables;
	}


    
    // copy database from local assets database folder to newly created empty database in the system folder,
 	// so it could be accessed and handled throw this app
    public void copyDataBase() throws IOException{
    	InputStream myInput = null;
    	OutputStream myOutPut = null;
    	try{
    		myInput = context.getAssets().open(DB_NAME);
    		String outFileName = DB_PATH + DB_NAME;
    		
    		myOutPut = new FileOutputStream(outFileName);
    		
    		byte[] buffer = new byte[1024];
    		int read;
    		// read returns -1 at end of stream, so the loop copies at most 1024 bytes per pass
    		// until the asset runs out.
    		while((read=myInput.read(buffer))>0){
    			myOutPut.write(buffer,0,read);
    		}
    		
    		myOutPut.flush();
    		myOutPut.close();
    		myInput.close();
    	}catch(Exception e){
    		Log.e("WEAPON - copyDatabase", e.getMessage());
    		try{ if(myOutPut != null) myOutPut.close(); }catch(IOException ignored){}
    		try{ if(myInput != null) myInput.close(); }catch(IOException ignored){}
    		context.deleteDatabase(DB_NAME);
    	}
    }
    
    public void openDataBase() throws SQLException{
    	String myPath = DB_PATH + DB_NAME;
    	
    	myDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
