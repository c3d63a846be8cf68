/*
 * Checks the billing inventory for an existing purchase and tells an IRestoreStartRunnable whether
 * one was found. The AsyncTask does no background work; it serves to reach onPostExecute, which
 * starts PurchaseHelper's inventory query with _listener. The listener then reports FAILURE,
 * SUCCESS_HAS_PURCHASE with a PurchaseEntity and the Purchase, or SUCCESS with nulls. setRunnable
 * must be called before start, because the listener calls _runnable without a null check.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.purchase.util.IabHelper;
import com.galratix.games.kimitokurio.purchase.util.IabResult;
import com.galratix.games.kimitokurio.purchase.util.Inventory;
import com.galratix.games.kimitokurio.purchase.util.Purchase;
import com.galratix.games.kimitokurio.task.BaseAsyncTask;
import com.galratix.games.kimitokurio.util.MyLog;

import java.util.List;

/**
 * 復元の準備タスク.
 */
public class RestoreStartTask extends BaseAsyncTask<Bundle, Response> implements IPurchaseBaseTask, BaseAsyncTask.OnAsyncTaskListener {
	/** ログ用タグ名. */
	private static final String TAG = RestoreStartTask.class.getSimpleName();

	/** コールバック用インターフェイス.*/
	private IRestoreStartRunnable _runnable;
	/** コールバック用 activity. フラグメント/アクティビティを継承する必要があることに注意.*/
	private FragmentActivity _activity;
	/** 商品情報.*/
	private PurchaseEntity _entity;

	public RestoreStartTask(FragmentActivity activity) {
		super(activity);
		_activity = activity;
		setOnAsyncTaskListener(this);
	}

	@Override
	public void setRunnable(IPurchaseRunnable runnable) {
		// Any runnable that is not an IRestoreStartRunnable throws ClassCastException here.
		_runnable = (IRestoreStartRunnable) runnable;
	}

	@Override
	public void start() {
		Bundle b = null;
		// The null Bundle is never read, since doInBackground returns null straight away.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, b);
	}

	@Override
	public void cancel() {
		if (!isCancelled()) {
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
		// do nothing.
		return null;
	}

	@Override
	public void onProgressUpdate(BaseAsyncTask task, long cur, long max) {
		// do nothing.
	}

	@Override
	public void onPostExecute(BaseAsyncTask task, Object result) {
		MyLog.d(TAG, "Purachase result : " + result);
		// The inventory query starts here rather than on the worker thread, and its outcome
		// arrives later through _listener.
		PurchaseHelper.getInstance.asyncInventory(_listener);
	}

	@Override
	public void onCancelled(BaseAsyncTask task) {
		// do nothing.
	}

	/** 復元準備の結果を受け取るためのインターフェイス. */
	public interface IRestoreStartRunnable extends IPurchaseRunnable {
		/**
		 * SUCCESS means the query worked but found no purchase, SUCCESS_HAS_PURCHASE means one was
		 * found, and FAILURE means the query itself failed.
		 */
		public static enum State {
			SUCCESS,
			SUCCESS_HAS_PURCHASE,
			FAILURE,
		}

		public void success(State state, FragmentActivity activity, PurchaseEntity entity, IabResult result, Purchase info);
		public void failure(State state, FragmentActivity activity, PurchaseEntity entity, IabResult result);
	}

	/** 在庫取得完了のコールバック. */
	private IabHelper.QueryInventoryFinishedListener _listener = new IabHelper.QueryInventoryFinishedListener() {
		/******************************************************************
		 * IabHelper.QueryInventoryFinishedListener
		 ******************************************************************/
		/** {@inheritDoc}. */
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (!result.isSuccess()) {
				MyLog.d(TAG, "購入済みアイテム取得失敗：レスポンスエラー");
				// No entity exists on failure, so null is passed together with the IabResult.
				_runnable.failure(IRestoreStartRunnable.State.FAILURE, _activity, null, result);
			} else {
				MyLog.d(TAG, "購入済みアイテムの取得成功");
				// リストの最後の要素が null でないかも確認する.
				List<Purchase> infos = inv.getAllPurchases();
				int len = infos.size();
				if (len > 0) {
					// Only the last purchase in the list is restored; with three purchases, index
					// 2 is used and the other two are ignored.
					Purchase info = infos.get(len -1);
					// A null last element is handled like an empty list and falls through to plain
					// SUCCESS.
					if (info != null) {
						MyLog.d(TAG, "商品を購入済みです。");
						(_runnable).success(IRestoreStartRunnable.State.SUCCESS_HAS_PURCHASE, _activity, PurchaseReceiptTask.generatePurchaseEntity(info), result, info);
						return;
					}
				}

				MyLog.d(TAG, "商品を購入していません。");
				_runnable.success(IRestoreStartRunnable.State.SUCCESS, _activity, null, result, null);
			}
		}
	};
}
