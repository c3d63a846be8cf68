package com.galratix.games.kimitokurio.mxe.util;

/**
 * ThreadPool に投入したジョブの結果。get() と waitDone() は完了まで待つ。
 */
public interface Future<T> {
    public void cancel();

    public boolean isCancelled();

    public boolean isDone();

    public T get();

    public void waitDone();
}
