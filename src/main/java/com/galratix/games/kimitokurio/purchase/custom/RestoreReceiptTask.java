/*
 * Sends a purchase's product ID, receipt token and transaction IDs to the receipt verification API
 * on a pool thread and reports the outcome to an IRestoreReceiptRunnable. Static helpers keep one
 * pending transaction in preferences under three keys: countUpTransaction writes them,
 * isTransactionCount tests the product ID key, findPurchaseEntity rebuilds a PurchaseEntity from
 * them, and countDownTransaction removes them. A caller builds the task from a Purchase or a
 * PurchaseEntity, calls setRunnable, then calls start. doInBackground makes the request and
 * onPostExecute chooses success or failure.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.purchase.util.Purchase;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.util.MyLog;

import java.util.ArrayList;

/**
 * レシートの復元タスク.
 */
public class RestoreReceiptTask extends BaseAsyncTask<Bundle, Response> implements IPurchaseBaseTask, BaseAsyncTask.OnAsyncTaskListener {
	/** ログ用タグ名. */
	private static final String TAG = RestoreReceiptTask.class.getSimpleName();
	/** 通信エラー response failure. */
	public static final String CONNECT_ERROR = IRestoreReceiptRunnable.class.getSimpleName() + "_" + "CONNECT_ERROR";

	/** レシートの処理に必要な情報.
	 * @param info 購入情報
	 */
	public static PurchaseEntity generatePurchaseEntity(final Purchase info) {
		// The SKU becomes the product ID, the purchase token becomes the receipt, and the order ID
		// becomes the only entry of transactionIds.
		PurchaseEntity result = new PurchaseEntity(info.getSku());
		result.receipt = info.getToken();
		// An anonymous ArrayList subclass whose initializer adds exactly one element, so this list
		// always has size one.
		result.transactionIds = new ArrayList<String>() {
			{
				add(info.getOrderId());
			}
		};
		return result;
	}

	/** レシート処理に必要な情報を永続化データから取得.
	 * @param mxe Context の取得元
	 */
	public static PurchaseEntity findPurchaseEntity(MxeInterface mxe) {
		MyPreferences preferences = MyPreferences.getInstance();
		// Each key falls back to the string "def" when absent, so with no pending transaction
		// every field of the entity holds "def" rather than null.
		PurchaseEntity result = new PurchaseEntity(preferences.getString(mxe.getContext(), "TransactionCount_ProductID", "def"));
		result.receipt = preferences.getString(mxe.getContext(), "TransactionCount_Receoipt", "def");
		result.transactionIds = new ArrayList<String>() {
			{
				add(preferences.getString(mxe.getContext(), "TransactionCount_TransactionID", "def"));
			}
		};
		return result;
	}

	/** 未処理のトランザクションが存在したかの判定.
	 * @param mxe Context の取得元
	 */
	public static boolean isTransactionCount(MxeInterface mxe) {
		// A pending transaction counts only when the stored product ID is non-null and differs
		// from the default "def"; after countDownTransaction removes the key, this returns false.
		String result = MyPreferences.getInstance().getString(mxe.getContext(), "TransactionCount_ProductID", "def");
		MyLog.d(TAG, "purchase isTransactionCount " + result);
		return (result != null && !result.equals("def")) ? true : false;
	}

	/** 未処理のトランザクションが存在したかの判定 (Context を直接受け取る版).
	 * @param context コンテキスト
	 */
	public static boolean isTransactionCount(Context context) {
		// Same check as the MxeInterface overload, for callers that hold a Context directly.
		String result = MyPreferences.getInstance().getString(context, "TransactionCount_ProductID", "def");
		MyLog.d(TAG, "purchase isTransactionCount " + result);
		return (result != null && !result.equals("def")) ? true : false;
	}

	/** 購入に必要な情報をアプリ内の永続化データへ登録.
	 * @param entity
	 */
	public static void countUpTransaction(MxeInterface mxe, PurchaseEntity entity) {
		MyPreferences preferences = MyPreferences.getInstance();
		// The three keys are overwritten, not appended to, so only the most recent pending
		// transaction is kept.
		preferences.putString(mxe.getContext(), "TransactionCount_ProductID", entity.productId);
		preferences.putString(mxe.getContext(), "TransactionCount_Receoipt", entity.receipt);
		// Only the first transaction ID is stored; an empty list makes get(0) throw
		// IndexOutOfBoundsException after the first two keys are already written.
		preferences.putString(mxe.getContext(), "TransactionCount_TransactionID", entity.transactionIds.get(0));
		MyLog.d(TAG, "purchase countUpTransaction " + MyPreferences.getInstance().getString(mxe.getContext(), "TransactionCount_ProductID", "def"));
	}

	/** 購入に必要な情報をアプリ内の永続化データへ登録.
	 * @param info
	 */
	public static void countUpTransaction(MxeInterface mxe, Purchase info) {
		MyPreferences preferences = MyPreferences.getInstance();
		// Stores the same three values that generatePurchaseEntity would derive from the Purchase,
		// without building an entity first.
		preferences.putString(mxe.getContext(), "TransactionCount_ProductID", info.getSku());
		preferences.putString(mxe.getContext(), "TransactionCount_Receoipt", info.getToken());
		preferences.putString(mxe.getContext(), "TransactionCount_TransactionID", info.getOrderId());
		MyLog.d(TAG, "purchase countUpTransaction " + MyPreferences.getInstance().getString(mxe.getContext(), "TransactionCount_ProductID", "def"));
	}

	/** 購入に必要な情報をアプリ内の永続化データから削除.
	 */
	public static void countDownTransaction(MxeInterface mxe) {
		MyPreferences preferences = MyPreferences.getInstance();
		// Removing all three keys brings back the defaults, so isTransactionCount returns false
		// and findPurchaseEntity returns "def" values.
		preferences.remove(mxe.getContext(), "TransactionCount_ProductID");
		preferences.remove(mxe.getContext(), "TransactionCount_Receoipt");
		preferences.remove(mxe.getContext(), "TransactionCount_TransactionID");
		MyLog.d(TAG, "purchase countDownTransaction " + MyPreferences.getInstance().getString(mxe.getContext(), "TransactionCount_ProductID", "def"));
	}

	/** コールバック用.フラグメント/アクティビティを継承する必要があることに注意.*/
	private FragmentActivity _activity;
	/** レシート情報.*/
	private PurchaseEntity _entity;
	/** コールバック用インターフェイス.*/
	private IRestoreReceiptRunnable _runnable;

	/** コンストラクタ.
	 * @param activity
	 * @param entity
	 */
	public RestoreReceiptTask(FragmentActivity activity, PurchaseEntity entity) {
		super(activity);
		_activity = activity;
		_entity = entity;
		MyLog.d(TAG, "purchase receipt PurchaseEntity assign " + _entity);
		// Registers this object as its own OnAsyncTaskListener, so the listener methods below
		// handle the task's results.
		setOnAsyncTaskListener(this);
	}

	/** コンストラクタ.
	 * @param activity
	 * @param info
	 */
	public RestoreReceiptTask(FragmentActivity activity, Purchase info) {
		super(activity);
		_activity = activity;
		_entity = generatePurchaseEntity(info);
		MyLog.d(TAG, "purchase receipt PurchaseEntity generate " + _entity);
		setOnAsyncTaskListener(this);
	}

	@Override
	public void setRunnable(IPurchaseRunnable runnable) {
		// The cast requires an IRestoreReceiptRunnable; any other IPurchaseRunnable throws
		// ClassCastException. It must be set before the request finishes, because onPostExecute
		// calls it without a null check.
		_runnable = (IRestoreReceiptRunnable) runnable;
	}

	@Override
	public void start() {
		Bundle b = null;
		// Runs on the shared thread pool rather than the serial default executor; the single null
		// Bundle is only logged, since the request data comes from _entity.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, b);
	}

	@Override
	public void cancel() {
		if (!isCancelled()) {
			// cancel(true) allows the running thread to be interrupted; the isCancelled check
			// skips a repeated request.
			cancel(true);
		}
	}

	/******************************************************************
	 * OnAsyncTaskListener
	 ******************************************************************/

	@Override
	public void onPreExecute(BaseAsyncTask task) {
		// do nothing.
	}

	@Override
	protected Response doInBackground(Bundle... params) {
		MyLog.d(TAG, "purchase doInBackGround : " + params);
		// API の実行.
		Bundle bundle = new Bundle();
		// Keys ItemID, Receipt and TransactionIds carry the entity's three fields to the
		// verification request.
		bundle.putString("ItemID", _entity.productId);
		bundle.putString("Receipt", _entity.receipt);
		bundle.putStringArrayList("TransactionIds", _entity.transactionIds);
		MyLog.d(TAG, "Receipt Bundle = " + bundle);
		// The blocking network call stays on the worker thread; its Response, which may be null,
		// becomes the task's result.
		return APIClient.requestVerifyReceipt(_activity, bundle);
	}

	@Override
	public void onProgressUpdate(BaseAsyncTask task, long cur, long max) {
		// do nothing.
	}

	@Override
	public void onPostExecute(BaseAsyncTask task, Object result) {
		MyLog.d(TAG, "Receipt Post = " + result);
		// Three outcomes follow: HTTP 200 without a server error goes to success with the server
		// return code, HTTP 200 with a server error goes to failure with that return code, and a
		// null response or any other status goes to failure with CONNECT_ERROR.
		Response response = (Response) result;
		// レシート検証APIから結果を取得.
		if (response != null && response.getStatusCode() == 200) {
			MyLog.d(TAG, "success api response = " + response.getStringData());
			if (!response.isServerError()) {
				_runnable.success(response.getReturnCode(), response, _activity, _entity);
			} else {
				_runnable.failure(response.getReturnCode(), response, _activity, _entity);
			}
		} else {
			if (response != null) {
				MyLog.d(TAG, "fail response = " + response.getStringData());
			} else {
				MyLog.d(TAG, "fail response = null");
			}
			// The response passed here may be null; with a 404, for example, a response exists but
			// the code is still CONNECT_ERROR.
			_runnable.failure(CONNECT_ERROR, response, _activity, _entity);
		}
	}

	@Override
	public void onCancelled(BaseAsyncTask task) {
		// do nothing.
	}

	/**
	 * レシート復元結果を受け取るためのインターフェイス.
	 */
	public interface IRestoreReceiptRunnable extends IPurchaseRunnable {
		/**
		 * serverCode is the response's return code, or CONNECT_ERROR when no HTTP 200 response
		 * arrived.
		 */
		public void success(String serverCode, Response response, FragmentActivity activity, PurchaseEntity entity);
		public void failure(String serverCode, Response response, FragmentActivity activity, PurchaseEntity entity);
	}
}
