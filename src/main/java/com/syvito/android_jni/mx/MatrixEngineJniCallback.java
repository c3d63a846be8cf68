/*
 * Declares the calls the native engine makes into the Java side. They cover scaling changes,
 * message boxes and URL requests, sound players passed around as plain Objects, and text measuring
 * and rendering to surfaces or textures. They also cover reading and writing embedded parts by
 * index. Text, file names and URLs all arrive as byte arrays rather than Java strings.
 */
package com.syvito.android_jni.mx;

public interface MatrixEngineJniCallback {
	/**
	 * エンジン内部でリサイズが発生したことを通知する
	 * @param svWidth スクリーンのサイズ
	 * @param svHeight スクリーンのサイズ
	 */
	void mxeScalingChanged(float svWidth, float svHeight);

	/**
	 * @param message 表示するメッセージ
	 */
	void messageBox(byte[] message);

	/**
	 * URLの実行を要求する
	 * @param url
	 */
	void urlExecute(byte[] url);

	boolean soundCreateSoundPool(int maxSimultaneousCount);

	void soundDeleteSoundPool();

	Object soundOpen(byte[] filename);

	void soundClose(Object player);

	int soundGetDuration(Object player);

	/**
	 * Unlike the other duration call, this one takes a file name instead of a player.
	 */
	int soundGetDurationOfFile(byte[] filename);

	int soundGetPosition(Object player);

	void soundSeek(Object player, int offset);

	void soundSetLoop(Object player, boolean loop);

	void soundSetStartType(Object player, int startType);

	void soundSetVolume(Object player, float volume);

	void soundPlay(Object player);

	void soundStop(Object player);

	void soundPause(Object player);

	void soundPauseOnly(Object player);

	boolean soundGetPlaying(Object player);

	boolean soundGetPlayEnd(Object player);

	void soundClearPlayEnd(Object player);

	/**
	 * isUnicode tells the implementation how to read the text bytes.
	 */
	int textGetFontWidth(int size, boolean isUnicode, int style, byte[] byteText);

	int textGetFontHeight(int size);

	int[] textCreateSurface( int width, int height,
							 byte[][] text, boolean isUnicode, int color,
							 int bkcolor, boolean transparent,
							 int size, int style,
							 int align, int itemHeight );

	void textCreateTexture( int texId, int width, int height,
							byte[][] text, boolean isUnicode, int color,
							int bkcolor, boolean transparent,
							int size, int style,
							int align, int itemHeight );

	Object soundChangeToSoundPool(Object o);

	/**
	 * The embedded methods match those of MatrixEngineCallback, minus the context argument.
	 */
	boolean embeddedSetState(int index, int state);

	boolean embeddedGetState(int index, int[] dest);

	boolean embeddedGetString(int index, byte[][] dest);

	boolean embeddedSetString(int index, byte[] values);

	int embeddedGetByteString(int index, byte[] dest);

	boolean embeddedSetFloat(int index, float value);

	boolean embeddedGetFloat(int index, float[] dest);

	int embeddedSetFloatArray(int index, float[] values);

	int embeddedSetStringArray(int index, byte[][] values);

	int embeddedGetFloatArray(int index, float[] dest);

	int embeddedGetIntArray(int index, int[] dest);

	int embeddedGetStringArray(int index, byte[][] dest);

	int embeddedSetIntArray(int index, int[] values);
}
