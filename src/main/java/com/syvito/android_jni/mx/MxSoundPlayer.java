package com.syvito.android_jni.mx;

/**
 * One engine sound, as MatrixEngineJniLib's sound callbacks use it. CustomMediaPlayer plays
 * through a MediaPlayer, CustomSoundPool through the shared SoundPool.
 */
public interface MxSoundPlayer {

	boolean open(String fname);

	void release();

	void start();

	void stop();

	/**
	 * Pauses while playing and plays again while paused.
	 */
	void pause();

	/**
	 * Pauses only; never starts playing.
	 */
	void pauseOnly();

	void seekTo(int pos);

	int getCurrentPosition();

	int getDuration();

	boolean isPlaying();

	boolean isPlayEnd();

	void clearPlayEnd();

	void setLooping(boolean value);

	void setVolume(float volume);

	/**
	 * 0: start() continues from the current position, 1: start() plays from the top.
	 */
	void setStartType(int type);

	/**
	 * The app was paused: the player lets go of what it holds.
	 */
	void onAppPause();

	/**
	 * The app was resumed: the player restores what onAppPause let go.
	 */
	void onAppResume();
}
