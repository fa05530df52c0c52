/*
 * Holds the app-wide language choice in a single instance created on first use, and applies it.
 * setup sets the default Locale and the resources configuration, then reloads a key-to-text map of
 * weapon AI strings from a JSON asset in the matching language folder. The Locales enum lists each
 * supported language with its short code, which picks the asset folder and finds an entry, and
 * with its button drawables.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvetro.rev.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleLoader
{
    public static enum Locales
    {
        /**
         * The on and off drawable ids are identical in every entry.
         */
        EN(Locale.ENGLISH, "en", R.drawable.btn_language_en, R.drawable.btn_language_en), //default
        ES(new Locale("es", "ES"), "es", R.drawable.btn_language_mx, R.drawable.btn_language_mx), //Spanish
        DE(Locale.GERMAN, "de", R.drawable.btn_language_de, R.drawable.btn_language_de),
        NL(new Locale("nl", "NL"), "nl", R.drawable.btn_language_nl, R.drawable.btn_language_nl),
        JP(Locale.JAPANESE, "ja", R.drawable.btn_language_jp, R.drawable.btn_language_jp),
        ZH(Locale.SIMPLIFIED_CHINESE, "zh", R.drawable.btn_language_cn, R.drawable.btn_language_cn),
        IT(Locale.ITALIAN, "it", R.drawable.btn_language_it, R.drawable.btn_language_it),
        SV(new Locale("sv", "SV"), "sv", R.drawable.btn_language_se, R.drawable.btn_language_se),
        FR(Locale.FRENCH, "fr", R.drawable.btn_language_fr, R.drawable.btn_language_fr),
        FI(new Locale("fi", "FI"), "fi", R.drawable.btn_language_fi, R.drawable.btn_language_fi),
        NO(new Locale("nb", "NB"), "nb", R.drawable.btn_language_no, R.drawable.btn_language_no),
        DK(new Locale("da", "DA"), "da", R.drawable.btn_language_dk, R.drawable.btn_language_dk);

        public final Locale locale;
        public final String altas;
        public int imgOnResId;
        public int imgOffResId;

        private Locales(Locale locale, String altas, int imgOnResId, int imgOffResId) {
            this.locale = locale;
            this.altas = altas;
            this.imgOnResId = imgOnResId;
            this.imgOffResId = imgOffResId;
        }

        /**
         * Linear search by short code; returns null when no entry matches, e.g. for "pt".
         */
        public static Locales getLocale(final String altas)
        {
            for(Locales locales : values())
                if(locales.altas.equals(altas))
                    return locales;
            return null;
        }

        public int getImgOnResId() { return imgOnResId; }

        public int getImgOffResId() { return imgOffResId; }

    }

    //Assigned locale defaults to EN
    private static LocaleLoader instance = null;
    private Locales selectedLocale;

    public static LocaleLoader getInstance()
    {
        if(instance == null)
        {
            // Created on the first call with EN selected.
            instance = new LocaleLoader(Locales.EN);
        }

        return instance;
    }

    private LocaleLoader(Locales locale) {
        setLocale(locale);
    }



    public void setLocale(Locales locale)
    {
        selectedLocale = locale;
    }

    public Locales getLocale()
    {
        return selectedLocale;
    }

    /**
     * Needs a non-null selected locale. It changes the process-wide default Locale and the given
     * Resources configuration before loading the map, so the map follows the same language.
     */
    public void setup(Resources resources, Context context)
    {
        Locale.setDefault(selectedLocale.locale);
        Configuration config = resources.getConfiguration();
        config.locale = selectedLocale.locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        loadWeaponAILanguageMap(context);
    }

    public String getAltas() {
        return selectedLocale.altas;
    }

    public Map<String, String> weaponAILanguageMap;

    public void loadWeaponAILanguageMap(Context context)
    {
        if(weaponAILanguageMap != null) {
            weaponAILanguageMap.clear();
            weaponAILanguageMap = null;
        }
        // An empty map is assigned before reading. If the asset is missing or unreadable, the
        // IOException is printed and lookups return null instead of throwing.
        weaponAILanguageMap = new HashMap<String, String>();
        try {
            String filename = "weapon_language/" + getAltas() + "/weapon_ai_localizable.json";
            InputStream is = context.getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded as UTF-8 and parsed by Gson into a string-to-string map, which
            // replaces the empty one.
            String json = new String(buffer, "UTF-8");

            Gson gson = new Gson();
            weaponAILanguageMap = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the mapped text, null for an unknown key, and an empty string only when the map
     * itself is null.
     */
    public String getWeaponAILanguage(String weaponLocalizedStringsKey)
    {
        if(weaponAILanguageMap != null) {
            return weaponAILanguageMap.get(weaponLocalizedStringsKey);
        } else {
            return "";
        }
    }
}
