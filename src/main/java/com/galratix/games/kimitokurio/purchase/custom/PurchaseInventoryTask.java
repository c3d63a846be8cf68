/*
 * Queries the owned items as a task and reports whether the given product is among them through an
 * IPurchaseInventoryRunnable, tagged with a State. The background step only logs and returns null.
 * onPostExecute starts the inventory query; this object receives it because the main constructor
 * registers it as its own listener. The runnable must be set through setRunnable before the query
 * finishes, since the result callback calls it.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.purchase.util.IabHelper;
import com.galratix.games.kimitokurio.purchase.util.IabResult;
import com.galratix.games.kimitokurio.purchase.util.Inventory;
import com.galratix.games.kimitokurio.purchase.util.Purchase;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.util.MyLog;

public class PurchaseInventoryTask extends BaseAsyncTask<Bundle, Response>
            implements IPurchaseBaseTask, BaseAsyncTask.OnAsyncTaskListener {
    private static final String TAG =
            PurchaseInventoryTask.class.getSimpleName();

    private MxeInterface _mxe;

    /**
     * Leaves the interface, entity and listener unset; only the two-argument constructor fills
     * them.
     */
    public PurchaseInventoryTask(Context context) {
        super( context );
    }

    public PurchaseInventoryTask(MxeInterface mxe, PurchaseEntity entity) {
        this(mxe.getContext());
        _mxe = mxe;
        _entity = entity;
        setOnAsyncTaskListener( this);
    }

    private IPurchaseInventoryRunnable _runnable;
    @Override
    public void setRunnable(IPurchaseRunnable runnable) {
        // The argument must be an IPurchaseInventoryRunnable, or the cast throws
        // ClassCastException.
        _runnable = (IPurchaseInventoryRunnable)runnable;
    }

    @Override
    public void start() {
        Bundle b = null;
        // A single null Bundle on the thread pool executor; the background step ignores it.
        executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[]{ b } );
    }

    @Override
    public void cancel() {
        if ( !isCancelled() ) cancel( true );
    }

    @Override
    protected Response doInBackground(Bundle... bundles) {
        MyLog.d(TAG, "purchase doInBackGround : " + bundles);

        return null;
    }

    @Override
    public void onPreExecute(BaseAsyncTask task) {

    }

    private PurchaseEntity _entity;
    private IabHelper.QueryInventoryFinishedListener _listener
            = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(
                IabResult result, Inventory inv) {

            // A failed query reports FAILURE without reading the inventory.
            if (!result.isSuccess()) {
                MyLog.d(TAG, "購入済みアイテム取得失敗：レスポンスエラー");
                _runnable.failure(IPurchaseInventoryRunnable.State.FAILURE, _mxe, _entity, result);
                return;
            }
            MyLog.d(TAG, "購入済みアイテムの取得成功");

            // Both outcomes go to success, and only the State tells them apart: an owned product
            // gives SUCCESS_HAS_PURCHASE and an unowned one gives SUCCESS. Each passes whatever
            // getPurchase returns for the id.
            final boolean hasPurchase = inv.hasPurchase(_entity.productId);
            if(hasPurchase) {
                MyLog.d(TAG, "商品を購入済みです。");
                _runnable.success(IPurchaseInventoryRunnable.State.SUCCESS_HAS_PURCHASE,
                        _mxe, _entity, result, inv.getPurchase(_entity.productId));
            } else {
                MyLog.d(TAG, "商品を購入していません。");
                _runnable.success(IPurchaseInventoryRunnable.State.SUCCESS, _mxe, _entity, result, inv.getPurchase(_entity.productId));
            }

        }
    };


    @Override
    public void onPostExecute(BaseAsyncTask task, Object result) {
        MyLog.d(TAG, "Purachase result : " + result);
        // Uses the shared PurchaseHelper, so its setup must have finished before this task
        // completes.
        PurchaseHelper.getInstance.asyncInventory(_listener);
    }

    @Override
    public void onProgressUpdate(BaseAsyncTask task, long loaded, long total) {

    }

    @Override
    public void onCancelled(BaseAsyncTask task) {

    }

    /**
     * Callback for the inventory query; failure always carries FAILURE, and success carries
     * SUCCESS or SUCCESS_HAS_PURCHASE.
     */
    public static interface IPurchaseInventoryRunnable extends IPurchaseRunnable {
        public static enum State {
            SUCCESS,
            SUCCESS_HAS_PURCHASE,
            FAILURE,
        }
        void success(State state, MxeInterface mxe, PurchaseEntity entity,
                     IabResult result, Purchase purchase);
        void failure(State state, MxeInterface mxe, PurchaseEntity entity,
                     IabResult result);
    }
}
