package com.galratix.games.kimitokurio.mxe.util;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 指定した名前と優先度(android.os.Process のスレッド優先度)でスレッドを生成する
 */
public class PriorityThreadFactory implements ThreadFactory {

    private final AtomicInteger mNumber = new AtomicInteger();
    private final String mName;
    private final int mPriority;

    public PriorityThreadFactory(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    @Override
    public Thread newThread(final Runnable r) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(mPriority);
                r.run();
            }
        }, mName + '-' + mNumber.getAndIncrement());
    }
}
