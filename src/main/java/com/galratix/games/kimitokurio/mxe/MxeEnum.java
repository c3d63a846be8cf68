/*
 * Builds a reverse lookup from each constant's getValue code to the constant in a SparseArray;
 * unknown codes return null.
 */
package com.galratix.games.kimitokurio.mxe;

import android.util.SparseArray;

public class MxeEnum<T extends MxeEnumGetValue> {
    public SparseArray<T> tables = new SparseArray<>();

    public MxeEnum(T[] values) {
        for (T t : values) {
            // A later constant with the same code replaces an earlier one.
            tables.put(t.getValue(), t);
        }
    }

    public T get(int value) {
        return tables.get(value);
    }

}
