/*
 * Parses a set of named tables from a JSON string into a map from table name to that table's rows,
 * each row kept as an unparsed string. Unlike the other entities here it is not Parcelable, and
 * the private constructor leaves the parser as the only way to get an instance.
 */
package com.galratix.games.kimitokurio.net.entity;

import com.galratix.games.kimitokurio.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * マスターデータを保持するクラス
 *
 */
public class MasterDataEntity {
    private static final String TAG = MasterDataEntity.class.getSimpleName();

    private MasterDataEntity() {
    }

    /**
     * Keyed by table name; each list keeps the row order of its "Data" array.
     */
    public HashMap<String, List<String>> data = new HashMap<>();


    public static MasterDataEntity parseJSONObject(String jsonStr) {

        MasterDataEntity entity = null;

        try {
            JSONObject json = new JSONObject(jsonStr);
            entity = new MasterDataEntity();

            JSONArray tables = json.getJSONArray("GameTableData");

            for (int i = 0; i < tables.length(); i++) {
                JSONObject targetdata = tables.getJSONObject(i);

                String tablename = targetdata.getString("Name");

                JSONArray datalist = targetdata.getJSONArray("Data");
                List<String> lines = new ArrayList<>();
                for (int k = 0; k < datalist.length(); k++) {
                    lines.add(datalist.getString(k));
                }
                // A table name that appears twice replaces the earlier one, so the last such entry
                // in "GameTableData" wins.
                entity.data.put(tablename, lines);
            }

        } catch (JSONException e) {
            MyLog.e(TAG, "error in parseJSONObject", e);
            return null;
        }

        return entity;
    }

    public void printDebug() {
        MyLog.d(TAG, "---- MasterDataEntity ----");
        // HashMap iteration order is unspecified, so tables may be logged in any order.
        for (Map.Entry<String, List<String>> map : data.entrySet()) {
            MyLog.i(TAG, "++++ " + map.getKey() + " ++++");
            List<String> lines = map.getValue();
            for (String line : lines) {
                MyLog.i(TAG, line);
            }
        }
    }

}
