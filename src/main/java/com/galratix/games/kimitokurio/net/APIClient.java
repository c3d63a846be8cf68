/*
 * Sends the app's HTTP requests, one blocking static method per call, with addresses mostly taken
 * from Server and a shared pair of timeouts and a User-Agent on each connection. Each method
 * configures its connection, optionally writes a JSON body, reads the status into a Response and,
 * only on HTTP 200, reads the whole reply into it as text. The resource download is the exception:
 * it streams the reply into a file and reports progress through OnProgressListener instead of
 * storing text. requestAuth saves the Set-Cookie lines it receives into MyPreferences, while
 * several other calls send a Cookie header built from Server.getUserId and Server.getToken.
 * Exceptions raised inside a method's try block are logged and turned into a null result; any HTTP
 * status that was read, including error statuses, yields a Response.
 */
package com.galratix.games.kimitokurio.net;

import android.content.Context;
import android.os.Bundle;

import com.galratix.games.kimitokurio.app.MyPreferences;
import com.galratix.games.kimitokurio.net.entity.EnePointEntity;
import com.galratix.games.kimitokurio.net.entity.GameDataEntity;
import com.galratix.games.kimitokurio.util.MyLog;
import com.galratix.games.kimitokurio.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and keeps no state between calls, so each method opens, uses and
 * disconnects its own connection. Calls block the calling thread; run on Android's main thread,
 * the platform's network check raises an exception that the catch blocks turn into a null result.
 */
public class APIClient {

    private static final String TAG = APIClient.class.getSimpleName();

    public static final int ERROR_UNZIP = 999;

    /**
     * Both values are milliseconds and are applied to every connection: 20 s to establish it and
     * 60 s for each blocking read. The read limit covers a single read rather than the whole
     * transfer, so a long download that keeps receiving data can run well past 60 s.
     */
    private static final int CONNECTION_TIMEOUT = 20000;
    private static final int RESPONSE_TIMEOUT = 60000;

    /**
     * ダウンロード進捗の通知間隔（ミリ秒）
     */
    private static final long PROGRESS_INTERVAL = 200;

    /**
     * Receives the running byte count and the Content-Length value during requestGetResource.
     * total can be -1, so a percentage is only meaningful when total is positive. The listener is
     * called on whatever thread runs the download.
     */
    public interface OnProgressListener {
        void onProgress(long size, long total);
    }

    /**
     * Posts to the version address with no Cookie header and nothing written to the body. On 200
     * the reply text is kept in the Response for the caller to parse.
     */
    public static Response requestGetVersion(Context context,
                                             Bundle parameter) {
        MyLog.i(TAG, "requestGetVersion <<<<");
        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getGetVersionPath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            // With output enabled but nothing written, the request goes out as a POST with an
            // empty body.
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // Opens the connection. getResponseCode then waits for the reply and returns 4xx and
            // 5xx statuses without throwing, so an error status still produces a Response whose
            // text stays unset; only I/O failures throw.
            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                // Collects the body in 1 KB reads until read returns -1 at end of stream. For
                // example, a 3,000-byte reply can arrive as reads of 1024, 1024 and 952 bytes, or
                // in smaller pieces, all appended in order.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                // The buffered bytes are then decoded with the platform default charset, which on
                // Android is UTF-8, so a reply in any other encoding would decode incorrectly.
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            // Runs for every status, so the debug output also covers non-200 replies that carry no
            // text.
            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestGetVersion >>>>");
            return response;
        } catch (Exception e) {
            // Any failure ends here, from a malformed URL to a timeout or a dropped connection.
            // Any status code already read is discarded, and the caller only sees null.
            MyLog.e(TAG, "error in requestGetVersion", e);
        } finally {
            // Runs on both the success and the error path, so the connection is released whether
            // or not a Response is returned. connect is still null only if building the URL or
            // opening the connection failed.
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestGetVersion [Error] >>>>");
        // Reached only after the catch block, so null here always means an exception, never an
        // HTTP error status.
        return null;
    }

    /**
     * Downloads location with GET and writes the body to the file at path. The Response carries
     * only the status code and never any text. location must be an absolute URL; if it is missing
     * or malformed, building the URL throws inside the try and the method returns null.
     */
    public static Response requestGetResource(Context context,
                                              Bundle parameter,
                                              OnProgressListener listener) {
        MyLog.i(TAG, "requestGetResource <<<<");

        // Read before the try, so a null bundle throws out of this method instead of producing
        // null.
        final String location = parameter.getString("location");
        final String path = parameter.getString("path");
        MyLog.i(TAG, "#### location:" + location);
        MyLog.i(TAG, "#### path:" + path);

        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(location);
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            // No setDoOutput here, so the request stays a plain GET with no body.
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("GET");

            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                long curTime;
                // preTime starts at 0, so the first chunk always passes the interval test and is
                // reported at once.
                long preTime = 0;
                // -1 when the response has no Content-Length, such as a chunked one; the total is
                // only handed to the progress listener.
                long total = connect.getContentLength();
                // Bytes written to the file so far; this running total is what the listener
                // receives.
                long size = 0;

                // レスポンスデータを受け取る
                File file = new File(path);
                // The old file is removed only inside the 200 branch. A non-200 reply therefore
                // leaves an earlier file at path untouched, while on a 200 reply it is gone before
                // the first new byte arrives.
                if (file.exists()) {
                    file.delete();
                }
                // The parent directory must already exist; otherwise FileOutputStream throws, and
                // the method returns null without writing anything.
                OutputStream os = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                // If a read or write fails midway, the finally block closes both streams and the
                // exception reaches the outer catch. The partly written file stays at path while
                // the method returns null.
                try {
                    byte[] buff = new byte[1024];
                    int len = -1;
                    while ((len = bis.read(buff)) != -1) {
                        os.write(buff, 0, len);
                        // Only the len bytes actually read are written and counted, never the
                        // whole 1024-byte buffer.
                        size += len;
                        // progress
                        if (listener != null) {
                            curTime = System.currentTimeMillis();
                            // Reports are throttled to PROGRESS_INTERVAL. With chunks at 1000,
                            // 1100 and 1250 ms, the first is reported, the second is skipped (100
                            // < 200) and the third is reported (250 ≥ 200). The last chunk is
                            // reported only if it lands 200 ms or more after the previous report,
                            // so a final call with size equal to total is not guaranteed.
                            if (curTime - preTime >= PROGRESS_INTERVAL) {
                                listener.onProgress(size, total);
                                preTime = curTime;
                            }
                        }
                    }
                } finally {
                    // The input stream closes before the file, and both close on success and on
                    // failure.
                    bis.close();
                    os.close();
                }
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestGetResource >>>>");
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestGetResource", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestGetResource [Error] >>>>");
        return null;
    }

    /**
     * Posts UserName and DeviceID from the bundle as a JSON body, without a Cookie header. On 200
     * the reply text is stored unparsed for the caller.
     */
    public static Response requestNewEntry(Context context,
                                           Bundle parameter) {
        MyLog.i(TAG, "requestNewEntry <<<<");

        final String userName = parameter.getString("UserName");
        final String deviceId = parameter.getString("DeviceID");
        MyLog.i(TAG, "#### UserName:" + userName);
        MyLog.i(TAG, "#### DeviceID:" + deviceId);

        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getNewEntryPath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            // Content-Type and Accept are both sent as JSON only by this call and requestAuth; the
            // other JSON posts send only Content-Type.
            connect.setRequestProperty(
                    "Content-Type",
                    "application/json");
            connect.setRequestProperty(
                    "Accept",
                    "application/json");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // POSTデータ
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put with a null value removes the key, so a name missing from the bundle
            // is left out of the body rather than sent as null.
            jsonObject.put("UserName", userName);
            jsonObject.put("DeviceID", deviceId);

            MyLog.d(TAG, "Request Param:" + jsonObject.toString());

            // Asking for the output stream opens the connection and sends the headers, so every
            // setRequestProperty call must come before it. Setting a header afterwards throws
            // IllegalStateException.
            OutputStreamWriter osw = new OutputStreamWriter(connect.getOutputStream());
            osw.write(jsonObject.toString());
            osw.flush();
            // The writer uses the default charset, UTF-8 on Android. Closing it finishes the body
            // before the status is requested.
            osw.close();

            // The connection is already open from getOutputStream, so this call is ignored, as
            // HttpURLConnection documents.
            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestNewEntry >>>>");
            return response;
        } catch (Exception e) {
            // JSONException from building the body lands here as well, so the caller gets null
            // whether the failure was in JSON or on the network.
            MyLog.e(TAG, "error in requestNewEntry", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestNewEntry [Error] >>>>");
        return null;
    }

    /**
     * Logs in with the user id and device id returned by Server rather than values from the
     * bundle. It then stores the UserID and Token lines from Set-Cookie in MyPreferences under
     * CookieValueUserID and CookieValueToken.
     */
    public static Response requestAuth(Context context,
                                       Bundle parameter) {
        MyLog.i(TAG, "requestAuth <<<<");

        // These calls run before the try, so an exception from Server propagates to the caller
        // instead of becoming null.
        final String userId = Server.getUserId(context);
        final String deviceId = Server.getUUID(context);
        MyLog.i(TAG, "#### UserID:" + userId);
        MyLog.i(TAG, "#### DeviceID:" + deviceId);

        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getAuthPath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            connect.setRequestProperty(
                    "Content-Type",
                    "application/json");
            connect.setRequestProperty(
                    "Accept",
                    "application/json");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // POSTデータ
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UserID", userId);
            jsonObject.put("DeviceID", deviceId);

            MyLog.d(TAG, "Request Param:" + jsonObject.toString());

            OutputStreamWriter osw = new OutputStreamWriter(connect.getOutputStream());
            osw.write(jsonObject.toString());
            osw.flush();
            osw.close();

            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            // Set-Cookieヘッダから UserID と Token を保存する
            List<String> cookies = null;
            // Headers are scanned for every status, not only 200, so an error reply that sets
            // cookies still updates the stored values. The status line is listed under a null key,
            // which the null check skips. Names are compared ignoring case so that any
            // capitalisation of Set-Cookie matches.
            Map<String, List<String>> headerInfos = connect.getHeaderFields();
            for (String key : headerInfos.keySet()) {
                if (key != null) {
                    if (key.equalsIgnoreCase("Set-Cookie")) {
                        cookies = headerInfos.get(key);
                        // Stops at the first matching key; its list already holds every Set-Cookie
                        // line of the reply.
                        break;
                    }
                }
            }
            if (cookies != null) {
                if (cookies.size() > 0) {
                    // Each header line is stored whole, attributes included. For example, a line
                    // reading UserID=42; Path=/ is saved as exactly that text, not just 42.
                    for (String v : cookies) {
                        MyPreferences preferences = MyPreferences.getInstance();
                        // UserID is tested first, so a line containing both names is stored only
                        // as the user id. A line containing neither is ignored, and a later line
                        // for the same name overwrites an earlier one.
                        if (v.contains("UserID")) {
                            MyLog.i(TAG, "Got cookie UserID");
                            if (!StringUtil.isEmpty(v)) {
                                preferences.putString(context, "CookieValueUserID", v);
                            }
                        } else if (v.contains("Token")) {
                            MyLog.i(TAG, "Got cookie Token");
                            if (!StringUtil.isEmpty(v)) {
                                preferences.putString(context, "CookieValueToken", v);
                            }
                        }
                    }
                }
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestAuth >>>>");
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestAuth", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestAuth [Error] >>>>");
        return null;
    }

    /**
     * Sends an empty POST authenticated only by the Cookie header; on 200 the reply text is kept
     * unparsed.
     */
    public static Response requestGetUserInfo(Context context,
                                              Bundle parameter) {
        MyLog.i(TAG, "requestGetUserInfo <<<<");
        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getGetUserInfoPath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            // The header is built from whatever Server.getUserId and Server.getToken return. For
            // example, id abc and token xyz give UserID=abc; Token=xyz; with a trailing semicolon.
            connect.setRequestProperty(
                    "Cookie",
                    "UserID=" + Server.getUserId(context) + "; Token=" + Server.getToken(context) + ";");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // Nothing is written to the body, so connect is what opens the connection here.
            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestGetUserInfo >>>>");
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestGetUserInfo", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestGetUserInfo [Error] >>>>");
        return null;
    }

    /**
     * Sends the same empty, cookie-authenticated POST as requestGetUserInfo, but to the game data
     * address.
     */
    public static Response requestGetGameData(Context context,
                                              Bundle parameter) {
        MyLog.i(TAG, "requestGetGameData <<<<");
        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getGetGameDataPath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            connect.setRequestProperty(
                    "Cookie",
                    "UserID=" + Server.getUserId(context) + "; Token=" + Server.getToken(context) + ";");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // A session the server rejects still comes back as a Response carrying that status, so
            // callers must check the status code as well as null.
            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestGetGameData >>>>");
            // Only the reply text is returned; turning it into game data is left to the caller.
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestGetGameData", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestGetGameData [Error] >>>>");
        return null;
    }

    /**
     * Uploads the GameDataEntity stored under GameData as the JSON from its buildJSONObject. The
     * entity must be present: the debug print skips a null entity, but building the body uses it
     * inside the try, so a missing entity ends in the catch and a null result.
     */
    public static Response requestSetGameData(Context context,
                                              Bundle parameter) {
        MyLog.i(TAG, "requestSetGameData <<<<");

        final GameDataEntity data = parameter.getParcelable("GameData");
        MyLog.i(TAG, "#### GameData:");
        if (data != null) {
            data.printDebug();
        }

        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getSetGameDataPath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            // Declares a JSON body but sends no Accept header.
            connect.setRequestProperty(
                    "Content-Type",
                    "application/json");
            connect.setRequestProperty(
                    "Cookie",
                    "UserID=" + Server.getUserId(context) + "; Token=" + Server.getToken(context) + ";");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // POSTデータ
            JSONObject jsonObject = data.buildJSONObject();
            // The full request body is written to the debug log before sending.
            MyLog.d(TAG, "Request Param:" + jsonObject.toString());

            OutputStreamWriter osw = new OutputStreamWriter(connect.getOutputStream());
            osw.write(jsonObject.toString());
            osw.flush();
            osw.close();

            // Ignored, because writing the body has already opened the connection.
            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestSetGameData >>>>");
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestSetGameData", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestSetGameData [Error] >>>>");
        return null;
    }

    /**
     * Fetches master data with an empty POST and no Cookie header, so this call does not send any
     * stored id or token.
     */
    public static Response requestGetMasterData(Context context,
                                                Bundle parameter) {
        MyLog.i(TAG, "requestGetMasterData <<<<");
        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getGetMasterDataPath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // A non-200 status leaves the Response text unset, so callers must check the status
            // before reading it.
            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestGetMasterData >>>>");
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestGetMasterData", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestGetMasterData [Error] >>>>");
        return null;
    }

    /**
     * Sends an empty POST authenticated by the Cookie header; the reply text is returned unparsed
     * on 200.
     */
    public static Response requestGetUnreadInfo(Context context,
                                                Bundle parameter) {
        MyLog.i(TAG, "requestGetUnreadInfo <<<<");
        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getGetUnreadInfoPath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            connect.setRequestProperty(
                    "Cookie",
                    "UserID=" + Server.getUserId(context) + "; Token=" + Server.getToken(context) + ";");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // There is no body to write, so the connection opens here rather than through
            // getOutputStream.
            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestGetUnreadInfo >>>>");
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestGetUnreadInfo", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestGetUnreadInfo [Error] >>>>");
        return null;
    }

    /**
     * Posts the EnePointEntity stored under EnePoint. When the entity is absent, the body is a
     * fixed set of zero counts instead, so this call always sends a JSON body.
     */
    public static Response requestSyncEnePoint(Context context,
                                               Bundle parameter) {
        MyLog.i(TAG, "requestSyncEnePoint <<<<");

        final EnePointEntity data = parameter.getParcelable("EnePoint");
        MyLog.i(TAG, "#### EnePoint:");
        if (data != null) {
            data.printDebug();
        }

        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getSyncEnePointPath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            connect.setRequestProperty(
                    "Content-Type",
                    "application/json");
            connect.setRequestProperty(
                    "Cookie",
                    "UserID=" + Server.getUserId(context) + "; Token=" + Server.getToken(context) + ";");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // POSTデータ
            JSONObject jsonObject = null;
            // Without an entity the body has the four keys EnePointGreen, EnePointYellow,
            // EnePointRed and EnePointSpecial, each 0. These are the same four point names
            // requestExecuteLottery sends.
            if (data != null) {
                jsonObject = data.buildJSONObject();
            } else {
                jsonObject = new JSONObject();
                jsonObject.put("EnePointGreen", 0);
                jsonObject.put("EnePointYellow", 0);
                jsonObject.put("EnePointRed", 0);
                jsonObject.put("EnePointSpecial", 0);
            }
            MyLog.d(TAG, "Request Param:" + jsonObject.toString());

            OutputStreamWriter osw = new OutputStreamWriter(connect.getOutputStream());
            osw.write(jsonObject.toString());
            osw.flush();
            osw.close();

            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestSyncEnePoint >>>>");
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestSyncEnePoint", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestSyncEnePoint [Error] >>>>");
        return null;
    }

    /**
     * Posts the Password from the bundle along with the session cookie. Unlike most calls here, it
     * writes no debug log of the request body.
     */
    public static Response requestEmitTransferCode(Context context,
                                                   Bundle parameter) {
        MyLog.i(TAG, "requestEmitTransferCode <<<<");

        final String password = parameter.getString("Password");

        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getEmitTransferCodePath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            connect.setRequestProperty(
                    "Content-Type",
                    "application/json");
            connect.setRequestProperty(
                    "Cookie",
                    "UserID=" + Server.getUserId(context) + "; Token=" + Server.getToken(context) + ";");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // POSTデータ
            JSONObject jsonObject = new JSONObject();
            // A missing Password leaves the body as the empty object {}, because put with null
            // removes the key.
            jsonObject.put("Password", password);

            OutputStreamWriter osw = new OutputStreamWriter(connect.getOutputStream());
            osw.write(jsonObject.toString());
            osw.flush();
            osw.close();

            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestEmitTransferCode >>>>");
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestEmitTransferCode", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestEmitTransferCode [Error] >>>>");
        return null;
    }

    /**
     * Sends Password, ChangeCode and DeviceID with neither a Cookie nor an Accept header. Any of
     * the three missing from the bundle is left out of the JSON.
     */
    public static Response requestTransferData(Context context,
                                               Bundle parameter) {
        MyLog.i(TAG, "requestTransferData <<<<");

        final String password = parameter.getString("Password");
        final String changeCode = parameter.getString("ChangeCode");
        final String deviceId = parameter.getString("DeviceID");

        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getTransferDataPath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            connect.setRequestProperty(
                    "Content-Type",
                    "application/json");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // POSTデータ
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Password", password);
            jsonObject.put("ChangeCode", changeCode);
            jsonObject.put("DeviceID", deviceId);

            OutputStreamWriter osw = new OutputStreamWriter(connect.getOutputStream());
            osw.write(jsonObject.toString());
            osw.flush();
            osw.close();

            // The status alone tells success from failure; the reply text is kept only on 200.
            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestTransferData >>>>");
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestTransferData", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestTransferData [Error] >>>>");
        return null;
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so absent point counts or a missing FoodID are
     * sent as 0 rather than omitted. For example, a bundle holding only EnePointRed 5 sends all
     * five keys, with Red at 5 and the rest at 0.
     */
    public static Response requestExecuteLottery(Context context,
                                                 Bundle parameter) {
        MyLog.i(TAG, "requestExecuteLottery <<<<");

        final int enePointGreen = parameter.getInt("EnePointGreen");
        final int enePointYellow = parameter.getInt("EnePointYellow");
        final int enePointRed = parameter.getInt("EnePointRed");
        final int enePointSpecial = parameter.getInt("EnePointSpecial");
        final int foodID = parameter.getInt("FoodID");

        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getExecuteLotteryPath(context));
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            connect.setRequestProperty(
                    "Content-Type",
                    "application/json");
            connect.setRequestProperty(
                    "Cookie",
                    "UserID=" + Server.getUserId(context) + "; Token=" + Server.getToken(context) + ";");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // All five values are plain ints, so unlike the string-based calls no key can drop out
            // of the body.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EnePointGreen", enePointGreen);
            jsonObject.put("EnePointYellow", enePointYellow);
            jsonObject.put("EnePointRed", enePointRed);
            jsonObject.put("EnePointSpecial", enePointSpecial);
            jsonObject.put("FoodID", foodID);
            MyLog.d(TAG, "Request Param:" + jsonObject.toString());

            OutputStreamWriter osw = new OutputStreamWriter(connect.getOutputStream());
            osw.write(jsonObject.toString());
            osw.flush();
            osw.close();

            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestExecuteLottery >>>>");
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestExecuteLottery", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestExecuteLottery [Error] >>>>");
        return null;
    }


    /**
     * Sends ItemID, Receipt and TransactionIds with the session cookie. The URL, the receipt text
     * and the id list are all written to the info log before sending.
     */
    public static Response requestVerifyReceipt(Context context,
                                               Bundle parameter) {
        MyLog.i(TAG, "requestVerifyReceipt <<<<");

        final String itemid = parameter.getString("ItemID");
        final String receipt = parameter.getString("Receipt");
        final List<String> transactionIds = parameter.getStringArrayList("TransactionIds");
        MyLog.i(TAG, "#### itemid:" + itemid);
        MyLog.i(TAG, "#### receipt:" + receipt);
        MyLog.i(TAG, "#### transactionIds:" + transactionIds);

        HttpURLConnection connect = null;
        try {
            // 接続
            URL url = new URL(Server.getVerifyReceiptPath(context));
            MyLog.i(TAG, "#### API URL:" + url);

            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestProperty(
                    "User-Agent",
                    Server.getUserAgent(context));
            connect.setRequestProperty(
                    "Content-Type",
                    "application/json");
            connect.setRequestProperty(
                    "Cookie",
                    "UserID=" + Server.getUserId(context) + "; Token=" + Server.getToken(context) + ";");
            connect.setDoOutput(true);
            connect.setUseCaches(false);
            connect.setConnectTimeout(CONNECTION_TIMEOUT);
            connect.setReadTimeout(RESPONSE_TIMEOUT);
            connect.setRequestMethod("POST");

            // POSTデータ
            JSONObject jsonObject = new JSONObject();

            // Each id becomes one array element in list order, and an empty list sends []. A
            // missing list makes the loop throw inside the try, so the call returns null.
            JSONArray jsonArray = new JSONArray();
            for (String s : transactionIds) {
                jsonArray.put(s);
            }
            // A missing ItemID or Receipt is dropped from the body by put, while TransactionIds is
            // always present once the loop succeeds.
            jsonObject.put("ItemID", itemid);
            jsonObject.put("Receipt", receipt);
            jsonObject.put("TransactionIds", jsonArray);

            MyLog.d(TAG, "Request Param:" + jsonObject.toString());

            OutputStreamWriter osw = new OutputStreamWriter(connect.getOutputStream());
            osw.write(jsonObject.toString());
            osw.flush();
            osw.close();

            // Ignored, because the connection is already open from writing the body.
            connect.connect();

            // レスポンスコード
            Response response = new Response(
                    connect.getResponseCode());

            // 正常ならレスポンスデータを受け取る
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                // レスポンスデータを受け取る
                BufferedInputStream bis = new BufferedInputStream(connect.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length = -1;
                while ((length = bis.read(buff)) != -1) {
                    if (length > 0) {
                        baos.write(buff, 0, length);
                    }
                }
                bis.close();

                // データ設定
                response.setStringData(new String(baos.toByteArray()));
            }

            response.printDebug();

            // 正常終了
            MyLog.i(TAG, "requestVerifyReceipt >>>>");
            // As with the other calls, a Response is returned for any status read, and the reply
            // text is set only on 200.
            return response;
        } catch (Exception e) {
            MyLog.e(TAG, "error in requestVerifyReceipt", e);
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        MyLog.i(TAG, "requestVerifyReceipt [Error] >>>>");
        return null;
    }
}
