/*
 * Holds a bit mask of options, with all bits on by default because COMPT_ALL is -1; isOn tests the
 * bits in id, on sets them and off clears them.
 */
package com.syvito.android_jni.mx;

/**
 * 互換性対策のための設定変数群
 * 動作モデルの変化を吸収するのに使う
 */
@Deprecated
public class MatrixEngineCompatibility {
	/**
	 * すべてのオプション
	 */
	public static final int COMPT_ALL = -1;
	
	/**
	 * テキスト描画のy座標の計算に関する互換オプション
	 */
	public static final int COMPT_RENDER_TEXT_YPOSITION = 0x00000001;

	public int options = COMPT_ALL;
	
	public boolean isOn(int id)
	{
		return (options & id) != 0;
	}
	public void on(int id)
	{
		options |= id;
	}
	public void off(int id)
	{
		options &= ~id;
	}
}
