/*
 * Fetches prices for a list of product IDs through PurchaseHelper and hands the resulting map, or
 * a failure, to an ITiereResultListener. start checks its inputs, stores them in the singleton's
 * fields and calls startProcess, which reports to the listener before start returns.
 */
package com.galratix.games.kimitokurio.purchase.custom;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Map;

/**
 *
 * 価格情報の取得コンポーネント.
 */
public class TierComponent extends PurchaseBaseComponent {
	/** ログ用タグ名. */
	private static final String TAG = TierComponent.class.getSimpleName();

	/** インスタンス. シングルトン.*/
	public static final TierComponent getInstance = new TierComponent();

	/** コールバック用アクティビティ.*/
	public Activity _activity = null;
	/** 処理させる商品リスト.*/
	private ArrayList<String> _productIds = null;
	/** 結果コールバック用.*/
	private ITiereResultListener _tierListener = null;

	/**
	 * コンストラクタ.
	 * インスタンスは一つ.
	 */
	private TierComponent() {
		// do nothing.
	}

	/** 処理開始.
	 * 各パラメータが不正なものではないか,GoogleConnectが成功しているかをチェック.
	 * @param activity 呼び出し元アクティビティ
	 * @param productIds 価格を取得する商品IDのリスト
	 * @param tierListener 取得結果を受け取る
	 * @return 処理を開始した場合 true
	 */
	public boolean start(Activity activity, ArrayList<String> productIds, ITiereResultListener tierListener) {
		// Only null is rejected; an empty product list passes and goes to asyncTier as it is. A
		// false return means no listener method is called.
		if (!PurchaseHelper.getInstance.isSetuped()
				|| activity == null
				|| productIds == null
				|| tierListener == null) {
			return false;
		}

		// ---params--------------------------------------------
		_activity = activity;
		// Stored on the shared singleton, so a second start overwrites the earlier call's
		// activity, products and listener.
		_productIds = productIds;
		_tierListener = tierListener;
		// -----------------------------------------------------

		startProcess();

		// By this point the listener has already been called, because startProcess finishes before
		// returning.
		return true;
	}

	@Override
	protected void startProcess() {
		// 商品価格の取得.
		// GoogleAPIから取得.
		Map<String, String> priceMap = PurchaseHelper.getInstance.asyncTier(_productIds);
		// A null map is the only failure signal; an empty map is still reported as success.
		if (priceMap == null) {
			_tierListener.failuer(_activity);
		} else {
			_tierListener.success(_activity, priceMap);
		}
	}

	/**
	 * コンポーネント内の処理結果を受け取る為のインターフェイス.
	 */
	public static interface ITiereResultListener {
		/**
		 * 成功.
		 */
		public void success(Activity activity, Map<String, String> priceMap);
		/**
		 * 失敗.
		 */
		public void failuer(Activity activity);
	}
}
