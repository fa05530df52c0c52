/*
 * Gson target for the promo configuration JSON: an enable flag, a day threshold, a use threshold
 * and a list of title and URL entries, from which ProductPromoManager picks one to show. Each
 * field is bound to its JSON key by @SerializedName.
 */
package com.cyvetro.productpromo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

public class ProductPromo {
    @SerializedName("productPromoEnabled")
    private String productPromoEnabled;

    @SerializedName("productPromoDaysUntilPrompt")
    private int productPromoDaysUntilPrompt;

    @SerializedName("productPromoUsesUntilPrompt")
    private int productPromoUsesUntilPrompt;

    @SerializedName("productPromoData")
    private List<PromoData> productPromoData;

    public boolean getProductPromoEnabled(){
        if(productPromoEnabled == null){
            return false;
        }

        // Case-insensitive "true" or exactly "1" enables the promo, so "TRUE" is on while "yes" or
        // "0" is off.
        return productPromoEnabled.toLowerCase(Locale.ENGLISH).equals("true") || productPromoEnabled.equals("1");
    }

    public int getProductPromoDaysUntilPrompt(){
        return productPromoDaysUntilPrompt;
    }

    public int getProductPromoUsesUntilPrompt(){
        return productPromoUsesUntilPrompt;
    }

    public List<PromoData> getProductPromoData(){
        return productPromoData;
    }

    /**
     * One promo entry: the title shown above the page and the URL whose HTML is downloaded and
     * displayed.
     */
    public class PromoData{
        @SerializedName("title")
        private String title;

        @SerializedName("url")
        private String url;

        public String getTitle(){
            return title;
        }

        public String getURL(){
            return url;
        }
    }
}
