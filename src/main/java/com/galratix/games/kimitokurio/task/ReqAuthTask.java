/*
 * Runs the authentication request on a worker thread, passing the first Bundle given to execute()
 * to APIClient and handing the Response to the listener; execute() needs at least one Bundle.
 */
package com.galratix.games.kimitokurio.task;

import android.content.Context;
import android.os.Bundle;

import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;

/**
 * 認証API実行タスク
 *
 */
public class ReqAuthTask extends BaseAsyncTask<Bundle, Response> {

    /** コンストラクタ */
    public ReqAuthTask(Context context) {
        super(context);
    }

    @Override
    protected Response doInBackground(Bundle... params) {
        return APIClient.requestAuth(mContext, params[0]);
    }
}
