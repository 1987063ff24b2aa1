package com.galtevel.ingamesp.banner.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.galtevel.core.common.CLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

/**
 * 이미지 배너를 위한 캐싱클래스, 배너 관련 파일들을 전부 맡아서 처리한다 배너서버에서 받아온 이미지파일들을 경로설정에
 * 의해 저장하고 관리하며 클라이언트로 보내주는 역할을 한다.
 */
public class ImageHardCache {

    private static final String CACHE_DIR = "galtevel/ingamesp/banner/image/";
    private static final String CACHE_FILENAME = ".cache";

    private static volatile ImageHardCache INSTANCE = null;

    /**
     * This maps the source URL to the file name, which is the decimal hashCode of the URL. It is
     * persisted in CACHE_FILENAME.
     */
    private HashMap mCacheMap = new HashMap();
    File mFullCacheDir = null;

    /**
     * 생성자
     *
     * @param context 캐시 디렉터리를 얻기 위한 컨텍스트
     */
    private ImageHardCache(Context context) {
        mFullCacheDir = new File(context.getFilesDir(), CACHE_DIR);

        if (!mFullCacheDir.exists()) {
            // The .cache index is read only when the directory already exists. An unreadable index
            // resets the map, but the image files stay on disk.
            cleanCacheStart();
        } else {
            try (ObjectInputStream input = new ObjectInputStream(
                        new BufferedInputStream(new FileInputStream(new File(
                                mFullCacheDir.toString(), CACHE_FILENAME))))) {
                mCacheMap = (HashMap) input.readObject();
            } catch (Exception e) {
                // 어떤 에러던 간에 다시 만든다.
                cleanCacheStart();
            }
        }
    }

    private void cleanCacheStart() {
        try {
            mCacheMap = new HashMap();
            mFullCacheDir.mkdirs();
            // The .nomedia file keeps the media scanner from indexing the cached images.
            File nomedia = new File(mFullCacheDir, ".nomedia");
            nomedia.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static synchronized void createInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ImageHardCache(context);
        }
    }

    public static ImageHardCache getInstance(Context context) {
        // The unsynchronized check of the volatile field skips the lock once the instance exists.
        // The first Context passed in sets the directory for good.
        if (INSTANCE == null) {
            createInstance(context);
        }
        return INSTANCE;
    }

    /**
     * 원하는 파일을 지우는 메소드
     *
     * @param cacheUri 원하는 파일명
     */
    public void deleteCacheFile(String cacheUri) {
        CLog.d("", "delete File : cacheUri=" + cacheUri);
        // File names come from String.hashCode, so two URLs with the same hash share one file.
        String filename = Integer.toString(cacheUri.hashCode());
        File f = new File(mFullCacheDir, filename);
        synchronized (this) {
            // The index file is not rewritten here, so a removal persists only when saveCacheFile
            // next writes the map.
            f.delete();
            mCacheMap.remove(cacheUri);
        }
    }

    /**
     * 사용하지 않는 캐쉬파일을 모두 지우는 메소드.
     *
     * @param cacheUriFileNames 사용할 캐쉬파일 리스트의 배열
     */
    public void deleteUnusedCacheFiles(String[] cacheUriFileNames) {
        @SuppressWarnings("unchecked")
        HashMap clone;
        synchronized (this) {
            clone = (HashMap) mCacheMap.clone();
        }
        for (String cacheFileName : cacheUriFileNames) {

            clone.remove(cacheFileName);
        }

        for (String key : (Set<String>) clone.keySet()) {
            deleteCacheFile(key);
        }
    }

    /**
     * 원하는 파일을 비트맵형식으로 가져오는 메소드.
     *
     * @param cacheUri 원하는 파일의 경로
     * @return if File exist : 해당 파일의 비트맵 객체, if File doesn't exist : null
     */
    public Bitmap getCacheFile(String cacheUri) {
        if (!isExisting(cacheUri)) {
            return null;
        }
        String filename = Integer.toString(cacheUri.hashCode());
        File f = new File(mFullCacheDir, filename);
        // A map entry whose file is gone is dropped, so the next isExisting returns false.
        if (!f.exists()) {
            synchronized (this) {
                mCacheMap.remove(cacheUri);
            }
            return null;
        }
        Bitmap bitmap = null;
        String photoPath = f.toString();
        try {
            bitmap = BitmapFactory.decodeFile(photoPath);

        } catch (OutOfMemoryError e) {
            System.gc();
            // After an OutOfMemoryError the file is decoded once more.
            bitmap = getCacheFile2(cacheUri);
        }
        return bitmap;
    }

    /**
     * 위 getCacheFile()메소드와 비슷한 역할을 수행하며 비트맵형식으로 결과를 돌려주지만 예외처리를 하여 크기가 큰 사진을 가져올 때
     * 씀.(OutOfMemoryError 를 최대한 막기 위함)
     *
     * @param cacheUri 원하는 파일 경로
     * @return if File exist : 비트맵객체, if File doesn't exist : null
     */
    public Bitmap getCacheFile2(String cacheUri) {
        if (!isExisting(cacheUri)) {
            return null;
        }
        String filename = Integer.toString(cacheUri.hashCode());
        File f = new File(mFullCacheDir, filename);
        if (!f.exists()) {
            synchronized (this) {
                mCacheMap.remove(cacheUri);
            }
            return null;
        }
        Uri uri = Uri.fromFile(f);
        Bitmap bitmap = null;
        String photoPath = f.toString();
        try {
            bitmap = BitmapFactory.decodeFile(photoPath);
            if (bitmap == null) {
                return null;
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }

        return bitmap;
    }

    public File getFile(String cacheUri) {
        String filename = Integer.toString(cacheUri.hashCode());
        File f = new File(mFullCacheDir, filename);
        return f;
    }

    public Uri getShareUri(String cacheUri) {
        String filename = Integer.toString(cacheUri.hashCode());
        File f = new File(mFullCacheDir, filename);
        // This renames the hashed file to a fixed "abcd.jpg", then returns the URI of "abcd.jpg".
        File file = new File(mFullCacheDir, "abcd" + ".jpg");
        f.renameTo(file);
        Uri uri = Uri.fromFile(file);
        return uri;
    }

    /**
     * 원하는 파일을 uri 형식으로 가져오는 메소드
     *
     * @param cacheUri 원하는 파일 경로
     * @return URI형식의 객체
     */
    public Uri getUri(String cacheUri) {
        String filename = Integer.toString(cacheUri.hashCode());
        File f = new File(mFullCacheDir, filename);
        Uri uri = Uri.fromFile(f);
        return uri;
    }

    /**
     * 원하는 파일의 존재여부확인
     *
     * @param realUrl 원하는 파일 경로
     * @return if File exist : true, if File doesn't exist : false
     */
    public synchronized boolean isExisting(String realUrl) {
        // This checks only the in-memory map, not whether the file is on disk.
        return mCacheMap.containsKey(realUrl);
    }

    /**
     * 캐쉬를 저장하기 위함. 이미지를 파일로 저장하고 캐쉬 목록을 갱신한다.
     *
     * @param cacheUri 저장하기 원하는 파일의 주소
     * @param bitmap   저장하기 원하는 이미지
     */
    public void saveCacheFile(String cacheUri, Bitmap bitmap) {
        OutputStream out = null;

        String filename = Integer.toString(cacheUri.hashCode());

        File f = new File(mFullCacheDir, filename);

        try {
            out = new FileOutputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // Quality 100 keeps the most detail. JPEG drops transparency, so transparent areas do
            // not survive a round trip through the cache.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            synchronized (this) {
                // The map is updated only after the image file is fully written, so the index
                // never lists a file that was not written.
                mCacheMap.put(cacheUri, filename);
                // 갱신
                try (ObjectOutput output = new ObjectOutputStream(
                        new BufferedOutputStream(new FileOutputStream(
                                new File(mFullCacheDir, CACHE_FILENAME))))) {
                    output.writeObject(mCacheMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                out.close();
            } catch (Exception ignored) {
            }
            return;
        }
    }
}
