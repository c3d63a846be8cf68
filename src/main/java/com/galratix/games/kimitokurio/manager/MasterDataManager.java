/*
 * Holds the game's master tables for the whole process, each stored as a list of strings keyed by
 * a table name such as the constants below. A single eagerly built instance is shared through
 * getsInstance, so data set in one place is seen everywhere. The whole map can be swapped at once
 * or one table set at a time, and reads return null for a name with nothing stored.
 */
package com.galratix.games.kimitokurio.manager;

import java.util.HashMap;
import java.util.List;

/**
 * マスターデータの管理
 *
 */
public class MasterDataManager {

	//////////////////////////////////
	// フィールド
	//////////////////////////////////


	// ログ用タグ
	private static final String TAG = MasterDataManager.class.getSimpleName();

	// シングルトン
	private static MasterDataManager sInstance = new MasterDataManager();

	// マスタ名
	public static final String CAMPAIGN_TYPE_DATA_RECORD = "CampaignTypeDataRecord";
	public static final String COCK_TABLE = "CockTable";
	public static final String DATE_TIME_RECORD = "DateTimeRecord";
	public static final String DECOITEM_TYPE_DATA = "DecoItemTypeData";
	public static final String ENEPO_SHOP_DATA = "EnepoShopData";
	public static final String EVENT_LIST_RECORD = "EventListRecord";
	public static final String GAME_TYPE_TOTAL_RECORD = "GameTypeTotalRecord";
	public static final String GAME_BALANCE_SETTING_RECORD = "GameBalanceSettingRecord";
	public static final String GENERATOR_SHOP_DATA = "GeneratorShopData";
	public static final String GENERATOR_TYPE_DATA = "GeneratorTypeData";
	public static final String KURIO_TYPE_DATA = "KurioTypeData";
	public static final String LEVEL_TABLE = "LevelTable";
	public static final String MAP_TABLE_RECORD = "MapTableRecord";
	public static final String RANDOM_TALK_TYPE_DATA_RECORD = "RandomTalkTypeDataRecord";

	/** マスタデータ */
	private HashMap<String, List<String>> mMasterData = new HashMap<String, List<String>>();

	//////////////////////////////////
	// コンストラクタ
	//////////////////////////////////

	private MasterDataManager() {
	}

	//////////////////////////////////
	// スタティックメソッド
	//////////////////////////////////

	/** インスタンスを取得 */
	public static MasterDataManager getsInstance() {
		// Created when the class loads, so every caller gets the same instance and map.
		return sInstance;
	}

	//////////////////////////////////
	// メソッド
	//////////////////////////////////

	/**
	 * マスタデータの設定
	 * @param masterData
	 */
	public void setMasterData(HashMap<String, List<String>> masterData) {
		// Keeps the caller's map itself, not a copy, so later setPartMasterData calls write into
		// that same map.
		this.mMasterData = masterData;
	}

	/**
	 * マスタデータの設定(部分)
	 * @param key
	 * @param val
	 */
	public void setPartMasterData(String key, List<String> val) {
		// A second call with the same key replaces the earlier list.
		this.mMasterData.put(key, val);
	}

	/**
	 * マスタデータの読み出し(部分)
	 * @param key
	 */
	public List<String> getMasterData(String key) {
		// Returns null when no table is stored under the key.
		return this.mMasterData.get(key);
	}
}
