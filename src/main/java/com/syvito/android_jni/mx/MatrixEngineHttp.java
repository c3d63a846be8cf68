/*
 * Downloads one URL to a local file on a background thread and reports progress and the result to
 * native code through jnilib calls keyed by nativeHandle. init builds the connection and setParam
 * adds headers, then connect starts run. run optionally posts the body, connects and copies the
 * response in 4096-byte blocks, reporting status and byte counts along the way. status moves from
 * 3 to 9, and the step reached when an IOException occurs selects the error code. An instance
 * serves a single connection.
 */
package com.syvito.android_jni.mx;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * Http手続きを行う部品。
 * Http手続きを利用する場合は、最初に init と setParam を呼び出して属性情報を登録する。
 * そして connect を行うとスレッドの起動が行われコネクションを作成してそのままダウンロードをバックグランドで開始する。
 *   内容のダウンロードを中断したい場合は、disconnect を行う。
 *   ダウンロードの進捗状態は jnilib を通して通知される。
 */
public class MatrixEngineHttp implements Runnable {
	MatrixEngineJniLib jnilib;
	private	Thread								thread;
	private	long								nativeHandle;
	private	HttpURLConnection					con;						//ダウンロードのURLコネクション
	private	String								outFileStr;					//ローカルのダウンロードとして使うファイル名称
	private	String								userStr;					//BasicAuthのユーザー名称
	private	String								passwordStr;				//BasicAuthのパスワード
	private	int									errorCode;					//接続が失敗した場合のエラーコード
	private	int									status;						//http接続状態と進捗状態を示す
	private	byte[]								requestBody;

	/**
	 * コネクション作成のインスタンスメソッド
	 * 
	 * @param jnilib
	 * @param handle C/C++側の処理に使う(使わなくても良い)
	 * @param urlStr ダウンロード先のURL
	 * @param outFileStr ダウンロードのデータをローカルに保存する際のファイル名称
	 * @param userStr BasicAuth のユーザーが必要な場合に指定する
	 * @param passwordStr BasicAuthが必要な場合に指定する
	 * @param requestBody Post で渡すリクエストボディ部分
	 * @param method HTTPのメソッド種別　0:POST 1:GET 2:HEAD
	 * @param useCache
	 * @return コネクションの準備ができたか
	 */
	public boolean init(MatrixEngineJniLib jnilib, long handle, String urlStr, String outFileStr, String userStr, String passwordStr, byte[] requestBody, int method, boolean useCache) {
		// con is cleared only when init fails, so a second init on the same instance returns
		// false.
		if (con != null) {
			return false;
		}
		this.jnilib = jnilib;
		this.nativeHandle = handle;
		this.userStr = userStr;
		// When a user is given without a password, an empty password is used.
		if (this.userStr != null && passwordStr == null) {
			this.passwordStr = "";
		} else {
			this.passwordStr = passwordStr;
		}
		this.requestBody = requestBody;

		status = 0;
		errorCode = 0;

		try {
			URL url = new URL(urlStr);
			//ユーザーが指定されていない場合はURLに埋め込まれたユーザーとパスワードを使う
			if (this.userStr == null) {
				String userInfo;
				userInfo = url.getUserInfo();
				if (userInfo != null) {
					// For example, user info u:p gives user u and password p; without a colon only
					// the user is taken, and the password stays as it was passed.
					String[] strAry = userInfo.split(":");
					if (strAry != null) {
						if (strAry.length > 0) {
							this.userStr = strAry[0];
						}
						if (strAry.length > 1) {
							this.passwordStr = strAry[1];
						}
					}
				}
			}
			con = (HttpURLConnection)url.openConnection();
			con.setUseCaches(useCache);
			con.setAllowUserInteraction(true);
			con.setInstanceFollowRedirects(true);
			con.setDoInput(true);
			// Unknown method codes fall back to GET.
			switch(method)
			{
			case 2: con.setRequestMethod("HEAD"); break;
			case 1: con.setRequestMethod("GET");  break;
			case 0: con.setRequestMethod("POST"); break;
			default: con.setRequestMethod("GET"); break;
			}
			this.outFileStr = outFileStr;
		} catch (IOException e) {
			con = null;
			return false;
		}
		return true;
	}

	/**
	 * リクエストヘッダを追加する
	 * @param key 設定名
	 * @param value 設定値
	 */
	public void setParam(String key, String value)
	{
		if (con != null) {
			con.addRequestProperty(key, value);
		}
	}
	
	/**
	 * 内容のダウンロードを開始する。この関数を実行すると並列処理として、
	 * バックグランドでコネクションが開始してダウンロード処理が並行して行われる。
	 * 
	 * @return 開始処理が実行できた場合 true
	 */
	public boolean connect() {
		if (con != null && thread == null) {
			thread = new Thread(this);
			thread.start();
			return true;
		}
		return false;
	}

	/**
	 * 内容のダウンロードを中止する
	 * 
	 */
	public void disconnect() {
		if (con != null) {
			con.disconnect();
			if (thread != null) {
				thread = null;
			}
			// Status 9 is the same finished value that run reports at its end.
			status = 9;
		}
	}



	/**
	 * 2つの文字列から URL を合成する。
	 * 
	 * @param baseUrlStr 基準となる絶対URL文字列
	 * @param urlStr 相対URL文字列
	 * @return 合成したURL文字列。失敗した場合は空文字列
	 */
	public static String combineUrl(String baseUrlStr, String urlStr) {
		String o = "";
		try {
			if (baseUrlStr == null) {
				URL url = new URL(urlStr);
				o = url.toExternalForm();
			} else {
				URL baseUrl = new URL(baseUrlStr);
				URL url = new URL(baseUrl, urlStr);
				o = url.toExternalForm();
			}
		} catch (MalformedURLException e) {
		}
		return o;
	}

	/* 
	 * runnableの実装は、バックグランドで実行される関数
	 */
	public void run() {
		if (con == null) {
			return;
		}

		BufferedOutputStream out = null;
		InputStream in = null;
		int readSize;
		int responseCode = -1;
		int totalSize = 0;
		int transferredSize = 0;
		try {
			// Status 3 is reported before any network work. After that, 4 (or 5 when there is a
			// request body) covers connecting, 6 opening the output file, 7 the transfer and 8
			// success.
			status = 3;
			jnilib.httpSetConnectionStatus(nativeHandle, status, transferredSize, totalSize);
			status = 4;

			if(requestBody != null && requestBody.length > 0)
			{
				status = 5;
				con.setDoOutput(true);
				OutputStream rout = con.getOutputStream();
				rout.write(requestBody);
				rout.close();
			}
			if (userStr != null) {
				// Authenticator.setDefault is process-wide, so the credentials of this run replace
				// any default that was set before.
				Authenticator.setDefault(new MyAuthenticator(userStr, passwordStr));
			} else {
				Authenticator.setDefault(null);
			}
			con.connect();
			// getContentLength gives -1 when the server sends no length, and that value is passed
			// on as totalSize.
			totalSize = con.getContentLength();

			jnilib.httpSetConnectionStatus(nativeHandle, status, transferredSize, totalSize);
			in = con.getInputStream();
			status = 6;
			jnilib.httpSetConnectionStatus(nativeHandle, status, transferredSize, totalSize);
			out = new BufferedOutputStream(new FileOutputStream(outFileStr));
			status = 7;
			jnilib.httpSetConnectionStatus(nativeHandle, status, transferredSize, totalSize);
			byte[] buf = new byte[4096];
			while ((readSize = in.read(buf)) != -1) {
				out.write(buf, 0, readSize);
				transferredSize += readSize;
				jnilib.httpSetConnectionStatus(nativeHandle, status, transferredSize, totalSize);
			}
			in.close();
			con.disconnect();
			status = 8;
		} catch (IOException e) {
			// For example, a failure while opening the output file leaves status 6 and gives error
			// 3, and a failure during the copy loop leaves status 7 and gives error 4.
			switch (status) {
			case 3:
				errorCode = 1;
				break;
			case 4:
				errorCode = 1;
				break;
			case 5:
				errorCode = 1;
				break;
			case 6:
				errorCode = 3;
				break;
			case 7:
				errorCode = 4;
				break;
			default:
				errorCode = 5;
				break;
			}
		}
		try {
			// The response code is read after failures too, so a server error can replace the
			// mapped code below. An IOException here skips the remaining closes.
			responseCode = con.getResponseCode();
			if (out != null) {
				out.close();
			}
			// A failed transfer left these open.
			if (in != null) {
				in.close();
			}
			con.disconnect();
		} catch (IOException e) {
		}
		// For example, a 404 response sets errorCode to 404, while 400 itself and lower codes keep
		// the code set in the catch above.
		if (responseCode > 400) {//400より大きいレスポンスコードはそのままエラーコードにする
			errorCode = responseCode;
		}
		this.status = 9;

		// The result is sent before the final progress report with status 9.
		jnilib.httpSetResultStatus(nativeHandle, errorCode);
		jnilib.httpSetConnectionStatus(nativeHandle, status, transferredSize, totalSize);
	}

	private class MyAuthenticator extends Authenticator {
		private String userStr;
		private String passwordStr;
		MyAuthenticator(String userStr, String passwordStr) {
			this.userStr = userStr;
			this.passwordStr = passwordStr;
		}
		protected PasswordAuthentication getPasswordAuthentication() {
			// A null password is sent as an empty one.
			char[] password = passwordStr != null ? passwordStr.toCharArray() : new char[0];
			return new PasswordAuthentication(userStr, password);
		}
	}
}
