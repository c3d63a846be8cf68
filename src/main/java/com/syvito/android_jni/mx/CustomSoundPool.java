package com.syvito.android_jni.mx;

import android.media.SoundPool;

/**
 * One sound on the SoundPool that MatrixEngineJniLib shares among its players.
 * SoundPool plays a sample only from its start and tells neither position, duration nor the end
 * of playback, so seekTo does nothing, the position and duration are 0, isPlayEnd stays false and
 * a started stream counts as playing until stop() or pause.
 */
public class CustomSoundPool implements MxSoundPlayer {

	private SoundPool pool;
	private String fname;
	private int soundId = 0;	///< 0: not loaded
	private int streamId = 0;	///< 0: no stream
	private boolean paused = false;
	private boolean appPaused = false;
	private boolean loop = false;
	private float volume = 1.0f;
	private int startType = 0;	///< 0:途中スタート 1:最初からスタート

	public CustomSoundPool(SoundPool pool) {
		this.pool = pool;
	}

	/**
	 * Swaps the pool. MatrixEngineJniLib hands over the new pool (or null) after a pause,
	 * before onAppResume loads the sound into it.
	 */
	public void setSoundPool(SoundPool pool) {
		this.pool = pool;
	}

	public boolean open(String fname) {
		this.fname = fname;
		return load();
	}

	private boolean load() {
		soundId = pool == null ? 0 : pool.load(fname, 1);
		return soundId != 0;
	}

	public void release() {
		stop();
		if (soundId != 0) {
			pool.unload(soundId);
			soundId = 0;
		}
	}

	public void start() {
		if (soundId == 0) {
			return;
		}
		if (streamId != 0 && paused && startType == 0) {
			pool.resume(streamId);
		} else {
			if (streamId != 0) {
				pool.stop(streamId);
			}
			streamId = pool.play(soundId, volume, volume, 1, loop ? -1 : 0, 1.0f);
		}
		paused = false;
	}

	public void stop() {
		if (streamId != 0) {
			pool.stop(streamId);
			streamId = 0;
		}
		paused = false;
	}

	public void pause() {
		if (streamId != 0) {
			if (paused) {
				pool.resume(streamId);
			} else {
				pool.pause(streamId);
			}
			paused = !paused;
		}
	}

	public void pauseOnly() {
		if (streamId != 0 && !paused) {
			pool.pause(streamId);
			paused = true;
		}
	}

	public void seekTo(int pos) {
	}

	public int getCurrentPosition() {
		return 0;
	}

	public int getDuration() {
		return 0;
	}

	public boolean isPlaying() {
		return streamId != 0 && !paused;
	}

	public boolean isPlayEnd() {
		return false;
	}

	public void clearPlayEnd() {
	}

	public void setLooping(boolean value) {
		loop = value;
		if (streamId != 0) {
			pool.setLoop(streamId, value ? -1 : 0);
		}
	}

	public void setVolume(float volume) {
		this.volume = volume;
		if (streamId != 0) {
			pool.setVolume(streamId, volume, volume);
		}
	}

	public void setStartType(int type) {
		startType = type;
	}

	/**
	 * MatrixEngineJniLib has already released the pool, so its sound and stream are gone.
	 */
	public void onAppPause() {
		soundId = 0;
		streamId = 0;
		paused = false;
		appPaused = true;
	}

	/**
	 * Loads the sound again into the pool given by setSoundPool. It plays again on the next
	 * start().
	 */
	public void onAppResume() {
		if (appPaused) {
			appPaused = false;
			load();
		}
	}
}
