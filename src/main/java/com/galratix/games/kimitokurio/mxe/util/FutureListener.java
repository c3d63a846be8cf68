/*
 * Callback run on the pool thread once a worker's job has finished.
 */
package com.galratix.games.kimitokurio.mxe.util;

public interface FutureListener<T> {
    public void onFutureDone(Future<T> future, ThreadPool.Job<T> job);
}
