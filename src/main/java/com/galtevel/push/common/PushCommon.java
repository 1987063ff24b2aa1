/*
 * Static getters and setters for push settings kept in the private preferences file push_pref.
 * Each call opens the preferences itself, so no instance or setup call is needed. Each setter
 * writes one key with commit and returns its result. Getters fall back to fixed defaults when a
 * key was never written: an empty sender id, a promotion time of 1, push enabled, and not
 * registered with the server.
 */
package com.galtevel.push.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PushCommon {

    public static String getGCMProjectNumber(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
        // Empty string until setGCMProjectNumber stores a sender id.
        return pref.getString("GCMProjectNumber", "");
    }

    public static long getPromotionTime(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
        // The promotion time lives under the key promotionCopy, the same key setPromotionTime
        // writes; 1 comes back until it is set.
        return pref.getLong("promotionCopy", 1);
    }

    public static boolean isPushEnable(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
        // Push counts as enabled until setPushEnable(false) has been saved.
        return pref.getBoolean("PushEnable", true);
    }

    public static boolean isRegisteredGaltevelServer(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
        // Reads the flag written by setRegisteredGaltevelServer; false until then.
        return pref.getBoolean("isRegisteredGaltevelServer", false);
    }

    public static boolean setGCMProjectNumber(Context context, String senderId)
    {
        SharedPreferences pref = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("GCMProjectNumber", senderId);
        // commit writes synchronously and returns false if the write failed; that boolean is what
        // the caller receives.
        return editor.commit();
    }

    public static boolean setPromotionTime(Context context, long time)
    {
        SharedPreferences pref = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("promotionCopy", time);
        return editor.commit();
    }

    public static boolean setPushEnable(Context context, boolean isPushEnable)
    {
        SharedPreferences pref = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("PushEnable", isPushEnable);
        return editor.commit();
    }

    public static boolean setRegisteredGaltevelServer(Context context, boolean isRegistered)
    {
        SharedPreferences pref = context.getSharedPreferences("push_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isRegisteredGaltevelServer", isRegistered);
        return editor.commit();
    }
}
