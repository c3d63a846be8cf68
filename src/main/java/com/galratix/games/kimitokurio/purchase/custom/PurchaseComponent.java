/*
 * Drives one in-app purchase from start to finish on top of PurchaseHelper. start stores the
 * activity, entity and two listeners in fields, then queries the owned items.
 * onQueryInventoryFinished either reports an existing purchase or launches the purchase flow, and
 * the outcome of that flow arrives in onIabPurchaseFinished. Consumption is a separate step:
 * consumeAsync runs a PurchaseTask and, on its success, asks PurchaseHelper to consume with this
 * object as listener, so the outcome lands in onConsumeFinished. Every callback reads the fields
 * set by start, so start must come first.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import android.app.Activity;
import android.util.Log;

import com.galratix.games.kimitokurio.purchase.util.IabHelper;
import com.galratix.games.kimitokurio.purchase.util.IabResult;
import com.galratix.games.kimitokurio.purchase.util.Inventory;
import com.galratix.games.kimitokurio.purchase.util.Purchase;
import com.galratix.games.kimitokurio.util.MyLog;

public class PurchaseComponent extends PurchaseBaseComponent implements
        IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnConsumeFinishedListener {
    private static final String TAG =
            PurchaseBaseComponent.class.getSimpleName();

    /**
     * Single shared instance; the constructor is private, so every caller works with the same
     * stored flow state.
     */
    public final static PurchaseComponent getInstance
            = new PurchaseComponent();

    /**
     * Receives the consume outcome; resultCode is the response code of the consume result, or the
     * code passed by PurchaseTask's failure callback.
     */
    public static interface IReceiptResultListener {
        void failure(Activity activity, Purchase result, int resultCode);

        void success(Activity activity, Purchase info, int resultCode);
    }

    /**
     * Receives the purchase outcome; isCanceled is true when the product was already owned and no
     * purchase flow ran.
     */
    public static interface IPurchaseResultListener {
        void failure(Activity activity, IabResult result, PurchaseEntity entity);

        void success(Activity activity, IabResult result, PurchaseEntity entity, Purchase info, boolean isCanceled);
    }

    private IPurchaseResultListener _purchaseListener = null;
    private IReceiptResultListener  _receiptListener  = null;
    private PurchaseEntity          _purchaseEntity   = null;
    public  Activity                _activity         = null;

    private PurchaseTask _task = null;

    private PurchaseComponent() {
    }

    public IReceiptResultListener getReceiptListener() {
        return _receiptListener;
    }

    /**
     * Returns false and changes nothing unless PurchaseHelper setup has succeeded and all four
     * arguments are non-null. A second call replaces the stored activity, entity and listeners, so
     * callbacks still pending from an earlier flow then report through the new ones.
     */
    public boolean start(Activity activity, PurchaseEntity entity,
                         IPurchaseResultListener cb, IReceiptResultListener receiptListener) {

        if (!PurchaseHelper.getInstance.isSetuped() || activity == null ||
                entity == null || cb == null || receiptListener == null) {
            MyLog
                    .d(TAG, "purchase component start : false");
            return false;
        }
        MyLog
                .d(TAG, "purchase component start : true");

        _activity = activity;
        _purchaseEntity = entity;
        _purchaseListener = cb;
        _receiptListener = receiptListener;

        startProcess();

        return true;
    }

    @Override
    protected void startProcess() {
        Log.d(TAG, "purchase component startProcess");
        PurchaseHelper.getInstance.asyncInventory(this);
    }

    @Override
    public void onQueryInventoryFinished(
            IabResult result, Inventory inv) {

        if (!result.isSuccess())  {
            Log.d(TAG, "購入済みアイテム取得失敗：レスポンスエラー");
            _purchaseListener.failure(_activity, result, _purchaseEntity);
            return;
        }
        Log.d(TAG, "購入済みアイテムの取得成功");

        // An item already owned is passed back with isCanceled true instead of being bought again.
        if(inv.hasPurchase(_purchaseEntity.productId)) {
            Log.d(TAG, "商品を購入済みです。");

            _purchaseListener.success(_activity, result, _purchaseEntity,
                    inv.getPurchase(_purchaseEntity.productId), true);

        } else {
            Log.d(TAG, "商品を購入していません。");
            doPurchase();
        }

    }

    /**
     * Starts the purchase flow for the stored entity; its outcome is delivered to
     * onIabPurchaseFinished.
     */
    public boolean doPurchase() {
        Log.d(TAG, "購入処理を開始");
        PurchaseHelper.getInstance.launchPurchase(_purchaseEntity, this);
        return true;
    }

    @Override
    public void onIabPurchaseFinished(
            IabResult result, Purchase info) {

        Log.d(TAG,"購入完了 result:" + result);
        Log.d(TAG,"購入完了 result:" + info);

        if (result.isFailure()) {
            Log.d(TAG, "購入失敗：レスポンスエラー");
            _purchaseListener.failure(_activity, result, _purchaseEntity);
            return;
        }
        Log.d(TAG, "購入成功");

        // A successful result is still turned into a failure when the returned SKU differs from
        // the requested product id, e.g. requesting "coin_100" but receiving "coin_500".
        if (info.getSku().equals(_purchaseEntity.productId)) {
            Log.d(TAG, "あなたの商品：" +
                    _purchaseEntity.productId + "を購入しました。");
        } else {
            Log.d(TAG, "比較失敗：" + info.getSku());
            _purchaseListener.failure(_activity, result, _purchaseEntity);
            return;
        }

        Log.d(TAG, "orderIdは：" + info.getOrderId());
        Log.d(TAG, "INAPP_PURCHASE_DATAのJSONは：" + info.getOriginalJson());
        Log.d(TAG, "DeveloperPayload:" + info.getDeveloperPayload());

        // false marks a fresh purchase, as opposed to an item that was already owned.
        _purchaseListener.success(_activity, result, _purchaseEntity, info, false);
    }

    /**
     * Consumption depends on PurchaseTask: only its success callback goes on to consume, while its
     * failure callback goes straight to the receipt listener and no consume request is made.
     */
    public void consumeAsync(Purchase info) {
        Log.d(TAG, "consumeAsync : ready");

        _task = new PurchaseTask(_activity, this, info, new PurchaseTask.IReceiptResultListener() {

            @Override
            public void success(Activity activity,
                                PurchaseComponent component, Purchase purchase, int resultCode) {
                Log.d(TAG, "consumeAsync : success");
                // Passing component as the listener routes the consume outcome to
                // onConsumeFinished.
                PurchaseHelper.getInstance.consumeAsync(purchase, component);
            }

            @Override
            public void failure(Activity activity,
                                PurchaseComponent component, Purchase purchase, int resultCode) {
                Log.d(TAG, "consumeAsync : failure");
                component._receiptListener.failure(activity, purchase, resultCode);
            }
        });

        _task.execute("task example" );
    }

    /**
     * Forwards the consume outcome and its response code to the receipt listener stored by start.
     */
    @Override
    public void onConsumeFinished(
            Purchase info, IabResult result) {
        Log.d(TAG, "ConsumeFinished purchase:" + info);
        Log.d(TAG, "ConsumeFinished purchase:" + result);
        if (result.isFailure()) {
            Log.d(TAG, "ConsumeFinished：レスポンスエラー");
            _receiptListener.failure(_activity, info, result.getResponse());
        } else {
            _receiptListener.success(_activity, info, result.getResponse());
        }

    }
}
