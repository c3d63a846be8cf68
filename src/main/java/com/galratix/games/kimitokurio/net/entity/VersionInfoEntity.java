/*
 * Holds the resource version number, app version string and resource URL, parsed from a JSON
 * string and passed between components as a Parcelable. parseJSONObject sets all three or returns
 * null. The Parcel constructor reads the values in the order writeToParcel writes them.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfoEntity implements Parcelable {
    private static final String TAG = VersionInfoEntity.class.getSimpleName();

    private VersionInfoEntity() {
    }

    /**
     * The double comes first, then the two strings. writeDouble and readDouble work by position,
     * so moving resVersion would misread every field after it.
     */
    protected VersionInfoEntity(Parcel in) {
        resVersion = in.readDouble();
        appVersion = in.readString();
        resUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(resVersion);
        dest.writeString(appVersion);
        dest.writeString(resUrl);
    }

    @SuppressWarnings("unused")
    public static final Creator<VersionInfoEntity> CREATOR = new Creator<VersionInfoEntity>() {
        @Override
        public VersionInfoEntity createFromParcel(Parcel in) {
            return new VersionInfoEntity(in);
        }

        @Override
        public VersionInfoEntity[] newArray(int size) {
            return new VersionInfoEntity[size];
        }
    };

    public double resVersion;
    public String appVersion;
    public String resUrl;

    public static VersionInfoEntity parseJSONObject(String jsonStr) {

        VersionInfoEntity entity = null;

        try {
            JSONObject json = new JSONObject(jsonStr);
            entity = new VersionInfoEntity();

            // resVersion is a double, so a JSON 3 becomes 3.0 and 1.5 keeps its fraction.
            // appVersion stays a string and is never turned into a number.
            entity.resVersion = json.getDouble("ResourceVersion");
            entity.appVersion = json.getString("AppVersion");
            entity.resUrl = json.getString("ResourceUrl");

        } catch (JSONException e) {
            MyLog.e(TAG, "error in parseJSONObject", e);
            return null;
        }

        return entity;
    }

    public void printDebug() {
        MyLog.d(TAG, "---- VersionInfoEntity ----");
        MyLog.d(TAG, "resVersion:" + resVersion);
        MyLog.d(TAG, "appVersion:" + appVersion);
        MyLog.d(TAG, "resUrl:" + resUrl);
    }

}
