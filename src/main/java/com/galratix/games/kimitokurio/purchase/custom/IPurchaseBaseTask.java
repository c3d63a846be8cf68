/*
 * Lets callers attach a callback to a purchase task, then start or cancel it.
 */
package com.galratix.games.kimitokurio.purchase.custom;

public interface IPurchaseBaseTask {
    void cancel();

    void setRunnable(IPurchaseRunnable runnable);

    void start();
}
