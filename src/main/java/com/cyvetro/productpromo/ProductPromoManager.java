/*
 * Decides whether a promo is due and fetches its page. The constructor counts one use in
 * preferences each time the object is created, which through sharedInstance is once per process.
 * showProductPromo downloads the configuration JSON, compares the stored use count and the days
 * since the last prompt with the configured limits, and picks a random entry. It then downloads
 * that entry's HTML and passes title and HTML to the callback, after which both counters restart.
 * Both downloads run as DownloadTextTask, so their completion handlers run on the main thread.
 */
package com.cyvetro.productpromo;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ProductPromoManager {
    private Context context;
    private AsyncCallback callback = null;

    public ProductPromoManager(Context context) {
        this.context = context;

        incrementUses();
    }

    private static ProductPromoManager _instance;

    public static ProductPromoManager sharedInstance(Context context) {
        if (_instance == null) {
            // The application context is stored, so the static instance does not keep an activity
            // alive.
            _instance = new ProductPromoManager(context.getApplicationContext());
        }
        return _instance;
    }

    private static ProductPromo LoadProductPromoJSONFromString(String strJson){
        ProductPromo promo = null;

        Gson gson = new Gson();

        Type type = new TypeToken<ProductPromo>(){}.getType();
        try {
            // Parse errors are logged and yield null, which showProductPromo treats as no promo.
            promo = gson.fromJson(strJson, type);
        }catch(Exception e){
            e.printStackTrace();
        }

        return promo;
    }

    public void setCallback(AsyncCallback callback){
        this.callback = callback;
    }

    private void incrementUses(){
        int uses = ProductPromoPreferences.getInstance(context).getProductPromoUsesUntilPrompt();
        ++uses;

        ProductPromoPreferences.getInstance(context).saveProductPromoUsesUntilPrompt(uses);
    }

    private void resetUses(){
        ProductPromoPreferences.getInstance(context).saveProductPromoUsesUntilPrompt(0);
    }

    /**
     * Stores a timestamp in milliseconds despite the preference method's name, and that timestamp
     * marks the start of the day count.
     */
    private void resetLastPromptDate(){
        long dateMilSec = System.currentTimeMillis();

        ProductPromoPreferences.getInstance(context).saveProductPromoDaysUntilPrompt(dateMilSec);
    }

    /**
     * Whole days since the stored timestamp, rounded down, or 0 when none is stored; for example,
     * 36 hours gives 129600000 / 86400000 = 1.
     */
    private int getDaysBetweenDates(){
        int days = 0;

        long dateMilSec = ProductPromoPreferences.getInstance(context).getProductPromoDaysUntilPrompt();

        Date lastDate = null;

        if(dateMilSec > 0){
            lastDate = new Date(dateMilSec);
        }

        if(lastDate != null){
            Date curDate = new Date();

            long diff = curDate.getTime() - lastDate.getTime();

            // The divisor 86400000 is the number of milliseconds in a day, and it fits in an int.
            days = (int)(diff / (1000 * 60 * 60 * 24));
        }

        return days;
    }

    public void showProductPromo(String strPromoURL) {

        // Step 1: download the promo configuration JSON
        DownloadTextTask task = new DownloadTextTask();
        task.setCallback(new DownloadTextTask.AsyncCallback() {
            @Override
            public void processFinish(String result) {
                ProductPromo productPromo = LoadProductPromoJSONFromString(result);

                if(productPromo == null){
                    return;
                }

                final boolean enabled = productPromo.getProductPromoEnabled();
                final int daysLimit = productPromo.getProductPromoDaysUntilPrompt();
                final int usesLimit = productPromo.getProductPromoUsesUntilPrompt();
                final List<ProductPromo.PromoData> promoData = productPromo.getProductPromoData();

                if(enabled){
                    // dates between last prompt
                    long dateMilSec = ProductPromoPreferences.getInstance(context).getProductPromoDaysUntilPrompt();

                    // Computed before resetLastPromptDate below, so on the first run the value is
                    // 0 and only a daysLimit of 0 or less can pass.
                    int daysBetweenPrompts = getDaysBetweenDates();

                    // reset last prompt date.
                    if(dateMilSec == 0){
                        resetLastPromptDate();
                    }

                    // uses limitation
                    int uses = ProductPromoPreferences.getInstance(context).getProductPromoUsesUntilPrompt();

                    // All four conditions must hold; with usesLimit 3 and daysLimit 2, a promo
                    // appears at the first check with at least 3 counted uses and at least 2 days
                    // since the last prompt.
                    if(uses >= usesLimit &&
                            daysBetweenPrompts >= daysLimit && promoData != null && promoData.size() > 0 ){
                        Random random = new Random();
                        random.setSeed(System.currentTimeMillis());
                        int index = random.nextInt();
                        // Reduces the random value modulo the list size to choose an entry; for
                        // example, 17 with three entries gives index 2.
                        index = (int)(Math.abs(index) % promoData.size());

                        ProductPromo.PromoData data = promoData.get(index);
                        final String adsTitle = data.getTitle();
                        String promoURL = data.getURL();

                        // An entry without a URL ends this check silently, and no other entry is
                        // tried.
                        if(promoURL != null && promoURL.length() > 0){
                            // step2: get HTML data from the URL.
                            DownloadTextTask task = new DownloadTextTask();
                            task.setCallback(new DownloadTextTask.AsyncCallback() {
                                @Override
                                public void processFinish(String result) {
                                    // Counters restart only after a promo is delivered to a
                                    // registered callback; with no callback, the limits stay met
                                    // and the next call tries again.
                                    if(callback != null){
                                        callback.processFinish(adsTitle, result);

                                        // reset the uses counter to zero
                                        resetUses();
                                        // reset to current date to make it the last prompt date.
                                        resetLastPromptDate();
                                    }
                                }
                            });
                            // excute task
                            task.execute(promoURL);
                        }
                    }
                }
            }
        });
        // The first download starts here; everything in the handler above runs later, when it
        // completes.
        task.execute(strPromoURL);
    }

    public interface AsyncCallback{
        void processFinish(String title, String data);
    }
}
