package com.syvito.android_jni.mx;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * MatrixEngineからAndroidアプリ側に中継を行うために使うコールバック用インターフェース。
 * 
 * @param <T> コンテキスト情報を指定する。
 */
public interface MatrixEngineCallback<T> {
	/**
	 * エラー無し
	 */
	int ERR_OK = 0;
	/**
	 * システムエラーが発生
	 */
	int ERR_SYSTEMERROR = 1;
	/**
	 * グラフィックAPI、周辺ライブラリの初期化失敗
	 */
	int ERR_GRAPHICSAPIINIT = 2;
	/**
	 * 画面の初期設定に失敗
	 */
	int ERR_DISPLAYSETTING = 3;
	/**
	 * ライブラリが見つからなかった
	 */
	int ERR_LIBRARYNOTFOUND = 4;
	/**
	 * グラフィックAPIの不正な操作
	 */
	int ERR_GRAPHICSAPI = 5;	// (OpenGLES systemError)
	/**
	 * リソースファイルが見つからない
	 */
	int ERR_FILENOTFOUND = 6;
	/**
	 * 処理できないファイル形式
	 */
	int ERR_FILETYPEERROR = 7;
	/**
	 * ファイル読み取りエラー
	 */
	int ERR_FILEREAD = 8;
	/**
	 * ファイルの終端に達した
	 */
	int ERR_FILEREACHDEOF = 9;
	/**
	 * 不正なファイル形式
	 */
	int ERR_FILEFORMAT = 10;
	/**
	 * 不正なファイル構造
	 */
	int ERR_FILEID = 11;
	/**
	 * メモリ不足
	 */
	int ERR_NOENOUGHMEMORY = 12;
	/**
	 * ステージ設定エラー
	 */
	int ERR_STAGE = 13;
	/**
	 * 描画エラー
	 */
	int ERR_RENDER = 14;
	/**
	 * プロジェクト未設定エラー
	 */
	int ERR_PROJECT = 15;
	/**
	 * 内部でオブジェクトが不正な状態を検出した
	 */
	int ERR_OBJECT = 16;
	/**
	 * スクリプトの実行時エラー
	 */
	int ERR_SCRIPT = 17;
	/**
	 * 終了を拒否した
	 */
	int ERR_REFUSETOCLOSE = 18;	//(cannot close)
	/**
	 * ライセンスが設定されていない
	 */
	int ERR_LICENSE = 19;

	/**
	 * Androidコマンド
	 */
	int ExCommand_AndroidCommand = 0x05000000;

	/**
	 * BuiltinCommand
	 */
	int ExCommand_BuiltinCommand = 0x05800000;

	/**
	 * ユーザーコマンド
	 */
	int ExCommand_UserCommand = 0x05000000;
	
	/**
	 * OpenGLのサーフェイスが作成された。
	 * 
	 * @param obj コンテキスト
	 * @param gl OpenGLの環境
	 * @param config 各種設定情報が含まれる
	 */
	void onSurfaceCreated(T obj, GL10 gl, EGLConfig config);

	/**
	 * OpenGLのサーフェイスが変化した。
	 * 
	 * @param obj コンテキスト
	 * @param gl OpenGLの環境
	 * @param width サーフェイスの幅
	 * @param height サーフェイスの高さ
	 */
	void onSurfaceChanged(T obj, GL10 gl, int width, int height);

	/**
	 * フレームの描画直前に呼び出される。
	 * 
	 * @param obj コンテキスト
	 * @param gl OpenGLの環境
	 */
	void onEnterDrawFrame(T obj, GL10 gl);

	/**
	 * フレームの描画が完了した
	 * 
	 * @param obj コンテキスト
	 * @param gl OpenGLの環境
	 */
	void onExitDrawFrame(T obj, GL10 gl);

	/**
	 * コンテンツが終了した際に呼び出される。
	 * 
	 * @param obj コンテキスト
	 * @param code エラーコード
	 */
	void contentsFinished(T obj, int code);

	/**
	 * 組み込み部品から文字列データを取得する。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param dest 取得した文字列データの格納先
	 * @return 取得したデータの長さ
	 */
	int embeddedGetByteString(T obj, int index, byte[] dest);

	/**
	 * 組み込み部品から状態の値を取得する。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param state 状態はstate[0]に入る
	 * @return 正常の場合true
	 */
	boolean embeddedGetState(T obj, int index, int[] state);

	/**
	 * 組み込み部品から実数値を取得する。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param value 値は value[0]に入る
	 * @return 正常の場合true
	 */
	boolean embeddedGetFloat(T obj, int index, float[] value);

	/**
	 * 組み込み部品から文字列を取得する。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param value 値は value[0]に入る
	 * @return 正常の場合true
	 */
	boolean embeddedGetString(T obj, int index, byte[][] value);

	/**
	 * 組み込み部品の要素から配列の値を取得します。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param dest 配列。インデックスは監視対象の添字が入っている
	 * @return 配列の要素数。(-1の場合エラー)
	 */
	int embeddedGetFloatArray(T obj, int index, float[] dest);

	/**
	 * 組み込み部品の要素から配列の値を取得します。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param dest 配列。インデックスは監視対象の添字が入っている
	 * @return 配列の要素数。(-1の場合エラー)
	 */
	int embeddedGetIntArray(T obj, int index, int[] dest);

	/**
	 * 組み込み部品の要素から文字列配列を取得します。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param dest 文字列配列。インデックスは監視対象の添字が入っている
	 * @return 配列の要素数。(-1の場合エラー)
	 */
	int embeddedGetStringArray(T obj, int index, byte[][] dest);

	/**
	 * 組み込み部品の状態値を設定する。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param value 状態値
	 * @return 正常の場合true
	 */
	boolean embeddedSetState(T obj, int index, int value);

	/**
	 * 組み込み部品に文字列データを設定する。
	 *
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param value 設定する文字列データ
	 * @return 正常の場合true
	 */
	boolean embeddedSetString(T obj, int index, byte[] value);

	/**
	 * 組み込み部品に実数値を設定する。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param value 実数値
	 * @return 正常の場合true
	 */
	boolean embeddedSetFloat(T obj, int index, float value);

	/**
	 * 組み込み部品に文字列配列を設定する。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param values 文字列配列
	 * @return 設定した要素数（-1の場合エラー)
	 */
	int embeddedSetStringArray(T obj, int index, byte[][] values);

	/**
	 * 組み込み部品の要素に配列の値を設定する。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param values インデックスは監視対象の添字、オブジェクトは設定すべきデータが入っている。
	 * @return 設定した要素数（-1の場合エラー)
	 */
	int embeddedSetFloatArray(T obj, int index, float[] values);

	/**
	 * 組み込み部品の要素に整数配列を設定する。
	 * 
	 * @param obj コンテキスト
	 * @param index 組み込み部品のインデックス
	 * @param values インデックスは監視対象の添字、オブジェクトは設定すべきデータが入っている。
	 * @return 設定した要素数（-1の場合エラー)
	 */
	int embeddedSetIntArray(T obj, int index, int[] values);
}
