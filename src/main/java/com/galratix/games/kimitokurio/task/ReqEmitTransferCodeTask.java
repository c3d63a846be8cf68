/*
 * Requests issuing a transfer code on a worker thread: the first Bundle passed to execute() goes
 * to APIClient, and its Response reaches the listener; execute() needs at least one Bundle.
 */
package com.galratix.games.kimitokurio.task;

import android.content.Context;
import android.os.Bundle;

import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;

/**
 * 引継ぎコード発行APIコード発行タスク
 *
 */
public class ReqEmitTransferCodeTask extends BaseAsyncTask<Bundle, Response> {

    /** コンストラクタ */
    public ReqEmitTransferCodeTask(Context context) {
        super(context);
    }

    @Override
    protected Response doInBackground(Bundle... params) {
        return APIClient.requestEmitTransferCode(mContext, params[0]);
    }
}
