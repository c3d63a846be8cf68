// Stands in for the game's server: answers the endpoints of net/Server.java as net/APIClient.java
// sends them, from in-memory state built by the requests, and serves the resource zip.
package com.galratix.games.kimitokurio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a JDK HttpServer with one handler, synchronized on the instance. The handler records each
 * path, fails it when failPath named it, and serves the resource zip. For other paths it answers
 * with a fixed error, the maintenance reply or the answer method's result, and a null result gives
 * 404. Login endpoints work without cookies. The rest need the UserID and Token cookies set by
 * /api/auth/token, and a device change issues a new token, so the old cookie gets E0002. Energy
 * points are taken from the client only when its EnePointLogID matches the last one issued, plus
 * the gacha and receipt changes kept in diff, which each sync reports and clears.
 */
public class GameServer {

    private static final String OK = "S0001";
    /** EnePoint の色。EnePoint{色} / EnePoint{色}Diff のキーになる */
    private static final String[] COLORS = {"Green", "Yellow", "Red", "Special"};
    /** プレースホルダの音声（ID3 ヘッダと MP3 フレームヘッダだけ） */
    private static final byte[] PLACEHOLDER_MP3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0,
            (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64};
    /** マスタ名と行数。行は "ID,名前" */
    private static final String[] TABLES = {"KurioTypeData", "GeneratorTypeData", "DecoItemTypeData",
            "CockTable", "GeneratorShopData", "GameBalanceSettingRecord", "CampaignTypeDataRecord",
            "RandomTalkTypeDataRecord", "LevelTable", "EventListRecord", "MapTableRecord"};
    private static final int[] TABLE_ROWS = {8, 3, 5, 3, 3, 1, 1, 3, 5, 1, 3};
    /** Cookie のセッションが要るパス */
    private static final List<String> SESSION_PATHS = Arrays.asList("/api/user-data/get",
            "/api/game/get", "/api/game/set", "/api/news/check", "/api/enepo/update",
            "/api/auth/device_change", "/api/gacha/do", "/api/receip/verification");
    private static final DateTimeFormatter MAINTENANCE_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");

    /** 登録ユーザ */
    private static class User {
        String id, name, deviceId, token;
        JSONObject gameData;
        int[] points = new int[4];
        /** 前回の同期以降にサーバ側で増減したポイント（ガチャ、購入） */
        int[] diff = new int[4];
        int logId;
        int news = 1; // 登録時のお知らせ
        int achievements;
        Set<Integer> kurios = new HashSet<>();
    }

    private final int port;
    private final byte[] resourceZip;
    private final Map<String, List<String>> master = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    /** 引き継ぎコード -> {UserID, Password} */
    private final Map<String, String[]> changeCodes = new HashMap<>();
    /** 失敗させるパス -> 接続を切るなら true、HTTP 500 なら false */
    private final Map<String, Boolean> failures = new HashMap<>();
    /** 決まったエラーで答えるパス -> 応答 */
    private final Map<String, JSONObject> errors = new HashMap<>();
    private final List<String> paths = new ArrayList<>();
    private final Random random = new Random(1);
    private HttpServer server;
    private int nextUserId = 100001;
    private String appVersion = "1.0.2";
    private boolean maintenance, acceptReceipts, chunkedResource;
    private int[] lastDraw = new int[0];
    private String maintenanceStart, maintenanceEnd;

    /** zipEntries: リソース zip に入れるパス（"sound/bgm_0002.mp3" など） */
    public GameServer(int port, List<String> zipEntries) {
        this.port = port;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : zipEntries) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(PLACEHOLDER_MP3);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        resourceZip = bytes.toByteArray();
        for (int t = 0; t < TABLES.length; t++) {
            List<String> rows = new ArrayList<>();
            for (int i = 1; i <= TABLE_ROWS[t]; i++) {
                rows.add(i + "," + TABLES[t] + "_" + i);
            }
            master.put(TABLES[t], rows);
        }
        // ID,名前,付与する Special ポイント,価格,プロダクトID,並び順
        List<String> shop = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            shop.add(i + ",enepo_" + i + "," + (100 * i) + "," + (120 * i) + ",kimitokurio.enepo" + i + "," + i);
        }
        master.put("EnepoShopData", shop);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // region test hooks

    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Asia/Tokyo"));
        maintenanceStart = MAINTENANCE_TIME.format(now);
        maintenanceEnd = MAINTENANCE_TIME.format(now.plusHours(2));
    }

    public synchronized void setAcceptReceipts(boolean accept) {
        acceptReceipts = accept;
    }

    public synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    /** リソース zip を Content-Length なしの chunked で送る */
    public synchronized void setChunkedResource(boolean chunked) {
        chunkedResource = chunked;
    }

    /** path への要求を HTTP 500 で、closeConnection なら応答なしで接続を切って失敗させる */
    public synchronized void failPath(String path, boolean closeConnection) {
        failures.put(path, closeConnection);
    }

    /** path への要求に ReturnCode code、Message message で答える */
    public synchronized void answerError(String path, String code, String message) {
        errors.put(path, error(code, message));
    }

    public synchronized void clearFailures() {
        failures.clear();
        errors.clear();
    }

    /** 最後の抽選で出たクリオ 4 体とデコアイテム */
    public synchronized int[] getLastDraw() {
        return lastDraw.clone();
    }

    /** 受けた要求のパス（受けた順） */
    public synchronized List<String> getRequestPaths() {
        return new ArrayList<>(paths);
    }

    // endregion

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        paths.add(path);
        Boolean close = failures.get(path);
        if (close != null) {
            if (!close) {
                ex.sendResponseHeaders(500, -1);
            }
            ex.close();
            return;
        }
        if (path.startsWith("/api/game/resource/")) {
            send(ex, resourceZip, "application/zip", chunkedResource ? 0 : resourceZip.length);
            return;
        }
        JSONObject res;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            res = errors.containsKey(path) ? errors.get(path) : maintenance ? maintenance() : answer(path, req, ex);
        } catch (JSONException e) {
            res = error("E0001", "リクエストが不正です");
        }
        if (res == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] json = res.toString().getBytes(StandardCharsets.UTF_8);
        send(ex, json, "application/json; charset=utf-8", json.length);
    }

    private JSONObject answer(String path, JSONObject req, HttpExchange ex) throws JSONException {
        switch (path) {
            case "/api/game/version":
                return ok().put("AppVersion", appVersion).put("ResourceVersion", 1)
                        .put("ResourceUrl", "http://localhost:" + port + "/api/game/resource/1.0");
            case "/api/auth/init": {
                String name = req.optString("UserName"), device = req.optString("DeviceID");
                if (name.isEmpty() || device.isEmpty()) {
                    return error("E0001", "ニックネームを入力してください");
                }
                User u = new User();
                u.id = String.valueOf(nextUserId++);
                u.name = name;
                u.deviceId = device;
                u.gameData = newGameData();
                users.put(u.id, u);
                return ok().put("UserID", u.id);
            }
            case "/api/auth/token": {
                User u = users.get(req.optString("UserID"));
                if (u == null || !u.deviceId.equals(req.optString("DeviceID"))) {
                    return error("E0003", "ユーザ認証に失敗しました");
                }
                u.token = UUID.randomUUID().toString();
                ex.getResponseHeaders().add("Set-Cookie", "UserID=" + u.id + "; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "Token=" + u.token + "; Path=/");
                return ok().put("UserID", u.id).put("Token", u.token);
            }
            case "/api/game/setting":
                return masterData();
            case "/api/auth/do_device_change": {
                String code = req.optString("ChangeCode");
                String[] entry = changeCodes.get(code);
                if (entry == null || !entry[1].equals(req.optString("Password"))
                        || req.optString("DeviceID").isEmpty()) {
                    return error("E0001", "引き継ぎコードまたはパスワードが違います");
                }
                changeCodes.remove(code);
                User u = users.get(entry[0]);
                u.deviceId = req.getString("DeviceID");
                // 旧端末のセッションはここで終わる
                u.token = UUID.randomUUID().toString();
                return ok().put("UserID", u.id).put("Token", u.token);
            }
        }
        if (!SESSION_PATHS.contains(path)) {
            return null;
        }
        Map<String, String> cookie = cookies(ex);
        User u = users.get(cookie.get("UserID"));
        String token = cookie.get("Token");
        if (u == null || token == null) {
            return error("E0003", "ユーザ認証に失敗しました");
        }
        if (!token.equals(u.token)) {
            return error("E0002", "セッションの有効期限が切れました");
        }
        switch (path) {
            case "/api/user-data/get":
                return ok().put("UserName", u.name);
            case "/api/game/get":
                return new JSONObject(u.gameData.toString()).put("ReturnCode", OK);
            case "/api/game/set":
                u.gameData = req;
                return ok();
            case "/api/news/check":
                return ok().put("NewsCount", u.news).put("AchievementCount", u.achievements);
            case "/api/enepo/update": {
                // 最後に渡した LogID で来た値だけを端末の値として受け取り、サーバ側の増減を足す
                boolean current = String.valueOf(u.logId).equals(req.optString("EnePointLogID", null));
                JSONObject res = ok();
                for (int i = 0; i < 4; i++) {
                    if (current) {
                        u.points[i] = req.getInt("EnePoint" + COLORS[i]) + u.diff[i];
                    }
                    res.put("EnePoint" + COLORS[i], u.points[i]).put("EnePoint" + COLORS[i] + "Diff", u.diff[i]);
                    u.diff[i] = 0;
                }
                return res.put("EnePointLogID", String.valueOf(++u.logId));
            }
            case "/api/auth/device_change": {
                String password = req.optString("Password");
                if (password.isEmpty()) {
                    return error("E0001", "パスワードを入力してください");
                }
                String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
                changeCodes.put(code, new String[]{u.id, password});
                return ok().put("ChangeCode", code);
            }
            case "/api/gacha/do": {
                int[] cost = new int[4];
                for (int i = 0; i < 4; i++) {
                    cost[i] = req.optInt("EnePoint" + COLORS[i]);
                    if (cost[i] > u.points[i]) {
                        return error("E0004", "エネポが足りません");
                    }
                }
                for (int i = 0; i < 4; i++) {
                    u.points[i] -= cost[i];
                    u.diff[i] -= cost[i];
                }
                // 1 回の抽選でクリオ 4 体とデコアイテム 1 つ
                JSONArray kurios = new JSONArray();
                lastDraw = new int[5];
                for (int i = 0; i < 4; i++) {
                    lastDraw[i] = 1 + random.nextInt(master.get("KurioTypeData").size());
                    kurios.put(lastDraw[i]);
                    if (u.kurios.add(lastDraw[i])) {
                        u.achievements++;
                    }
                }
                lastDraw[4] = 1 + random.nextInt(master.get("DecoItemTypeData").size());
                return ok().put("Kurios", kurios).put("DecoItems", new JSONArray().put(lastDraw[4]));
            }
            case "/api/receip/verification": {
                String item = req.optString("ItemID");
                for (String row : master.get("EnepoShopData")) {
                    String[] f = row.split(",");
                    if (acceptReceipts && f[4].equals(item)) {
                        u.points[3] += Integer.parseInt(f[2]);
                        u.diff[3] += Integer.parseInt(f[2]);
                        return ok();
                    }
                }
                return error("E0001", "購入を確認できませんでした");
            }
        }
        return null;
    }

    private JSONObject masterData() throws JSONException {
        JSONArray tables = new JSONArray();
        for (Map.Entry<String, List<String>> t : master.entrySet()) {
            tables.put(new JSONObject().put("Name", t.getKey()).put("Data", new JSONArray(t.getValue())));
        }
        // サーバ時刻 "年,月,日,時,分,秒"
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Asia/Tokyo"));
        String time = now.getYear() + "," + now.getMonthValue() + "," + now.getDayOfMonth() + ","
                + now.getHour() + "," + now.getMinute() + "," + now.getSecond();
        tables.put(new JSONObject().put("Name", "DateTimeRecord").put("Data", new JSONArray().put(time)));
        return ok().put("GameTableData", tables);
    }

    /** 新規ユーザのゲームデータ（GameDataEntity のキーすべて） */
    private static JSONObject newGameData() throws JSONException {
        JSONObject g = new JSONObject();
        for (String key : new String[]{"KurioStatusTotal", "ChildStatusTotal", "EggStatusTotal",
                "TotalChildCount", "TotalKurioCount", "UsingGeneratorType", "EggLastSpawnTime",
                "ObtainKurio00", "ObtainKurio01", "ObtainKurio02", "ObtainKurio03", "ObtainObject",
                "MapPlayStage", "MapPlayArea", "MapClearStage", "MapClearArea", "ContentsLastAutoPointTime",
                "LotFoodType", "TotalFeverCount", "TotalNushinushiHeipyuCount",
                "ExpenditureYellow", "ExpenditureGreen", "ExpenditureRed"}) {
            g.put(key, 0);
        }
        for (String key : new String[]{"UserKurios", "UserKurioStatus", "UserDecoItems", "UserGenerators", "UserEggs"}) {
            g.put(key, new JSONArray());
        }
        for (String key : new String[]{"MainTutorial00", "MapTutorial00", "MapTutorial01", "MapTutorial02"}) {
            g.put(key, false);
        }
        return g;
    }

    private JSONObject maintenance() throws JSONException {
        return error("M0001", "メンテナンス中です").put("Title", "メンテナンスのお知らせ")
                .put("Detail", "ただいまメンテナンス中です。")
                .put("StartDatetime", maintenanceStart).put("EndDatetime", maintenanceEnd);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ReturnCode", OK);
    }

    private static JSONObject error(String code, String message) {
        return new JSONObject(Map.of("ReturnCode", code, "Message", message));
    }

    /** "UserID=1; Token=abc;" を名前と値に分ける */
    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    /** length 0 は chunked */
    private static void send(HttpExchange ex, byte[] body, String type, long length) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
