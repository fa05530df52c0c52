/*
 * Helpers for folders under the external storage root, and for loading a Weapon list from a JSON
 * asset with Gson. Folder paths are built by GetDirectory and reused by the other two folder
 * helpers.
 */
package com.cyvetro.rev.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvetro.rev.weapon.Weapon;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GSonUtils {

    public static String GetDirectory(String folder){
        return Environment.getExternalStorageDirectory() + "/" + folder + "/";
    }

    public static List<String> LoadDirectory(Context context, String folder){
        List<String> valuesTheme = new ArrayList<>();
        String directoryPath = GetDirectory(folder);
        File fold = new File(directoryPath);
        // Creates the folder when it is missing. Only a single level is created, so a missing
        // parent leaves the folder absent.
        if(!fold.exists()){
            fold.mkdir();
        }
        String[] values = fold.list();
        // list() returns null when the folder is missing or unreadable
        if(values != null){
            for(String v : values){
                valuesTheme.add(v);
            }
        }
        return valuesTheme;
    }

    public static boolean IsFileJSONExist(String folder, String valueWeapon){
        // The weapon name gets ".json" appended inside the folder.
        File fileValue = new File(GetDirectory(folder) + valueWeapon + ".json");
        return fileValue.exists();
    }

    public static List<Weapon> LoadWeaponJSONFromAsset(Activity activity, String fileName){
        String json = null;
        try {
            InputStream tempFile = activity.getAssets().open(fileName);
            // The whole asset is read into one buffer sized by available(), and decoded as UTF-8.
            int size = tempFile.available();
            byte[] buffer = new byte[size];
            tempFile.read(buffer);
            tempFile.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Gson gson = new Gson ();
        Type collectionType = new TypeToken<List<Weapon>>(){}.getType();
        List<Weapon> weapons = null;
        try {
            // If reading failed, json is still null and Gson yields null. Parse errors are
            // printed, and weapons stays null.
            weapons = gson.fromJson(json, collectionType);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return weapons;
    }

}
