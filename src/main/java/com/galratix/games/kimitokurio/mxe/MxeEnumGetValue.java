/*
 * Contract for enums that expose the integer code MxeEnum keys by.
 */
package com.galratix.games.kimitokurio.mxe;

public interface MxeEnumGetValue {
    int getValue();
}
