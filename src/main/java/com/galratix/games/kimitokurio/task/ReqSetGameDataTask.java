/*
 * Saves game data on a worker thread, sending the first execute() Bundle to APIClient and
 * delivering the Response to the listener; execute() requires at least one Bundle.
 */
package com.galratix.games.kimitokurio.task;

import android.content.Context;
import android.os.Bundle;

import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;

/**
 * ゲームデータ保存APIタスク
 *
 */
public class ReqSetGameDataTask extends BaseAsyncTask<Bundle, Response> {

    /** コンストラクタ */
    public ReqSetGameDataTask(Context context) {
        super(context);
    }

    @Override
    protected Response doInBackground(Bundle... params) {
        return APIClient.requestSetGameData(mContext, params[0]);
    }
}
