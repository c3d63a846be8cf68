/*
 * Holds the HTTP status of a server reply and parses its JSON body into a return code, message and
 * maintenance details. setStringData reads "ReturnCode"; any code other than S0001 marks a server
 * error and reads "Message", and for M0001 the same text is parsed as maintenance data and
 * formatted into a multi-line notice. The getters then expose these parsed fields.
 */
package com.galratix.games.kimitokurio.net;

import com.galratix.games.kimitokurio.net.entity.MaintenanceEntity;
import com.galratix.games.kimitokurio.util.MyLog;

import java.util.Formatter;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    private static final String TAG = Response.class.getSimpleName();

    public static final String ERR_CD_NORMAL        = "S0001";

    public static final String ERR_CD_MAINTENANCE   = "M0001";

    public static final String ERR_CD_PARAMETER     = "E0001";

    public static final String ERR_CD_SESSIONTIMEOUT= "E0002";

    public static final String ERR_CD_AUTHINVALID   = "E0003";

    public static final String ERR_CD_FAILLOT       = "E0004";

    /**
     * Stays -1 only if never set; the constructor always overwrites it.
     */
    private int mStatusCode = -1;

    private String mReturnCode = null;

    private String mMessage = null;

    private String mStringData = null;

    private String mMaintenanceTitle = null;

    private String mMaintenanceMsg = null;

    private boolean mIsServerError = false;

    public Response(int statusCode) {
        this.mStatusCode = statusCode;
    }

    public String getStringData() {
        return mStringData;
    }

    public void setStringData(String stringData) {
        this.mStringData = stringData;
        // If "ReturnCode" is absent, the exception fires before the resets below, so fields from
        // an earlier call are kept; if "Message" is absent, the code is set but the error flag
        // stays false.
        try {
            JSONObject json = new JSONObject(mStringData);
            mReturnCode = json.getString("ReturnCode");
            mMessage = null;
            mMaintenanceTitle = null;
            mMaintenanceMsg = null;
            mIsServerError = false;

            if(!ERR_CD_NORMAL.equals(mReturnCode)) {
                mMessage = json.getString("Message");
                mIsServerError = true;

                if(ERR_CD_MAINTENANCE.equals(mReturnCode)) {
                    MaintenanceEntity maintenanceInfo = MaintenanceEntity.parseJSONObject(mStringData);
                    mMaintenanceTitle = maintenanceInfo.title;
                    Formatter formatter = new Formatter();
                    // Produces the detail text, then one line each for the start and end times,
                    // joined by the platform line separator.
                    formatter.format("%s%n開始時間：%s%n終了時間：%s", maintenanceInfo.detail,
                            maintenanceInfo.startDatetime, maintenanceInfo.endDatetime);
                    mMaintenanceMsg = formatter.toString();
                }
            }
        } catch (JSONException e) {
            MyLog.e(TAG, "error in setStringData", e);
        }
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getReturnCode() {
        return mReturnCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMaintenanceMsg() {
        return mMaintenanceMsg;
    }

    public String getMaintenanceTitle() {
        return mMaintenanceTitle;
    }

    public boolean isServerError() {
        return mIsServerError;
    }

    public void printDebug() {
        MyLog.d(TAG, "---- Response ----");
        MyLog.d(TAG, "StatusCode:" + mStatusCode);
        MyLog.d(TAG, "StringData:" + mStringData);
        MyLog.d(TAG, "ReturnCode:" + mReturnCode);
    }
}
