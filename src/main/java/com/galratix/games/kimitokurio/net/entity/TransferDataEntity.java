/*
 * Holds a user ID and token and is passed between components as a Parcelable. parseJSONObject
 * reads it from a JSONObject the caller has already parsed, so here only a missing "UserID" or
 * "Token" key leads to a null result.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferDataEntity implements Parcelable {
    private static final String TAG = TransferDataEntity.class.getSimpleName();

    /**
     * Reads userID then token, matching writeToParcel. Both are strings, so a swapped order would
     * not fail but would mix up the two values.
     */
    protected TransferDataEntity(Parcel in) {
        userID = in.readString();
        token = in.readString();
    }

    private TransferDataEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        dest.writeString(token);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TransferDataEntity> CREATOR = new Parcelable.Creator<TransferDataEntity>() {
        @Override
        public TransferDataEntity createFromParcel(Parcel in) {
            return new TransferDataEntity(in);
        }

        @Override
        public TransferDataEntity[] newArray(int size) {
            return new TransferDataEntity[size];
        }
    };

    public String userID;
    public String token;

    /**
     * The entity exists before the first key is read, but on JSONException it is dropped and null
     * is returned, so a caller never sees one with only userID set.
     */
    public static TransferDataEntity parseJSONObject(JSONObject json) {
        TransferDataEntity entity = null;

        try {
            entity = new TransferDataEntity();

            entity.userID = json.getString("UserID");
            entity.token = json.getString("Token");

        } catch (JSONException e) {
            MyLog.e(TAG, "error in parseJSONObject", e);
            return null;
        }

        return entity;
    }

    public void printDebug() {
        MyLog.d(TAG, "---- TransferDataEntity ----");
        MyLog.d(TAG, "userID:" + userID);
        // the token itself is masked in the log
        MyLog.d(TAG, "token:" + (token == null ? null : "****"));
    }

}
