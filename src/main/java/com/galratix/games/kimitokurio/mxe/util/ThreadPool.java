/*
 * Runs Job objects on a ThreadPoolExecutor by wrapping each in a Worker, which is the Runnable
 * given to the executor, the Future returned to the caller and the JobContext passed to the job.
 * Before the job runs, the worker takes a slot from the pool-wide mNormalCounter, which starts at
 * one, so only one job per pool is in normal mode at a time, whatever the thread count. The result
 * is published under the worker's lock, waking callers blocked in get(), and only then is the
 * optional FutureListener called. cancel() sets a flag, wakes a worker blocked waiting for the
 * slot and calls the job's CancelListener; a job cancelled before it gets the slot never runs and
 * yields null.
 */
package com.galratix.games.kimitokurio.mxe.util;

import com.galratix.games.kimitokurio.util.MyLog;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    private static final String TAG = "ThreadPool";

    public static final int MODE_NONE     = 0;

    public static final int MODE_NORMAL   = 1;

    private static final int DEFAULT_CORE_POOL_SIZE = 4;

    private static final int DEFAULT_MAX_POOL_SIZE = 8;

    private static final long DEFAULT_KEEP_ALIVE_TIME = 10;

    private static final TimeUnit DEFAULT_TIMEUNIT = TimeUnit.SECONDS;

    private static final int DEFAULT_PRIORITY = 1;

    private static final String DEFAULT_NAME = "threadpool";

    /**
     * One slot, so a second worker entering normal mode blocks in acquireResource until the first
     * releases it.
     */
    private static final int NORMAL_REFERENCE_COUNTER_SIZE = 1;

    /**
     * Shared by every Worker of this pool instance; its value is read and changed only while
     * holding its own monitor.
     */
    protected ReferenceCounter mNormalCounter = new ReferenceCounter(
            NORMAL_REFERENCE_COUNTER_SIZE);

    protected final Executor mExecutor;


    public ThreadPool(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit,
                      String name, int priority) {
        // With an unbounded LinkedBlockingQueue, a ThreadPoolExecutor queues work instead of
        // adding threads, so no more than corePoolSize threads are started and maxPoolSize and
        // keep-alive have no effect unless core threads are allowed to time out.
        mExecutor = new ThreadPoolExecutor(
                corePoolSize, maxPoolSize, keepAliveTime, unit,
                new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory(name, priority));
    }

    public ThreadPool() {
        this(DEFAULT_CORE_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, DEFAULT_KEEP_ALIVE_TIME,
                DEFAULT_TIMEUNIT, DEFAULT_NAME, DEFAULT_PRIORITY);
    }

    public interface Job<T> {
        public T run(JobContext jc);
    }

    public interface JobContext {
        boolean setMode(int mode);
        boolean isCancelled();
        void setCancelListener(CancelListener listener);
    }

    public interface CancelListener {
        public void onCancel();
    }

    private static class ReferenceCounter {
        public int value;
        public ReferenceCounter(int init) {
            this.value = init;
        }
    }

    /**
     * The Worker itself is returned as the Future; a null listener means no callback.
     */
    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> w = new Worker<T>(job, listener);
        mExecutor.execute(w);
        return w;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    private class Worker<T> implements Runnable, Future<T>, JobContext {
        private static final String TAG = "Worker";

        private Job<T> mJob;
        private FutureListener<T> mFutureListener;

        private boolean mDone;
        private volatile boolean mCancelled;
        private T mResult;

        private int mMode;
        /**
         * Set to the counter this worker is blocked on, so cancel() knows which monitor to notify.
         */
        private ReferenceCounter mWaitOnResource;
        private CancelListener mCancelListener;

        public Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mFutureListener = listener;
        }

         /**
          * If setMode fails because of a cancel, the job is skipped; a throwable from the job is
          * logged. Either way the result stays null.
          */
         public void run() {
            T result = null;
            if (setMode(MODE_NORMAL)) {
                try {
                    result = mJob.run(this);
                } catch (Throwable ex) {
                    MyLog.e(TAG, "error in run", ex);
                }
            }

            // The slot is released before mDone is set, and the result and flag are written under
            // the same lock get() waits on, so a woken caller sees both.
            synchronized (this) {
                setMode(MODE_NONE);
                mResult = result;
                mDone = true;
                notifyAll();
            }

            // Called outside the lock, after get() waiters were woken, on the executor thread.
            if (mFutureListener != null) {
                mFutureListener.onFutureDone(this, mJob);
            }
         }

        public void setCancelListener(CancelListener listener) {
            mCancelListener = listener;
        }

        /**
         * Repeated calls return at once. Holding the worker lock here and in acquireResource means
         * a waiting worker either sees mCancelled before it waits or is woken by this notify.
         */
        public synchronized void cancel() {
            if (mCancelled)
                return;

            mCancelled = true;
            if (mWaitOnResource != null) {
                synchronized (mWaitOnResource) {
                    mWaitOnResource.notifyAll();
                }
            }

            if (mCancelListener != null)
                mCancelListener.onCancel();
        }

        public boolean isCancelled() {
            return mCancelled;
        }

        public boolean isDone() {
            return mDone;
        }

        /**
         * An interrupt is logged and waiting resumes, so this returns only once run() has
         * finished.
         */
        public synchronized T get() {
            while (!mDone) {
                try {
                    wait();
                } catch (Exception ex) {
                    MyLog.e(TAG, "error in get", ex);
                }
            }
            return mResult;
        }

        public void waitDone() {
            get();
        }

        // Releases the counter of the current mode, then acquires the one of the new mode.
        @Override
        public boolean setMode(int mode) {
            // A worker already in normal mode that asks for normal mode again gives its slot back
            // (value 0 to 1) and then takes it again; on a cancel the mode is left at MODE_NONE
            // and false is returned.
            ReferenceCounter rc = modeToCounter(mMode);
            if (rc != null)
                releaseResource(rc);
            mMode = MODE_NONE;
            rc = modeToCounter(mode);
            if (rc != null) {
                if (!acquireResource(rc))
                    return false;
                mMode = mode;
            }
            return true;
        }

        /**
         * Only MODE_NORMAL uses a counter; MODE_NONE and any other value need no slot.
         */
        private ReferenceCounter modeToCounter(int mode) {
            if (mode == MODE_NORMAL) {
                return mNormalCounter;
            } else {
                return null;
            }
        }

        /**
         * Each pass checks for a cancel and records the counter under the worker lock, then takes
         * a slot or waits under the counter lock; a release or a cancel wakes it to retry.
         */
        private boolean acquireResource(ReferenceCounter counter) {
            while (true) {
                synchronized (this) {
                    if (mCancelled) {
                        mWaitOnResource = null;
                        return false;
                    }
                    mWaitOnResource = counter;
                }

                synchronized (counter) {
                    // With value 1 the first worker takes it to 0 and leaves; later workers see 0
                    // and wait.
                    if (counter.value > 0) {
                        --counter.value;
                        break;
                    } else if (!mCancelled) {
                        // A cancel() after the check above notifies under this lock, so it is
                        // either seen here or wakes the wait.
                        try {
                            counter.wait();
                        } catch (InterruptedException ex) {
                            MyLog.e(TAG, "error in acquireResource", ex);
                        }
                    }
                }
            }

            // Cleared so a later cancel() does not notify a counter this worker no longer waits
            // on.
            synchronized (this) {
                mWaitOnResource = null;
            }
            return true;
        }

        private void releaseResource(ReferenceCounter counter) {
            synchronized (counter) {
                ++counter.value;
                // All waiters wake, but each re-checks the value, so with one slot only one of
                // them proceeds.
                counter.notifyAll();
            }
        }
    }
}
