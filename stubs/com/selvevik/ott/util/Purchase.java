/*
 * Stand-in for an in-app billing purchase (see IabHelper): the product it bought. The billing
 * stand-in never makes one.
 */
package com.selvevik.ott.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
