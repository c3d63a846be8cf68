// Stand-in for the in-app billing helper's inventory: the owned purchases, by sku.
package com.galratix.games.kimitokurio.purchase.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases;

    Inventory(Map<String, Purchase> purchases) {
        mPurchases = new LinkedHashMap<String, Purchase>(purchases);
    }

    public boolean hasPurchase(String sku) { return mPurchases.containsKey(sku); }

    /** null when the sku is not owned. */
    public Purchase getPurchase(String sku) { return mPurchases.get(sku); }

    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchases.values()); }
}
