/*
 * Keeps one IabHelper and exposes setup, item queries, purchase launch and consumption through a
 * shared instance. startSetup builds a new IabHelper and starts its setup. onIabSetupFinished then
 * marks setup as done and tells the optional IPostSetup listener, and PurchaseComponent refuses to
 * start until isSetuped is true. The activity given to startSetup is reused by launchPurchase, and
 * handleActivityResult forwards activity results to the helper. dispose releases the helper and
 * clears the setup flag and listener, after which startSetup must run again before asyncTier,
 * asyncInventory, launchPurchase or consumeAsync.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galratix.games.kimitokurio.purchase.util.IabHelper;
import com.galratix.games.kimitokurio.purchase.util.IabResult;
import com.galratix.games.kimitokurio.purchase.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase Helper class
 *
 * IabHelper のセットアップ、商品情報・購入済みアイテムの取得、購入、消費をまとめる。
 */
public class PurchaseHelper
        implements IabHelper.OnIabSetupFinishedListener  {
    public final static PurchaseHelper getInstance
            = new PurchaseHelper();

    public static interface IPostSetup {
        void postSetupSuccess(IabHelper helper, IabResult result);
        void postSetupFailure(IabHelper helper, IabResult result);
    }

    protected static final String kBase64EncodedPublicKey =
            "YOUR_BASE64_ENCODED_PUBLIC_KEY";


    private static final String TAG =
            PurchaseBaseComponent.class.getSimpleName();

    private IabHelper _helper    = null;
    private Activity  _actibity  = null;
    private boolean   _isSetuped = false;

    private IPostSetup  _postSetupListener;

    private PurchaseHelper() {
    }

    public boolean isSetuped() { return _isSetuped; }

    /**
     * False when no helper exists, without asking the service.
     */
    public boolean isSubscription() { return _helper != null && _helper.subscriptionsSupported(); }

    /**
     * Returns true only when a helper exists and it did not handle the result; with no helper it
     * returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if ( _helper != null &&
             !_helper.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        return false;
    }

    /**
     * iabResultをわかりやすく変換
     * @param result
     */
    public static String resultDesc(IabResult result) {
        return IabHelper.getResponseDesc(result.getResponse());
    }

    /**
     * Creates a new helper bound to this activity and starts setup with this object as listener;
     * the one-argument form keeps any IPostSetup listener set before.
     */
    public void startSetup(Activity activity) {
        _actibity = activity;
        _generateHelper(_actibity).startSetup(this);
    }

    public void startSetup(Activity activity, IPostSetup listener) {
        _postSetupListener = listener;
        startSetup(activity);
    }

    /**
     * 商品IDと価格（先頭の数字部分）の対応表を取得する。
     * 取得または解析に失敗した場合は null を返す。
     *
     * @param productIds
     * @return
     */
    public Map<String, String> asyncTier(ArrayList<String> productIds)
    {
        Log.d("purchase", "purchase helper async tier");

        // Queries details of in-app products for the given ids; a null bundle or a missing
        // DETAILS_LIST yields null.
        Bundle result = _helper.asyncTier("inapp", productIds);

        if ( result == null ) return null;

        ArrayList<String> detailsParsed = null;
        ArrayList<String> detailsJsons = (ArrayList<String>) result.get("DETAILS_LIST");
        Log.d("Purchase", "PurchaseHelper async Tier : " + detailsJsons);


        if (detailsJsons == null) return null;

        detailsParsed = new ArrayList<String>(detailsJsons.size());

        HashMap<String , String> pricesParsed = new HashMap<String, String>();
        final String priceKey = "price";
        final String productIdKey = "productId";

        // Captures the first run of digits after a non-digit prefix: "¥120" gives "120". A price
        // that starts with a digit does not match and is stored whole.
        Pattern p = Pattern.compile("^[^0-9]+([0-9]+)");

        Matcher m;
        try {
            for (String detail : detailsJsons) {
                JSONObject jo = new JSONObject(detail);
                String s = jo.getString(priceKey);
                m = p.matcher(s);
                String id = jo.getString(productIdKey);
                if (m.find()) {
                    s = m.group(1);
                }
                // A later detail with the same productId overwrites the earlier price.
                pricesParsed.put(id, s);
            }
            Log.d("Purchase", "jsons perse : " + pricesParsed);
        } catch (JSONException e) {
            Log.d("Purchase", "jsons perse error");
            return null;
        }
        return pricesParsed;
    }

    public void asyncInventory(IabHelper.QueryInventoryFinishedListener listener) {
        _helper.queryInventoryAsync(listener);
    }

    public boolean launchPurchase(PurchaseEntity entity, IabHelper.OnIabPurchaseFinishedListener cb) {
        // A null entity launches the flow with an empty product id.
        String id = "";
        if (entity != null)
            id = entity.productId;

        try {
            // Fixed request code under which the result of the purchase activity comes back to the
            // activity.
            final int requestCode = 10001;
            _helper.launchPurchaseFlow(_actibity, id, "inapp", requestCode, cb, null);
        } catch (IllegalStateException e) {
            Log.d(TAG, "例外：購入処理中です。" + e.toString());
            return false;
        }

        return true;
    }

    public void consumeAsync(Purchase entity, IabHelper.OnConsumeFinishedListener cb) {
        _helper.consumeAsync(entity, cb);
    }

    public boolean dispose() {

        // Returns false when there is no helper, so a second call does nothing.
        if (_helper != null) {
            _helper.dispose();
            _helper = null;
            _postSetupListener = null;
            _isSetuped = false;
            return true;
        }

        return false;
    }

    private IabHelper _generateHelper(Context ctx) {
        String base64EncodedPublicKey = kBase64EncodedPublicKey;

        _helper = new IabHelper(ctx, base64EncodedPublicKey);

        return _helper;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {

        // On failure the setup flag stays false, so PurchaseComponent.start keeps refusing.
        if (!result.isSuccess()) {
            Log.d(TAG, "セットアップ失敗：レスポンスエラー");
            if (_postSetupListener != null) {
                _postSetupListener.postSetupFailure(_helper, result);
            }
            return;
        }

        Log.d(TAG, "セットアップ成功");
        _isSetuped = true;

        if (_postSetupListener != null) {
            _postSetupListener.postSetupSuccess(_helper, result);
        }
    }
}
