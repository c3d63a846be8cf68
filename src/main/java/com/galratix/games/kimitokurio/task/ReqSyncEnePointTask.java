/*
 * Runs the point sync request on a worker thread, passing the first execute() Bundle to APIClient
 * and delivering the Response to the listener; execute() requires a Bundle.
 */
package com.galratix.games.kimitokurio.task;

import android.content.Context;
import android.os.Bundle;

import com.galratix.games.kimitokurio.net.APIClient;
import com.galratix.games.kimitokurio.net.Response;

public class ReqSyncEnePointTask extends BaseAsyncTask<Bundle, Response> {
	
	/**
	 * Constructor
	 */
	public ReqSyncEnePointTask(Context context) {
		super(context);
	}

	@Override
	protected Response doInBackground(Bundle... params) {
        return APIClient.requestSyncEnePoint(mContext, params[0]);
	}
}
