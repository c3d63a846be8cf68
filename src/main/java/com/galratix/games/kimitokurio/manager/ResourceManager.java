/*
 * Builds the file path of the main content file, "BootSelect.mxra", inside the app's private "res"
 * directory. The path is computed from the context on each call, so the singleton instance holds
 * no state.
 */
package com.galratix.games.kimitokurio.manager;

import android.content.Context;

import com.galratix.games.kimitokurio.activity.MainActivity;

import java.io.File;

/**
 * リソースの管理
 *
 */
public class ResourceManager {

	//////////////////////////////////
	// フィールド
	//////////////////////////////////

	// ログ用タグ
	private static final String TAG = ResourceManager.class.getSimpleName();

	// MXRAのパスをローカルにするか
	private static final boolean IS_MXRA_PATH_LOCAL = false;

	// リソースのパスをローカルにするか
	public static final boolean IS_RESOURCE_PATH_LOCAL = false;

	public static final String MAIN_CONTENT_FILENAME = "BootSelect.mxra";

	// シングルトン
	private static ResourceManager sInstance = new ResourceManager();

	//////////////////////////////////
	// コンストラクタ
	//////////////////////////////////

	private ResourceManager(){
	}

	//////////////////////////////////
	// スタティックメソッド
	//////////////////////////////////

	/** インスタンスを取得 */
	public static ResourceManager getsInstance() {
		return sInstance;
	}

	//////////////////////////////////
	// メソッド
	//////////////////////////////////

	/**
	 * メインコンテンツのパスを取得
	 * @param context
	 * @return
	 */
	public static String getMainContentsPath(Context context) {
		// The context must be a MainActivity, or the cast throws ClassCastException; getDir
		// creates the "res" directory if it does not exist.
		File dir = ((MainActivity) context).getDir("res", Context.MODE_PRIVATE);

		// Result is "<res dir>/mxra/BootSelect.mxra"; the mxra subdirectory is not created here.
		return dir.getAbsolutePath() + "/mxra/" + MAIN_CONTENT_FILENAME;
	}
}
