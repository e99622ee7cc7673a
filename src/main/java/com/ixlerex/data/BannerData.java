/*
 * Gson maps the reply's "promotions" array into Promotion objects; the list stays null when the
 * key is absent.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Promotions reply, also kept as JSON in preferences.
 */
public class BannerData {

    @SerializedName("promotions")
    private List<Promotion> promotions;

    public List<Promotion> getPromotions() {
        return promotions;
    }
}
