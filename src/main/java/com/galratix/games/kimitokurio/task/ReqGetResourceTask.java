/*
 * Downloads the resource archive through APIClient, then on an HTTP 200 result unpacks it into the
 * app's private res directory and deletes it. Download progress goes straight to the listener, a
 * -1/-1 update marks the unpack phase, and an unpack failure replaces the result with an
 * ERROR_UNZIP Response.
 */
package com.galratix.games.kimitokurio.task;

import android.content.Context;
import android.os.Bundle;

import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;
import com.galratix.games.kimitokurio.util.FileHelper;
import com.galratix.games.kimitokurio.util.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * リソースデータ取得APIタスク
 *
 */
public class ReqGetResourceTask extends BaseAsyncTask<Bundle, Response> {

    private static final String TAG = ReqGetResourceTask.class.getSimpleName();

    private static final String RESOURCE_DIR = "res";

    /** コンストラクタ */
    public ReqGetResourceTask(Context context) {
        super(context);
    }

    @Override
    protected Response doInBackground(Bundle... params) {
        // These updates bypass publishProgress, so the task listener's onProgressUpdate runs on
        // whatever thread APIClient calls it from, not necessarily the UI thread.
        Response result = APIClient.requestGetResource(mContext, params[0], new APIClient.OnProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
                if (mOnAsyncTaskListener != null) {
                    mOnAsyncTaskListener.onProgressUpdate(ReqGetResourceTask.this, progress, max);
                }
            }
        });
        // A null result or any status other than 200 is returned unchanged, without unpacking.
        if (result != null && result.getStatusCode() == 200) {
            if (mOnAsyncTaskListener != null) {
                mOnAsyncTaskListener.onProgressUpdate(this, -1, -1);  // Zipを解凍中ですの表示をさせる
            }

            File modelFile = null;
            try {
                // The "path" entry must name the downloaded zip. If it is missing, new File(null)
                // throws NullPointerException, which the catch below turns into ERROR_UNZIP.
                modelFile = new File(params[0].getString("path"));
                unzip(mContext, modelFile.getAbsolutePath());
                // Reached only when unzip returns without throwing, so a failed unpack leaves the
                // archive on disk.
                modelFile.delete();
            } catch (Exception e) {
                MyLog.e(TAG, "error in doInBackground", e);
                return new Response(APIClient.ERROR_UNZIP);
            }
        }
        return result;
    }

    /** ファイルを解凍 */
    private void unzip(Context context, String path) throws IOException {
        InputStream is = null;
        File zipDir = context.getDir(RESOURCE_DIR, Context.MODE_PRIVATE);
        try {
            File zipFile = new File(path);
            // A missing archive is skipped without error, so the task still returns the 200
            // result.
            if (zipFile.exists()) {
                is = new FileInputStream(zipFile);
                FileHelper.unzip(is, zipDir);
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
}
