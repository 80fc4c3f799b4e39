/*
 * An item on sale: its sku and its price text from the items file.
 */
package com.privirix.sdk.addition.purchase;

public class PurchaseItem {
    public final String sku;
    public final String price;

    public PurchaseItem(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }
}
