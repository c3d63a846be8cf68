/*
 * Draws a string into a power-of-two ARGB bitmap and uploads it as the texture of an engine bitmap
 * cast. render lays out lines with getLayoutText, which walks code points and measures candidate
 * lines with the same Paint. It then sizes the texture, draws an optional outline and shadow with
 * the fill, and uploads the bitmap, returning the texture size and the text size.
 */
package com.galratix.games.kimitokurio.mxe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.galratix.games.kimitokurio.util.MyLog;
import com.syvito.android_jni.mx.MatrixEngineView;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * MatrixEngineTextRenderer
 *
 */
public class MxeRenderText {

	// ログに表示するタグの名前
	private static final String TAG = MxeRenderText.class.getSimpleName();

	// テキストテクスチャの最大サイズ
	private static final int MAX_TEXT_WIDTH = 2048;
	private static final int MAX_TEXT_HEIGHT = 1024;
	private static final float SCALING_ADJUST_VALUE = 0.5f;

	/**
	 * テキストレンダリング処理
	 * @param mxe MatrixEngineViewのインスタンス
	 * @param textStr 描画する文字列
	 * @param typeface フォントインスタンス
	 * @param fontsize フォントサイズ
	 * @param castId テクスチャにレンダリングしているキャストID
	 * @param antialias アンチエイリアス
	 * @param color テキストのカラー(RGB、アルファは不透明に固定)
	 * @param drawWidth テキストの描画幅
	 * @param drawLine 描画する行数
	 * @param hemmingSize ヘミング幅
	 * @param hemmingColor ヘミングカラー(ARGB)
	 * @param shadowRadius シャドウの大きさ
	 * @param shadowOffsetX シャドウのX方向へのずらし量
	 * @param shadowOffsetY シャドウのY方向へのずらし量
	 * @param shadowColor シャドウのカラー(ARGB)
	 * @return 生成したbitmapが割り当てられたテクスチャーサイズと文字描画部分のサイズ(2^nである必要があるため)
	 */
	public static int[] render(MatrixEngineView mxe, String textStr, Typeface typeface,
			int fontsize, int castId, int antialias, int color, int drawWidth, int drawLine,
			int hemmingSize, int hemmingColor, int shadowRadius, int shadowOffsetX,
			int shadowOffsetY, int shadowColor) {
		// A drawWidth of 0 means lines wrap only at the 2048-pixel texture width.
		int maxWidth = (drawWidth == 0) ? MAX_TEXT_WIDTH : drawWidth;
		// テキストの計測と描画に使うペイント
		Paint tmpPaint = new Paint();

		Context context = mxe.getContext();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);

		tmpPaint.setTextSize(fontsize);
		tmpPaint.setSubpixelText(true);
		tmpPaint.setTypeface(typeface);

		String[] strArray = getLayoutText(tmpPaint, textStr, maxWidth, drawLine);

		// テキストの横幅を取得する処理
		int text_width = 0;
		int i = 0;
		for (; i < strArray.length; i++) {
			if (tmpPaint.measureText(strArray[i]) > text_width) {
				text_width = (int) tmpPaint.measureText(strArray[i]);
			}
		}

		Paint.FontMetrics fm = tmpPaint.getFontMetrics();
		// Height is budgeted with the full line box (bottom - top), but lines are drawn
		// wrap_height (descent - ascent) apart.
		float line_height = fm.bottom - fm.top;
		float wrap_height = fm.descent - fm.ascent;

		// テキストの表示サイズ
		int text_height = (int) (strArray.length * line_height);

		// テキストの表示サイズをテクスチャの最大サイズに制限する
		if (text_width > MAX_TEXT_WIDTH) {
			text_width = MAX_TEXT_WIDTH;
		} // テクスチャの最大幅を超えないようにする
		if (text_height > MAX_TEXT_HEIGHT) {
			text_height = MAX_TEXT_HEIGHT;
		} // テクスチャの最大高さを超えないようにする

		// テクスチャに指定する領域は幅・高さが2^nである必要があるので調整する
		int bitmap_width = 8;
		int bitmap_height = 8;

		// Doubles from 8 until the text fits: a width of 300 goes 8, 16, …, 256, 512 and stops at
		// 512, while empty text stays 8 by 8.
		while (bitmap_width < text_width) {
			bitmap_width = bitmap_width * 2;
		}
		while (bitmap_height < text_height) {
			bitmap_height = bitmap_height * 2;
		}

		Bitmap bmp = Bitmap.createBitmap(bitmap_width, bitmap_height,
				Bitmap.Config.ARGB_8888);

		// 実際の描画
		Canvas tmpCanvas = new Canvas(bmp);

		Paint mainPaint = tmpPaint;
		mainPaint.setAntiAlias(antialias != 0);
		// OR-ing in 0xFF000000 forces full alpha, ignoring any alpha bits in color.
		mainPaint.setColor(color | 0xFF000000);
		// Centres the ascent-descent span in the line box: line_height 40, ascent -30 and descent
		// 8 give 20 + 11 = 31.
		double baseline = line_height * 0.5 - (fm.ascent + fm.descent) * 0.5; // baseline
		Paint hemPaint = null;

		if (hemmingSize != 0) {
			// The outline copies the fill paint before the shadow is set, so it casts no shadow,
			// and it is drawn under each line's fill.
			hemPaint = new Paint(mainPaint);
			hemPaint.setStrokeWidth(hemmingSize);
			hemPaint.setColor(hemmingColor);
			hemPaint.setStyle(Paint.Style.STROKE);
		}

		// A shadow needs a radius and a nonzero offset.
		if (shadowRadius != 0 && (shadowOffsetX != 0 || shadowOffsetY != 0)) {
			mainPaint.setShadowLayer(shadowRadius, shadowOffsetX,
					shadowOffsetY, shadowColor);
		}

		for (i = 0; i < strArray.length; i++) {
			// 描画座標を計算
			if (hemmingSize != 0) {
				tmpCanvas.drawText(strArray[i], 0, (float) baseline
						+ (i * wrap_height), hemPaint);
			}

			tmpCanvas.drawText(strArray[i], 0,
					(float) baseline + (i * wrap_height), mainPaint);
		}

		mxe.setTexturePremultiplied(MatrixEngineView.CASTTYPE_BITMAP,
				castId, true);

		int bitmapid = mxe.getTextureId(MatrixEngineView.CASTTYPE_BITMAP,
				castId);
		GL10 gl = mxe.getCurrentGL();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, bitmapid);
		// GL errors are only logged; the sizes are returned regardless.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		int glerr = gl.glGetError();
		if (glerr != 0) {
			MyLog.e(TAG, "bindTexture failed, GL error=" + glerr);
		}

		bmp.recycle();
		return new int[] { bitmap_width, bitmap_height, text_width, text_height };
	}

	/**
	 * 文字列のコードポイントを格納した整数配列を作成
	 * @param str 引数文字列
	 * @return 整数配列
	 */
	private static int[] toCodePointArray(String str) {
		int len = str.length();
		int[] result = new int[str.codePointCount(0, len)];
		int index = 0;
		int cnt = 0;
		// Steps by code point, so a surrogate pair is one entry.
		while (index < len) {
			result[cnt++] = str.codePointAt(index);
			index = str.offsetByCodePoints(index, 1);
		}
		return result;
	}

	/**
	 * テキストを描画幅と行数に合わせて行ごとに分割
	 * @param paint ペイント
	 * @param textStr テキスト文字列
	 * @param drawWidth 描画幅
	 * @param drawLine 描画する行数
	 * @return 行ごとの文字列
	 */
	private static String[] getLayoutText(Paint paint, String textStr,
			int drawWidth, int drawLine) {
		ArrayList<String> tempList = new ArrayList<String>();
		for (String src : textStr.split("\n")) {
			// 一文字ずつ計測
			int[] cpArray = toCodePointArray(src);
			int totalCodePoint = src.codePointCount(0, src.length());
			String tmpTextStr = new String("");
			for (int j = 0; j < totalCodePoint; j++) {
				// 最終行の場合は省略文字を付ける
				boolean isEllipsis = false;
				// On the last allowed line each candidate is measured with a trailing ellipsis,
				// except at the paragraph's final character.
				if (drawLine > 0 && tempList.size() + 1 >= drawLine) {
					isEllipsis = true; // 最終行
				}
				boolean isTail = false;
				if (j + 1 >= totalCodePoint) {
					isTail = true; // 最終文字
				}
				String check = new String(cpArray, j, 1); // 現在チェックしている文字
				String ellipsis = "";
				if (isEllipsis && !isTail) {
					ellipsis = "…"; // 省略文字
				}
				int textWidth = (int) paint.measureText(tmpTextStr + check
						+ ellipsis);
				if (textWidth > drawWidth) {
					// Overflow on the last line ends it with an ellipsis and drops the rest of the
					// paragraph; elsewhere the overflowing character starts the next line.
					if (isEllipsis) {
						// 最終行の場合は省略文字を付けて打ち切る
						tempList.add(tmpTextStr + "…");
						tmpTextStr = "";
						break;
					} else {
						// リストに登録して現在の文字を次の行の先頭にする
						tempList.add(tmpTextStr);
						tmpTextStr = check;
					}
				} else {
					tmpTextStr = tmpTextStr + check;
				}
			}
			// 最終文字が登録されていない場合、登録
			if (!tmpTextStr.isEmpty()) {
				tempList.add(tmpTextStr);
			}
		}
		// 配列化
		boolean isOver = (drawLine > 0 && tempList.size() > drawLine);
		String[] result = new String[(isOver) ? drawLine : tempList.size()];
		for (int k = 0; k < result.length; k++) {
			result[k] = tempList.get(k);
		}
		return result;
	}
}
