package com.privirix.sdk.addition.purchase;

/** Receives the result of PurchaseUtil.PrePurchase as a QCErrorCode ordinal. */
public interface PrePurchaseHandler {
    void handle(int errorCode, PurchaseTransaction transaction);
}
