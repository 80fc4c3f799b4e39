/* Stand-in for the Play billing sample helper (billing service; not rebuilt): the members this game calls. */
package com.example.android.trivialdrivesample.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Inventory {
    private final Set<String> mOwnedSkus;

    Inventory(List<String> ownedSkus) {
        mOwnedSkus = new HashSet<String>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return mOwnedSkus.contains(sku);
    }
}
