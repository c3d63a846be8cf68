package com.galratix.games.kimitokurio.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 入力制限フィルタ
 */
public class MyInputFilters {

	/**
	 * 半角英数字のみ入力可能にするフィルタ。それ以外の文字は取り除く。
	 */
	public static InputFilter getFilterAlphaNum() {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
						sb.append(c);
					}
				}
				// null は入力をそのまま受け入れる
				return sb.length() == end - start ? null : sb.toString();
			}
		};
	}
}
