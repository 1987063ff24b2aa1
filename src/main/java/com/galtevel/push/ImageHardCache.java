/*
 * Keeps downloaded bitmaps as files in a fixed directory on external storage, one file per URL,
 * named by the decimal hashCode of the URL. A serialized HashMap index, saved as .cache, maps each
 * URL to its file name. The single instance loads that index on first use and starts empty if the
 * directory is missing or the index can't be read. saveCacheFile writes the image and then
 * rewrites the whole index; reads consult the index first and drop entries whose file has gone.
 */
package com.galtevel.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

public class ImageHardCache {
	private static final String CACHE_FILENAME = ".cache";
	private static final String CACHE_DIR = "Android/data/com.galtevel.banner/cache/";
	/**
	 * Raw map from URL to file name. Changes happen while holding this instance's lock.
	 */
	private HashMap cacheMap = new HashMap();

	@SuppressWarnings("unchecked")
	private ImageHardCache() {
		File file = new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);
		if (!file.exists()) {
			cleanCacheStart();
		} else {
			// The index is deserialized with resolveClass limited to HashMap and String. Any other
			// class in the stream throws InvalidClassException, which, like any other read
			// failure, falls back to an empty cache.
			try (ObjectInputStream ois = new ObjectInputStream( new BufferedInputStream( new FileInputStream(new File(file.toString(), CACHE_FILENAME)))) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
							throw new InvalidClassException(name);
						}
						return super.resolveClass(desc);
					}
				}) {
				cacheMap = (HashMap)ois.readObject();
			} catch (Exception e) {
				cleanCacheStart();
			}
		} 
	}
	
	/**
	 * Starts an empty index and creates the directory with a .nomedia marker file. Image files and
	 * the index file already on disk are not deleted here.
	 */
	private void cleanCacheStart() {
		cacheMap = new HashMap();
		File file = new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);
		file.mkdirs();

		file = new File(file.toString(), ".nomedia");  // 이미지 가져오는 것을 방지 한다.
		try {
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// INSTANCE
	private static volatile ImageHardCache INSTANCE = null;

	/**
	 * INSTANCE is volatile and createInstance is synchronized and rechecks for null, so concurrent
	 * first calls to getInstance build only one cache.
	 */
	private static synchronized void createInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ImageHardCache();
		}
	}

	public static ImageHardCache getInstance() {
		if (INSTANCE == null)
			createInstance();
		return INSTANCE;
	}

	public synchronized boolean isExisting(String imageUrl) {
		return cacheMap.containsKey(imageUrl);
	}
	
	public Uri getShareUri(String imageUrl){
		File file = new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);
		String fileName = Integer.toString(imageUrl.hashCode());
		File source = new File(file.toString(), fileName);
		
		// Renames the cached file for this URL to abcd.jpg in the same directory and returns that
		// file's URI. The index entry stays, so a later getCacheFile finds the hashed file
		// missing, removes the entry and returns null.
		File dest = new File(file.toString(), "abcd.jpg");
		source.renameTo(dest);
		return Uri.fromFile(dest);
	}
	
	public Uri getUri(String imageUrl){
		File file = new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);
		// File names come from Integer.toString of the hashCode, so they can start with a minus
		// sign; for example, a hash of -42 gives "-42".
		String fileName = Integer.toString(imageUrl.hashCode());

		file = new File(file.toString(), fileName);
		return Uri.fromFile(file);
	}
	
	public File getFile(String imageUrl){
		File file = new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);
		String fileName = Integer.toString(imageUrl.hashCode());
		file = new File(file.toString(), fileName);
		return file;
	}

	public Bitmap getCacheFile(String imageUrl) {
		Bitmap picImage= null;
		// Only indexed URLs are looked up. An indexed URL whose file is missing is removed from
		// the in-memory index, and null is returned.
		if (isExisting(imageUrl) == false) return picImage;

		String fileName = Integer.toString(imageUrl.hashCode());
		File file = new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);
		file = new File(file.toString(), fileName);
		if (file.exists() == false) {
			synchronized (this) {
				cacheMap.remove(imageUrl);
			}
			return picImage;
		}

		Uri.fromFile(file);
		String sUrl = file.toString();

		try {
			picImage = BitmapFactory.decodeFile(sUrl);
		} catch (OutOfMemoryError e) {
			System.gc();
			picImage = getCacheFile2(imageUrl);
		}
		if (picImage == null) {
			return picImage;
		}
		return picImage;
	}

	public Bitmap getCacheFile2(String imageUrl) {
		Bitmap picImage= null;
		if (isExisting(imageUrl) == false) return picImage;
		
		String fileName = Integer.toString(imageUrl.hashCode());
		File file = new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);
		file = new File(file.toString(), fileName);
		if (file.exists() == false) {
			synchronized (this) {
				cacheMap.remove(imageUrl);
			}
			return picImage;
		}
		
		Uri.fromFile(file);
		String sUrl = file.toString();
		
		try {
			picImage = BitmapFactory.decodeFile(sUrl);
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		if (picImage == null) {
			return picImage;
		}
		return picImage;
	}
	
	/**
	 * Deletes the file and its index entry under the lock. The saved .cache file is rewritten only
	 * by saveCacheFile.
	 */
	public void deleteCacheFile(String key) {
		File file = new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);
		String fileName = Integer.toString(key.hashCode());
		file = new File(file.toString(), fileName);
		synchronized (this) {
			file.delete();
			cacheMap.remove(key);
		}
	}
	public void saveCacheFile(String key, Bitmap bitmap) {
		File file = new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);
		String fileName = Integer.toString(key.hashCode());
		
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		// Keys ending in ".png" (case-sensitive) are saved as PNG and all others as JPEG, both at
		// quality 100; for example, "a/b.PNG" becomes JPEG.
		if (key.endsWith(".png")) {
			// 원본이 png 일 경우 무조건 png로 변환함.. 현재
			format = Bitmap.CompressFormat.PNG;
		}
		
		File imageFile = new File(file.toString(), fileName);
		FileOutputStream fos = null;
		try {
			// If the image file can't be opened, for example because the directory is missing, the
			// save stops before the index is touched.
			fos = new FileOutputStream(imageFile);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			bitmap.compress(format, 100, fos);
			fos.flush();
			fos.close();
			// The index entry is added, and the whole map rewritten to .cache, only after the
			// image stream is flushed and closed. This happens under the same lock that guards
			// other changes to the map.
			synchronized (this) {
				cacheMap.put(key, fileName);
				try (ObjectOutputStream oos = new ObjectOutputStream( new BufferedOutputStream( new FileOutputStream(new File(file.toString(), CACHE_FILENAME))))) {
					oos.writeObject(cacheMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				fos.close();
			} catch (Exception ignored) {
			}
		}
	}
}
