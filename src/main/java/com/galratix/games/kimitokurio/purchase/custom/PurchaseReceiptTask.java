/*
 * Verifies a purchase receipt with the server on a background thread and reports the outcome to an
 * IPurchaseReceiptRunnable. A PurchaseEntity comes either from a billing Purchase or from three
 * preference keys; countUpTransaction writes those keys, countDownTransaction removes them and
 * isTransactionCount tests for a stored record. A caller builds the task with one of the
 * two-argument constructors, calls setRunnable, then start. doInBackground sends the entity as a
 * Bundle through APIClient.requestVerifyReceipt, and onPostExecute routes the Response to success
 * or failure.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.purchase.util.Purchase;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.util.MyLog;

import java.util.ArrayList;

public class PurchaseReceiptTask extends BaseAsyncTask<Bundle, Response> implements IPurchaseBaseTask, BaseAsyncTask.OnAsyncTaskListener {
	private static final String TAG = PurchaseReceiptTask.class.getSimpleName();
    
    /**
     * Failure code used when no response arrived or the HTTP status was not 200. It evaluates to
     * "IPurchaseReceiptRunnable_CONNECT_ERROR", because getSimpleName of a nested interface omits
     * the outer class name.
     */
    public static final String CONNECT_ERROR = IPurchaseReceiptRunnable.class.getSimpleName() + "_CONNECT_ERROR";
    
    private MxeInterface _mxe;
    /**
     * Entity sent for verification and passed back unchanged in every success and failure call.
     */
    private PurchaseEntity _entity;
    private IPurchaseReceiptRunnable _runnable;
    
    /**
     * success gets the server return code only for a 200 response that is not a server error.
     * failure gets either that return code or CONNECT_ERROR.
     */
    public interface IPurchaseReceiptRunnable extends IPurchaseRunnable {
    	public void success(String code, Response response, MxeInterface mxe, PurchaseEntity entity);
        public void failure(String code, Response response, MxeInterface mxe, PurchaseEntity entity);
    }
    
    /**
     * Maps the SKU to productId and the token to receipt, and wraps the order id as the only
     * element of transactionIds; the instance-initializer block runs add before the list is
     * returned.
     */
    public static PurchaseEntity generatePurchaseEntity(final Purchase info) {
    	PurchaseEntity entity = new PurchaseEntity(info.getSku());
    	entity.receipt = info.getToken();
    	entity.transactionIds = new ArrayList<String>() { 
			{
				add(info.getOrderId());
			}
    	};
    	return entity;
    }
    
    public static PurchaseEntity findPurchaseEntity(MxeInterface mxe) {
    	return findPurchaseEntity(mxe.getContext());
    }
    
    /**
     * Never returns null. Each missing key yields "def", so with nothing stored all three fields
     * read "def"; callers check isTransactionCount first to tell a real record apart.
     */
    public static PurchaseEntity findPurchaseEntity(final Context context) {
    	MyPreferences p = MyPreferences.getInstance();
    	PurchaseEntity entity = new PurchaseEntity(p.getString(context, "TransactionCount_ProductID", "def"));
    	entity.receipt = p.getString(context, "TransactionCount_Receoipt", "def");
    	entity.transactionIds = new ArrayList<String>() {
    		{
    			add(p.getString(context, "TransactionCount_TransactionID", "def"));
    		}
    	};
    	return entity;
    }
    
    /**
     * A record counts as present when the stored product id is neither null nor "def"; the receipt
     * and transaction keys are not checked.
     */
    public static boolean isTransactionCount(MxeInterface mxe) {
    	String sku = MyPreferences.getInstance().getString(mxe.getContext(), "TransactionCount_ProductID", "def");
    	MyLog.d(TAG, "purchase isTransactionCount " + sku);
    	if (sku == null || sku.equals("def")) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    public static boolean isTransactionCount(Context context) {
    	String sku = MyPreferences.getInstance().getString(context, "TransactionCount_ProductID", "def");
    	MyLog.d(TAG, "purchase isTransactionCount " + sku);
    	if (sku == null || sku.equals("def")) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    public static void countUpTransaction(MxeInterface mxe, PurchaseEntity entity) {
    	countUpTransaction(mxe.getContext(), entity);
    }
    
    /**
     * Each Purchase and MxeInterface overload converts its argument and ends in the
     * Context/PurchaseEntity overload below, so the stored format is decided in one place.
     */
    public static void countUpTransaction(MxeInterface mxe, Purchase info) {
    	countUpTransaction(mxe, generatePurchaseEntity(info));
    }
    
    public static void countUpTransaction(Context context, Purchase info) {
    	countUpTransaction(context, generatePurchaseEntity(info));
    }
    
    // 領収書チェック失敗時の領収書情報をシェアードプリファレンスに保存する
    public static void countUpTransaction(Context context, PurchaseEntity entity) {
    	// The keys are fixed, so a second call overwrites the first and at most one failed receipt
    	// is kept. Only transactionIds.get(0) is saved, and an empty list throws
    	// IndexOutOfBoundsException there.
    	MyPreferences p = MyPreferences.getInstance();
    	p.putString(context, "TransactionCount_ProductID", entity.productId);
    	p.putString(context, "TransactionCount_Receoipt", entity.receipt);
    	p.putString(context, "TransactionCount_TransactionID", entity.transactionIds.get(0));
    	MyLog.d(TAG, "purchase countUpTransaction " 
    			+ MyPreferences.getInstance().getString(context, "TransactionCount_ProductID", "def"));
    }
    
    public static void countDownTransaction(MxeInterface mxe) {
    	countDownTransaction(mxe.getContext());
    }
    
    // 領収書チェック失敗時の領収書情報をシェアードプリファレンスから削除する
    public static void countDownTransaction(Context context) {
    	// Removes the same three keys countUpTransaction writes; afterwards isTransactionCount is
    	// false for this context.
    	MyPreferences p = MyPreferences.getInstance();
    	p.remove(context, "TransactionCount_ProductID");
    	p.remove(context, "TransactionCount_Receoipt");
    	p.remove(context, "TransactionCount_TransactionID");
    	MyLog.d(TAG, "purchase countDownTransaction " 
    			+ MyPreferences.getInstance().getString(context, "TransactionCount_ProductID", "def"));
    }

    /**
     * Sets neither _mxe nor _entity and registers no listener; only the two-argument constructors
     * prepare the task for start.
     */
    public PurchaseReceiptTask(Context context) {
        super(context);
    }
    
    /**
     * Registers the task as its own listener so its onPostExecute below receives the background
     * result.
     */
    public PurchaseReceiptTask(MxeInterface mxe, PurchaseEntity entity) {
        this(mxe.getContext());
        
        this._mxe = mxe;
        this._entity = entity;
        
        MyLog.d(TAG, "purchase receipt PurchaseEntity assign " + _entity);
        
        setOnAsyncTaskListener(this);
    }
    
    public PurchaseReceiptTask(MxeInterface mxe, Purchase info) {
        this(mxe.getContext());
        
        this._mxe = mxe;
        this._entity = generatePurchaseEntity(info);
        
        MyLog.d(TAG, "purchase receipt PurchaseEntity generate " + _entity);
        
        setOnAsyncTaskListener(this);
    }

	/**
	 * Throws ClassCastException for any runnable that is not an IPurchaseReceiptRunnable. It must
	 * be set before the result arrives, because onPostExecute calls _runnable without a null
	 * check.
	 */
	@Override
	public void setRunnable(IPurchaseRunnable runnable) {
		this._runnable = (IPurchaseReceiptRunnable) runnable;
	}
	
	/**
	 * Passes a null Bundle because doInBackground builds its own request from _entity. The thread
	 * pool executor lets this task run alongside other tasks instead of queuing behind them.
	 */
	@Override
	public void start() {
		Bundle b = null;
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, b);
	}

	/**
	 * Cancelling only once avoids a repeated interrupt request on an already cancelled task.
	 */
	@Override
	public void cancel() {
		if (!isCancelled()) {
			cancel(true);
		}
	}

	/**
	 * Off the main thread. Builds the ItemID, Receipt and TransactionIds request fields from
	 * _entity and returns the Response, which may be null.
	 */
	@Override
	protected Response doInBackground(Bundle... params) {
		MyLog.d(TAG, "purchase doInBackGround : " + params);
		
		Bundle bundle = new Bundle();
        bundle.putString("ItemID", _entity.productId);
        bundle.putString("Receipt", _entity.receipt);
        bundle.putStringArrayList("TransactionIds", _entity.transactionIds);
        MyLog.d(TAG, "Receipt Bundle = " + bundle);
        
        return APIClient.requestVerifyReceipt(_mxe.getContext(), bundle);
	}

	@Override
	public void onProgressUpdate(BaseAsyncTask task, long complete, long total) {
		
	}

	@Override
	public void onPreExecute(BaseAsyncTask task) {
		
	}

	/**
	 * Three outcomes. With status 200 and isServerError false the runnable gets success with the
	 * server return code. With status 200 and a server error it gets failure with that return
	 * code. Any other status, or a null response, gives failure with CONNECT_ERROR and the
	 * response as received, possibly null.
	 */
	@Override
	public void onPostExecute(BaseAsyncTask task, Object result) {
		MyLog.d(TAG, "Receipt Post = " + result);
		Response response = (Response) result;
		if (response != null  && response.getStatusCode() == 200) {
			MyLog.d(TAG, "success api response = " + response.getStringData());
			if (!response.isServerError()) {
				this._runnable.success(response.getReturnCode(), response, _mxe, _entity);
        	} else {
        		this._runnable.failure(response.getReturnCode(), response, _mxe, _entity);
        	}
        } else {
        	if (response != null) {
        		MyLog.d(TAG, "fail response = " + response.getStringData());
        	} else {
        		MyLog.d(TAG, "fail response = null");
        	}
        	this._runnable.failure(CONNECT_ERROR, response, _mxe, _entity);
        }
	}

	/**
	 * Notifies no runnable, so the caller hears nothing about a verification cancelled here.
	 */
	@Override
	public void onCancelled(BaseAsyncTask task) {
		
	}
}
