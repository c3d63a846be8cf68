/*
 * Consumes one purchase as a task and reports the result through an IPurchaseConsumeRunnable,
 * together with the MxeInterface it was built with. The background step only logs and returns
 * null. The consume request is issued from onPostExecute, which this object receives because the
 * main constructor registers it as its own listener. setRunnable must be called before the consume
 * finishes, because the result callback uses the stored runnable.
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

public class PurchaseConsumeTask extends BaseAsyncTask<Bundle, Response>
        implements IPurchaseBaseTask, BaseAsyncTask.OnAsyncTaskListener {
    private static final String TAG =
            PurchaseConsumeTask.class.getSimpleName();

    public static final String CONNECT_ERROR = "PurchaseConsumeRunnable_CONNECT_ERROR";

    private MxeInterface _mxe;

    /**
     * Leaves the interface, purchase and listener unset; only the two-argument constructor fills
     * them.
     */
    public PurchaseConsumeTask( Context context) {
        super( context );
    }

    public PurchaseConsumeTask(MxeInterface mxe, Purchase info) {
        this(mxe.getContext());
        _mxe = mxe;
        _info = info;
        setOnAsyncTaskListener( this);
    }

    private IPurchaseConsumeRunnable _runnable;
    @Override
    public void setRunnable(IPurchaseRunnable runnable) {
        // The argument must be an IPurchaseConsumeRunnable, or the cast throws ClassCastException.
        _runnable = (IPurchaseConsumeRunnable)runnable;
    }

    @Override
    public void start() {
        Bundle b = null;
        // Runs on the thread pool executor with a single null Bundle, since the background step
        // ignores its arguments.
        executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[]{ b } );
    }

    @Override
    public void cancel() {
        // Skipped once cancelled; cancel(true) may interrupt work that is running.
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

    private Purchase _info;
    /**
     * Maps a failed consume result to failure and any other result to success, passing the stored
     * MxeInterface along.
     */
    public IabHelper.OnConsumeFinishedListener _listener
            = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            MyLog.d(TAG, "ConsumeFinished purchase:" + purchase);
            MyLog.d(TAG, "ConsumeFinished purchase:" + result);
            if (result.isFailure()) {
                _runnable.failure(_mxe, result, purchase);
                return;
            }

            _runnable.success(_mxe, result, purchase);
        }
    };

    @Override
    public void onPostExecute(BaseAsyncTask task, Object result) {
        PurchaseHelper.getInstance.consumeAsync(_info, _listener);
    }

    @Override
    public void onProgressUpdate(BaseAsyncTask task, long loaded, long total) {

    }

    @Override
    public void onCancelled(BaseAsyncTask task) {

    }

    public static interface IPurchaseConsumeRunnable extends IPurchaseRunnable {
        void success(MxeInterface mxe, IabResult result, Purchase info);
        void failure(MxeInterface mxe, IabResult result, Purchase info);
    }
}
