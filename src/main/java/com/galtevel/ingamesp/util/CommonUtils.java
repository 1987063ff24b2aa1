/*
 * Helpers for downloading files and images, loading assets as bitmaps or text, scaling bitmaps,
 * and measuring the screen. getDisplaySize checks whether the navigation bar is hidden, first on
 * the Unity player view and then on the window's decor view. It finds the Unity player view by a
 * depth-first search of the content view. Only on KitKat and later, and only when the bar is
 * hidden, it switches to the real display size. It caches that result in a static field for all
 * later calls. The network helpers use a plain HttpURLConnection and report failures by printing
 * the stack trace instead of throwing.
 */
package com.galtevel.ingamesp.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galtevel.core.common.CLog;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public final class CommonUtils {
    /**
     * Set by the first getDisplaySize call and returned unchanged from then on, even for another
     * activity, a rotation or a later change of immersive mode; null means not measured yet.
     */
    private static Point displayPoint = null;

    private CommonUtils() {

    }

    /**
     * Copies the response body of strPath into localFile. A malformed URL returns before any file
     * is opened. The stream and connection are released in finally on every path.
     */
    public static void download(String strPath, File localFile) {
        URL imgUrl = null;
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        int read = 0;

        try {
            try {
                imgUrl = new URL(strPath);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                conn = (HttpURLConnection)imgUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                fos = new FileOutputStream(localFile);

                byte[] b = new byte[1024];
                // read returns -1 at end of stream; only the bytes read are written, so a short
                // last chunk is not padded. A failure deletes the partial file.
                while ((read = is.read(b)) != -1) {
                    fos.write(b, 0, read);
                    fos.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // fos is non-null only once the output file was opened, so a failure while
                // connecting leaves nothing to delete.
                if (fos != null) localFile.delete();
            }
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }

            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Depth-first search that returns the view itself when it is a UnityPlayer, otherwise the
     * first match among its children in child order. A leaf that is not a UnityPlayer gives null,
     * and so does a null view, since instanceof is false for null.
     */
    private static View findUnityPlayerView(View view) {
        View result = null;

        if (!(view instanceof UnityPlayer)) {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                    View child = findUnityPlayerView(((ViewGroup)view).getChildAt(i));
                    if (child != null) {
                        result = child;
                        break;
                    }
                }
            }
        } else {
            result = view;
        }

        return result;
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is swallowed, or when
     * the decoder cannot read it.
     */
    public static Bitmap getBitmapFromAsset(AssetManager am, String strFileName) {
        Bitmap bitmap = null;

        InputStream is = null;

        try {
            is = am.open(strFileName);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }

        return bitmap;
    }

    /**
     * Decodes at full size and then scales. The original is recycled only when the scaled result
     * is a different object, since a same-size scale can hand back the source itself. If scaling
     * throws, bitmap is still null, so the original is recycled before the exception propagates.
     */
    public static Bitmap getBitmapFromAsset(AssetManager am, String strFileName, int width, int height) {
        Bitmap original = getBitmapFromAsset(am, strFileName);
        Bitmap bitmap = null;

        if (original != null) {
            try {
                bitmap = Bitmap.createScaledBitmap(original, width, height, true);
            } finally {
                if (bitmap != original)
                    original.recycle();
            }
        }

        return bitmap;
    }

    public static Bitmap getBitmapFromFile(String strFile) {
        return BitmapFactory.decodeFile(strFile);
    }

    /**
     * Returns null for a malformed URL, a connection failure or undecodable data; the connection
     * is always disconnected.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        URL imgUrl = null;
        HttpURLConnection conn = null;
        Bitmap bitmap = null;
        try {
            try {
                imgUrl = new URL(strURL);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                conn = (HttpURLConnection)imgUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (conn != null)
                conn.disconnect();
        }



        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Point getDisplaySize(Activity activity) {
        if (displayPoint != null)
            return displayPoint;

        Window window = activity.getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();

        // Starting values; they are replaced below only when the navigation bar is hidden on
        // KitKat or later.
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            boolean bIsHideNavigation = false;

            // Unity 인경우
            if (isUnity()) {
                View unityPlayer = getUnityPlayerView(activity);

                // isHideNavigation returns false for a null view, so a Unity build without a
                // findable player view falls through to the decor view check.
                bIsHideNavigation = isHideNavigation(unityPlayer);
                CLog.d("", "UnityPlayer  HideNavigation");
            }

            // UnityPlayer View 를 찾지 못하면 DecorView 로 검사
            if (!bIsHideNavigation) {
                bIsHideNavigation = isHideNavigation(window.getDecorView());
                CLog.d("", "DecorView  HideNavigation");
            }

            // getRealMetrics needs API 17, which the KitKat guard covers. Below KitKat a hidden
            // navigation bar keeps the default size.
            if (bIsHideNavigation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);

                displayWidth = displayMetrics.widthPixels;
                displayHeight = displayMetrics.heightPixels;

                CLog.d("", "DisplayRealSize :" + displayWidth + "," + displayHeight);
            }
        }

        CLog.d("", "DisplaySize :" + displayWidth + "," + displayHeight);

        displayPoint = new Point(displayWidth, displayHeight);

        return displayPoint;
    }

    /**
     * Joins lines with the platform line separator and adds no trailing one; lines a and b give a,
     * separator, b. A missing or empty asset yields an empty string, and a read error keeps
     * whatever was appended before it.
     */
    public static String getTextFromAsset(AssetManager am, String strFileName) {
        BufferedReader br = null;
        StringBuilder sbText = new StringBuilder();
        String newLine = System.getProperty("line.separator");

        try {
            br = new BufferedReader(new InputStreamReader(am.open(strFileName)));
            String strLine = br.readLine();

            if (strLine != null) {
                sbText.append(strLine);

                for (;;) {
                    strLine = br.readLine();
                    if (strLine == null)
                        break;

                    sbText.append(newLine);
                    sbText.append(strLine);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
        }

        CLog.d("", sbText.toString());

        return sbText.toString();
    }

    /**
     * Starts from the activity's content root, so the search only covers views inside the content
     * area.
     */
    private static View getUnityPlayerView(Activity activity) {
        return findUnityPlayerView(activity.findViewById(android.R.id.content));
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isHideNavigation(View view) {
        if (view != null) {
            final int flags = view.getSystemUiVisibility();

            if ((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Detects Unity by loading its player class by name; every call repeats the lookup and logs.
     */
    public static boolean isUnity() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");

            Log.d("", "UnityProject");

            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Takes ownership of original: it is recycled whenever the result is a different object,
     * including when scaling throws, in which case null is returned.
     */
    public static Bitmap resizeBitmap(Bitmap original, int width, int height) {
        if (original == null)
            return null;

        Bitmap resized = null;

        try {
            resized = Bitmap.createScaledBitmap(original, width, height, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (original != null && original != resized)
                original.recycle();
        }

        return resized;
    }

    /**
     * Adds 0.5 and truncates toward zero, so 2.5 gives 3 and 2.4 gives 2. For negative input the
     * truncation moves toward zero, so -2.6 becomes -2.1 and then -2.
     */
    public static int roundInt(float fValue) {
        return (int)(fValue + 0.5f);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setImmersiveMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE //
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Compares each running process name to packageName exactly, so a process whose name adds a
     * suffix to the package does not count.
     */
    public boolean isRunningApplication(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
