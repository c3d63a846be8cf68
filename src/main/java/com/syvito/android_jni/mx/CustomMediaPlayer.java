/*
 * Wraps an Android MediaPlayer in a state machine that tracks the player's state in status, so
 * each call touches the player only in states where that call is allowed. Calls that arrive during
 * an asynchronous prepare are stored in asyncReq and requestSeek, and onPrepared applies them once
 * the player is ready. open must run first, from the idle state, and start then prepares
 * asynchronously when needed. onAppPause releases the native player after saving its state,
 * position and looping flag, and onAppResume rebuilds it from the same file and replays that state
 * through the same deferred-request path.
 */
package com.syvito.android_jni.mx;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * これはMediaPlayerの拡張クラス(というより改造)
 * 非同期のprepare, startがonPrepared()で処理される関係でわかりにくくなっている
 */
public class CustomMediaPlayer implements MxSoundPlayer,
                                            MediaPlayer.OnPreparedListener,
                                            MediaPlayer.OnCompletionListener,
                                            MediaPlayer.OnErrorListener
{
	/**
	 * statusのタイトル達
	 * 
	 * ST_PREPARING と ST_INITILIZEDの状態の時にMediaPlayerのメソッドに処理を
	 * 行うと IllegalStateExceptionがでる可能性が高い
	 * しかしst_PREPARINGについてはasync_reqにリクエストを残しておいてそれ
	 * を処理するためにこの場合については例外対策をとらなくてよい。
	 */
	public static final int ST_ERROR = -1;	///< エラー発生か未初期化状態
	public static final int ST_END = 0;	///< 終了状態
	public static final int ST_IDOL = 1;	///< idle状態(prepareされていない状態)
	public static final int ST_INITIALIZED = 2;	///< ファイルセットされた状態
	public static final int ST_PREPARING = 3;	///< 非同期でprepare中
	public static final int ST_PREPARED = 4;	///< prepare済み状態
	public static final int ST_STARTED = 5;	///< 再生に入っている状態
	public static final int ST_PAUSED = 6;	///< ポーズ状態
	public static final int ST_STOPPED = 7;	///< ストップ状態(prepare可)
	public static final int ST_PLAYBACKCOMPLETED = 8;	///< 再生完了状態　
	public static final int ST_APPPAUSED = 9;	///< アプリポーズ状態
	
	/**
	 * 待機中のリクエスト種別を示す変数としてのタイトル達
	 * 非同期のprepare完了時に処理される
	 */
	public static final int REQ_NONE		  = 0;	///< 待機中のリクエストなし
	public static final int REQ_START		  = 1;	///< Startリクエスト待機中
	public static final int REQ_PAUSE	  = 2;	///< Pauseリクエスト待機中
	public static final int REQ_STOP	= 3;	///< Stopリクエスト待機中
	
	/**
	 * Set to null by release and onAppPause, so methods that use it check for null and do nothing
	 * in those states.
	 */
	private MediaPlayer mp = new MediaPlayer();	///< メディアプレーヤ
	private Context context = null;
	private String fname;	///< ファイル名
	private int status;
	/**
	 * Holds the status saved by onAppPause for onAppResume to read back; it is ST_IDOL at all
	 * other times.
	 */
	private int statusBack;
	private int asyncReq;	///< prepare完了時に処理すべきリクエスト種別
	private boolean playEnd;	///<  再生完了フラグ
	/**
	 * Position in milliseconds to seek to when the pending prepare completes; -1 means no seek.
	 */
	private int requestSeek;	///< 指定された再生モード時にどこを先頭にすればよいか?
	/**
	 * Only the value 1 changes the behaviour of start(); any other value resumes from the current
	 * position.
	 */
	private int startType;	///< スタートタイプ 0:途中スタート 1:最初からスタート
	/**
	 * Looping flag saved by onAppPause, which onPrepared applies again once the rebuilt player is
	 * ready.
	 */
	private boolean restoreLoop;
	/**
	 * Kept so onAppResume can give the new MediaPlayer the same stream type.
	 */
	private int audioStreamType;
	
	public CustomMediaPlayer(Context context, int audioStreamType) {
		mp.setAudioStreamType(audioStreamType);
		this.audioStreamType = audioStreamType;
		this.context = context;
		init();
	}
	
	/**
	 * 各種変数を初期化する
	 */
	private void init()
	{
		fname = null;
		status = ST_IDOL;
		statusBack = ST_IDOL;
		asyncReq = REQ_NONE;
		playEnd = false;
		requestSeek = -1;
		startType = 0;
		restoreLoop = false;
		// These listeners are what route events to onPrepared and onCompletion, and onAppResume
		// must set them again on each new player.
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
	}

	/**
	 * Opens the file on a throwaway player, prepares it synchronously and returns its duration, or
	 * 0 when an IOException occurs; the player is released on both paths.
	 */
	public static int getMediaFileDuration(Context context, String fname) {
		int length = 0;
		MediaPlayer mp = new MediaPlayer();
		try {
			setDataSource(context, mp, fname);
			mp.prepare();
			length = mp.getDuration();
			mp.release();
		} catch (IOException e) {
			// Ignore
			mp.release();
		}
		return length;
	}

	
	/*
	 * ****** MediaPlayerのListenerWhatイベント
	 */

	/**
	 * 準備完了通知を受け取る
	 */
	public void onPrepared(MediaPlayer mp) {
		// Works on this.mp rather than on the argument, and does nothing if the player was
		// released or paused away while it was preparing.
		if(this.mp != null)
		{
			status = ST_PREPARED;
			// A queued pause only applies the seek and the loop restore, leaving the player in
			// ST_PREPARED; a later pause() on ST_PREPARED would then start playback.
			if(asyncReq == REQ_START || asyncReq == REQ_PAUSE)
			{
				if(requestSeek >= 0)
				{
					this.mp.seekTo(requestSeek);
					requestSeek = -1;
				}
				if (restoreLoop) {
					this.mp.setLooping(restoreLoop);
					restoreLoop = false;
				}
				if(asyncReq == REQ_START)
				{
					this.mp.start();
					status = ST_STARTED;
				}
			}
			else if(asyncReq == REQ_STOP)
			{
				this.mp.stop();
				status = ST_STOPPED;
			}
			// The request is consumed whatever it was, so the next prepare starts with no request.
			asyncReq = REQ_NONE;
		}
	}

	/**
	 * 再生完了イベント
	 * 
	 * 特に何もしていないのでファイル再生完了フラグをセットするのみ
	 */
	public void onCompletion(MediaPlayer mp) {
		if(mp != null)
		{
			// A looping track never sets the end flag; a non-looping track sets playEnd even when
			// status was not ST_STARTED.
			if(!mp.isLooping())
			{
				if(status == ST_STARTED)
				{
					status = ST_PLAYBACKCOMPLETED;
				}
				playEnd = true;
			}
		}
	}

	/**
	 * エラーイベント
	 * 
	 * 何もしていない
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}
	
	
	/*
	 * ***** MediaPlayer操作メソッド 
	 */

	/**
	 * 音声ファイルの設置
	 * @param fname 音声ファイル名
	 * @return 設置が成功したか
	 */
	public boolean open(String fname) {
		return open(fname, false);
	}

	/**
	 * Paths under /assets/ are read from the app's assets; any other path is opened as a plain
	 * file.
	 */
	private static boolean isAssets(String fname) {
		return fname.startsWith("/assets/");
	}

	private static String getAssetsName(String fname) {
		// Strips the 8-character prefix, so /assets/bgm/a.ogg becomes bgm/a.ogg.
		return fname.subSequence(8, fname.length()).toString();
	}

	private static void setDataSource(Context context, MediaPlayer mp, String fname) throws IOException {
		if (isAssets(fname)) {
			AssetFileDescriptor afd = context.getAssets().openFd(getAssetsName(fname));
			// An asset sits at an offset inside the package file, so the start offset and the
			// declared length must be passed together with the descriptor.
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			afd.close();
		} else {
			FileInputStream in = new FileInputStream(fname);
			mp.setDataSource(in.getFD());
			in.close();
		}
	}

	/**
	 * 音声ファイルの読み込みと場合によってはprepareAsyncの実行
	 * @param fname ファイル名
	 * @param ready_with_start 非同期prepareの実行
	 * @return 成功したか
	 */
	private boolean open(String fname, boolean ready_with_start)
	{
		boolean ret = false;
		// Accepted only from ST_IDOL with a non-null name; in any other case it returns false and
		// changes nothing. fname is stored before loading, so it stays set even when loading
		// fails.
		if(mp != null && status == ST_IDOL && fname != null)
		{
			this.fname = fname;
			try
			{
				setDataSource(context, mp, fname);
				status = ST_INITIALIZED;

				if(ready_with_start)
				{
					status = ST_PREPARING;
					mp.prepareAsync();
				}
				ret = true;
			}
			catch (IOException e)
			{
				// An IOException marks the player ST_ERROR, while an IllegalStateException is only
				// logged and leaves status as far as it got.
				status = ST_ERROR;
			}
			catch(IllegalStateException e)
			{
				MatrixEngineLog.w("MatrixEngine","sound error:" + e);
			}

		}
		return ret;
	}

	/**
	 * 音声の一時停止指示
	 * 
	 * 再生中なら一時停止する。一時停止中または準備完了状態の場合は再生を開始する。
	 * 準備中の場合は準備完了を待って一時停止させる。
	 */
	public void pause() {
		if (mp != null) {
			// States other than those listed are ignored. When the player throws, status is left
			// unchanged.
			if(status == ST_PAUSED || status == ST_PREPARED)
			{
				try{
					mp.start();
				}
				catch(IllegalStateException e)
				{
					MatrixEngineLog.w("MatrixEngine","sound error:" + e);
					return;
				}
				status = ST_STARTED;
			}
			else if(status == ST_STARTED)
			{
				try{
					mp.pause();
				}
				catch(IllegalStateException e)
				{
					MatrixEngineLog.w("MatrixEngine","sound error:" + e);
					return;
				}
				status = ST_PAUSED;
			}
			else if(status == ST_PREPARING)
			{
				asyncReq = REQ_PAUSE;
			}
		}
	}
	
	/**
	 * Unlike pause(), this never starts playback: only ST_STARTED is paused, and a running prepare
	 * gets a queued pause.
	 */
	public void pauseOnly() {
		if (mp != null) {
			if(status == ST_STARTED) {
				try
				{
					mp.pause();
				}
				catch(IllegalStateException e)
				{
					MatrixEngineLog.w("MatrixEngine","sound error:" + e);
					return;
				}
				status = ST_PAUSED;
			}
			else if(status == ST_PREPARING)
			{
				asyncReq = REQ_PAUSE;
			}
		}		
	}
	
	/**
	 * 停止指示
	 * 
	 * 停止要求をだす。状態によっては受け付けない
	 */
	public void stop() {
		if (mp != null) {
			if(status == ST_STARTED ||
					status == ST_PAUSED || status == ST_PREPARED ||
					status == ST_PLAYBACKCOMPLETED)
			{
				status = ST_STOPPED;
				try
				{
					mp.stop();
				}
				catch(IllegalStateException e)
				{
					MatrixEngineLog.w("MatrixEngine","sound error:" + e);
					return;
				}
				// Clears any leftover request so that nothing is replayed later.
				asyncReq = REQ_NONE;
			}
			else if(status == ST_PREPARING)
			{
				// onPrepared stops the player as soon as preparation ends.
				asyncReq = REQ_STOP;
			}
		}
	}

	/**
	 * 音声再生スタート
	 * 
	 * startTypeが1の場合は先頭から、それ以外は現在位置から再生する
	 */
	public void start() {
		// For example, with startType 1 every start() seeks to 0, while any other value calls
		// start(-1) and resumes where the player is.
		if (startType == 1) {
			start(0);
		} else {
			start(-1);
		}
	}
	
	/**
	 * 音声再生スタート(シーク指定)
	 * @param startpos スタートタイミング
	 */
	public void start(int startpos)
	{
		if(mp != null)
		{
			if(status == ST_STARTED || status == ST_PREPARED ||
					status == ST_PLAYBACKCOMPLETED || status == ST_PAUSED)
			{
				// A startpos of 0 or more is applied in each of these states.
				if (startpos >= 0) {
					mp.seekTo(startpos);
				}
				mp.start();
				status = ST_STARTED;
			}
			else if(status == ST_INITIALIZED || status == ST_STOPPED)
			{
				asyncReq = REQ_START;
				requestSeek = startpos;
				status = ST_PREPARING;
				try
				{
					mp.prepareAsync();
				}
				catch(IllegalStateException e)
				{
					// If prepareAsync is refused, the player is reset, reopened from the same file
					// and prepared once more. fname is copied first because reset clears it, and
					// the request is queued again because reset clears that as well.
					String backfname = fname;
					reset();
					if(open(backfname, false))
					{
						asyncReq = REQ_START;
						requestSeek = startpos;
						status = ST_PREPARING;
						try
						{
							mp.prepareAsync();
						}
						catch(IllegalStateException e1)
						{
							MatrixEngineLog.w("MatrixEngine","sound error:" + e1);
							return;
						}
					}
				}
			}
			else if(status == ST_PREPARING)
			{
				requestSeek = startpos;
				asyncReq = REQ_START;
			}
			// The end flag is cleared whenever a player exists, including states in which nothing
			// was started.
			playEnd = false;
		}
	}
	
	/**
	 * 再生位置の設定
	 * @param pos 再生位置
	 */
	public void seekTo(int pos) {
		if (mp != null) {
			if(status == ST_STARTED || status == ST_PREPARED || status == ST_PAUSED)
			{
				try{
					mp.seekTo(pos);
				}
				catch(IllegalStateException e)
				{
					MatrixEngineLog.w("MatrixEngine","sound error:" + e);
				}
			}
			else if(status == ST_PREPARING)
			{
				requestSeek = pos;
			}
		}
	}

	/**
	 * 現在の再生位置を返す
	 * @return 再生位置
	 */
	public int getCurrentPosition() {
		if(mp != null)
		{
			// Returns 0 outside these states, including ST_PREPARED and during preparation.
			if(status == ST_STARTED || status == ST_PAUSED ||
					status == ST_STOPPED || status == ST_PLAYBACKCOMPLETED)
			{
				return mp.getCurrentPosition();
			}
		}
		return 0;
	}

	/**
	 * 音楽データの再生時間を返す
	 * @return 再生時間
	 */
	public int getDuration() {
		if(mp != null)
		{
			if(status == ST_PREPARED ||
					status == ST_STARTED || status == ST_PAUSED ||
					status == ST_STOPPED || status == ST_PLAYBACKCOMPLETED)
			{
				return mp.getDuration();
			}
		}
		return 0;
	}

	/**
	 * mediaPlayerクラスの状態を初期化する。
	 */
	public void reset()
	{
		// Returns the wrapper to ST_IDOL so that open can be called again; startType and
		// restoreLoop keep their values.
		if(mp != null)
		{
			mp.reset();
			status = ST_IDOL;
			statusBack = ST_IDOL;
			asyncReq = REQ_NONE;
			playEnd = false;
			requestSeek = -1;
			fname = null;
		}
	}
	
	/**
	 * MediaPlayerクラスを破棄
	 * 
	 * このインスタンスはただちに使えなくなる
	 */
	public void release() {
		// Runs only once: ST_END turns later calls into no-ops, and because mp is then null, the
		// methods that need the player do nothing.
		if(status != ST_END)
		{
			if (mp != null) {
				mp.release();
				mp = null;
			}
			fname = null;
			status = ST_END;
			statusBack = ST_IDOL;
			asyncReq = REQ_NONE;
			playEnd = false;
			requestSeek = -1;
		}
	}

	public void onAppPause()
	{
		// Ignored after release or when already app-paused, so the saved statusBack is not
		// overwritten with ST_APPPAUSED.
		if(status != ST_END && status != ST_APPPAUSED)
		{
			if((status == ST_PAUSED || status == ST_STARTED) && mp != null)
			{
				// Position and looping are saved only for a track that is playing or paused, and
				// onPrepared applies them after resume.
				requestSeek = mp.getCurrentPosition();
				restoreLoop = mp.isLooping();
			}
			if(mp != null)
			{
				mp.release();
				mp = null;
			}
			statusBack = status;
			status = ST_APPPAUSED;
		}
	}
	public void onAppResume()
	{
		if(status == ST_APPPAUSED)
		{
			mp = new MediaPlayer();
			mp.setAudioStreamType(audioStreamType);
			// open accepts only ST_IDOL, so status is set here before the saved file is reopened.
			status = ST_IDOL;
			mp.setOnPreparedListener(this);
			mp.setOnCompletionListener(this);
			if(open(fname, false))
			{
				// For example, a track paused at 12000 ms gives requestSeek 12000 and statusBack
				// ST_PAUSED; here a pause is queued, and onPrepared seeks to 12000 and leaves the
				// player in ST_PREPARED. ST_PREPARING keeps whatever request was queued before,
				// and any other saved state ends in ST_INITIALIZED.
				switch(statusBack)
				{
				case ST_PAUSED:
					asyncReq = REQ_PAUSE;
					status = ST_PREPARING;
					mp.prepareAsync();
					break;
				case ST_STARTED:
					asyncReq = REQ_START;
					status = ST_PREPARING;
					mp.prepareAsync();
					break;
				case ST_PREPARED:
					asyncReq = REQ_NONE;
					status = ST_PREPARING;
					mp.prepareAsync();
					break;
				case ST_PREPARING:
					status = ST_PREPARING;
					mp.prepareAsync();
					break;
				case ST_PLAYBACKCOMPLETED:
					asyncReq = REQ_NONE;
					status = ST_PREPARING;
					mp.prepareAsync();
					break;
				default:
					break;
				}
				// When reopening fails, statusBack keeps its value and status stays as open left
				// it.
				statusBack = ST_IDOL;
			}
		}
	}


	/*
	 * ****** MediaPlayerの状態を調べるメソッド
	 */
	public boolean isPlaying(){
		boolean ret = false;
		if(mp != null)
		{
			try
			{
			  // isPlaying can throw in some player states, so the exception is logged and false is
			  // returned.
			  ret = mp.isPlaying();
			}
			catch(IllegalStateException e)
			{
				MatrixEngineLog.w("MatrixEngine","sound error:" + e);
			}
		}
		return ret;
	}
	
	/**
	 * @param value ループするか
	 */
	public void setLooping(boolean value) {
		// While app-paused mp is null, so a looping change made then is dropped.
		if (mp != null) {
			mp.setLooping(value);
		}
	}
	
	/**
	 * 音楽再生完了を検出する。
	 * ループ再生でない音楽の再生が完了すればtrueになる。
	 * @return 再生終了フラグ
	 */
	public boolean isPlayEnd()
	{
		return playEnd;
	}
	
	/**
	 * 再生完了フラグを消す
	 */
	public void clearPlayEnd()
	{
		playEnd = false;
	}
	
	/**
	 * 再生中のファイル名を返す
	 * @return ファイル名
	 */
	public String getFilename()
	{
		return fname;
	}

	@Override
	public void setVolume(float volume) {
		if (mp != null) {
			// The same level is used for both the left and the right channel.
			mp.setVolume(volume, volume);
		}
	}

	@Override
	public void setStartType(int type) {
		this.startType = type;
	}
}
