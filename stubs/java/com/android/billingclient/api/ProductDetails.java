/*
 * Stand-in for Google Play Billing's ProductDetails (the Play Store can't be reached here): a
 * one-time product whose title and description are made from its id, at a fixed price.
 */
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Locale;

public class ProductDetails {
    private static final long PRICE_AMOUNT_MICROS = 990000;
    private final String productId;

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return NumberFormat.getCurrencyInstance(Locale.US).format(PRICE_AMOUNT_MICROS / 1e6);
        }
    }

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return productId.replace('_', ' ');
    }

    public String getDescription() {
        return "In-app product " + productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }
}
