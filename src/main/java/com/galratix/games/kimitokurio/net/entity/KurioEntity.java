/*
 * One entry of GameDataEntity's "UserKurioStatus" array, holding four int fields. It converts
 * between JSON, keyed "ID", "KurioType", "EnepoType" and "TouchTime", and a Parcel, in which the
 * same four values appear in declaration order.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class KurioEntity implements Parcelable {
    private static final String TAG = KurioEntity.class.getSimpleName();

    // region Public Fields

    public int id;
    public int type;

    public int enepoType;
    public int touchTime;

    // endregion

    // region Public Static Fields

    public static final Parcelable.Creator<KurioEntity> CREATOR
            = new Parcelable.Creator<KurioEntity>() {
        @Override
        public KurioEntity createFromParcel(Parcel source) {
            return new KurioEntity(source);
        }

        @Override
        public KurioEntity[] newArray(int size) {
            return new KurioEntity[size];
        }
    };

    // endregion

    // region Constructors

    public KurioEntity() {
    }

    /**
     * Must read id, type, enepoType and touchTime in the same order writeToParcel writes them,
     * because a Parcel carries no field names.
     */
    protected KurioEntity(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        enepoType = in.readInt();
        touchTime = in.readInt();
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
        dest.writeInt(type);
        dest.writeInt(enepoType);
        dest.writeInt(touchTime);
    }

    /**
     * The field type comes from the key "KurioType", not "Type". A missing or non-integer value
     * for any of the four keys is logged and gives null, which the caller stores as a null list
     * entry.
     */
    public static KurioEntity parseJSONObject(JSONObject jsonObject) {
        KurioEntity entity;

        try {
            entity = new KurioEntity();

            entity.id = jsonObject.getInt("ID");
            entity.type = jsonObject.getInt("KurioType");
            entity.enepoType = jsonObject.getInt("EnepoType");
            entity.touchTime = jsonObject.getInt("TouchTime");
        } catch (JSONException e) {
            MyLog.e(TAG, "error in parseJSONObject", e);
            entity = null;
        }

        return entity;
    }

    /**
     * Uses the same four keys that parseJSONObject reads, so a built object parses back to equal
     * fields. A JSONException is passed to the caller instead of being caught here.
     */
    public JSONObject buildJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("ID", id);
        jsonObject.put("KurioType", type);
        jsonObject.put("EnepoType", enepoType);
        jsonObject.put("TouchTime", touchTime);

        return jsonObject;
    }

    public void printDebug() {
        MyLog.d(TAG, "---- KurioEntity ----");
        MyLog.d(TAG, "id:" + id);
        MyLog.d(TAG, "type:" + type);
        MyLog.d(TAG, "enepoType:" + enepoType);
        MyLog.d(TAG, "touchTime:" + touchTime);
    }

    // endregion
}
