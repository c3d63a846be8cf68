package com.galratix.games.kimitokurio.mxe.task;

import android.graphics.Bitmap;

/**
 * Output of LoadBitmapTask; both fields keep their defaults, false and null, when nothing was
 * loaded.
 */
public class LoadBitmapResult {
	/**
	 * キャッシュに登録された場合 true のセット
	 */
	public boolean cached;

	/**
	 * 読み込んだ Bitmap のセット
	 */
	public Bitmap bitmap;

}
