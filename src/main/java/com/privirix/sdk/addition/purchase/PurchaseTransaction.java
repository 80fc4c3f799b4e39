/*
 * Describes one purchase: who buys which item, on which server, under which order. Every field but
 * preOrder is fixed at construction, and preOrder stays null until a pre-purchase succeeds.
 */
package com.privirix.sdk.addition.purchase;

public class PurchaseTransaction {
    public final String account;
    public final String role;
    public final String server;
    public final String order;
    public final PurchaseItem item;
    /** The game server's order number, set by PurchaseUtil.PrePurchase. */
    public String preOrder;

    public PurchaseTransaction(String account, String role, String server, String order, PurchaseItem item) {
        this.account = account;
        this.role = role;
        this.server = server;
        this.order = order;
        this.item = item;
    }
}
