/*
 * Keeps the current user's data in public fields of one shared instance. Game and point data
 * persist in preferences under "GameData" and "PointData", encrypted with the device UUID from
 * Server. Loading leaves a field unchanged when nothing is stored, and saving needs that field set
 * first, by a load or by a direct assignment.
 */
package com.galratix.games.kimitokurio.manager;

import android.content.Context;

import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.net.Server;
import com.galratix.games.kimitokurio.net.entity.EnePointEntity;
import com.galratix.games.kimitokurio.net.entity.GameDataEntity;
import com.galratix.games.kimitokurio.net.entity.UnreadInfoEntity;
import com.galratix.games.kimitokurio.net.entity.UserDataEntity;

public class UserManager {

	/** ログ用タグ */
	private static final String TAG = MasterDataManager.class.getSimpleName();

	/** シングルトン */
	private static UserManager sInstance = new UserManager();

	/** ユーザデータ */
	public UserDataEntity userData;

	/** 未読情報 */
	public UnreadInfoEntity unreadInfo;

	/** ゲームデータ */
	public GameDataEntity gameData;

	/** ポイントデータ */
	public EnePointEntity pointData;

	private UserManager() {}

	/**
	 * Eagerly created, so all callers share the same fields.
	 */
	public static UserManager getsInstance() {
		return sInstance;
	}

	public void loadGameData(Context context) {
		String gameDataStr = MyPreferences.getInstance().getString(
				context, "GameData", null);
		if (gameDataStr != null) {
			// Decrypts with the same UUID saveGameData encrypts with, so data only round-trips
			// while that UUID stays the same.
			gameData = GameDataEntity.decrypt(Server.getUUID(context), gameDataStr);
		}
	}

	public void saveGameData(Context context) {
		// gameData must be non-null here, since encrypt is called on it.
		String gameDataStr = gameData.encrypt(Server.getUUID(context));
		MyPreferences.getInstance().putString(
				context, "GameData", gameDataStr);
	}

	public void loadPointData(Context context) {
		String pointDataStr = MyPreferences.getInstance().getString(
				context, "PointData", null);
		if (pointDataStr != null) {
			// Runs only when a value was stored, so pointData keeps its earlier value otherwise.
			pointData = EnePointEntity.decrypt(Server.getUUID(context), pointDataStr);
		}
	}

	public void savePointData(Context context) {
		// pointData must be non-null; it is stored encrypted with the device UUID, which
		// loadPointData uses to decrypt it.
		String pointDataStr = pointData.encrypt(Server.getUUID(context));
		MyPreferences.getInstance().putString(
				context, "PointData", pointDataStr);
	}
}
