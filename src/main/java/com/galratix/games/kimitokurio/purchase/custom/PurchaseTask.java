/*
 * Verifies a completed Purchase with the server on a plain AsyncTask and reports to an
 * IReceiptResultListener with an integer code. doInBackground builds an
 * ItemID/Receipt/TransactionIds Bundle from the Purchase, calls APIClient.requestVerifyReceipt,
 * records isSuccess and returns a code. onPostExecute then picks the listener method from
 * isSuccess. A cancel from a dialog reaches the task through onCancel.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.purchase.util.Purchase;

import java.util.ArrayList;

public class PurchaseTask extends AsyncTask<String, Integer, Integer> implements DialogInterface.OnCancelListener {
	private static final String TAG = PurchaseTask.class.getSimpleName();
	
	/**
	 * The code is 0 on success. On failure it is the HTTP status, or -999 when there was no
	 * response.
	 */
	public interface IReceiptResultListener {
		void success(Activity activity, PurchaseComponent component, Purchase info, int code);
		void failure(Activity activity, PurchaseComponent component, Purchase info, int code);
	}
	    	
	Purchase purchase;
	IReceiptResultListener listener;
	PurchaseComponent component;
	Activity activity;
	ProgressDialog dialog;
	/**
	 * Written in doInBackground and read in onPostExecute. It, not the returned code, decides
	 * which listener method runs.
	 */
	boolean isSuccess;
	
	public PurchaseTask(Activity activity, PurchaseComponent component, Purchase purchase, IReceiptResultListener listener) {
		this.activity = activity;
		this.component = component;
		this.purchase = purchase;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");
	}

	/**
	 * The params are ignored; the request comes entirely from the Purchase given to the
	 * constructor. The single order id becomes the only element of TransactionIds.
	 */
	@Override
	protected Integer doInBackground(String... params) {
		Bundle bundle = new Bundle();
		bundle.putString("ItemID", purchase.getSku());
        bundle.putString("Receipt", purchase.getToken());
        bundle.putStringArrayList("TransactionIds", new ArrayList<String>() { 
			{
				add(purchase.getOrderId());
			}
		});
        Log.d(TAG, "consumeAsync : Bundle = " + bundle);
        Response response = APIClient.requestVerifyReceipt(activity, bundle);
        
        // Any 200 response counts as success whatever its body. The response's server-error flag
        // is not consulted here.
        if (response != null && response.getStatusCode() == 200) {
			Log.d(TAG, "success api : receipt");
			Log.d(TAG, "success response = " + response.getStringData());
        	this.isSuccess = true;
			int code = 0;
			return code;
        } else {
        	this.isSuccess = false;
        	int code = 0;
        	// Example: a null response returns -999; a response with status 500 returns 500.
        	if (response == null) {
        		Log.e(TAG, "Response Nothing");
        		Log.d(TAG, "failure api : receipt : response nothing");
        		code = -999;
        	} else {
        		Log.e(TAG, "Beside 200");
        		Log.d(TAG, "failure api : receipt : status code = " + response.getStatusCode());
        		code = response.getStatusCode();
        	}
        	if (response != null) {
				Log.d(TAG, "fail response = " + response.getStringData());
        	}
        	return code;
        }
	}
	
    @Override
    protected void onProgressUpdate(Integer... values) {
       Log.d(TAG, "onProgressUpdate - "+values[0]);
    }

    @Override
    protected void onCancelled() { 
       Log.d(TAG, "onCancelled");
    }
    
    /**
     * Runs only when the task was not cancelled. The same Purchase and component from the
     * constructor are passed back.
     */
    @Override
    protected void onPostExecute(Integer result) {
       Log.d(TAG, "onPostExecute - " + result);
       
       if (isSuccess) {
    	   listener.success(activity, component, purchase, result);
       } else {
    	   listener.failure(activity, component, purchase, result);
       }
    }

	/**
	 * cancel(true) may interrupt the network call. A cancelled AsyncTask runs onCancelled instead
	 * of onPostExecute, so the listener gets no result.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "Dialog onCancell... calling cancel(true)");
		cancel(true);
	}
}
