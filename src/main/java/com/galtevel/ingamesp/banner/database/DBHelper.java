/*
 * Creates the galtevel_item table, which holds one row per promotion keyed by PromotionID. Each
 * row stores the rotation time, end date, image name and URL, click URL, sequence and the
 * DoNotShow value.
 */
package com.galtevel.ingamesp.banner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtevel.core.common.CLog;

/**
 * SQLite 초기 생성시 사용되는 클래스
 */
public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context context, String name
            , SQLiteDatabase.CursorFactory cursorFactory, int version){
        super(context, name, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CLog.i();
        String sql = "create table galtevel_item (PromotionID integer primary key, "
                + "RotateTime integer, EndDate text, "
                + "ImageName text, ImageURL text, "
                + "ClickURL text, Sequence integer, "
                + "DoNotShow text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int olderVersion, int newVersion){
        // An upgrade drops the table and recreates it empty, so every stored promotion and
        // DoNotShow value is lost when the version passed to the constructor rises.
        String sql = "drop table if exists galtevel_item";
        db.execSQL(sql);
        onCreate(db);
    }

    public void Delete(SQLiteDatabase db){
        // A null where clause deletes every row but keeps the table.
        db.delete("galtevel_item", null, null);
    }
}
