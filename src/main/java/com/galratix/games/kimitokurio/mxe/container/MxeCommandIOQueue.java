/*
 * Keeps a list of boxed int, float and String values in queue style: setters append to the end,
 * pop methods read index 0 and then remove it, and get methods read any index without removing it.
 * Typed reads do not throw on a wrong type or an index past the end; they log and fall back to 0,
 * 0f or an empty string.
 */
package com.galratix.games.kimitokurio.mxe.container;

import com.galratix.games.kimitokurio.util.MyLog;

import java.util.ArrayList;

/**
 * MxCMD(MxFramework支援クラス検討用) のReceive系コマンドの引数/返り値操作関数のプレースホルダ
 * C++側でのパラメータ利用を想定して、キュー形式でデータを保持する。
 * C++側から各種データを受信する際は、キューの先頭から取得する。
 * C++側で各種データを受信させる際は、キューの末尾から追加する。
 */
public class MxeCommandIOQueue {
	private static final String TAG = "MxeInterface";

	private ArrayList<Object> mParams;

	public MxeCommandIOQueue() {
		mParams = new ArrayList<Object>();
	}

	/**
	 * キューインデックスの対応するパラメータを取得する
	 */
	private Object get(int index) {
		// An index at or past the size logs and yields null, which each typed getter then treats
		// as a wrong type and replaces with its default.
		if (index >= mParams.size()) {
			MyLog.e(TAG, "parameter index out of bounds:"+index+"/"+mParams.size());
			return null;
		}
		return mParams.get(index);
	}

	/**
	 * キューが空であるかどうかを取得する
	 */
	public boolean isEmpty() {
		return mParams.isEmpty();
	}

	/**
	 * キューの先頭のデータを削除する
	 */
	public void remove() {
		// Unlike the getters, ArrayList.remove(0) throws IndexOutOfBoundsException when the list
		// is empty, so a pop on an empty queue ends with that exception after its read has logged.
		mParams.remove(0);
	}

	/**
	 * キューの先頭からn個のデータを削除する
	 */
	public void remove(int length) {
		// Clearing the subList view removes the range from the backing list in one step; with five
		// elements, remove(2) leaves the former third to fifth elements at indexes 0 to 2.
		mParams.subList(0, length).clear();
	}

	/**
	 * キューのstartIndex番目以降からlength個の要素を削除する
	 */
	public void remove(int startIndex, int length) {
		// The end index is exclusive: remove(1, 2) on [a, b, c, d] drops b and c and leaves [a,
		// d].
		mParams.subList(startIndex, startIndex+length).clear();
	}

	/**
	 * キューを空にする
	 */
	public void clear() {
		mParams.clear();
	}

	/**
	 * 整数値を書き込む
	 */
	public void setIntValue(int value) {
		mParams.add(value);
	}

	/**
	 * 浮動小数値を書き込む
	 */
	public void setFloatValue(float value) {
		mParams.add(value);
	}

	/**
	 * 文字列を書き込む
	 */
	public void setStringValue(String value) {
		// Null is stored as an empty string, so String slots never hold null.
		if (value == null) {
			value = "";
		}
		mParams.add(value);
	}

	/**
	 * キューの先頭の要素を整数値として取得する
	 */
	public int popIntValue() {
		int value = getIntValue(0);
		remove();
		return value;
	}

	/**
	 * キューの先頭の要素を浮動小数値として取得する
	 */
	public float popFloatValue() {
		float value = getFloatValue(0);
		remove();
		return value;
	}

	/**
	 * キューの先頭の要素を文字列として取得する
	 */
	public String popStringValue() {
		String value = getStringValue(0);
		remove();
		return value;
	}

	/**
	 * キューのindex番目の要素を整数値として取得する
	 */
	public int getIntValue(int index) {
		Object param = get(index);
		int value = 0;
		// instanceof is false for null, so an out-of-range index also lands here and returns 0; a
		// Float at that index is not converted either.
		if (!(param instanceof Integer)) {
			MyLog.e(TAG, "parameter type is not Integer.");
		} else {
			value = (Integer) param;
		}
		return value;
	}

	/**
	 * キューのindex番目の要素を浮動小数値として取得する
	 */
	public float getFloatValue(int index) {
		Object param = get(index);
		float value = 0;
		// An Integer element is not widened to float; it logs and returns 0f.
		if (!(param instanceof Float)) {
			MyLog.e(TAG, "parameter type is not Float.");
		} else {
			value = (Float) param;
		}
		return value;
	}

	/**
	 * キューのindex番目の要素を文字列として取得する
	 */
	public String getStringValue(int index) {
		Object param = get(index);
		if (!(param instanceof String)) {
			MyLog.e(TAG, "parameter type is not String.");
			param = "";
		}
		return (String)param;
	}

}
