/*
 * Keeps one app-wide background-music player in static state and switches tracks with volume
 * fades. init maps each BGM kind index to an mp3 path under the app's private "res" directory plus
 * "/sound/". playMxeBGM prepares a new MediaPlayer, hands the old one to fadeOut and passes the
 * new one to fadeIn; both run as main-looper Handler ticks. The pause, replay and stop methods act
 * on mCurrentMP and the flags mPaused, mReleased and mIdxPlaying, and the fade runnables read
 * these flags on every tick. getInstance must run before playMxeBGM, which needs mBGMKindMap.
 */
package com.galratix.games.kimitokurio.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.galratix.games.kimitokurio.R;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BGMPlayManager {

    private static final String TAG = BGMPlayManager.class.getSimpleName();

    /**
     * リソースディレクトリパス
     */
    private static final String RESOURCE_SOUND_PATH = "/sound/";

    /**
     * コンテキスト
     */
    private static Context mContext;
    /**
     * MediaPlayer
     */
    private static MediaPlayer mCurrentMP;
    /**
     * MediaPlayer
     */
    private static MediaPlayer mNewMP;

    /**
     *instanceオブジェクト
     */
    private static BGMPlayManager mBGMPlayManager;
    /**
     * 現在再生されているBGM種別
     */
    private static int mIdxPlaying = BGMPlayManager.BGM_NOT_PLAYING;
    /**
     * BGMファイルマップ(種別，ファイルパス)
     */
    private static Map<Integer, String> mBGMKindMap;

	/*
     * False : BGM平常時(停止時) True : BGMポーズ時
	 */
    private static boolean mPaused = false;

    /**
     * stopMxeBGM sets this after releasing mCurrentMP, and playMxeBGM clears it once a new player
     * is current. While it is true, the old reference must not be queried, and pending fade-ins
     * end.
     */
    private static boolean mReleased = false;

    private static AudioManager mAudioManager;
    
    /**
     * Webオートモードフラグ
     * 
     * <p>
     * Webがオートモードが有効／無効である事が保持されます。
     * </p>
     */
    private static boolean mWebAutomode = false;

    /**
     * Sentinel for mIdxPlaying when nothing plays. stopMxeBGM restores it, and this lets
     * playMxeBGM skip the fade-out check on a released player.
     */
    public static final int BGM_NOT_PLAYING = -1;

    /**
     * init leaves indices strictly between this and BGM_0005_IDX (1 to 4) out of the map.
     */
    public static final int BGM_0002_IDX = 0;

    public static final int BGM_0005_IDX = 5;

    /**
     * This index plays from the bundled raw resource, not from the map.
     */
    public static final int BGM_0012_IDX = 11;

    /**
     * Fades use 100 ms steps. fadeIn's time runs 100, 200, ... 700, then stops rescheduling at
     * 800, so eight ticks. fadeOut's time runs 650, 550, ... 50, and on the eighth tick reaches
     * -50, where it stops and releases.
     */
    public static final int BGM_FADE_DURATION = 750;

    public static final int BGM_FADE_DELAY_DURATION = 100;

	/*
     * ===============================================================
	 * コンストラクタ
	 */

    /**
     * コンストラクタ
     */
    private BGMPlayManager() {
    }

    /**
     * インスタンスを取得する
     *
     * @param context コンテキスト
     * @return インスタンス
     */
    public static BGMPlayManager getInstance(Context context) {

        // The context is replaced on every call, even after init. MediaPlayer.create in playMxeBGM
        // uses the latest caller's context, while the map keeps paths built from the context
        // present at init.
        mContext = context;
        // This is true on the first call or if either static was lost. The map is then rebuilt as
        // well.
        if (mBGMPlayManager == null || mAudioManager == null) {
            mBGMPlayManager = new BGMPlayManager();
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            init();
        }
        return mBGMPlayManager;
    }

    /**
     * 初期設定
     */
    private static void init() {

        // BGMファイルのマップ作成
        mBGMKindMap = Collections.synchronizedMap(new HashMap<Integer, String>());

        // The position in this array is the kind index. Entry i names the file for kind i.
        String[] bgms = mContext.getResources().getStringArray(R.array.bgm);
        File resource = mContext.getDir("res", Context.MODE_PRIVATE);
        String soundRootPath = resource.getAbsolutePath() + RESOURCE_SOUND_PATH;

        // Each kept entry i maps to soundRootPath + bgms[i] + "." + the file_ext_mp3 string. For
        // example, 0 and 5 are mapped, but 1 to 4 and 11 are not.
        for (int i = 0; i < bgms.length; i++) {
            // 種別1～4はマップに登録しない
            if (i > BGM_0002_IDX && i < BGM_0005_IDX) {
                continue;
            }
            // 0012はアプリ内リソースから再生するためスキップする
            if (i == BGM_0012_IDX) {
                continue;
            }

            StringBuffer soundFullPath = new StringBuffer(soundRootPath);
            soundFullPath.append(bgms[i]);
            soundFullPath.append(".");
            soundFullPath.append(mContext.getString(R.string.file_ext_mp3));
            mBGMKindMap.put(i, soundFullPath.toString());
        }
    }

	/*
     * ===============================================================
	 * public メソッド
	 */

	/**
     * Webオートモードフラグの取得をします。
     */
    public static boolean isWebAutomode() {

        return mWebAutomode;
    }

    /**
     * Webオートモードフラグの設定をします。
     */
    public static void setWebAutomode(boolean flg) {

        mWebAutomode = flg;
    }

	/*
     * ===============================================================
	 * public method
	 */

    /**
     * ポーズ中のBGMを再開します
     */
    public void replayMxeBGM() {
        // This only resumes a paused player. Unlike playMxeBGM's same-index branch, it starts at
        // the player's current volume without a fade.
        if (!mReleased && mCurrentMP != null && mCurrentMP.isPlaying()) {
            MyLog.d(TAG, "not replay is playing:" + mIdxPlaying);
            // MediaPlayerが再生状態ですれば再スタートなし
        } else if ((mPaused)) {
            MyLog.d(TAG, "Paused is Restart mIdxPlaying:" + mIdxPlaying);
            // ポーズからの復帰
            mCurrentMP.start();
            mPaused = false;
        }

    }

    /**
     * BGMを再生します
     *
     * @param index 再生するBGM種別
     * @param loopFlg ループ再生する場合はtrue
     */
    public void playMxeBGM(int index, boolean loopFlg) {
        try {
            MyLog.d(TAG, "play index:" + index);
            MyLog.d(TAG, "info mIdxPlaying:" + mIdxPlaying + "mIsReleased:" + mReleased
                    + ",mFlgPaused:" + mPaused);

            MyLog.d(TAG, "play index:" + index);
            // The player is created lazily so the isPlaying calls below have an object. This idle
            // player is released as oldMP when the first track replaces it.
            if (mCurrentMP == null) {
                mCurrentMP = new MediaPlayer();
            }
            // For the same index: if it is playing, nothing happens; if it is paused,
            // fadeIn(isReplay) resumes it. Otherwise, for example a finished non-looping track,
            // the track is reloaded from scratch.
            if (index == mIdxPlaying) {
            	
                // mReleased is tested first so isPlaying is never called on a player stopMxeBGM
                // released.
                if (!mReleased && mCurrentMP.isPlaying()) {
                    MyLog.d(TAG, "Playing index is equal not play mIdxPlaying:" + mIdxPlaying);
                    // MediaPlayerが再生状態ですれば再スタートなし
                    return;
                } else if ((mPaused) && (index == mIdxPlaying)) {
                    MyLog.d(TAG, "Paused is Restart mIdxPlaying:" + mIdxPlaying);
                    // ポーズからの復帰
                    fadeIn(mCurrentMP, true);
                    return;
                }
            }

            // フェードアウト（しないプレーヤーは新しいプレーヤーと替わる時に解放する）
            MediaPlayer oldMP = mCurrentMP;
            // After stopMxeBGM, mIdxPlaying is BGM_NOT_PLAYING, so short-circuiting keeps
            // isPlaying off the released player.
            if (mIdxPlaying != BGM_NOT_PLAYING && mCurrentMP.isPlaying()) {
                MyLog.d(TAG, "FADE-OUT index:" + mIdxPlaying);
                fadeOut(mCurrentMP);
                oldMP = null;
            }
            if (index == BGM_0012_IDX) {
                MyLog.d(TAG, "Local BGM is start index:" + index);
                // create returns an already prepared player. This track always loops, whatever
                // loopFlg is.
                mNewMP = MediaPlayer.create(mContext, R.raw.cocolony_world);
                mNewMP.setLooping(true);
            } else {
                // Locking on the synchronized map makes both lookups see the same entry.
                synchronized (mBGMKindMap) {
                    MyLog.d(TAG, "resource BGM path:" + mBGMKindMap.get(index));
                    mNewMP = new MediaPlayer();
                    mNewMP.reset();
                    mNewMP.setDataSource(mBGMKindMap.get(index));
                }
                // Set
                mNewMP.setLooping(loopFlg);
                // Preparation is synchronous and blocks the calling thread while the file is read.
                mNewMP.prepare();
            }

            // The old player is released only after the new one is prepared. A failure earlier
            // leaves mCurrentMP and mIdxPlaying as they were.
            if (oldMP != null) {
                oldMP.release();
            }
            mCurrentMP = mNewMP;
            mIdxPlaying = index;
            // This makes fadeIn's guard and the isPlaying checks treat the new player as live.
            mReleased = false;
            MyLog.d(TAG, "FADE-IN mIdxPlaying:" + mIdxPlaying);
            // The new player is not started here. fadeIn's first tick, 100 ms later, starts it.
            fadeIn(mCurrentMP, false);

        } catch (Exception e) {
            MyLog.e(TAG, "playMxeBGM Error", e);
            // A new player that never became current is released. A current one stays owned by
            // mCurrentMP.
            if (mNewMP != null && mNewMP != mCurrentMP) {
                mNewMP.release();
            }
        }

    }

    /**
     * BGMをストップし、 MediaPlayerを解放させます。
     */
    public void stopMxeBGM() {
        try {

            if (mCurrentMP != null) {
                // The reference is kept after release. Later code relies on mReleased and
                // BGM_NOT_PLAYING instead of a null check.
                mCurrentMP.stop();
                mCurrentMP.release();

                mIdxPlaying = BGM_NOT_PLAYING;
                mPaused = false;
                mReleased = true;

            }

        } catch (Exception e) {
            MyLog.e(TAG, "stopMxeBGM Error", e);
        }
    }

    /**
     * 再生中のBGMを休止します。
     */
    public void pauseMxeBGM() {
        try {

            if (mCurrentMP != null) {
                // The pause is recorded only for a player that was actually playing, so replay
                // never starts an idle player.
                if (mCurrentMP.isPlaying()) {
                    mPaused = true;
                    mCurrentMP.pause();
                }
            }

        } catch (Exception e) {
            MyLog.e(TAG, "pauseMxeBGM Error", e);
        }
    }

    /**
     * フェードアウト
     *
     * @param mp MediaPlayer
     */
    public static void fadeOut(final MediaPlayer mp) {
        // The main looper runs the ticks on the main thread, whatever thread called.
        final Handler h = new Handler(Looper.getMainLooper());

        h.postDelayed(new Runnable() {
            private float time = BGM_FADE_DURATION;
            private float volume = 0.0f;

            @Override
            public void run() {
                // Each tick keeps this outgoing player in step with the global pause flag. It
                // restarts the player, then pauses it again while mPaused is true.
                if (!mp.isPlaying()) {
                    mp.start();
                }
                if (mPaused) {
                    mp.pause();
                }
                time -= BGM_FADE_DELAY_DURATION;
                volume = time / BGM_FADE_DURATION;
                mp.setVolume(volume, volume);

                if (time > 0.0f) {
                    h.postDelayed(this, BGM_FADE_DELAY_DURATION);
                } else {
                    // From playMxeBGM on, this runnable owns the player and its final tick
                    // releases it.
                    mp.stop();
                    mp.release();
                }
            }
        }, BGM_FADE_DELAY_DURATION);
    }

    /**
     * フェードイン
     *
     * @param mp MediaPlayer
     * @param isReplay ポーズからの復帰であればtrue
     */
    public static void fadeIn(final MediaPlayer mp, final boolean isReplay) {
        final Handler h = new Handler(Looper.getMainLooper());

        h.postDelayed(new Runnable() {
            private float time = 0.0f;
            private float volume = 0.0f;

            @Override
            public void run() {
                // 停止や次のBGMで解放された（される）プレーヤーはフェードインをやめる
                if (mp != mCurrentMP || mReleased) {
                    return;
                }
                if (!mp.isPlaying()) {
                    mp.start();
                }
                // While mPaused is true, the player is held paused each tick. For a resume
                // (isReplay), the flag is cleared so the next tick starts it.
                if (mPaused) {
                    mp.pause();
                    if (isReplay) {
                        mPaused = false;
                    }
                }
                time += BGM_FADE_DELAY_DURATION;
                volume = time / BGM_FADE_DURATION;
                mp.setVolume(volume, volume);

                if (time < BGM_FADE_DURATION) {
                    h.postDelayed(this, BGM_FADE_DELAY_DURATION);
                }
            }
        }, BGM_FADE_DELAY_DURATION);
    }
}
