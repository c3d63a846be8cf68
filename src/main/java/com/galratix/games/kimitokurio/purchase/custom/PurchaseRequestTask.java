/*
 * Launches a billing purchase for a PurchaseEntity and reports whether the purchased SKU matches
 * the requested product. The background step does nothing and returns null; its only use is to
 * reach onPostExecute, which passes the entity and _listener to
 * PurchaseHelper.getInstance.launchPurchase. When billing finishes, _listener maps the result to a
 * State and calls the IPurchaseRequestRunnable set through setRunnable, which must be set before
 * then.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.purchase.util.IabHelper;
import com.galratix.games.kimitokurio.purchase.util.IabResult;
import com.galratix.games.kimitokurio.purchase.util.Purchase;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.util.MyLog;

public class PurchaseRequestTask extends BaseAsyncTask<Bundle, Response> implements IPurchaseBaseTask, BaseAsyncTask.OnAsyncTaskListener {
	private static final String TAG = PurchaseRequestTask.class.getSimpleName();
	
	private MxeInterface _mxe;
    private PurchaseEntity _entity;
    private IPurchaseRequestRunnable _runnable;
    
    public interface IPurchaseRequestRunnable extends IPurchaseRunnable {
    	/**
    	 * SUCCESS means billing succeeded for the requested SKU. SUCCESS_DIFFRENT_ID means billing
    	 * succeeded for another SKU and is delivered through failure. FAILURE means the IabResult
    	 * reported failure.
    	 */
    	public static enum State {
    		SUCCESS,
    		SUCCESS_DIFFRENT_ID,
    		FAILURE
    	}
    	
    	public void success(State state, MxeInterface mxe, PurchaseEntity entity, IabResult result, Purchase info);
    	public void failure(State state, MxeInterface mxe, PurchaseEntity entity, IabResult result, Purchase info);
    }

	public PurchaseRequestTask(Context context) {
        super(context);
    }
	
	/**
	 * The listener registration lets onPostExecute below start the purchase once the empty
	 * background step finishes.
	 */
	public PurchaseRequestTask(MxeInterface mxe, PurchaseEntity entity) {
        this(mxe.getContext());
        
        this._mxe = mxe;
        this._entity = entity;
        
        setOnAsyncTaskListener(this);
    }
	
	@Override
	public void setRunnable(IPurchaseRunnable runnable) {
		this._runnable = (IPurchaseRequestRunnable) runnable;
	}

	@Override
	public void start() {
		Bundle b = null;
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, b);
	}

	@Override
	public void cancel() {
		if (!isCancelled()) {
			cancel(true);
		}
	}

	/**
	 * Returns null. The result is ignored, since onPostExecute only launches the purchase.
	 */
	@Override
	protected Response doInBackground(Bundle... params) {
		MyLog.d(TAG, "purchase doInBackGround : " + params);
		
		return null;
	}

	@Override
	public void onProgressUpdate(BaseAsyncTask task, long complete, long total) {
		
	}

	@Override
	public void onPreExecute(BaseAsyncTask task) {
		
	}

	/**
	 * _listener is a field initializer, so it already exists when this runs, even though the
	 * constructor body never sets it.
	 */
	@Override
	public void onPostExecute(BaseAsyncTask task, Object result) {
		PurchaseHelper.getInstance.launchPurchase(_entity, _listener);
	}

	@Override
	public void onCancelled(BaseAsyncTask task) {
		
	}
	
	/**
	 * Failure is judged only by result.isFailure. On success the purchased SKU is compared with
	 * the requested productId. For example, requesting "A" and receiving "B" calls failure with
	 * SUCCESS_DIFFRENT_ID, still passing the Purchase so the caller can handle it.
	 */
	public IabHelper.OnIabPurchaseFinishedListener _listener = new IabHelper.OnIabPurchaseFinishedListener() {
    	@Override
    	public void onIabPurchaseFinished(IabResult result, Purchase info) {
    		MyLog.d(TAG, "購入完了 result:" + result + " : " + info);
    		if (result.isFailure() == true) {
    			MyLog.d(TAG, "購入失敗：レスポンスエラー");
    			_runnable.failure(IPurchaseRequestRunnable.State.FAILURE, _mxe, _entity, result, info);
    		} else {
                MyLog.d(TAG, "購入成功");
                if (info.getSku().equals(_entity.productId) == true) {
                	MyLog.d(TAG, "あなたの商品：" + _entity.productId + "を購入しました。");
                    MyLog.d(TAG, "orderIdは：" + info.getOrderId());
                    MyLog.d(TAG, "INAPP_PURCHASE_DATAのJSONは：" + info.getOriginalJson());
                    MyLog.d(TAG, "DeveloperPayload:" + info.getDeveloperPayload());
                    
                    _runnable.success(IPurchaseRequestRunnable.State.SUCCESS, _mxe, _entity, result, info);
                } else {
                	MyLog.d(TAG, "比較失敗：" + info.getSku());
                	_runnable.failure(IPurchaseRequestRunnable.State.SUCCESS_DIFFRENT_ID, _mxe, _entity, result, info);
            	}
            }
        }
	};
}
