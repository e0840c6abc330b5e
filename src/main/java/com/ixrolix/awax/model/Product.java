/*
 * Catalog entry for a purchasable item, keyed by a numeric id. The static PRODUCTS map gets three
 * default entries when the class loads, and the id selects the localized name and duration
 * strings.
 */
package com.ixrolix.awax.model;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixrolix.awax.common.R;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Product {

    /**
     * Mutable and shared across the whole process. Each entry is keyed by the same id that is
     * stored inside its Product.
     */
    public static Map<Integer, Product> PRODUCTS = new HashMap<>();

    static {
        PRODUCTS.put(4, new Product(4, "1.99"));
        PRODUCTS.put(2, new Product(2, "5.99"));
        PRODUCTS.put(3, new Product(3, "14.99"));
    }

    public int id;
    public String name;
    public String desc;
    public String price;
    public String price_local;
    public String currency_local;
    public int time;
    public int hidden;

    public Product(int id, String price) {
        this.id = id;
        this.price = price;
    }

    public Product() {
    }

    public String getProductName(Context context) {
        switch (id) {
            case 2:
                return context.getString(R.string.shop_text_basic);
            case 3:
                return context.getString(R.string.shop_text_unlimited);
            case 4:
                return context.getString(R.string.shop_text_test_drive);
        }
        // Any id other than 2, 3 or 4 has no matching string, so this returns null and callers
        // must handle it.
        return null;
    }

    public String getProductDuration(Context context) {
        switch (id) {
            case 2:
                return context.getString(R.string.shop_text_year);
            case 3:
                return context.getString(R.string.shop_text_unlimited);
            case 4:
                return context.getString(R.string.shop_text_month_short);
        }
        return null;
    }

    public boolean isUnlimited() {
        // Unlimited is marked only by a time of exactly 99999. Any other value, including the
        // default 0, counts as limited.
        return time == 99999;
    }

}
