/*
 * Collects engine start-up options as fields, together with the constants they accept, and the
 * constructor fills in defaults through buildDefaultValue. Scaling is chosen from the SCALING_
 * constants, surface type from the REQUEST_SURFACE_ ones and texture recovery from the TRM_ ones.
 * Several fields are marked deprecated and are kept only so that older settings still compile.
 */
package com.syvito.android_jni.mx;

import android.hardware.SensorManager;
import android.media.AudioManager;

/**
 * マトリクスエンジン設定用パラメータクラス
 * 
 * RTTRM系の名前の前半がプレフィクスのパラメータはRenderTextTextureResetMode setting用パラメータである。
 * また TEXTMODE系の名前の前半　はtextMode setting用のパラメータのプレフィクスである。
 *
 */
public class MatrixEngineSetting {
	@Deprecated
	public MatrixEngineCompatibility compt;

	/**
	 * ファイル名
	 */
	public String filename;
	public MatrixEngineCallback callback;
	public String tempPath;
	public String appDocumentsPath;
	@Deprecated
	public boolean translucent;
	public int requestSurfaceType;
	@Deprecated
	public int textureDepth;
	public SensorManager sensorManager;
	public int maxMultiTouch;

	/**
	 * 何もしない
	 */
	public static final int TRM_DO_NOTHING = 0;

	/**
	 * コンテンツをリロードする
	 */
	public static final int TRM_CONTENTS_RELOAD = 1;

	/**
	 * メモリから復元する
	 */
	public static final int TRM_FROM_MEMORY = 2;

	/**
	 * テクスチャが無効になった時の復元方法。
	 *
	 * TRM_XXX の値を指定する。
	 */
	public int textureRestoreMode;

	/**
	 * ステージのスケーリング方法。
	 *
	 * SCALING_XXX の値を指定する。
	 */
	public int scalingMode;

	/**
	 * スケーリング無し
	 *
	 * 初期値です。
	 */
	public static final int SCALING_OFF = 0;

	/**
	 * 縦横比維持・リサイズ
	 *
	 * 渡されたstageサイズの縦横比を維持して、出力画面に収まる最大サイズで表示されます。
	 */
	public static final int SCALING_FIXED_ASPECT_RATIO = 1;

	/**
	 * 画面一杯・リサイズ
	 *
	 * 渡されたstageサイズに関係なく画面一杯に表示します。
	 */
	public static final int SCALING_FIT_TO_SCREEN = 2;

	/**
	 * ビューポートリサイズ。
	 *
	 * 渡されたstageサイズに関係なく、出力画面と同じビューポートに設定します。
	 */
	public static final int SCALING_RESIZE_VIEWPORT = 4;

	/**
	 * V2互換のステージサイズ指定
	 */
	public static final int SCALING_V2_STAGE_SIZING = 8;

	/**
	 * 指定ビューポートのサイズで表示をおこなう (内部用)
	 */
	protected static final int SCALING_SPECIFIED_VP = 261;

	@Deprecated
	protected boolean prepareAsync;

	/**
	 * コンテンツの幅 (V)
	 */
	protected int contentVWidth;

	/**
	 * コンテンツの高さ (V)
	 */
	protected int contentVHeight;

	/**
	 * コンテンツの幅 (H)
	 */
	protected int contentHWidth;

	/**
	 * コンテンツの高さ (H)
	 */
	protected int contentHHeight;

	/**
	 * テキストの描画オプション
	 */
	@Deprecated
	public int textMode;

	/**
	 * 標準の文字列描画モード
	 *
	 * @see TEXTMODE_ROTATABLE
	 */
	@Deprecated
	public static final int TEXTMODE_DEFAULT = 0;

	/**
	 * 回転可能文字列モード
	 *
	 * @see TEXTMODE_DEFAULT
	 */
	@Deprecated
	public static final int TEXTMODE_ROTATABLE = 1;

	/**
	 * テキストテクスチャのリセット方法 (RTTRM_XXX の値を指定する)
	 *
	 * @see RTTRM_DO_NOTHING
	 * @see RTTRM_RESET_RENDERONLY
	 * @see RTTRM_RESET_ALL
	 */
	@Deprecated
	public int renderTextTextureResetMode;

	/**
	 * テキストテクスチャのリセットを行わない
	 */
	@Deprecated
	public static final int RTTRM_DO_NOTHING = 0;

	@Deprecated
	public static final int RTTRM_RESET_RENDERONLY = 1;

	@Deprecated
	public static final int RTTRM_RESET_ALL = 2;

	/**
	 * This field is not set in buildDefaultValue, so it starts at the Java default, false.
	 */
	public boolean convertSJIStoUTF8;

	public static final int REQUEST_SURFACE_DONT_CARE = 0;
	public static final int REQUEST_SURFACE_16 = 1;
	public static final int REQUEST_SURFACE_32 = 2;
	public static final int REQUEST_SURFACE_TRANSLUCENT = 3;

	private void buildDefaultValue() {
		// compt is created only when it is missing, so an existing object is kept.
		if (compt == null) {
			compt = new MatrixEngineCompatibility();
		}
		filename = null;
		callback = null;
		tempPath = null;
		appDocumentsPath = null;
		translucent = false;
		requestSurfaceType = REQUEST_SURFACE_DONT_CARE;
		textureDepth = 16;
		sensorManager = null;
		maxMultiTouch = 1;
		// By default, lost textures are restored by reloading the content.
		textureRestoreMode = TRM_CONTENTS_RELOAD;
		scalingMode = SCALING_OFF;
		contentVWidth = 0;
		contentVHeight = 0;
		contentHWidth = 0;
		contentHHeight = 0;
		prepareAsync = false;
		textMode = TEXTMODE_DEFAULT;
		renderTextTextureResetMode = RTTRM_DO_NOTHING;
		jdaUuserObject = null;
		audioStreamType = AudioManager.STREAM_MUSIC;
		createSurfaceRetryInfo = 2590;
		soLibraryPath = null;
		debugMode = false;
		textFontPathInAssets = null;
	}

	/**
	 * ユーザー定義のオブジェクト
	 */
	public Object jdaUuserObject;
	public int audioStreamType;
	public int createSurfaceRetryInfo;
	public String soLibraryPath;
	public boolean debugMode;

	/**
	 * 使用するフォントのファイル名を指定する。未指定の場合は標準フォントを使う。
	 * assets以下に配置されるファイル名を指定する。
	 */
	public String textFontPathInAssets;

	/**
	 * 初期化を行う
	 */
	public MatrixEngineSetting() {
		buildDefaultValue();
	}
}
