// Stand-in for the in-app billing helper's purchase record (sku, purchase token, order id and the
// purchase data JSON). Only tests build one, for IabHelper.putTestPurchase.
package com.galratix.games.kimitokurio.purchase.util;

public class Purchase {
    private final String mSku;
    private final String mToken;
    private final String mOrderId;
    private final String mOriginalJson;
    /** The extraData given to the launchPurchaseFlow that returned this purchase. */
    String mDeveloperPayload;

    public Purchase(String sku, String token, String orderId, String originalJson) {
        mSku = sku;
        mToken = token;
        mOrderId = orderId;
        mOriginalJson = originalJson;
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getOrderId() { return mOrderId; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
}
