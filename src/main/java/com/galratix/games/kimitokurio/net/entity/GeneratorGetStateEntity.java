/*
 * One generator's acquisition record, made of an id plus obtained and new flags. It is read from
 * and written back into GameDataEntity's "UserGenerators" array and can travel in a Parcel. In
 * JSON both flags are the integers 1 or 0, not booleans.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 発生機取得状況
 */
public class GeneratorGetStateEntity implements Parcelable {
    private static final String TAG = GeneratorGetStateEntity.class.getSimpleName();

    // region Public Fields

    public int id; //このGeneratorの種類
    public boolean isObtained; //取得したらtrue
    public boolean isNew; //new判定用


    // endregion

    // region Public Static Fields

    public static final Parcelable.Creator<GeneratorGetStateEntity> CREATOR
            = new Parcelable.Creator<GeneratorGetStateEntity>() {
        @Override
        public GeneratorGetStateEntity createFromParcel(Parcel source) {
            return new GeneratorGetStateEntity(source);
        }

        @Override
        public GeneratorGetStateEntity[] newArray(int size) {
            return new GeneratorGetStateEntity[size];
        }
    };

    // endregion

    // region Constructors

    public GeneratorGetStateEntity() {
    }

    /**
     * Reads id, isObtained and isNew in the same order writeToParcel writes them; any nonzero int
     * reads back as true.
     */
    protected GeneratorGetStateEntity(Parcel in) {
        id = in.readInt();
        isObtained = in.readInt() != 0;
        isNew = in.readInt() != 0;
    }

    // endregion

    // region Public Methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(isObtained ? 1 : 0);
        dest.writeInt(isNew ? 1 : 0);
    }

    /**
     * Reads the keys "ID", "IsObtained" and "IsNewFlag". A flag is true only when its value is
     * exactly 1, so 2 or -1 read as false. A missing key or a non-integer value gives null instead
     * of an exception, and GameDataEntity still adds that null to its list.
     */
    public static GeneratorGetStateEntity parseJSONObject(JSONObject jsonObject) {
        GeneratorGetStateEntity entity;

        try {
            entity = new GeneratorGetStateEntity();

            entity.id = jsonObject.getInt("ID");
            entity.isObtained = jsonObject.getInt("IsObtained") == 1;
            entity.isNew = jsonObject.getInt("IsNewFlag") == 1;
        } catch (JSONException e) {
            MyLog.e(TAG, "error in parseJSONObject", e);
            entity = null;
        }

        return entity;
    }

    /**
     * Writes the flags back as 1 or 0 so parseJSONObject recovers the same values. Unlike parsing,
     * this lets JSONException reach the caller, and GameDataEntity.buildJSONObject turns it into a
     * null result.
     */
    public JSONObject buildJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("ID", id);
        jsonObject.put("IsObtained", isObtained ? 1 : 0);
        jsonObject.put("IsNewFlag", isNew ? 1 : 0);

        return jsonObject;
    }

    public void printDebug() {
        MyLog.d(TAG, "---- GeneratorGetStateEntity ----");
        MyLog.d(TAG, "id:" + id);
        MyLog.d(TAG, "isObtained:" + isObtained);
        MyLog.d(TAG, "isNew:" + isNew);
    }

    // endregion
}
