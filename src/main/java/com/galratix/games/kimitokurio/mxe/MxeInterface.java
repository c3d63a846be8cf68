/*
 * Connects a MatrixEngine content view to the app by building the view and answering the engine's
 * get and set callbacks, which arrive as integer command ids. Set callbacks append values to the
 * parameter queue of one shared MxeCommandIO, or store a push-parameter range. Get callbacks map
 * the id to an MxeCommand, run executeCommand and copy the resulting queue's values into the
 * engine's output arrays. View lifecycle and size events are queued as push entries; content polls
 * them with ReceivePushInformation and then reads the current entry's result queue.
 * createMatrixEngine must run before any event or callback, since it creates the view, the command
 * IO and the push queue.
 */
package com.galratix.games.kimitokurio.mxe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;

import com.galratix.games.kimitokurio.R;
import com.galratix.games.kimitokurio.activity.MainActivity;
import com.galratix.games.kimitokurio.mxe.container.MxeCommandIO;
import com.galratix.games.kimitokurio.mxe.container.MxeCommandIOQueue;
import com.galratix.games.kimitokurio.mxe.container.MxePushInformation;
import com.galratix.games.kimitokurio.util.MyLog;
import com.syvito.android_jni.mx.MatrixEngineCallback;
import com.syvito.android_jni.mx.MatrixEngineSetting;
import com.syvito.android_jni.mx.MatrixEngineView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Mxeへ組み込むためのフレームワーク
 */
public class MxeInterface implements MatrixEngineCallback<MatrixEngineView> {
	// ログに表示するタグの名前
	private static final String ITAG = "MxeInterface";
	/**
	 * Tag for text the content sends with OutputLog, kept separate from ITAG so content output can
	 * be told apart from bridge messages.
	 */
	private static final String CTAG = "MxeContents";

	// コンテンツのパス
	private String mContentsPath;

	// Mxeの描画コンポーネント
	private MatrixEngineView mMxeView;

	// 実行コマンドの共通デコーダークラス
	private MxeCommandDecoderCommon mCommonDecoder;
	// 実行コマンドの基本デコーダークラス
	private MxeCommandDecoderBasic mBasicDecoder;
	// 実行コマンドのデータ呼び出し系コマンドデコーダクラス
	private MxeCommandDecoderDataAccess mDataAccessDecoder;

	// コンテキスト
	private Context mContext;

	// ハンドラ
	private Handler mHandler;

	// Mxeとのコマンドデータをやり取りするインターフェイス
	private MxeCommandIO mCommandIO;

	// プッシュ情報
	private ArrayList<MxePushInformation> mPushInformationQueue;
	// プッシュパラメータ指定開始位置
	private int mPushParameterRangeStart;
	// プッシュパラメータ指定数
	private int mPushParameterRangeCount;
	// 現在のプッシュ情報
	private MxePushInformation mCurrentPushInformation;

	/**
	 * MatrixEngine作成
	 * @return 作成したMatrixEngine
	 */
	private MatrixEngineView createMatrixEngineView() {
		// Settings come from the stored content path, with this object as the callback, so every
		// embeddedGet/Set call and frame event of the new view lands here.
		MatrixEngineSetting setting = new MatrixEngineSetting();
		setting.filename = mContentsPath;
		setting.callback = this;
		setting.createSurfaceRetryInfo = 0x80000A05;
		setting.scalingMode = MatrixEngineSetting.SCALING_RESIZE_VIEWPORT;
		setting.textureRestoreMode = MatrixEngineSetting.TRM_FROM_MEMORY;
		setting.textMode = MatrixEngineSetting.TEXTMODE_ROTATABLE;
		setting.maxMultiTouch = 2;
		// The view itself gets the application context, while the subclass keeps the activity
		// context for its dialog, since an AlertDialog needs an activity window.
		MatrixEngineView mxeView = new MatrixEngineView(mContext.getApplicationContext(), setting) {
			// The SDK hides View.mContext, so mContext here is this MxeInterface's activity, also when
			// built against the whole framework.
			private final Context mContext = MxeInterface.this.mContext;

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				// A size change reaches content only as a ScreenChange entry, waiting for the next
				// ReceivePushInformation poll.
				addPushInformation(new MxePushInformation(MxeConst.MxePushInformationType.ScreenChange));
			}

			@Override
			public void onPause() {
				// Pause and Resume entries are queued before the engine's own handling runs.
				addPushInformation(new MxePushInformation(MxeConst.MxePushInformationType.Pause));
				super.onPause();
			}

			@Override
			public void onResume() {
				addPushInformation(new MxePushInformation(MxeConst.MxePushInformationType.Resume));
				super.onResume();
			}

			@Override
			public void onErrorCreateWindowSurface() {
				// The dialog cannot be cancelled, and its only button finishes the activity, so
				// the user cannot return to a view without a surface. The cast requires the
				// captured context to be a MainActivity.
				new AlertDialog.Builder(mContext)
					.setTitle(mContext.getString(R.string.alert_title_mxe))
					.setMessage(mContext.getString(R.string.alert_message_mxe_update))
					.setCancelable(false)
					.setPositiveButton(mContext.getString(R.string.alert_action_title_reboot), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MainActivity) mContext).finish();
						}
					})
					.show();
			}

		};

		// 一時停止時にGLSurfaceViewのEGLコンテキストを保持する
		int cnt, max = mxeView.getChildCount();
		// Only direct children are checked; each GLSurfaceView among them is asked to keep its EGL
		// context across pause, which can spare rebuilding GL resources on resume.
		for (cnt = 0; cnt < max; cnt++) {
			View v = mxeView.getChildAt(cnt);
			if (v instanceof GLSurfaceView) {
				((GLSurfaceView)v).setPreserveEGLContextOnPause(true);
			}
		}

		return mxeView;
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public MxeInterface(Context context) {
		// The context must be a MainActivity, or the cast below throws ClassCastException; its
		// handler is the one changeContents posts to.
		mContext = context;
		mHandler = ((MainActivity)mContext).getHandler();
		mCommonDecoder = new MxeCommandDecoderCommon(this);
		mBasicDecoder = new MxeCommandDecoderBasic(this);
		mDataAccessDecoder = new MxeCommandDecoderDataAccess(this);
	}

	/**
	 * MatrixEngine作成
	 * @param contname パッケージコンテンツ名
	 * @return 作成したMatrixEngine
	 */
	public MatrixEngineView createMatrixEngine(String contname) {
		// Replaces all engine state: a new view, a new MxeCommandIO, an empty push queue and a
		// range reset to 0, so entries and parameters from an earlier view are dropped.
		mContentsPath = contname;
		mMxeView = createMatrixEngineView();
		mCommandIO = new MxeCommandIO();

		//プッシュ情報をクリア
		mPushInformationQueue = new ArrayList<MxePushInformation>();
		mPushParameterRangeStart = 0;
		mPushParameterRangeCount = 0;

		return mMxeView;
	}

	/**
	 * コンテンツ更新
	 * @param contname 更新先コンテンツ
	 */
	public void changeContents(String contname) {

		// コンテンツを変更
		mContentsPath = contname;

		// MXEのViewを新しく作成
		mHandler.post(new Runnable() {
			// Runs later on the handler and reads mContentsPath at that time, so two
			// changeContents calls before it runs both build the latest content; setContentView
			// comes after creation so the new view replaces the old one.
			@Override
			public void run() {
				// MXE Viewを新しく作る
				createMatrixEngine(mContentsPath);
				// 新しいコンテンツに切り替え
				((Activity)mContext).setContentView(mMxeView);
			}
		});
	}

	/**
	 * Viewの取得
	 * @return Mxe生成したViewを返す
	 */
	public MatrixEngineView getView() {
		return mMxeView;
	}

	/**
	 * コンテキスト取得メソッド
	 * @return Activityコンテキスト
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * ハンドラー取得メソッド
	 * @return Activityのハンドラー
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * プッシュ情報を追加
	 * @param pushInformation プッシュ情報
	 */
	public void addPushInformation(MxePushInformation pushInformation) {
		// Entries are appended at the end and taken from index 0, so content receives them oldest
		// first.
		mPushInformationQueue.add(pushInformation);
	}

	/**
	 * コマンド実行メソッド
	 * @param mxe MatrixEngineViewのインスタンス
	 * @param command 実行するコマンド
	 * @return コマンドの戻り値の格納先
	 */
	private MxeCommandIOQueue executeCommand(MatrixEngineView mxe, MxeConst.MxeCommand command) {
		// コマンド結果の格納先キュー
		MxeCommandIOQueue retIOQueue = null;

		// コマンドにより処理を分岐
		switch(command){
			// Unlike the default path, GetParameter skips receivingCommand and returns the result
			// queue as it stands.
			case GetParameter:
				// パラメータを取得する
				retIOQueue = mCommandIO.getResultQueue();
				break;

			// Dequeues the oldest entry, makes it current for the push-parameter commands and
			// answers with its type value; with an empty queue it answers None's value, and
			// mCurrentPushInformation keeps the previous entry.
			case ReceivePushInformation:
				// コマンドの受信を開始
				mCommandIO.receivingCommand();

				// 返値を格納するキューを取得
				retIOQueue = mCommandIO.getReturnValueQueue();

				// キューに値があるか
				if(mPushInformationQueue.size() > 0) {
					// 値あり

					// 一番古い値を取得
					mCurrentPushInformation = mPushInformationQueue.get(0);
					// 同じ値を削除
					mPushInformationQueue.remove(0);

					// 値を返値キューに格納
					retIOQueue.setIntValue(mCurrentPushInformation.getType().getValue());
					MyLog.d(ITAG, "push information type=" + mCurrentPushInformation.getType());
				} else {
					// 値なし
					retIOQueue.setIntValue(MxeConst.MxePushInformationType.None.getValue());
				}
				break;

			// ReadPushParameter and GetPushParameter both expose the current entry's result queue;
			// the getters peek at mPushParameterRangeStart for Read and pop for Get. Both need an
			// earlier ReceivePushInformation that returned an entry, because
			// mCurrentPushInformation starts null.
			case ReadPushParameter:
				// プッシュパラメータをキューから読み込み
				retIOQueue = mCurrentPushInformation.getResultQueue();
				break;

			case GetPushParameter:
				// プッシュパラメータをキューから取得
				retIOQueue = mCurrentPushInformation.getResultQueue();
				break;

			// Removes mPushParameterRangeCount items starting at mPushParameterRangeStart;
			// retIOQueue stays null, so the triggering getter writes 0 or an empty string.
			case RemovePushParameter:
				// 指定範囲をプッシュパラメータのキューから削除
				MxeCommandIOQueue removeQueue = mCurrentPushInformation.getResultQueue();
				removeQueue.remove(mPushParameterRangeStart, mPushParameterRangeCount);
				break;

			// Any other command calls receivingCommand, then goes to a decoder by category; Common
			// and GetStatus share the common decoder, and an unknown category is only logged.
			default:
				// コマンドの受信を開始
				mCommandIO.receivingCommand();

				// コマンドによって処理を分岐（カテゴリ独自の処理）
				switch(command.getCategory()) {
					case Common:
					case GetStatus:
						mCommonDecoder.executeCommand(this, command, mCommandIO);
						break;
					case Basic:
						mBasicDecoder.executeCommand(this, command, mCommandIO);
						break;
					case DataAccess:
						mDataAccessDecoder.executeCommand(this, command, mCommandIO);
						break;
					default:
						MyLog.d(ITAG, "unknown command category=" + command.getCategory());
						break;
				}

				// 返値を格納するキューを取得
				retIOQueue = mCommandIO.getReturnValueQueue();
		}

		return retIOQueue;
	}

	/**
	 * コマンドによるデータの受取
	 * @param mxe MatrixViewEngine
	 * @param command 取得コマンド
	 * @param paramValArray 取得用配列
	 * @return 文字列の場合はtrueしか返してはいけない
	 */
	@Override
	public boolean embeddedGetState(MatrixEngineView mxe, int command, int[] paramValArray) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// コマンドを実行
		MxeCommandIOQueue ioQueue = executeCommand(mxe, commandEnum);
		// A null queue, as from RemovePushParameter, or an empty one gives 0; ReadPushParameter
		// peeks at mPushParameterRangeStart without consuming, and every other command pops the
		// front value.
		if(ioQueue == null || ioQueue.isEmpty()) {
			// 戻り値使用しない場合もしくは戻り値なし
			paramValArray[0] = 0;
		} else if(commandEnum == MxeConst.MxeCommand.ReadPushParameter) {
			paramValArray[0] = ioQueue.getIntValue(mPushParameterRangeStart);
		} else {
			// 戻り値を取得する場合
			paramValArray[0] = ioQueue.popIntValue();
		}

		return false;
	}

	/**
	 * コマンドによるデータの受取
	 * @param mxe MatrixViewEngine
	 * @param command 取得コマンド
	 * @param paramValArray 取得用配列
	 * @return 文字列の場合はtrueしか返してはいけない
	 */
	@Override
	public boolean embeddedGetFloat(MatrixEngineView mxe, int command, float[] paramValArray) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// コマンドを実行
		MxeCommandIOQueue ioQueue = executeCommand(mxe, commandEnum);
		// Same choice as embeddedGetState, applied to float values.
		if(ioQueue == null || ioQueue.isEmpty()) {
			// 戻り値使用しない場合もしくは戻り値なし
			paramValArray[0] = 0;
		} else if(commandEnum == MxeConst.MxeCommand.ReadPushParameter) {
			paramValArray[0] = ioQueue.getFloatValue(mPushParameterRangeStart);
		} else {
			// 戻り値を取得する場合
			paramValArray[0] = ioQueue.popFloatValue();
		}

		return false;
	}

	/**
	 * コマンドによるデータの受取
	 * @param mxe MatrixViewEngine
	 * @param command 取得コマンド
	 * @param paramValArray 取得用配列
	 * @return 文字列の場合はtrueしか返してはいけない
	 */
	@Override
	public boolean embeddedGetString(MatrixEngineView mxe, int command, byte[][] paramValArray) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// コマンドを実行
		MxeCommandIOQueue ioQueue = executeCommand(mxe, commandEnum);
		// An empty result becomes a zero-length array; strings are encoded by getBytes() with the
		// platform default charset, which on Android is UTF-8.
		if(ioQueue == null || ioQueue.isEmpty()) {
			// 戻り値使用しない場合もしくは戻り値なし
			paramValArray[0] = new String().getBytes();
		} else if(commandEnum == MxeConst.MxeCommand.ReadPushParameter) {
			paramValArray[0] = ioQueue.getStringValue(mPushParameterRangeStart).getBytes();
		} else {
			// 戻り値を取得する場合
			paramValArray[0] = ioQueue.popStringValue().getBytes();
		}

		return true;
	}

	/**
	 * コマンドによるデータの受取
	 * @param mxe MatrixViewEngine
	 * @param command 取得コマンド
	 * @param paramValArray 取得用配列
	 * @return 返り値のバイト数
	 */
	@Override
	public int embeddedGetByteString(MatrixEngineView mxe, int command, byte[] paramValArray) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		byte[] retBytes;
		// コマンドを実行
		MxeCommandIOQueue ioQueue = executeCommand(mxe, commandEnum);
		// Bytes are chosen as in embeddedGetString, then at most the buffer length is copied: 10
		// bytes into a 4-byte buffer copies 4 and returns 4, and 3 bytes copies 3 and returns 3.
		if(ioQueue == null || ioQueue.isEmpty()) {
			// 戻り値使用しない場合もしくは戻り値なし
			retBytes = new String().getBytes();
		} else if(commandEnum == MxeConst.MxeCommand.ReadPushParameter) {
			retBytes = ioQueue.getStringValue(mPushParameterRangeStart).getBytes();
		} else {
			// 戻り値を取得する場合
			retBytes = ioQueue.popStringValue().getBytes();
		}

		// バイトの数にあわせて返り値の用意する
		int result;
		if(retBytes.length < paramValArray.length) {
			result = retBytes.length;
		} else {
			result = paramValArray.length;
		}

		// バイトの数にあわせて返り値を設定する
		System.arraycopy(retBytes, 0, paramValArray, 0, result);

		// サイズを返す
		return result;
	}

	/**
	 * コマンドによるデータの受取(IntArray)
	 * @param mxe MatrixViewEngine
	 * @param command 取得コマンド
	 * @param paramValArray 取得用配列
	 * @return 常に0
	 */
	@Override
	public int embeddedGetIntArray(MatrixEngineView mxe, int command, int[] paramValArray) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// コマンドを実行
		MxeCommandIOQueue ioQueue = executeCommand(mxe, commandEnum);

		int cnt;
		// Fills every slot. For ReadPushParameter, slot cnt peeks at mPushParameterRangeStart +
		// cnt, so start 2 with length 3 reads indices 2, 3 and 4. Otherwise each slot pops a
		// value, and slots after the queue runs dry get 0: two values into a length-4 array give
		// v1, v2, 0, 0.
		for(cnt = 0; cnt < paramValArray.length; cnt++) {
			if(ioQueue == null || ioQueue.isEmpty()) {
				// 戻り値使用しない場合もしくは戻り値なし
				paramValArray[cnt] = 0;
			} else if(commandEnum == MxeConst.MxeCommand.ReadPushParameter) {
				paramValArray[cnt] = ioQueue.getIntValue(mPushParameterRangeStart + cnt);
			} else {
				// 戻り値を取得する場合
				paramValArray[cnt] = ioQueue.popIntValue();
			}
		}

		return 0;
	}

	/**
	 * コマンドによるデータの受取(FloatArray)
	 * @param mxe MatrixViewEngine
	 * @param command 取得コマンド
	 * @param paramValArray 取得用配列
	 * @return 常に0
	 */
	@Override
	public int embeddedGetFloatArray(MatrixEngineView mxe, int command, float[] paramValArray) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// コマンドを実行
		MxeCommandIOQueue ioQueue = executeCommand(mxe, commandEnum);

		int cnt;
		// Same per-slot filling as embeddedGetIntArray, with 0.0f past the available values.
		for(cnt = 0; cnt < paramValArray.length; cnt++) {
			if(ioQueue == null || ioQueue.isEmpty()) {
				// 戻り値使用しない場合もしくは戻り値なし
				paramValArray[cnt] = 0.0f;
			} else if(commandEnum == MxeConst.MxeCommand.ReadPushParameter) {
				paramValArray[cnt] = ioQueue.getFloatValue(mPushParameterRangeStart + cnt);
			} else {
				// 戻り値を取得する場合
				paramValArray[cnt] = ioQueue.popFloatValue();
			}
		}

		return 0;
	}

	/**
	 * コマンドによるデータの受取(StringArray)
	 * @param mxe MatrixViewEngine
	 * @param command 取得コマンド
	 * @param paramValArray 取得用配列
	 * @return 常に0
	 */
	@Override
	public int embeddedGetStringArray(MatrixEngineView mxe, int command, byte[][] paramValArray) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// コマンドを実行
		MxeCommandIOQueue ioQueue = executeCommand(mxe, commandEnum);

		int cnt;
		// Same per-slot filling, with a zero-length byte array past the available strings.
		for(cnt = 0; cnt < paramValArray.length; cnt++) {
			if(ioQueue == null || ioQueue.isEmpty()) {
				// 戻り値使用しない場合もしくは戻り値なし
				paramValArray[cnt] = new String().getBytes();
			} else if(commandEnum == MxeConst.MxeCommand.ReadPushParameter) {
				paramValArray[cnt] = ioQueue.getStringValue(mPushParameterRangeStart + cnt).getBytes();
			} else {
				// 戻り値を取得する場合
				paramValArray[cnt] = ioQueue.popStringValue().getBytes();
			}
		}

		return 0;
	}

	/**
	 * コマンドによるデータの送信
	 * @param mxe MatrixViewEngine
	 * @param command 送信コマンド
	 * @param value 送信する値
	 * @return メソッドの実行有無
	 */
	@Override
	public boolean embeddedSetState(MatrixEngineView mxe, int command, int value) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// コマンドを実行
		if(commandEnum == MxeConst.MxeCommand.SetParameter) {
			// SetParameter adds one value after receivingParameter; SetPushParameterStart and
			// SetPushParameterCount only store the range used by ReadPushParameter, the array
			// getters and RemovePushParameter. Other commands are ignored, but true is still
			// returned.
			mCommandIO.receivingParameter();
			mCommandIO.getParamQueue().setIntValue(value);
		} else if(commandEnum == MxeConst.MxeCommand.SetPushParameterStart) {
			mPushParameterRangeStart = value;
		} else if(commandEnum == MxeConst.MxeCommand.SetPushParameterCount) {
			mPushParameterRangeCount = value;
		}

		return true;
	}

	/**
	 * コマンドによるデータの送信
	 * @param mxe MatrixViewEngine
	 * @param command 送信コマンド
	 * @param value 送信する値
	 * @return メソッドの実行有無
	 */
	@Override
	public boolean embeddedSetFloat(MatrixEngineView mxe, int command, float value) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// コマンドを実行
		if(commandEnum == MxeConst.MxeCommand.SetParameter) {
			// Floats only go to the param queue; no float command sets the push range.
			mCommandIO.receivingParameter();
			mCommandIO.getParamQueue().setFloatValue(value);
		}

		return true;
	}

	/**
	 * コマンドによるデータの送信
	 * @param mxe MatrixViewEngine
	 * @param command 送信コマンド
	 * @param valueByte 送信する値(バイト配列の文字)
	 * @return メソッドの実行有無
	 */
	@Override
	public boolean embeddedSetString(MatrixEngineView mxe, int command, byte[] valueByte) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// バイトを文字へ変換
		String value;
		try {
			// The decoded text goes to the param queue for SetParameter or to the log under CTAG
			// for OutputLog; other commands discard it.
			value = new String(valueByte, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			try {
				value = new String(valueByte, "SJIS");
			} catch (UnsupportedEncodingException e1) {
				value = new String();
			}
		}

		// コマンドを実行
		if(commandEnum == MxeConst.MxeCommand.SetParameter) {
			mCommandIO.receivingParameter();
			mCommandIO.getParamQueue().setStringValue(value);
		} else if(commandEnum == MxeConst.MxeCommand.OutputLog) {
			MyLog.d(CTAG, value);
		}

		return true;
	}

	/**
	 * コマンドによるデータの送信(IntArray)
	 * @param mxe MatrixViewEngine
	 * @param command 送信コマンド
	 * @param value 送信する値
	 * @return 常に0
	 */
	@Override
	public int embeddedSetIntArray(MatrixEngineView mxe, int command, int[] value) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// コマンドを実行
		if(commandEnum == MxeConst.MxeCommand.SetParameter) {
			// One receivingParameter call is made, then every element is appended in order, so one
			// call delivers the whole array as consecutive values.
			mCommandIO.receivingParameter();
			MxeCommandIOQueue ioQueue = mCommandIO.getParamQueue();
			int cnt;
			for(cnt = 0; cnt < value.length; cnt++) {
				ioQueue.setIntValue(value[cnt]);
			}
		}

		return 0;
	}

	/**
	 * コマンドによるデータの送信(FloatArray)
	 * @param mxe MatrixViewEngine
	 * @param command 送信コマンド
	 * @param value 送信する値
	 * @return 常に0
	 */
	@Override
	public int embeddedSetFloatArray(MatrixEngineView mxe, int command, float[] value) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// コマンドを実行
		if(commandEnum == MxeConst.MxeCommand.SetParameter) {
			mCommandIO.receivingParameter();
			MxeCommandIOQueue ioQueue = mCommandIO.getParamQueue();
			int cnt;
			for(cnt = 0; cnt < value.length; cnt++) {
				ioQueue.setFloatValue(value[cnt]);
			}
		}

		return 0;
	}

	/**
	 * コマンドによるデータの送信(StringArray)
	 * @param mxe MatrixViewEngine
	 * @param command 送信コマンド
	 * @param value 送信する値
	 * @return 常に0
	 */
	@Override
	public int embeddedSetStringArray(MatrixEngineView mxe, int command, byte[][] value) {
		// 識別コマンドを列挙型へ変換
		MxeConst.MxeCommand commandEnum = MxeConst.self.MxeCommandIntToEnum.get(command);

		// コマンドを実行
		if(commandEnum == MxeConst.MxeCommand.SetParameter || commandEnum == MxeConst.MxeCommand.OutputLog) {
			mCommandIO.receivingParameter();
			MxeCommandIOQueue ioQueue = mCommandIO.getParamQueue();
			int cnt;
			for(cnt = 0; cnt < value.length; cnt++) {
				String str;
				try {
					str = new String(value[cnt], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					try {
						str = new String(value[cnt], "SJIS");
					} catch (UnsupportedEncodingException e1) {
						str = new String();
					}
				}

				// 識別コマンドを列挙型へ変換
				if(MxeConst.self.MxeCommandIntToEnum.get(command) == MxeConst.MxeCommand.OutputLog) {
					// Each OutputLog string is logged and skipped, so nothing reaches the param
					// queue even though receivingParameter ran above.
					MyLog.d(CTAG, str);
					continue;
				}

				ioQueue.setStringValue(str);
			}
		}

		return 0;
	}

	/**
	 * コンテンツの終了時に呼び出されるメソッド
	 * @param mxe MatrixViewEngine
	 * @param result 終了コード
	 */
	@Override
	public void contentsFinished(MatrixEngineView mxe, int result) {
	}

	/**
	 * Surface生成時に呼び出されるメソッド
	 * @param mxe MatrixViewEngine
	 * @param gl gl
	 * @param config config
	 */
	@Override
	public void onSurfaceCreated(MatrixEngineView mxe, GL10 gl, EGLConfig config) {
	}

	/**
	 * サーフェスが変化した時に呼び出されるメソッド
	 * @param mxe MatrixViewEngine
	 * @param gl gl
	 * @param width 幅
	 * @param height 高さ
	 */
	@Override
	public void onSurfaceChanged(MatrixEngineView mxe, GL10 gl, int width, int height) {
	}

	/**
	 * エンターフレームの時に呼び出されるメソッド
	 * @param mxe MatrixViewEngine
	 * @param gl gl
	 */
	@Override
	public void onEnterDrawFrame(MatrixEngineView mxe, GL10 gl) {
	}

	/**
	 * エグジットフレームの時に呼び出されるメソッド
	 * @param mxe MatrixViewEngine
	 * @param gl gl
	 */
	@Override
	public void onExitDrawFrame(MatrixEngineView mxe, GL10 gl) {
	}
}
