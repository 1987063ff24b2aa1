/*
 * Groups device helpers around one shared instance: conversions between pixel and density units, a
 * permission check, a network reachability test, a UUID kept in a file on external storage, and
 * four login tokens kept in the private preferences file "AcotzSSO". Each token's save, load and
 * remove method goes through the same pair of private preference helpers and the same key
 * constant, so the three operations agree on file and key. The UUID file's location is rebuilt
 * from the external storage state at every call, so makeUUID and deleteUUID address the same file
 * only while that state is unchanged.
 */
package com.galtevel.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class Utils {
    private final String UUID_FILENAME = "owb_u.info";

    private final String kAccessToken = "AccessToken";
    private final String kSessionToken = "SessionToken";
    private final String kExtToken = "ExtToken";
    private final String kFacebookToken = "FacebookToken";

    // 기본적으로 hdip라고 생각하면된다.
    private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;

    /**
     * Created lazily by getInstance; the constructor is also public, so callers can still make
     * separate instances, which share the same preferences file and UUID path.
     */
    private static Utils instance;

    public Utils() { }

    /**
     * synchronized so that two threads calling at once cannot both see null and each create an
     * instance.
     */
    public synchronized static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    private String getSDCardPath() {
        // When external storage is not mounted, the literal "unmounted" is returned, so
        // getUUIDPath yields the relative path "unmounted/OWB/" instead of failing here.
        String ret = "unmounted";
        if (Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            ret = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return ret;
    }

    private String getStringPref(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE);
        // An absent key reads as the empty string, so a token that was never saved and one that
        // was removed look the same to callers.
        return pref.getString(name, "");
    }

    /**
     * 기본적으로 자체 픽셀로 환산되는 HDIP 단위를 계산한다.
     * @param context
     * @param pixels HDIP(density 1.5) 기준 pixel 값
     */
    public int DPFromPixel(Context context, int pixels) {
        DisplayMetrics dm= context.getResources().getDisplayMetrics();
        // Scales a value given for density 1.5 to the device density and truncates it, e.g. 30
        // pixels on a density 3.0 screen gives 30 / 1.5 * 3.0 = 60.
        float ret = (pixels / DEFAULT_HDIP_DENSITY_SCALE * dm.density);
        return (int) ret;
    }

    /**
     * HDIP단위로부터 실제 pixel 결과를 계산한다.
     * @param dp
     */
    public int PixelFromDP(Context context, int dp) {
        DisplayMetrics dm= context.getResources().getDisplayMetrics();
        // COMPLEX_UNIT_DIP multiplies by dm.density and the cast drops the fraction, e.g. 10 dp at
        // density 2.0 gives 20, and 3 dp at density 1.5 gives 4.5, which becomes 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }

    /**
     * The "android.permission." prefix is added here, so callers pass only the short name, such as
     * "INTERNET". Any result other than PackageManager.PERMISSION_DENIED counts as granted.
     */
    public boolean checkPermission(Context context, String permission) {
        return (context.checkCallingOrSelfPermission("android.permission." + permission) != PackageManager.PERMISSION_DENIED);
    }

    public boolean checkUUID() {
        return true;
    }

    public boolean deleteUUID() {
        boolean ret = false;
        File dir = new File(getUUIDPath());
        File file = new File(dir, UUID_FILENAME);
        // Returns false both when no file exists and when the deletion fails.
        if (file.exists()) {
            ret = file.delete();
        }
        return ret;
    }

    public String getUUID(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StatusUtils statusUtils = new StatusUtils(context);
        // The two identifiers are joined with no separator, and a null ANDROID_ID becomes the text
        // "null" in the result.
        return android_id + statusUtils.getDeviceID();
    }

    public boolean isOnline(Context context) {
        try {
            ConnectivityManager conMan =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // CONNECTING counts as online, so a link that is still being set up already returns
            // true; Wi-Fi is checked before mobile.
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                return true;
            }
            NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                return true;
            }
        } catch (NullPointerException e) {
            // A null service or NetworkInfo throws NullPointerException above, which ends here and
            // falls through to false instead of propagating.
            e.printStackTrace();
        }
        return false;
    }

    public String loadAccessToken(Context context) {
        return getStringPref(context, kAccessToken);
    }

    public String loadExtToken(Context context) {
        return getStringPref(context, kExtToken);
    }

    public String loadFacebookToken(Context context) {
        return getStringPref(context, kFacebookToken);
    }

    public String loadSessionToken(Context context) {
        return getStringPref(context, kSessionToken);
    }

    private String getUUIDPath() {
        return getSDCardPath() + "/OWB/";
    }

    public String makeUUID() {
        File dir = new File(getUUIDPath());
        if (!dir.exists()) {
            // mkdir creates only the last directory level; a failure is only logged, and the write
            // below then fails and returns the empty string.
            if (dir.mkdir()) {
                CLog.d("MKDir", "Success : " + dir);
            } else {
                CLog.d("MKDir", "Failed : " + dir);
            }
        }
        File file = new File(dir, UUID_FILENAME);

        String ret = "";
        // Each call writes a fresh random UUID, replacing any earlier file content; any exception
        // resets the result to the empty string.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            ret = UUID.randomUUID().toString();
            fos.write(ret.getBytes());
        } catch (Exception e) {
            ret = "";
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes an empty value instead of deleting the key, which the matching load method reads back
     * as the empty string; the other remove methods do the same.
     */
    public void removeAccessToken(Context context) {
        setStringPref(context, kAccessToken, "");
    }

    public void removeExtToken(Context context) {
        setStringPref(context, kExtToken, "");
    }

    public void removeFacebookToken(Context context) {
        setStringPref(context, kFacebookToken, "");
    }

    public void removeSessionToken(Context context) {
        setStringPref(context, kSessionToken, "");
    }

    public void saveAccessToken(Context context, String token) {
        setStringPref(context, kAccessToken, token);
    }

    public void saveExtToken(Context context, String token) {
        setStringPref(context, kExtToken, token);
    }

    public void saveFacebookToken(Context context, String token) {
        setStringPref(context, kFacebookToken, token);
    }

    public void saveSessionToken(Context context, String token) {
        setStringPref(context, kSessionToken, token);
    }

    private void setStringPref(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a load right after a save sees the new value, at the
        // cost of blocking the calling thread for the disk write.
        editor.commit();
    }
}
