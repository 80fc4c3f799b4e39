package com.privirix.sdk.addition;

import java.util.Map;

/** A payment channel: buys the item named by args' "sku" for the account, role and server in it. */
public interface IPurchaseSupport {
    void purchase(Map<String, String> args);
}
