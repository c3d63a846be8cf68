// Stand-in for the in-app billing helper (Google Play billing service): setup succeeds, no price
// details, nothing owned, a purchase flow ends unpaid, unless a test calls putTestPurchase or
// setTestNextPurchase.
package com.galratix.games.kimitokurio.purchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final String[] RESPONSE_DESC = {
            "0:OK", "1:User Canceled", "2:Unknown", "3:Billing Unavailable", "4:Item unavailable",
            "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned" };

    /** Owned, unconsumed purchases by sku. Only a test's purchases are added to it. */
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
    /** What the next purchase flow of its sku pays for. Only setTestNextPurchase sets it. */
    private static Purchase sNextPurchase;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Callbacks go to the main thread; dispose drops those not yet run. */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps neither the context nor the key, so no purchase signature is ever checked here,
     * whereas the in-app billing helper keeps the public key to verify the signature of each
     * purchase it returns.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests only: the user owns this purchase (paid, not yet consumed). */
    public static synchronized void putTestPurchase(Purchase purchase) {
        sOwned.put(purchase.getSku(), purchase);
    }

    /** For tests only: the next purchase flow of this purchase's sku ends paid, and the user owns it. */
    public static synchronized void setTestNextPurchase(Purchase purchase) {
        sNextPurchase = purchase;
    }

    public static String getResponseDesc(int code) {
        return (code >= 0 && code < RESPONSE_DESC.length) ? RESPONSE_DESC[code] : code + ":Unknown";
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * This is a fixed false, whereas the in-app billing helper reports what the billing service
     * said about subscription support during setup.
     */
    public boolean subscriptionsSupported() {
        return false;
    }

    /** No purchase screen is ever started, so no activity result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Price details of the skus: the billing service here knows none. */
    public Bundle asyncTier(String itemType, ArrayList<String> skus) {
        Bundle b = new Bundle();
        b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return b;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                Inventory inv;
                synchronized (IabHelper.class) {
                    inv = new Inventory(sOwned);
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        mHandler.post(new Runnable() {
            public void run() {
                Purchase p = null;
                synchronized (IabHelper.class) {
                    if (sNextPurchase != null && sNextPurchase.getSku().equals(sku)) {
                        p = sNextPurchase;
                        sNextPurchase = null;
                        sOwned.put(sku, p);
                    }
                }
                if (p == null) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
                    return;
                }
                p.mDeveloperPayload = extraData;
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), p);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                boolean owned;
                synchronized (IabHelper.class) {
                    owned = sOwned.remove(purchase.getSku()) != null;
                }
                if (owned) {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
                }
            }
        });
    }

    public void dispose() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
