/*
 * Persists the promo counters in a private SharedPreferences file: a use count and the last-prompt
 * timestamp in milliseconds, each read with a default of 0 when missing. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background, so a read right after
 * a save sees the new value.
 */
package com.cyvetro.productpromo;

import android.content.Context;
import android.content.SharedPreferences;

public class ProductPromoPreferences {
    final String PERFERENCE_NAME = "productpromo_prefs";
    final String KEY_PRODUCTPROMODAYSUNTILPROMPT = "key_product_promo_days_util_prompt";
    final String KEY_PRODUCTPROMOUSESUTILPROMPT = "key_product_promo_uses_util_prompt";


    Context context;

    public ProductPromoPreferences(Context c) {
        context = c;
    }

    /**
     * The singleton keeps the Context from the first getInstance call, and ProductPromoManager
     * passes the application context.
     */
    private static ProductPromoPreferences awsPerference;

    public static ProductPromoPreferences getInstance(Context context) {
        if (awsPerference == null)
            awsPerference = new ProductPromoPreferences(context);

        return awsPerference;
    }

    /**
     * Takes a timestamp in milliseconds, not a number of days; 0 means no prompt has been recorded
     * yet.
     */
    public void saveProductPromoDaysUntilPrompt(long dateMillSec) {
        SharedPreferences prefs = context.getSharedPreferences(PERFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor perferenceEditor = prefs.edit();
        perferenceEditor.putLong(KEY_PRODUCTPROMODAYSUNTILPROMPT, dateMillSec).apply();
    }

    public long getProductPromoDaysUntilPrompt() {
        SharedPreferences prefs = context.getSharedPreferences(PERFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_PRODUCTPROMODAYSUNTILPROMPT, 0);
    }

    public void saveProductPromoUsesUntilPrompt(int uses) {
        SharedPreferences prefs = context.getSharedPreferences(PERFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor perferenceEditor = prefs.edit();
        perferenceEditor.putInt(KEY_PRODUCTPROMOUSESUTILPROMPT, uses).apply();
    }

    public int getProductPromoUsesUntilPrompt() {
        SharedPreferences prefs = context.getSharedPreferences(PERFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved, so a fresh install starts counting uses from
        // zero.
        return prefs.getInt(KEY_PRODUCTPROMOUSESUTILPROMPT, 0);
    }
}
