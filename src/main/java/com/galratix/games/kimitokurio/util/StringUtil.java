/*
 * Holds a null-or-empty check that tests only length, so whitespace-only strings count as
 * non-empty.
 */
package com.galratix.games.kimitokurio.util;

/**
 * 文字列ユーティリティクラス
 */
public class StringUtil {

    /**
     * 文字列が初期値(null)または空文字であるか判定する。
     *
     * @param value 判定対象の文字列
     * @return 文字列が初期値(null)または空文字である
     */
    public static boolean isEmpty(String value) {
        return value == null || 0 == value.length();
    }
}
