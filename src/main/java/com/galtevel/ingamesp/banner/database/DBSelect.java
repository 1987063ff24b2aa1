/*
 * Reads the DoNotShow value stored for one promotion while holding the shared "dblock" lock, and
 * closes the helper once the cursor has been read.
 */
package com.galtevel.ingamesp.banner.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtevel.core.common.CLog;

/**
 * DB의 값들을 전부 검색하여 반환하는 클래스.
 */
public class DBSelect {

    private DBHelper dbHelper = null;
    /**
     * Same interned literal as the Lock fields of the other classes, so all three synchronize on
     * one object.
     */
    public static String Lock = "dblock";

    public DBSelect(Context context){
        dbHelper = new DBHelper(context, "galtevel_db.db", null, 1);
    }

    public String Select(String PID){
        synchronized (Lock){
            CLog.i();
            // Returned unchanged as an empty string when no row matches.
            String NoShow = "";

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String DS = "PromotionID like ?";
            Cursor cursor = db.query("galtevel_item", DBItem.Column, DS, new String[]{PID}, null, null, null);
            cursor.moveToFirst();
            if(cursor.getCount()!=0){
                // If several rows match, each one overwrites NoShow, so the last row's value is
                // returned.
                for (int i=0; i<cursor.getCount(); i++){
                    NoShow = cursor.getString(cursor.getColumnIndex("DoNotShow"));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            dbHelper.close();
           return NoShow;
        }
    }
}
