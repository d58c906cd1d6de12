// Stand-in for Google Play Billing: one product of the stand-in store's catalogue.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    private final String title;
    private final String price;

    SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getTitle() { return title; }

    public String getPrice() { return price; }
}
