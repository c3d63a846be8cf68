package com.galratix.games.kimitokurio.mxe.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 読み込み済みBitmapのキャッシュ。最大件数を超えると古いものから外す(recycle はしない)。
 * LruCache はスレッドセーフなので、複数スレッドから使える。
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> mCache;

    public BitmapCache(int maxEntries) {
        mCache = new LruCache<String, Bitmap>(maxEntries);
    }

    public Bitmap get(String key) {
        return mCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        mCache.put(key, bitmap);
    }
}
