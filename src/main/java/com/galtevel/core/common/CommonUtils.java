/*
 * Static helpers for downloading over HTTP to a file or a bitmap, loading and scaling bitmaps with
 * recycling of the inputs, and reading asset text. Also measures the display once and caches the
 * result, turns on immersive full-screen mode, and detects hidden navigation on the Unity player
 * view or the window decor. Calls an optional web view controller through reflection and converts
 * between JSON text and Bundle. Most failures are printed or ignored, and the method returns null
 * or an empty result instead of throwing.
 */
package com.galtevel.core.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {
    /**
     * Set only by getDisplaySize, so every later call returns the first measurement, even after
     * rotation or a change in navigation visibility.
     */
    private static Point displayPoint = null;

	private CommonUtils() {}

	public static void download(String strFile, File outFile) {
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(strFile);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			fos = new FileOutputStream(outFile);

			// Copies in 1024-byte chunks and flushes after each chunk.
			byte[] b = new byte[1024];
			int readers;

			// A failure mid-copy deletes the partial file at outFile; errors are only printed.
			while ((readers = is.read(b)) != -1) {
				fos.write(b, 0, readers);
				fos.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The file is deleted only if it was opened, so a failure while connecting leaves any
			// existing file at outFile untouched.
			if (fos != null) outFile.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// Silently catch (our file may have been closed already)
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static int roundInt(float number) {
		// Adds 0.5 and truncates toward zero, so 2.5 gives 3 and 2.4 gives 2, but -2.6 gives -2.
		return (int) (number + 0.5f);
	}

	public static Bitmap getBitmapFromAsset(AssetManager asset, String fileName) {
		InputStream is = null;
		Bitmap result = null;
		try {
			is = asset.open(fileName);
			result = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			// pass
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// pass
				}
			}
		}
		// Null when the asset is missing or cannot be decoded as an image.
		return result;
	}

	public static Bitmap getBitmapFromAsset(AssetManager asset, String fileName, int width, int height) {
		Bitmap result = null;
		// A null from loading skips scaling, and the method returns null.
		Bitmap temp = getBitmapFromAsset(asset, fileName);
		if (temp != null) {
			try {
				result = Bitmap.createScaledBitmap(temp, width, height, true);
			} finally {
				// The unscaled bitmap is recycled, even if scaling throws, unless it is the result.
				if (result != temp) temp.recycle();
			}
		}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Point getDisplaySize(Activity activity) {
		if (displayPoint != null)
			return displayPoint;

		Window window = activity.getWindow();
		Display d = window.getWindowManager().getDefaultDisplay();

		// These values give the app's display area, which can leave out the navigation bar.
		int displayWidth = d.getWidth();
		int displayHeight = d.getHeight();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			boolean isHideNavigation = false;
			
			// The Unity player view is checked first, and the decor view is checked only when the
			// player view is missing or shows the navigation.
			if (isUnity()) {
				isHideNavigation = isHideNavigation(getUnityPlayerView(activity));
				CLog.d("","UnityPlayer  HideNavigation");
			} 

			if (!isHideNavigation) {
				isHideNavigation = isHideNavigation(window.getDecorView());
				CLog.d("","DecorView  HideNavigation");
			}

			// When navigation is hidden on API 19 or later, the full physical size, navigation bar
			// area included, replaces the app area. Below API 19 the app area is kept.
			if (isHideNavigation) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					DisplayMetrics realSize = new DisplayMetrics();
					d.getRealMetrics(realSize);
					displayWidth = realSize.widthPixels;
					displayHeight = realSize.heightPixels;
					CLog.d("","DisplayRealSize :" + displayWidth +"," +displayHeight);
				}
			}
		} 
		CLog.d("","DisplaySize :" +displayWidth +"," + displayHeight);
		displayPoint = new Point(displayWidth, displayHeight);
		
		return displayPoint;
	}

	private static View getUnityPlayerView(Activity activity) {
		return findUnityPlayerView(activity.findViewById(android.R.id.content));

	}

	/**
	 * Searches depth-first and returns the first UnityPlayer found, or null if there is none.
	 */
	private static View findUnityPlayerView(View view) {
		if (view instanceof UnityPlayer) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View result = findUnityPlayerView(((ViewGroup) view).getChildAt(i));
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean isHideNavigation(View contentView) {
		// A null view counts as navigation shown.
		return contentView != null && (contentView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
	}

	public static boolean isUnity() {
		boolean isUnity = false;
		try {
			// Detects Unity only by whether its player class can be loaded.
			Class.forName("com.unity3d.player.UnityPlayer");
			isUnity = true;
		} catch (ClassNotFoundException e) {
		}
		if (isUnity)
			Log.d("","UnityProject");
		return isUnity;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setImmersiveMode(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// With IMMERSIVE_STICKY, a swipe shows the bars only briefly, and they hide again on
			// their own.
			activity.getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			                | View.SYSTEM_UI_FLAG_FULLSCREEN
			                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * 내 정보 웹뷰 실행.
	 */
	public static void showMyInfoWebView(Context c, String baseUrl, String sessionKey, String envcode){
		try {
			// The controller is reached through reflection: its static getInstance gives the
			// receiver for the show call. If the class is absent, the error is printed and nothing
			// is shown.
			Class<?> eventClass = Class.forName("com.galtevel.ingamesp.cwebview.CWebViewController");
			Method instance = eventClass.getMethod("getInstance");
			Object obj = instance.invoke(null);
			
			Method showMyInfoWebView = eventClass.getMethod("showMyInfoWebView",Context.class, String.class, String.class, String.class);
			showMyInfoWebView.invoke(obj, c, baseUrl, sessionKey, envcode);
			
		} catch (ClassNotFoundException e){
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Web페이지 실행.
	 */
	public static void showWebPageWebView(Context c, String baseUrl, String envcode){
		try {
			Class<?> eventClass = Class.forName("com.galtevel.ingamesp.cwebview.CWebViewController");
			Method instance = eventClass.getMethod("getInstance");
			Object obj = instance.invoke(null);
			
			Method showWebPageWebView = eventClass.getMethod("showWebPageWebView",Context.class, String.class, String.class);
			showWebPageWebView.invoke(obj, c, baseUrl, envcode);
			
		} catch (ClassNotFoundException e){
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean isRunningApplication(Context context, String packageName) {
		ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = m.getRunningAppProcesses();
		
		for (RunningAppProcessInfo info : list) {
			// Matches process names exactly, so a process named with a suffix, such as
			// "pkg:remote", does not match "pkg".
			if (info.processName.equals(packageName)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static Bitmap getBitmapFromURL(String urlString) {
		HttpURLConnection conn = null;
		Bitmap bitImg = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitImg = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Null on any connection or decoding failure.
		return bitImg;
	}

	/**
	 * 입력받은 값으로 bitmap을 생성하여 반환합니다.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		Bitmap result = null;
		if (bitmap != null) {
			try {
				// If width and height already match, the source itself may come back, and the
				// check below then keeps it alive.
				result = Bitmap.createScaledBitmap(bitmap, width, height, true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The input is recycled whenever it is not the result, including when scaling
				// throws, so callers must not use it afterward.
				if (bitmap != result) {
					bitmap.recycle();
				}
			}
		}
		
		return result;
	}
	
	public static Bitmap getBitmapFromFile(String bitmapPath) {
		return BitmapFactory.decodeFile(bitmapPath);
	}
	
	public static String getTextFromAsset(AssetManager asset, String filePath) {
		StringBuilder sb = new StringBuilder();
		// Lines are rejoined with the platform separator and no separator at the end, so "a\nb\n"
		// becomes "a" + separator + "b".
		String newLine = System.getProperty("line.separator");		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(asset.open(filePath)));
			String line = br.readLine();
			if (line != null) {
				sb.append(line);
				while ((line = br.readLine()) != null) {
					sb.append(newLine).append(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					// pass
				}
			}
		}
		
		CLog.d("",sb.toString());
		// Empty when the asset cannot be opened.
		return sb.toString();
	}
	
	public static Bundle toBundle(String json_string) {
		Bundle result = new Bundle();
		try {
			// Invalid JSON throws here, before any key is added, so the method returns an empty
			// Bundle.
			JSONObject json = new JSONObject(json_string);
			Iterator<?> keys = json.keys();
			while (keys.hasNext()) {
				String keyStr = keys.next().toString();
				// Every value is stored as a string, so 5 becomes "5", a nested object becomes its
				// JSON text, and JSON null becomes "null".
				result.putString(keyStr, json.get(keyStr)+"");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String toJson(Bundle bundle) {
		
		Iterator<String> keys = bundle.keySet().iterator();
		JSONObject json_format = new JSONObject();
		while(keys.hasNext()) {
			try {
				String key = keys.next();
				// With org.json, null values are dropped and non-finite numbers throw. The
				// exception is caught for each key, so only that key is skipped.
				json_format.put(key, bundle.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return json_format.toString();
	}
	
}
