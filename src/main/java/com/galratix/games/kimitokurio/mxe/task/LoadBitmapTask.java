/*
 * Loads one image on a thread-pool job and fits it into a target width and height. run resolves
 * the path, loadFile decodes it from a file, an asset or a drawable resource according to
 * mPathType, and registCache stores the result in the shared BitmapCache under mIdentifier. A file
 * path without an image extension is read as media, and its embedded picture is used. Cancellation
 * is checked before and after the path is resolved, while searchCache and isExistsFile look up a
 * cached bitmap or probe the source without decoding.
 */
package com.galratix.games.kimitokurio.mxe.task;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;

import com.galratix.games.kimitokurio.mxe.MxeConst;
import com.galratix.games.kimitokurio.mxe.MxeInterface;
import com.galratix.games.kimitokurio.mxe.util.BitmapCache;
import com.galratix.games.kimitokurio.mxe.util.ThreadPool;
import com.galratix.games.kimitokurio.util.MyLog;
import com.syvito.android_jni.mx.MatrixEngineView;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public class LoadBitmapTask implements ThreadPool.Job<LoadBitmapResult> {
	private static final String TAG = LoadBitmapTask.class.getSimpleName();

	protected int mCastType; // kUIResourceLayerType
	protected int mCastNumber;
	protected String mIdentifier;
	protected int mTargetWidth;
	protected int mTargetHeight;
	protected BitmapCache mBitmapCache;
	protected MxeConst.MxeImagePathType mPathType;
	protected MxeInterface mMxeInterface;
	
	public String mNoneImageName;
	public String mErrorImageName;
	
	public LoadBitmapTask(MxeInterface mxeInterface, String fileName,
			MxeConst.MxeImagePathType pathType, int castType, int castNumber, int height,
			int width, BitmapCache bitmapCache, String noneImage, String errorImage) {
		mMxeInterface = mxeInterface;
		mIdentifier = fileName;
		mPathType = pathType;
		mCastType = castType;
		mCastNumber = castNumber;
		mTargetHeight = height;
		mTargetWidth = width;
		mBitmapCache = bitmapCache;
		mNoneImageName = noneImage;
		mErrorImageName = errorImage;
	}

	/**
	 * Returns null only when cancelled; after an exception the partly filled result is returned,
	 * so a non-null result with a null bitmap means loading failed or found no image.
	 */
	public LoadBitmapResult run(ThreadPool.JobContext jc) {
		LoadBitmapResult result = new LoadBitmapResult();
		// キャッシュに登録されたかを設定しておく
		result.cached = false;

		try {
			if (jc.isCancelled()) {
				// ジョブをキャンセルされた場合は null を返す
				return null;
			}
			
			// ファイルパスを取得する。
			String fileName = getFilePath();

			if (jc.isCancelled()) {
				// ジョブをキャンセルされた場合は null を返す
				return null;
			}

			// ファイルを読み込む
			Bitmap bitmap = loadFile(fileName);
			// cached is true whenever a cache exists and the bitmap is non-null, even when an
			// earlier entry for the same identifier was kept.
			result.cached = registCache(bitmap);
			result.bitmap = bitmap;

		} 
		catch(Exception e){
			// Exception発生時にはその時点までの result が返る
			MyLog.e(TAG, "error in run", e);
		}
		
		return result;
	}

	/**
	 * mPathType に応じて、ファイルパスが指す場所にファイルが存在しているかを確認する。
	 * 
	 * @return
	 */
	public boolean isExistsFile() {
		// ファイルパスの取得
		String fileName = getFilePath();
		boolean result = false;
		// マネージャ毎に処理を変える
		switch (mPathType) {
		case FilePath:
			// ファイルの存在チェック
			File file;
			try {
				// An empty path reports false without building a File.
				if (fileName.equals("")) {
					break;
				}
				file = new File(fileName);
				result = file.exists();
			} catch (Exception e) {
			}
			break;
		case Assets:
			Context context = mMxeInterface.getContext();
			InputStream in = null;
			try {
				// Any failure here, such as a missing asset or a context that is not an Activity,
				// is caught and leaves the result false.
				Resources res = ((Activity) context).getResources();
				AssetManager am = res.getAssets();
				in = am.open(fileName);
				in.close();
				result = true;
			} catch (Exception e) {
			}
			break;
		case Resouece:
			context = mMxeInterface.getContext();
			try {
				Resources res = ((Activity) context).getResources();
				// getIdentifier looks the name up as a drawable in the app package; an unknown
				// name gives 0, openRawResourceFd then throws, and the result stays false.
				int resId = res.getIdentifier(fileName, "drawable", ((Activity) context)
						.getPackageName());
				res.openRawResourceFd(resId).close();
				result = true;
			} catch (Exception e) {
			}
			break;
		}
		return result;
	}

	public MatrixEngineView getMatrixEngineView() {
		return mMxeInterface.getView();
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public int getCastType() {
		return mCastType;
	}

	public int getCastNumber() {
		return mCastNumber;
	}

	public int getTargetHeight() {
		return mTargetHeight;
	}

	public int getTargetWidth() {
		return mTargetWidth;
	}

	public Bitmap searchCache() {
		if (mBitmapCache != null) {
			return mBitmapCache.get(mIdentifier);
		}
		return null;
	}

	/*
	 * GETTER/SETTER =============================================================
	 */
	protected String getFilePath() {
		// The identifier itself is the path here; subclasses may override this protected method to
		// map it elsewhere.
		return mIdentifier;
	}

	/**
	 * パス種別に応じて、分岐後ファイルから Bitmapを作成する。
	 * 
	 * @param filePath
	 * @param options
	 * @return
	 */
	public Bitmap decodeImage(String filePath, BitmapFactory.Options options) {
		Context context = mMxeInterface.getContext();
		Bitmap dstBMP = null;
		switch (mPathType) {
		case FilePath:
			// When inJustDecodeBounds is set, the decoders fill options.outWidth and outHeight and
			// return null instead of pixels.
			dstBMP = BitmapFactory.decodeFile(filePath, options);
			break;
		case Assets:
			InputStream in = null;
			try {
				Resources res = ((Activity) context).getResources();
				AssetManager am = res.getAssets();
				in = am.open(filePath);
				// A new stream is opened on each call, so the bounds pass and the real decode each
				// open the asset once.
				dstBMP = BitmapFactory.decodeStream(in, null, options);
				in.close();
				in = null;
			} catch (Exception e) {
				MyLog.e(TAG, "error in decodeImage", e);
			}
			break;
		case Resouece:
			Resources res = ((Activity) context).getResources();
			int resId = res.getIdentifier(filePath, "drawable", ((Activity) context)
					.getPackageName());
			dstBMP = BitmapFactory.decodeResource(res, resId);
			break;
		}
		return dstBMP;

	}

	public Bitmap loadFile(String filePath) {
		boolean decodeWithBitmapFactory = false;
		switch (mPathType) {
		case FilePath:
			decodeWithBitmapFactory = isImageFile(filePath);
			break;
		case Assets:
			decodeWithBitmapFactory = true;
			break;
		case Resouece:
			decodeWithBitmapFactory = true;
			break;
		}
				
		Bitmap dstBitmap = null;
		Bitmap tmpBitmap = null;

		if(decodeWithBitmapFactory){
			// BitmapFactory.Optionsを初期化しておく
			BitmapFactory.Options options = new BitmapFactory.Options();

			// まず実際のイメージサイズのみを取得する。
			options.inJustDecodeBounds = true;
			// ARGB_4444 applies only to the bounds pass; 8888 is set before the real decode.
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			decodeImage(filePath, options);
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// 読み込むとimageHeight, imageWidthも取得されるので
			// 設定している画像サイズとの比からちょうどよいサイズを求める
			int scaleW = options.outWidth / mTargetWidth;
			// Integer division gives a whole-number reduction: a 1000x600 image for a 200x200
			// target gives scaleW 5 and scaleH 3, so scale is 5. BitmapFactory rounds that down to
			// a power of two, 4, and decodes 250x150.
			int scaleH = options.outHeight / mTargetHeight;
			// 横も縦も収まるように大きい方（縮小率が大きい）
			// 倍率の逆数を設定する
			int scale = Math.max(scaleW, scaleH);

			// inSampleSizeに近似した大きさにしてくれます。
			options.inSampleSize = scale;
			// Switching bounds mode off makes the second decodeImage return pixels.
			options.inJustDecodeBounds = false;

			tmpBitmap = decodeImage(filePath, options);
		}else{
			// For a file path that is not an image, the embedded picture of a media file is
			// decoded; a file without one leaves tmpBitmap null and loadFile returns null.
			MediaMetadataRetriever source = new MediaMetadataRetriever();
			try {
				source.setDataSource(filePath);
				byte[] picture = source.getEmbeddedPicture();
				if (picture != null) {
					tmpBitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
				}
			} catch (IllegalArgumentException e) {
				MyLog.e(TAG, "error in loadFile", e);
			} finally {
				try {
					source.release();
				} catch (Exception e) {
					MyLog.e(TAG, "error in loadFile", e);
				}
			}
		}
		if (tmpBitmap != null) {

			// 生成したイメージをmTargetWidth/mTargetHeightに収まるようにさらにリサイズする。
			int currentWidth = tmpBitmap.getWidth();
			int currentHeight = tmpBitmap.getHeight();
			float scaleX = mTargetWidth / (float) currentWidth;
			float scaleY = mTargetHeight / (float) currentHeight;
			// The smaller factor keeps the aspect ratio and fits both sides: for 250x150 into
			// 200x200, 0.8 wins, giving 200x120. A factor above 1 enlarges small images.
			float scale = Math.min(scaleX, scaleY);
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, currentWidth, currentHeight, m, true);

			// 新たな Bitmapを生成する。
			dstBitmap = Bitmap.createBitmap(mTargetWidth, mTargetHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dstBitmap);
			canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
			// 画像を中央に貼り付け
			Paint paint = new Paint();
			currentWidth = tmpBitmap.getWidth();
			currentHeight = tmpBitmap.getHeight();

			canvas.drawBitmap(tmpBitmap, (mTargetWidth - currentWidth) / 2,
					(mTargetHeight - currentHeight) / 2, paint);
			if (tmpBitmap != null) {
				// The scaled copy is recycled after drawing because dstBitmap holds its own
				// pixels.
				tmpBitmap.recycle();
				tmpBitmap = null;
			}
		}
		return dstBitmap;
	}

	/**
	 * An existing entry for mIdentifier is kept rather than replaced, yet true is still returned.
	 */
	public boolean registCache(Bitmap bitmap) {
		boolean cached = false;
		if (mBitmapCache != null && bitmap != null) {
			Bitmap nullCheck = mBitmapCache.get(mIdentifier);
			if (nullCheck == null) {
				mBitmapCache.put(mIdentifier, bitmap);
			}
			cached = true;
		}
		return cached;
	}

	/**
	 * 画像ファイルか否かを拡張子から判断する。
	 * 
	 * @param path
	 * @return
	 */
	private boolean isImageFile(String path) {
		// Only all-lower or all-upper extensions match, so "a.PNG" passes but "a.Png" does not. A
		// path that is not an existing regular file returns false and goes to the media branch.
		final String[] IMAGE_EXTENSION_ARRAY = { ".bmp", ".gif", ".jpg", ".jpeg",
				".png" };
		File file = new File(path);
		if ((null == file) || !file.isFile()) {
			return false;
		}
		if ((null == file.getName()) || (0 == file.getName().length())) {
			return false;
		}

		for (int i = 0; i < IMAGE_EXTENSION_ARRAY.length; i++) {
			if (file.getName().endsWith(
					IMAGE_EXTENSION_ARRAY[i].toLowerCase(Locale.ENGLISH))
					|| file.getName().endsWith(
							IMAGE_EXTENSION_ARRAY[i].toUpperCase(Locale.ENGLISH))) {
				return true;
			}
		}

		return false;
	}

}
