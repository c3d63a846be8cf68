/*
 * Fetches version information on a worker thread and delivers APIClient's Response to the
 * listener; null is passed to APIClient, so any Bundle given to execute() is ignored and none is
 * needed.
 */
package com.galratix.games.kimitokurio.task;

import android.content.Context;
import android.os.Bundle;

import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;

/**
 * バージョン取得APIタスク
 *
 */
public class ReqGetVersionTask extends BaseAsyncTask<Bundle, Response> {

    /** コンストラクタ */
    public ReqGetVersionTask(Context context) {
        super(context);
    }

    @Override
    protected Response doInBackground(Bundle... params) {
        return APIClient.requestGetVersion(mContext, null);
    }
}
