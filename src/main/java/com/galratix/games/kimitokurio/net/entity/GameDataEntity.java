/*
 * Holds one player's saved game state (counters, map progress, tutorial flags and five lists of
 * child entities) and converts it between JSON, encrypted text and an Android Parcel.
 * parseJSONObject and buildJSONObject map each field to a fixed capitalized JSON key and hand each
 * list element to its own type's parseJSONObject or buildJSONObject. decrypt and encrypt wrap
 * those two methods with Crypto, using a key the caller supplies. The Parcel constructor and
 * writeToParcel carry the same fields in the same fixed order. Lists built by parsing are
 * synchronized wrappers, and every method that walks a list locks it first.
 */
package com.galratix.games.kimitokurio.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galratix.games.kimitokurio.util.Crypto;
import com.galratix.games.kimitokurio.util.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class GameDataEntity implements Parcelable {
    private static final String TAG = GameDataEntity.class.getSimpleName();

    // region Public Fields

    public int kurioStatusTotal;
    public int childStatusTotal;
    public int eggStatusTotal;
    public int totalChildCount;
    public int totalKurioCount;
    public int usingGeneratorType;
    public int eggLastSpawnTime;

    public int obtainKurio00;
    public int obtainKurio01;
    public int obtainKurio02;
    public int obtainKurio03;
    public int obtainObject;

    public int mapPlayStage;
    public int mapPlayArea;
    public int mapClearStage;
    public int mapClearArea;

    /**
     * Filled by parseJSONObject or the Parcel constructor; an element whose own parsing failed is
     * stored as null, and buildJSONObject and printDebug skip such entries.
     */
    public List<KurioGetStateEntity> userKurioList;
    public List<KurioEntity> userKurioStatusList;
    public List<DecoItemGetStateEntity> userDecoItemList;
    public List<GeneratorGetStateEntity> userGeneratorList;
    public List<EggGetStateEntity> userEggList;

    public int contentsLastAutoPointTime;

    /**
     * In JSON these are true/false values; in a Parcel each travels as the int 1 or 0.
     */
    public boolean mainTutorial00;
    public boolean mapTutorial00;
    public boolean mapTutorial01;
    public boolean mapTutorial02;

    public int lotFoodType;
    public int totalFeverCount;
    public int totalNushinushiHeipyuCount;

    public int expenditureYellow;
    public int expenditureGreen;
    public int expenditureRed;

    // endregion

    // region Public Static Fields

    public static final Parcelable.Creator<GameDataEntity> CREATOR
            = new Parcelable.Creator<GameDataEntity>() {
        // Android calls this to rebuild an instance on the receiving side; it relies on the Parcel
        // constructor reading fields in writeToParcel's order.
        @Override
        public GameDataEntity createFromParcel(Parcel source) {
            return new GameDataEntity(source);
        }

        @Override
        public GameDataEntity[] newArray(int size) {
            return new GameDataEntity[size];
        }
    };

    // endregion

    // region Constructors

    private GameDataEntity() {}

    /**
     * Reads each field in exactly the order writeToParcel writes them. A Parcel holds no field
     * names, so adding, removing or reordering a field on only one side shifts every later value.
     * For example, if an extra int were written after mapClearArea but not read here,
     * userKurioList would be read starting at that int.
     */
    protected GameDataEntity(Parcel in) {
        kurioStatusTotal = in.readInt();
        childStatusTotal = in.readInt();
        eggStatusTotal = in.readInt();
        totalChildCount = in.readInt();
        totalKurioCount = in.readInt();
        usingGeneratorType = in.readInt();
        eggLastSpawnTime = in.readInt();
        obtainKurio00 = in.readInt();
        obtainKurio01 = in.readInt();
        obtainKurio02 = in.readInt();
        obtainKurio03 = in.readInt();
        obtainObject = in.readInt();
        mapPlayStage = in.readInt();
        mapPlayArea = in.readInt();
        mapClearStage = in.readInt();
        mapClearArea = in.readInt();
        // The class loader lets the Parcel find the element classes named in the data written by
        // writeList, so it can recreate each element through that class's CREATOR.
        userKurioList = in.readArrayList(KurioGetStateEntity.class.getClassLoader());
        userKurioStatusList = in.readArrayList(KurioEntity.class.getClassLoader());
        userDecoItemList = in.readArrayList(DecoItemGetStateEntity.class.getClassLoader());
        userGeneratorList = in.readArrayList(GeneratorGetStateEntity.class.getClassLoader());
        userEggList = in.readArrayList(EggGetStateEntity.class.getClassLoader());
        contentsLastAutoPointTime = in.readInt();
        // Any nonzero int reads back as true, which matches the 1 or 0 that writeToParcel writes.
        mainTutorial00 = in.readInt() != 0;
        mapTutorial00 = in.readInt() != 0;
        mapTutorial01 = in.readInt() != 0;
        mapTutorial02 = in.readInt() != 0;
        lotFoodType = in.readInt();
        totalFeverCount = in.readInt();
        totalNushinushiHeipyuCount = in.readInt();
        expenditureYellow = in.readInt();
        expenditureGreen = in.readInt();
        expenditureRed = in.readInt();
    }

    // endregion

    // region Public Methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kurioStatusTotal);
        dest.writeInt(childStatusTotal);
        dest.writeInt(eggStatusTotal);
        dest.writeInt(totalChildCount);
        dest.writeInt(totalKurioCount);
        dest.writeInt(usingGeneratorType);
        dest.writeInt(eggLastSpawnTime);
        dest.writeInt(obtainKurio00);
        dest.writeInt(obtainKurio01);
        dest.writeInt(obtainKurio02);
        dest.writeInt(obtainKurio03);
        dest.writeInt(obtainObject);
        dest.writeInt(mapPlayStage);
        dest.writeInt(mapPlayArea);
        dest.writeInt(mapClearStage);
        dest.writeInt(mapClearArea);
        // writeList records each element together with its class, so that readArrayList on the
        // other side can rebuild the element with the matching CREATOR.
        dest.writeList(userKurioList);
        dest.writeList(userKurioStatusList);
        dest.writeList(userDecoItemList);
        dest.writeList(userGeneratorList);
        dest.writeList(userEggList);
        dest.writeInt(contentsLastAutoPointTime);
        dest.writeInt(mainTutorial00 ? 1 : 0);
        dest.writeInt(mapTutorial00 ? 1 : 0);
        dest.writeInt(mapTutorial01 ? 1 : 0);
        dest.writeInt(mapTutorial02 ? 1 : 0);
        dest.writeInt(lotFoodType);
        dest.writeInt(totalFeverCount);
        dest.writeInt(totalNushinushiHeipyuCount);
        dest.writeInt(expenditureYellow);
        dest.writeInt(expenditureGreen);
        dest.writeInt(expenditureRed);
    }

    /**
     * Parses JSON text into a new instance. Any exception is caught, logged, and makes the result
     * null, so callers get either a fully filled object or null. That covers malformed text, a
     * missing key, a value of the wrong type, or an exception raised inside element parsing. An
     * element parser that fails on its own returns null instead of throwing, and that null is
     * still added to its list.
     */
    public static GameDataEntity parseJSONObject(String string) {
        GameDataEntity entity = null;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(string);

            entity = new GameDataEntity();

            // getInt throws JSONException when the key is absent or its value cannot be coerced to
            // an int, which sends control to the catch below.
            entity.kurioStatusTotal = jsonObject.getInt("KurioStatusTotal");
            entity.childStatusTotal = jsonObject.getInt("ChildStatusTotal");
            entity.eggStatusTotal = jsonObject.getInt("EggStatusTotal");

            entity.totalChildCount = jsonObject.getInt("TotalChildCount");
            entity.totalKurioCount = jsonObject.getInt("TotalKurioCount");

            entity.usingGeneratorType = jsonObject.getInt("UsingGeneratorType");
            entity.eggLastSpawnTime = jsonObject.getInt("EggLastSpawnTime");

            entity.obtainKurio00 = jsonObject.getInt("ObtainKurio00");
            entity.obtainKurio01 = jsonObject.getInt("ObtainKurio01");
            entity.obtainKurio02 = jsonObject.getInt("ObtainKurio02");
            entity.obtainKurio03 = jsonObject.getInt("ObtainKurio03");
            entity.obtainObject = jsonObject.getInt("ObtainObject");

            entity.mapPlayStage = jsonObject.getInt("MapPlayStage");
            entity.mapPlayArea = jsonObject.getInt("MapPlayArea");
            entity.mapClearStage = jsonObject.getInt("MapClearStage");
            entity.mapClearArea = jsonObject.getInt("MapClearArea");

            // Collections.synchronizedList locks each individual call. Code that iterates the list
            // must still lock it explicitly, as buildJSONObject and printDebug do.
            entity.userKurioList = Collections.synchronizedList(new ArrayList<KurioGetStateEntity>());
            JSONArray kurioGetArray = jsonObject.getJSONArray("UserKurios");
            for (int i = 0; i < kurioGetArray.length(); i++) {
                JSONObject itemObject = kurioGetArray.getJSONObject(i);
                // A malformed item makes this return null, and the null is added anyway, so the
                // list always has the same length as the JSON array. Example: a three-item
                // "UserKurios" array whose second item lacks "ObtainCount" gives the list [entity,
                // null, entity].
                KurioGetStateEntity kurioGetState = KurioGetStateEntity.parseJSONObject(itemObject);
                entity.userKurioList.add(kurioGetState);
            }

            entity.userKurioStatusList = Collections
                    .synchronizedList(new ArrayList<KurioEntity>());
            JSONArray kurioStatusArray = jsonObject.getJSONArray("UserKurioStatus");
            for (int i = 0; i < kurioStatusArray.length(); i++) {
                JSONObject itemObject = kurioStatusArray.getJSONObject(i);
                KurioEntity kurioStatus = KurioEntity.parseJSONObject(itemObject);
                entity.userKurioStatusList.add(kurioStatus);
            }

            entity.userDecoItemList = Collections
                    .synchronizedList(new ArrayList<DecoItemGetStateEntity>());
            JSONArray decoItemArray = jsonObject.getJSONArray("UserDecoItems");
            for (int i = 0; i < decoItemArray.length(); i++) {
                JSONObject itemObject = decoItemArray.getJSONObject(i);
                DecoItemGetStateEntity decoItem = DecoItemGetStateEntity.parseJSONObject(itemObject);
                entity.userDecoItemList.add(decoItem);
            }

            entity.userGeneratorList = Collections
                    .synchronizedList(new ArrayList<GeneratorGetStateEntity>());
            JSONArray generatorArray = jsonObject.getJSONArray("UserGenerators");
            for (int i = 0; i < generatorArray.length(); i++) {
                JSONObject itemObject = generatorArray.getJSONObject(i);
                GeneratorGetStateEntity generator = GeneratorGetStateEntity.parseJSONObject(itemObject);
                entity.userGeneratorList.add(generator);
            }

            entity.userEggList = Collections.synchronizedList(new ArrayList<EggGetStateEntity>());
            JSONArray eggArray = jsonObject.getJSONArray("UserEggs");
            for (int i = 0; i < eggArray.length(); i++) {
                JSONObject itemObject = eggArray.getJSONObject(i);
                EggGetStateEntity egg = EggGetStateEntity.parseJSONObject(itemObject);
                entity.userEggList.add(egg);
            }

            entity.contentsLastAutoPointTime = jsonObject.getInt("ContentsLastAutoPointTime");

            // getBoolean accepts JSON true/false or the strings "true"/"false"; any other value
            // throws, which makes the whole parse return null.
            entity.mainTutorial00 = jsonObject.getBoolean("MainTutorial00");
            entity.mapTutorial00 = jsonObject.getBoolean("MapTutorial00");
            entity.mapTutorial01 = jsonObject.getBoolean("MapTutorial01");
            entity.mapTutorial02 = jsonObject.getBoolean("MapTutorial02");

            entity.lotFoodType = jsonObject.getInt("LotFoodType");

            entity.totalFeverCount = jsonObject.getInt("TotalFeverCount");
            entity.totalNushinushiHeipyuCount = jsonObject.getInt("TotalNushinushiHeipyuCount");

            entity.expenditureYellow = jsonObject.getInt("ExpenditureYellow");
            entity.expenditureGreen = jsonObject.getInt("ExpenditureGreen");
            entity.expenditureRed = jsonObject.getInt("ExpenditureRed");
        } catch (Exception e) {
            // Catching Exception rather than only JSONException also turns runtime failures during
            // parsing into a null result.
            MyLog.e(TAG, "error in parseJSONObject", e);
            entity = null;
        }

        return entity;
    }

    /**
     * Decrypts valueBase64 with Crypto using the key, then parses the resulting text. Any failure
     * in parseJSONObject gives null.
     */
    public static GameDataEntity decrypt(String key, String valueBase64) {
        String json = Crypto.decrypt(key, valueBase64);
        return parseJSONObject(json);
    }

    /**
     * Writes the same keys that parseJSONObject reads, so the output can be parsed back into an
     * equal set of fields. Any exception is logged and makes the method return null rather than a
     * partial object; this includes a JSONException thrown by an element's buildJSONObject.
     */
    public JSONObject buildJSONObject() {
        JSONObject jsonObject = null;
        JSONArray jsonArray;

        try {
            jsonObject = new JSONObject();

            jsonObject.put("KurioStatusTotal", kurioStatusTotal);
            jsonObject.put("ChildStatusTotal", childStatusTotal);
            jsonObject.put("EggStatusTotal", eggStatusTotal);

            jsonObject.put("TotalChildCount", totalChildCount);
            jsonObject.put("TotalKurioCount", totalKurioCount);

            jsonObject.put("UsingGeneratorType", usingGeneratorType);
            jsonObject.put("EggLastSpawnTime", eggLastSpawnTime);

            jsonObject.put("ObtainKurio00", obtainKurio00);
            jsonObject.put("ObtainKurio01", obtainKurio01);
            jsonObject.put("ObtainKurio02", obtainKurio02);
            jsonObject.put("ObtainKurio03", obtainKurio03);
            jsonObject.put("ObtainObject", obtainObject);

            jsonObject.put("MapPlayStage", mapPlayStage);
            jsonObject.put("MapPlayArea", mapPlayArea);
            jsonObject.put("MapClearStage", mapClearStage);
            jsonObject.put("MapClearArea", mapClearArea);

            jsonArray = new JSONArray();
            // A synchronizedList must be locked while it is iterated, or a concurrent add could
            // throw ConcurrentModificationException partway through the loop. Null elements are
            // dropped, so a round trip can shorten an array: [a, null, b] is written as two items.
            synchronized (userKurioList) {
                for (KurioGetStateEntity entity : userKurioList) {
                    if (entity != null) {
                        jsonArray.put(entity.buildJSONObject());
                    }
                }
            }
            jsonObject.put("UserKurios", jsonArray);

            jsonArray = new JSONArray();
            synchronized (userKurioStatusList) {
                for (KurioEntity entity : userKurioStatusList) {
                    if (entity != null) {
                        jsonArray.put(entity.buildJSONObject());
                    }
                }
            }
            jsonObject.put("UserKurioStatus", jsonArray);

            jsonArray = new JSONArray();
            synchronized (userDecoItemList) {
                for (DecoItemGetStateEntity entity : userDecoItemList) {
                    if (entity != null) {
                        jsonArray.put(entity.buildJSONObject());
                    }
                }
            }
            jsonObject.put("UserDecoItems", jsonArray);

            jsonArray = new JSONArray();
            synchronized (userGeneratorList) {
                for (GeneratorGetStateEntity entity : userGeneratorList) {
                    if (entity != null) {
                        jsonArray.put(entity.buildJSONObject());
                    }
                }
            }
            jsonObject.put("UserGenerators", jsonArray);

            jsonArray = new JSONArray();
            synchronized (userEggList) {
                for (EggGetStateEntity entity : userEggList) {
                    if (entity != null) {
                        jsonArray.put(entity.buildJSONObject());
                    }
                }
            }
            jsonObject.put("UserEggs", jsonArray);

            jsonObject.put("ContentsLastAutoPointTime", contentsLastAutoPointTime);

            // Written as JSON booleans so that getBoolean in parseJSONObject reads them back
            // unchanged.
            jsonObject.put("MainTutorial00", mainTutorial00);
            jsonObject.put("MapTutorial00", mapTutorial00);
            jsonObject.put("MapTutorial01", mapTutorial01);
            jsonObject.put("MapTutorial02", mapTutorial02);

            jsonObject.put("LotFoodType", lotFoodType);

            jsonObject.put("TotalFeverCount", totalFeverCount);
            jsonObject.put("TotalNushinushiHeipyuCount", totalNushinushiHeipyuCount);

            jsonObject.put("ExpenditureYellow", expenditureYellow);
            jsonObject.put("ExpenditureGreen", expenditureGreen);
            jsonObject.put("ExpenditureRed", expenditureRed);
        } catch (Exception e) {
            MyLog.e(TAG, "error in buildJSONObject", e);
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Builds the JSON form, turns it into a string, and passes it to Crypto.encrypt with the key.
     * decrypt takes the opposite path and feeds the Crypto.decrypt result to parseJSONObject.
     */
    public String encrypt(String key) {
        JSONObject jsonObject = buildJSONObject();
        String json = jsonObject.toString();
        return Crypto.encrypt(key, json);
    }

    /**
     * Logs each scalar at debug level in declaration order. For each list, it calls every non-null
     * element's own printDebug while holding that list's lock.
     */
    public void printDebug() {
        MyLog.d(TAG, "---- GameDataEntity ----");
        MyLog.d(TAG, "KurioStatusTotal:" + kurioStatusTotal);
        MyLog.d(TAG, "ChildStatusTotal:" + childStatusTotal);
        MyLog.d(TAG, "EggStatusTotal:" + eggStatusTotal);
        MyLog.d(TAG, "TotalChildCount:" + totalChildCount);
        MyLog.d(TAG, "TotalKurioCount:" + totalKurioCount);
        MyLog.d(TAG, "UsingGeneratorType:" + usingGeneratorType);
        MyLog.d(TAG, "EggLastSpawnTime:" + eggLastSpawnTime);
        MyLog.d(TAG, "ObtainKurio00:" + obtainKurio00);
        MyLog.d(TAG, "ObtainKurio01:" + obtainKurio01);
        MyLog.d(TAG, "ObtainKurio02:" + obtainKurio02);
        MyLog.d(TAG, "ObtainKurio03:" + obtainKurio03);
        MyLog.d(TAG, "ObtainObject:" + obtainObject);
        MyLog.d(TAG, "MapPlayStage:" + mapPlayStage);
        MyLog.d(TAG, "MapPlayArea:" + mapPlayArea);
        MyLog.d(TAG, "MapClearStage:" + mapClearStage);
        MyLog.d(TAG, "MapClearArea:" + mapClearArea);
        synchronized (userKurioList) {
            for (KurioGetStateEntity entity : userKurioList) {
                if (entity != null) {
                    entity.printDebug();
                }
            }
        }
        synchronized (userKurioStatusList) {
            for (KurioEntity entity : userKurioStatusList) {
                if (entity != null) {
                    entity.printDebug();
                }
            }
        }
        synchronized (userDecoItemList) {
            for (DecoItemGetStateEntity entity : userDecoItemList) {
                if (entity != null) {
                    entity.printDebug();
                }
            }
        }
        synchronized (userGeneratorList) {
            for (GeneratorGetStateEntity entity : userGeneratorList) {
                if (entity != null) {
                    entity.printDebug();
                }
            }
        }
        synchronized (userEggList) {
            for (EggGetStateEntity entity : userEggList) {
                if (entity != null) {
                    entity.printDebug();
                }
            }
        }
        MyLog.d(TAG, "ContentsLastAutoPointTime:" + contentsLastAutoPointTime);
        MyLog.d(TAG, "MainTutorial00:" + mainTutorial00);
        MyLog.d(TAG, "MapTutorial00:" + mapTutorial00);
        MyLog.d(TAG, "MapTutorial01:" + mapTutorial01);
        MyLog.d(TAG, "MapTutorial02:" + mapTutorial02);
        MyLog.d(TAG, "LotFoodType:" + lotFoodType);
        MyLog.d(TAG, "TotalFeverCount:" + totalFeverCount);
        MyLog.d(TAG, "TotalNushinushiHeipyuCount:" + totalNushinushiHeipyuCount);
        MyLog.d(TAG, "ExpenditureYellow:" + expenditureYellow);
        MyLog.d(TAG, "ExpenditureGreen:" + expenditureGreen);
        MyLog.d(TAG, "ExpenditureRed:" + expenditureRed);
    }

    // endregion
}
