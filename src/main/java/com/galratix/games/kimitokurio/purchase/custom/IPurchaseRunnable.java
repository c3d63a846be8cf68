/*
 * Marker type for purchase task callbacks; the tasks cast it to their own callback subinterface.
 */
package com.galratix.games.kimitokurio.purchase.custom;

public interface IPurchaseRunnable {
}
