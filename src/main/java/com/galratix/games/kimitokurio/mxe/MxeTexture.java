/*
 * Loads images into engine textures, each picked by cast type and cast number. A load runs either
 * on the calling thread or in a thread pool, whose completion listener queues the GL upload back
 * onto the view. Both paths check that the file exists and prefer the bitmap cache. When the file
 * is missing or the load fails, they fall back to registered "none" or error images. Pending
 * asynchronous loads are tracked in a synchronized map keyed by the cast number's decimal string,
 * so a new request for the same number cancels the older one. The status queries report Running
 * until the queued upload has finished, and a texture is marked premultiplied only after an upload
 * with no GL error.
 */
package com.galratix.games.kimitokurio.mxe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import com.galratix.games.kimitokurio.mxe.task.LoadBitmapResult;
import com.galratix.games.kimitokurio.mxe.task.LoadBitmapTask;
import com.galratix.games.kimitokurio.mxe.util.BitmapCache;
import com.galratix.games.kimitokurio.mxe.util.Future;
import com.galratix.games.kimitokurio.mxe.util.FutureListener;
import com.galratix.games.kimitokurio.mxe.util.ThreadPool;
import com.galratix.games.kimitokurio.util.MyLog;
import com.syvito.android_jni.mx.MatrixEngineView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Each instance owns its own thread pool, its named fallback images, its pending-load map and a
 * bitmap cache that both bind methods read.
 */
public class MxeTexture {
    /**
     * ログ用タグ
     */
    private static final String TAG = MxeTexture.class.getSimpleName();

    /**
     * 基本キャスト
     */
    protected static final int CT_TEXTURE = 1;
    /**
     * 非同期ビットマップ
     */
    protected static final int CT_BITMAP = 2;
    /**
     * 不定サイズビットマップ
     */
    protected static final int CT_BITMAP_SIZE_FREE = 3;

    /**
     * スレッドプール
     */
    protected ThreadPool mThreadPool = new ThreadPool();
    /**
     * Noneイメージ群
     */
    protected Map<String, Bitmap> mNoneImages = new HashMap<String, Bitmap>();
    /**
     * Errorイメージ群
     */
    protected Map<String, Bitmap> mErrorImages = new HashMap<String, Bitmap>();
    /**
     * 非同期読み込み中のキャスト番号とFutureのマップ
     */
    protected Map<String, Future<LoadBitmapResult>> mLoadQueueMap = Collections.synchronizedMap(new HashMap<String, Future<LoadBitmapResult>>());
    /**
     * ビットマップキャッシュ(サイズ500)
     */
    protected BitmapCache mCache = new BitmapCache(500);

    /**
     * 画像ロード非同期処理時のリスナ
     */
    protected FutureListener<LoadBitmapResult> mLoadImageFutureListener = new FutureListener<LoadBitmapResult>() {
        // Runs when a LoadBitmapTask submitted by bindTextureAsync finishes. It picks the bitmap
        // to upload, either the loaded one or the named error image, and decides whether the
        // upload step may recycle it. It then queues a bind runnable on the view.
        @Override
        public void onFutureDone(Future<LoadBitmapResult> future, ThreadPool.Job<LoadBitmapResult> job) {
            LoadBitmapResult result = future.get();
            // This listener is only passed to the pool together with LoadBitmapTask jobs, so the
            // cast holds.
            LoadBitmapTask task = (LoadBitmapTask) job;

            // キャンセルが掛かった場合
            if (future.isCancelled()) {
                MyLog.d(TAG, "#### 非同期処理キャンセル終了 ####");
                // マップから破棄
                synchronized (mLoadQueueMap) {
                    // A newer request for the same number replaces the map value with its own
                    // future, so this check keeps a stale future from removing the newer entry.
                    // Locking the map itself makes the check and the remove one atomic step.
                    if (mLoadQueueMap.containsValue(future)) {
                        mLoadQueueMap.remove(String.valueOf(task.getCastNumber()));
                    }
                }
                return;
            }

            // 何らかのエラー発生時
            Bitmap bitmap = null;
            // Shared error images and cached bitmaps must outlive this upload, so only a freshly
            // decoded, uncached bitmap is flagged for recycling.
            boolean activeRecycle = false;
            if (result == null) {
                MyLog.d(TAG, "#### 非同期処理異常終了 ####");
                // With no error image registered under this name there is nothing to upload, so
                // the request simply stops being pending.
                if (mErrorImages.containsKey(task.mErrorImageName) == false) {
                    // 非同期読み込み中のマップから削除
                    synchronized (mLoadQueueMap) {
                        if (mLoadQueueMap.containsValue(future)) {
                            mLoadQueueMap.remove(String.valueOf(task.getCastNumber()));
                        }
                    }
                    return;
                }
                // The error image is uploaded in place of the failed load, and activeRecycle stays
                // false because the image is shared.
                bitmap = mErrorImages.get(task.mErrorImageName);
            } else {
                if (result.bitmap == null) {
                    // なんらかの異常
                    if (mErrorImages.containsKey(task.mErrorImageName) == false) {
                        // 非同期読み込み中のマップから削除 (after bindTextureAsync has put it)
                        synchronized (mLoadQueueMap) {
                            if (mLoadQueueMap.containsValue(future)) {
                                mLoadQueueMap.remove(String.valueOf(task.getCastNumber()));
                            }
                        }
                        return;
                    }
                    // Error images are shared across requests and are kept in the map, so the bind
                    // runnable must not recycle them.
                    activeRecycle = false;
                    bitmap = mErrorImages.get(task.mErrorImageName);
                } else {
                    bitmap = result.bitmap;
                    // Example: a cache hit gives cached == true, and the bitmap stays alive for
                    // later requests; a fresh decode gives false, and the bitmap is recycled after
                    // its upload.
                    if (result.cached == false) {
                        // キャッシュに乗っていない場合はGLThread側でrecycleする
                        activeRecycle = true;
                    }
                }
            }

            // 最後まで処理完了した場合はGLThreadへテクスチャ登録処理を登録
            MyLog.d(TAG, "#### 非同期処理正常終了 ####"
                    + "identifier:" + task.getIdentifier()
                    + " castNumber:" + task.getCastNumber()
                    + " cached:" + (result != null && result.cached));
            if (task != null) {
                MatrixEngineView mxe = task.getMatrixEngineView();
                if (mxe != null) {
                    // The runnable class is chosen from the task's cast type; createBindRunnable
                    // returns null for any other type, and then nothing is queued.
                    Runnable r = createBindRunnable(mxe, future, bitmap, task.getCastType(), task.getCastNumber(), activeRecycle);
                    // Cancellation is checked again because a newer request may have cancelled
                    // this future while the bitmap was being chosen. The runnable checks it once
                    // more before uploading.
                    if (r != null && future.isCancelled() == false) {
                        mxe.queueEvent(r);
                    }
                } else {
                    // Nothing is queued when the task carries no view.
                    MyLog.d(TAG, "### mMxe is null...");
                }
            }

            return;
        }
    };

    /**
     * Noneイメージをセットする
     *
     * @param name
     * @param bitmap
     */
    public void addNoneImage(String name, Bitmap bitmap) {
        // Looked up later by the noImage argument of the bind methods; putting an existing name
        // replaces its bitmap.
        mNoneImages.put(name, bitmap);
    }

    /**
     * Errorイメージをセットする
     *
     * @param name
     * @param bitmap
     */
    public void addErrorImage(String name, Bitmap bitmap) {
        // Looked up by the errorImage argument of the bind methods, and by the listener when an
        // asynchronous load fails.
        mErrorImages.put(name, bitmap);
    }

    /**
     * Remove Noneイメージ
     *
     * @param name
     */
    public void removeNoneImage(String name) {
        mNoneImages.remove(name);
    }

    /**
     * Remove Errorイメージ
     *
     * @param name
     */
    public void removeErrorImage(String name) {
        mErrorImages.remove(name);
    }

    /**
     * キャストの非同期読み込みステータスを取得
     *
     * @return
     */
    public MxeConst.MxeBindTextureAsyncStatus getBindTextureAsyncStatus(int number) {
        // An entry exists from submission until the bind runnable's finally block, or one of the
        // listener's early returns, removes it. A number that was never requested therefore also
        // reads Completed.
        Future<LoadBitmapResult> pendingFuture = mLoadQueueMap.get(String.valueOf(number));
        return (pendingFuture != null) ? MxeConst.MxeBindTextureAsyncStatus.Running : MxeConst.MxeBindTextureAsyncStatus.Completed;
    }

    /**
     * すべての非同期読み込みの完了状態を取得
     *
     * @return
     */
    public MxeConst.MxeBindTextureAsyncStatus getBindTextureAsyncAllCompleted() {
        // Reads Completed only when no asynchronous load of any number is pending.
        boolean empty = mLoadQueueMap.isEmpty();
        return empty ? MxeConst.MxeBindTextureAsyncStatus.Completed : MxeConst.MxeBindTextureAsyncStatus.Running;
    }

    /**
     * Loads and uploads an image on the calling thread and returns only after the upload was
     * attempted. It returns InvalidPath when the file is missing, Error when decoding or the GL
     * upload fails, and Success otherwise. An unsupported castType throws from convertCastType
     * before the try block, so that exception reaches the caller.
     */
    public MxeConst.MxeBindTextureAsyncResult bindTexture(
            MxeInterface mxe,
            String path,
            MxeConst.MxeImagePathType pathType,
            int castType,
            int number,
            int height,
            int width,
            boolean isCaching,
            String noImage,
            String errorImage) {
        // castTypeの変換
        int innerType = convertCastType(castType);
        // 対象IDを取得
        int texId = mxe.getView().getTextureId(innerType, number);
        // GLの取得
        GL10 gl = mxe.getView().getCurrentGL();
        LoadBitmapTask task = null;
        try {
            BitmapCache bitmapCache = isCaching ? mCache : null;
            task = new LoadBitmapTask(
                    mxe,
                    path,
                    pathType,
                    castType,
                    number,
                    height,
                    width,
                    bitmapCache,
                    noImage,
                    errorImage);
            // 存在チェック
            if (task.isExistsFile() == false) {
                // A missing file still gives the cast the named none image, if one is registered.
                // The texture is marked premultiplied only when that upload raised no GL error.
                if(bindNoneTexture(noImage, gl, texId, height, width)) {
                    mxe.getView().setTexturePremultiplied(innerType, number, true);
                }
                return MxeConst.MxeBindTextureAsyncResult.InvalidPath;
            }

            // キャッシュ優先
            Bitmap bitmap = null;
            bitmap = task.searchCache();

            // キャッシュに無い場合はファイルからロード
            if (bitmap == null) {
                // A newly decoded bitmap is offered to the cache at once, so later requests for
                // this path can reuse it.
                bitmap = task.loadFile(path);
                task.registCache(bitmap);
            }

            // ビットマップ生成確認
            if (bitmap == null) {
                // Jumps to the catch block, which binds the error image instead.
                throw new Exception("Can't Create Bitmap...");
            }

            // テクスチャ登録
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
            // Alignment 1 lets rows of any byte width be unpacked without row padding; GLUtils
            // takes the size and format from the bitmap itself.
            gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // glGetError returns an error flagged since the last read. A failed upload is turned
            // into an exception here and handled like a load failure.
            int ret = gl.glGetError();
            if (ret != GL10.GL_NO_ERROR) {
                throw new Exception("GL Error...");
            }

            // プリマルチプライ済みとして設定
            mxe.getView().setTexturePremultiplied(innerType, number, true);
        } catch (Exception e) {
            // エラー画像をセット
            try {
                if(bindErrorTexture(errorImage, gl, texId, height, width)) {
                    mxe.getView().setTexturePremultiplied(innerType, number, true);
                }
            } catch (Exception ee) {
            }
            // Failures inside the fallback bind are swallowed; the caller still gets Error.
            return MxeConst.MxeBindTextureAsyncResult.Error;
        }

        // Success here means the texture already holds the loaded image.
        return MxeConst.MxeBindTextureAsyncResult.Success;
    }

    /**
     * テクスチャを非同期でバインドする
     *
     * @param path 画像パス
     * @param castType キャストタイプ
     * @param number キャスト番号
     * @param height 高さ
     * @param width 幅
     * @param noImage NoImage画像名
     * @param errorImage エラー画像名
     * @return 結果
     */
    public MxeConst.MxeBindTextureAsyncResult bindTextureAsync(
            MxeInterface mxe,
            String path,
            MxeConst.MxeImagePathType pathType,
            int castType,
            int number,
            int height,
            int width,
            boolean isCaching,
            String noImage,
            String errorImage) {

        // castTypeの変換
        int innerType = convertCastType(castType);

        // 対象IDを取得
        int texId = mxe.getView().getTextureId(innerType, number);

        // GLの取得
        GL10 gl = mxe.getView().getCurrentGL();
        LoadBitmapTask task = null;
        Future<LoadBitmapResult> future = null;
        try {
            // 同一のnumberのバインドを発見した場合
            Future<LoadBitmapResult> pendingFuture = mLoadQueueMap.get(String.valueOf(number));
            // Only a cancel request is sent. The old future's listener and bind runnable later see
            // isCancelled and drop their result, and the put below replaces the old map entry with
            // the new future.
            if (pendingFuture != null) {
                // 実行中のものをキャンセル
                // 非同期の特性上キャンセルリクエストしても即座には切られない
                pendingFuture.cancel();
            }

            // タスクの生成
            BitmapCache bmCache = null;
            if (isCaching) {
                bmCache = mCache;
            }
            // Unlike bindTexture, the task gets the converted inner type (1 or 2 from
            // convertCastType) rather than the caller's castType.
            task = new LoadBitmapTask(
                    mxe,
                    path,
                    pathType,
                    innerType,
                    number,
                    height,
                    width,
                    bmCache,
                    noImage,
                    errorImage
            );

            // 存在チェック
            if (task.isExistsFile() == false) {
                // Same fallback as in bindTexture: the none image is bound if registered, and
                // InvalidPath is returned whether or not it was.
                if(bindNoneTexture(noImage, gl, texId, height, width)) {
                    mxe.getView().setTexturePremultiplied(innerType, number, true);
                }
                return MxeConst.MxeBindTextureAsyncResult.InvalidPath;
            }

            // キャッシュにある場合は即時バインド(isCachingに関わらず参照する)
            if (mCache != null) {
                // キャッシュから取得
                Bitmap bitmap = mCache.get(path);
                // A cache hit is uploaded on the calling thread and returns before any pool work
                // is submitted. No map entry is made, so the status reads Completed at once.
                if (bitmap != null) {
                    // テクスチャ登録
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
                    gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
                    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                    int ret = gl.glGetError();
                    if (ret != GL10.GL_NO_ERROR) {
                        throw new Exception("GL Error...");
                    }

                    // プリマルチプライ済みとして設定
                    mxe.getView().setTexturePremultiplied(innerType, number, true);
                    return MxeConst.MxeBindTextureAsyncResult.Success;
                }
            }

            // 非同期処理へタスクを登録
            // Under the map's lock, so a load that fails at once removes its entry only after it is in
            synchronized (mLoadQueueMap) {
                // The listener runs when the job ends and queues the upload. The Success returned
                // below means only that the load was queued.
                future = mThreadPool.submit(task, mLoadImageFutureListener);
                // キャスト番号とFutureを登録
                mLoadQueueMap.put(String.valueOf(number), future);
            }
        } catch (Exception e) {
            // エラー画像をセット
            try {
                if(bindErrorTexture(errorImage, gl, texId, height, width)) {
                    mxe.getView().setTexturePremultiplied(innerType, number, true);
                }
            } catch (Exception ee) {
            }
            return MxeConst.MxeBindTextureAsyncResult.Error;
        }
        // For a queued load, the caller can poll getBindTextureAsyncStatus(number) until it reads
        // Completed.
        return MxeConst.MxeBindTextureAsyncResult.Success;
    }

    /**
     * テクスチャクリア
     *
     * @param type
     * @param number
     * @param color
     * @return
     */
    public MxeConst.MxeResult clearTexture(MxeInterface mxe, int type, int number, int color) {
        // Fills the cast's texture with one solid color taken from a 2x2 bitmap. It returns Error
        // if the upload reports a GL error or throws.
        MxeConst.MxeResult ret = MxeConst.MxeResult.Ok;
        // castTypeの変換
        int innerType = convertCastType(type);

        // 対象IDを取得
        int texId = mxe.getView().getTextureId(innerType, number);

        // GLの取得
        GL10 gl = mxe.getView().getCurrentGL();
        Bitmap bitmap = null;
        try {
            // ARGB_8888 stores 8 bits per channel, which matches the byte fields taken from color.
            bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Splits the packed int into its channels. Example: 0x40112233 gives alpha 64, red 17,
            // green 34 and blue 51.
            canvas.drawARGB((color & 0xFF000000) >> 24, (color & 0x00FF0000) >> 16, (color & 0x0000FF00) >> 8, color & 0x000000FF);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
            gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            int error = gl.glGetError();
            if (error != GL10.GL_NO_ERROR) {
                ret = MxeConst.MxeResult.Error;
            } else {
                mxe.getView().setTexturePremultiplied(innerType, number, true);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "error in clearTexture", e);
            ret = MxeConst.MxeResult.Error;
        } finally {
            if (bitmap != null) {
                // texImage2D has already copied the pixels into the texture, so the temporary
                // bitmap is recycled on every path, failures included.
                bitmap.recycle();
            }
        }
        return ret;
    }

    /**
     * 登録リクエスト用Runnableの作成
     *
     * @param mxe
     * @param future
     * @param bitmap
     * @param castType
     * @param castNumber
     * @param isRecycle
     * @return
     */
    protected Runnable createBindRunnable(
            MatrixEngineView mxe,
            Future<LoadBitmapResult> future,
            Bitmap bitmap,
            int castType,
            int castNumber,
            boolean isRecycle) {
        // Any cast type other than the three constants leaves the runnable null.
        Runnable runnable = null;
        switch (castType) {
            case CT_TEXTURE:
                runnable = new BindTextureRunnable(mxe, future, bitmap, castNumber, isRecycle);
                break;
            case CT_BITMAP:
                runnable = new BindBitmapRunnable(mxe, future, bitmap, castNumber, isRecycle);
                break;
            case CT_BITMAP_SIZE_FREE:
                runnable = new BindFreeSizeBitmapRunnable(mxe, future, bitmap, castNumber, isRecycle);
                break;
        }

        return runnable;
    }

    /**
     * キャストタイプの変換
     *
     * @param castType
     * @return
     */
    protected int convertCastType(int castType) {
        // Maps the caller's cast type to the type used for texture-id lookups. Type 1 stays
        // CT_TEXTURE, types 2 and 3 both become CT_BITMAP, and any other value throws
        // IllegalStateException.
        int innerType = CT_TEXTURE;
        switch (castType) {
            case 1:
                innerType = CT_TEXTURE;
                break;
            case 2:
            case 3:
                // 非同期Image・不定サイズBitmapは非同期Bitmapとして扱う
                innerType = CT_BITMAP;
                break;
            default:
                throw new IllegalStateException("サポートされないキャストタイプ");
        }
        return innerType;
    }

    /**
     * Noneテクスチャをセットする
     *
     * @param name
     * @param gl
     * @param texId
     * @param height
     * @param width
     * @return
     */
    private boolean bindNoneTexture(String name, GL10 gl, int texId, int height, int width) {
        // Returns true only when a none image with this name is registered and its upload raised
        // no GL error. A false return leaves the texture as it was.
        boolean result = false;
        // 設定済みのNoneイメージ検査
        if (mNoneImages.containsKey(name)) {
            // テクスチャ登録
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
            gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mNoneImages.get(name), 0);
            int error = gl.glGetError();
            result = (error == GL10.GL_NO_ERROR);
        }

        return result;
    }

    /**
     * エラーテクスチャをセットする
     *
     * @param name
     * @param gl
     * @param texId
     * @param height
     * @param width
     * @return
     */
    private boolean bindErrorTexture(String name, GL10 gl, int texId, int height, int width) {
        // Same contract as bindNoneTexture, applied to the error images.
        boolean result = false;
        // 設定済みのErrorイメージ検査
        if (mErrorImages.containsKey(name)) {
            // テクスチャ登録
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
            gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mErrorImages.get(name), 0);
            int error = gl.glGetError();
            result = (error == GL10.GL_NO_ERROR);
        }

        return result;
    }

    /**
     * TextureのBind
     */
    class BindTextureRunnable implements Runnable {
        /**
         * The view whose GL state and texture ids this runnable uses. It is also the lock that
         * keeps these uploads from running at the same time.
         */
        private MatrixEngineView mMatrixEngineView;
        /**
         * The future of the load that produced mBitmap. It gates the upload and identifies which
         * map entry this runnable may remove.
         */
        private Future<LoadBitmapResult> mFuture;
        private Bitmap mBitmap;
        private int mCastNumber;
        /**
         * True only for a freshly decoded bitmap whose lifetime ends with this upload.
         */
        private boolean mIsRecycle;

        public BindTextureRunnable(
                MatrixEngineView mxe,
                Future<LoadBitmapResult> future,
                Bitmap bitmap,
                int castNumber,
                boolean isRecycle) {
            mMatrixEngineView = mxe;
            mFuture = future;
            mBitmap = bitmap;
            mCastNumber = castNumber;
            mIsRecycle = isRecycle;
        }

        /**
         * Uploads the bitmap into the CT_TEXTURE texture with texImage2D, which also defines the
         * texture's size.
         */
        @Override
        public void run() {
            try {
                // Locking on the view keeps this upload from interleaving with another bind
                // runnable that locks the same view.
                synchronized (mMatrixEngineView) {
                    // バインドリクエストが取り消されている場合
                    if (mFuture.isCancelled()) {
                        // Returning inside try still runs finally, so a cancelled upload still
                        // recycles its bitmap and clears its map entry if that entry is still its
                        // own.
                        return;
                    }

                    // GLバインド
                    GL10 gl = mMatrixEngineView.getCurrentGL();
                    int texid = mMatrixEngineView.getTextureId(CT_TEXTURE, mCastNumber);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, texid);
                    gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
                    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
                    // A GL error here leads to the fallback below, which rounds each side up to a
                    // power of two.
                    int ret = gl.glGetError();
                    // 2のn乗サイズ以外だった場合の対処
                    if (ret != GL10.GL_NO_ERROR) {
                        // 2のべき乗にサイズを調整
                        int w = 2, h = 2;
                        // Doubles w from 2 until it reaches the width. Example: width 300 steps 2,
                        // 4, ..., 256, 512, so w = 512; width 64 stays 64; width 1 still gives the
                        // minimum of 2.
                        for (; w < mBitmap.getWidth(); w *= 2) {
                        }
                        for (; h < mBitmap.getHeight(); h *= 2) {
                        }

                        // 透明テクスチャの初期化
                        Bitmap emptyBitmap = Bitmap.createBitmap(w, h, mBitmap.getConfig());
                        // Uploading a blank bitmap of the padded size defines texture storage of
                        // that size. Its pixels have been copied, so it is recycled straight away.
                        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, emptyBitmap, 0);
                        emptyBitmap.recycle();
                        // テクスチャをビットマップに変更
                        GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, mBitmap);
                        ret = gl.glGetError();
                    }

                    // プリマルチプライ済みとして設定
                    if (ret == GL10.GL_NO_ERROR) {
                        // Only an upload with no GL error is marked premultiplied.
                        mMatrixEngineView.setTexturePremultiplied(CT_TEXTURE, mCastNumber, true);
                    }
                }
            } catch (Exception e) {
                // バインドエラーは無視
            } finally {
                // 生成BitmapをRecycle
                if (mIsRecycle && mBitmap != null && mBitmap.isRecycled() == false) {
                    // Clearing the field drops this runnable's reference to the recycled bitmap.
                    mBitmap.recycle();
                    mBitmap = null;
                }
                // 非同期読み込み中のマップから削除
                synchronized (mLoadQueueMap) {
                    // Same stale-future guard as in the listener: the entry is removed only while
                    // this future is still a value in the map.
                    if (mLoadQueueMap.containsValue(mFuture)) {
                        mLoadQueueMap.remove(String.valueOf(mCastNumber));
                    }
                }
            }
        }
    }

    /**
     * Imageのバインド
     */
    class BindBitmapRunnable implements Runnable {
        private MatrixEngineView mMatrixEngineView;
        private Future<LoadBitmapResult> mFuture;
        private Bitmap mBitmap;
        private int mCastNumber;
        private boolean mIsRecycle;

        public BindBitmapRunnable(
                MatrixEngineView mxe,
                Future<LoadBitmapResult> future,
                Bitmap bitmap,
                int castNumber,
                boolean isRecycle) {
            mMatrixEngineView = mxe;
            mFuture = future;
            mBitmap = bitmap;
            mCastNumber = castNumber;
            mIsRecycle = isRecycle;
        }

        /**
         * Differs from BindTextureRunnable in its first upload. It writes into the CT_BITMAP
         * texture's existing storage with texSubImage2D, and falls back to padded storage if that
         * write fails.
         */
        @Override
        public void run() {
            try {
                synchronized (mMatrixEngineView) {
                    // バインドリクエストが取り消されている場合
                    if (mFuture.isCancelled()) {
                        return;
                    }

                    // GLバインド
                    GL10 gl = mMatrixEngineView.getCurrentGL();
                    int texid = mMatrixEngineView.getTextureId(CT_BITMAP, mCastNumber);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, texid);
                    gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
                    // texSubImage2D needs storage already defined for this texture and at least as
                    // large as the bitmap. When the write fails, glGetError below reports it.
                    GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, mBitmap);
                    // Bind失敗の場合は2の冪乗ではない可能性あり
                    int ret = gl.glGetError();
                    if (ret != GL10.GL_NO_ERROR) {
                        // 2のべき乗にサイズを調整
                        int w = 2, h = 2;
                        // Same rounding as for textures. Example: a height of 100 steps up to 128.
                        for (; w < mBitmap.getWidth(); w *= 2) {
                        }
                        for (; h < mBitmap.getHeight(); h *= 2) {
                        }

                        // 透明テクスチャの初期化
                        Bitmap emptyBitmap = Bitmap.createBitmap(w, h, mBitmap.getConfig());
                        // Redefines the texture's storage at the padded size, so the sub-image
                        // write that follows fits inside it.
                        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, emptyBitmap, 0);
                        emptyBitmap.recycle();
                        // テクスチャをビットマップに変更
                        GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, mBitmap);
                        ret = gl.glGetError();
                    }

                    // プリマルチプライ済みとして設定
                    if (ret == GL10.GL_NO_ERROR) {
                        // The CT_BITMAP entry is marked premultiplied only after a clean upload.
                        mMatrixEngineView.setTexturePremultiplied(CT_BITMAP, mCastNumber, true);
                    }
                }
            } catch (Exception e) {
                // バインドエラーが発生した場合はそのまま無視
            } finally {
                // 生成BitmapをRecycle
                if (mIsRecycle && mBitmap != null && mBitmap.isRecycled() == false) {
                    // Only fresh, uncached bitmaps are recycled here, after the upload has copied
                    // their pixels.
                    mBitmap.recycle();
                    mBitmap = null;
                }
                // 非同期読み込み中のマップから削除
                synchronized (mLoadQueueMap) {
                    // Removing the entry makes the status for this number read Completed.
                    if (mLoadQueueMap.containsValue(mFuture)) {
                        mLoadQueueMap.remove(String.valueOf(mCastNumber));
                    }
                }
            }
        }
    }

    /**
     * ImageのBind(不定サイズ)
     */
    class BindFreeSizeBitmapRunnable implements Runnable {
        private MatrixEngineView mMatrixEngineView;
        private Future<LoadBitmapResult> mFuture;
        private Bitmap mBitmap;
        private int mCastNumber;
        private boolean mIsRecycle;

        public BindFreeSizeBitmapRunnable(
                MatrixEngineView mxe,
                Future<LoadBitmapResult> future,
                Bitmap bitmap,
                int castNumber,
                boolean isRecycle) {
            mMatrixEngineView = mxe;
            mFuture = future;
            mBitmap = bitmap;
            mCastNumber = castNumber;
            mIsRecycle = isRecycle;
        }

        /**
         * Uploads like BindTextureRunnable, with texImage2D defining the size first, but into the
         * CT_BITMAP texture id.
         */
        @Override
        public void run() {
            try {
                synchronized (mMatrixEngineView) {
                    // バインドリクエストが取り消されている場合
                    if (mFuture.isCancelled()) {
                        return;
                    }

                    // GLバインド
                    GL10 gl = mMatrixEngineView.getCurrentGL();
                    int texid = mMatrixEngineView.getTextureId(CT_BITMAP, mCastNumber);
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, texid);
                    gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
                    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
                    int ret = gl.glGetError();
                    if (ret != GL10.GL_NO_ERROR) {
                        // 2のべき乗にサイズを調整
                        int w = 2, h = 2;
                        // Example: a 640x480 bitmap pads to 1024x512, because 512 is smaller than
                        // 640 and 512 is the first power of two not below 480.
                        for (; w < mBitmap.getWidth(); w *= 2) {
                        }
                        for (; h < mBitmap.getHeight(); h *= 2) {
                        }

                        // 透明テクスチャの初期化
                        Bitmap emptyBitmap = Bitmap.createBitmap(w, h, mBitmap.getConfig());
                        // The padded blank upload sets the storage size, so the later write at 0,0
                        // fits.
                        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, emptyBitmap, 0);
                        emptyBitmap.recycle();
                        // テクスチャをビットマップに変更
                        GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, mBitmap);
                        ret = gl.glGetError();
                    }

                    // プリマルチプライ済みとして設定
                    if (ret == GL10.GL_NO_ERROR) {
                        // The premultiplied flag is set under CT_BITMAP, the same type used for
                        // the texture id.
                        mMatrixEngineView.setTexturePremultiplied(CT_BITMAP, mCastNumber, true);
                    }
                }
            } catch (Exception e) {
                // バインドエラーは無視
            } finally {
                // 生成BitmapをRecycle
                if (mIsRecycle && mBitmap != null && mBitmap.isRecycled() == false) {
                    // Bitmaps from the cache or from the error images are never recycled here,
                    // because isRecycle is false for them.
                    mBitmap.recycle();
                    mBitmap = null;
                }
                // 非同期読み込み中のマップから削除
                synchronized (mLoadQueueMap) {
                    // The finally block runs after success, error and cancellation alike, so the
                    // pending entry never outlives this runnable while it is still its own.
                    if (mLoadQueueMap.containsValue(mFuture)) {
                        mLoadQueueMap.remove(String.valueOf(mCastNumber));
                    }
                }
            }
        }
    }
}
