/*
 * Consumes a restored Purchase through billing and reports the consume result to an
 * IRestoreConsumeRunnable. The background step does nothing and returns null. onPostExecute then
 * passes the stored Purchase and _listener to PurchaseHelper.getInstance.consumeAsync, and
 * _listener calls success or failure depending on IabResult.isFailure. The runnable must be set
 * through setRunnable before the consume finishes.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.purchase.util.IabHelper;
import com.galratix.games.kimitokurio.purchase.util.IabResult;
import com.galratix.games.kimitokurio.purchase.util.Purchase;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.util.MyLog;

public class RestoreConsumeTask extends BaseAsyncTask<Bundle, Response> implements IPurchaseBaseTask, BaseAsyncTask.OnAsyncTaskListener {
	private static final String TAG = RestoreConsumeTask.class.getSimpleName();
	
	public static final String CONNECT_ERROR = "PurchaseConsumeRunnable_CONNECT_ERROR";
    
    private FragmentActivity _activity;
    private Purchase _info;
    private IRestoreConsumeRunnable _runnable;
    
    /**
     * Both methods receive the Purchase given back by the consume callback, not necessarily the
     * one stored in _info.
     */
    public interface IRestoreConsumeRunnable extends IPurchaseRunnable {
    	void success(FragmentActivity activity, IabResult result, Purchase info);
        void failure(FragmentActivity activity, IabResult result, Purchase info);
    }

	/**
	 * The activity serves as the Context for the base task and is handed back in every callback.
	 */
	public RestoreConsumeTask(FragmentActivity activity, Purchase info) {
        super(activity);
        
        _activity = activity;
    	_info = info;
        
        setOnAsyncTaskListener(this);
    }

	@Override
	public void setRunnable(IPurchaseRunnable runnable) {
		this._runnable = (IRestoreConsumeRunnable) runnable;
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
	 * Returns null. No request is made; the consume starts only in onPostExecute.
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
	 * Starts the asynchronous consume. Its outcome arrives later through _listener, not as this
	 * task's result.
	 */
	@Override
	public void onPostExecute(BaseAsyncTask task, Object result) {
		MyLog.d(TAG, "purhcase restore consume info:" + _info);
		PurchaseHelper.getInstance.consumeAsync(_info, _listener);
	}

	@Override
	public void onCancelled(BaseAsyncTask task) {
		
	}
	
	/**
	 * A failed result goes to failure and any other result to success. Both pass along the
	 * callback's purchase and result unchanged.
	 */
	public IabHelper.OnConsumeFinishedListener _listener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	MyLog.d(TAG, "ConsumeFinished purchase:" + purchase);
        	MyLog.d(TAG, "ConsumeFinished purchase:" + result);
        	if (result.isFailure() == true) {
        		_runnable.failure(_activity, result, purchase);
        	} else {
        		_runnable.success(_activity, result, purchase);
        	}
        }
    };
}
