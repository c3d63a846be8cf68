/*
 * Delays an item id until the task's empty background step has run, then hands it to an
 * IPurchaseStartRunnable through success. There is no failure path: every completion that reaches
 * onPostExecute calls success. The caller sets the runnable with setRunnable before start.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.util.MyLog;

public class PurchaseStartTask extends BaseAsyncTask<Bundle, Response> implements IPurchaseBaseTask, BaseAsyncTask.OnAsyncTaskListener {
	private static final String TAG = PurchaseStartTask.class.getSimpleName();
	
	private MxeInterface _mxe;
    private String _itemId;
    private IPurchaseStartRunnable _runnable;
    
    public interface IPurchaseStartRunnable extends IPurchaseRunnable {
    	void success(MxeInterface mxe, String itemId);
    }

	public PurchaseStartTask(Context context) {
        super(context);
    }
	
	/**
	 * Stores the MxeInterface and item id that are passed back unchanged, and registers the task
	 * as its own listener.
	 */
	public PurchaseStartTask(MxeInterface mxe, String itemId) {
        this(mxe.getContext());
        
        this._mxe = mxe;
        this._itemId = itemId;
        
        setOnAsyncTaskListener(this);
    }
	
	@Override
	public void setRunnable(IPurchaseRunnable runnable) {
		this._runnable = (IPurchaseStartRunnable) runnable;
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
	 * Returns null. No request is made and the result is ignored.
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
	 * Calls _runnable without a null check, so setRunnable must come before start.
	 */
	@Override
	public void onPostExecute(BaseAsyncTask task, Object result) {
		_runnable.success(_mxe, _itemId);
	}

	@Override
	public void onCancelled(BaseAsyncTask task) {
		
	}
}
