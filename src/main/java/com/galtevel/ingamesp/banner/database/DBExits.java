/*
 * Checks whether a banner promotion row with a given PromotionID is already stored in the
 * galtevel_item table. Each call opens the database through DBHelper and closes it before
 * returning.
 */
package com.galtevel.ingamesp.banner.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtevel.core.common.CLog;

/**
 * DB 의 복사본 존재여부 확인 클래스.
 */
public class DBExits {

    private DBHelper dbHelper = null;
    //락킹처리
    public static String Lock = "dblock";

    public DBExits(Context context){
        dbHelper = new DBHelper(context, "galtevel_db.db", null, 1);
    }

    /**
     * 기존데이터 존재여부 확인
     * PID - PromotionID
     * @param PID
     * @return
     */
    public boolean Exits(String PID){
        // Lock is a string literal, so it is the same interned object as the Lock fields of
        // DBSelect and DBUpdate, and all their synchronized blocks exclude one another.
        synchronized (Lock){
            CLog.i();
            boolean result;

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String DS = "PromotionID like ?";
            Cursor cursor = db.query("galtevel_item", DBItem.Column, DS, new String[]{PID}, null, null, null);
            cursor.moveToFirst();
            // Any number of matching rows counts, so the result is true whenever the query returns
            // at least one row.
            if(cursor.getCount()!=0){
                cursor.close();
                dbHelper.close();
                result = true;
            }else{
                cursor.close();
                dbHelper.close();
                result = false;
            }
            return result;
        }
    }
}
