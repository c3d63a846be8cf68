/*
 * Base for the app's background tasks: subclasses supply doInBackground, and each AsyncTask
 * callback is forwarded to an optional listener along with the task itself, so one listener can
 * tell tasks apart. Progress travels as Long pairs of current value and maximum.
 */
package com.galratix.games.kimitokurio.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 基底タスク
 *
 */
public abstract class BaseAsyncTask<Params, Result> extends AsyncTask<Params, Long, Result> {

    protected Context mContext;
    protected Result mResult;
    protected OnAsyncTaskListener mOnAsyncTaskListener;

    /**
     * Lifecycle callbacks; each receives the task so the listener can check its type or read its
     * fields.
     */
    public interface OnAsyncTaskListener {
        void onPreExecute(BaseAsyncTask task);
        void onProgressUpdate(BaseAsyncTask task , long progress, long max);
        void onPostExecute(BaseAsyncTask task ,Object result);
        void onCancelled(BaseAsyncTask task);
    }

    /** コンストラクタ */
    public BaseAsyncTask(Context context) {
        mContext = context;
    }

    /** リスナーセット */
    public void setOnAsyncTaskListener(OnAsyncTaskListener l) {
        // Set this before execute(), because AsyncTask runs onPreExecute inside execute() and a
        // later listener misses it.
        mOnAsyncTaskListener = l;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mOnAsyncTaskListener != null) {
            mOnAsyncTaskListener.onPreExecute(BaseAsyncTask.this);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (mOnAsyncTaskListener != null) {
            mOnAsyncTaskListener.onPostExecute(BaseAsyncTask.this, result);
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        if (mOnAsyncTaskListener != null) {
            // Only the first two values are used, as progress and max, so publishProgress(5L, 10L)
            // reports 5 of 10; a call with fewer values is dropped.
            if (values.length >= 2) {
                mOnAsyncTaskListener.onProgressUpdate(BaseAsyncTask.this, values[0], values[1]);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mOnAsyncTaskListener != null) {
            mOnAsyncTaskListener.onCancelled(BaseAsyncTask.this);
        }
    }
}
