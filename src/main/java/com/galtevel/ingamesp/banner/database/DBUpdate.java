/*
 * Writes promotion data into the galtevel_item table. One method copies a fetched PromotionItem's
 * fields into its existing row, and the other stores a DoNotShow value for one promotion. Both
 * open the database through DBHelper, fill a ContentValues with the columns to change, run an
 * update by PromotionID and close the helper on success.
 */
package com.galtevel.ingamesp.banner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtevel.core.common.CLog;
import com.galtevel.ingamesp.banner.network.PromotionItem;

/**
 *DB의 값들을 전부 수정하는 클래스.
 */
public class DBUpdate {

    private DBHelper dbHelper = null;
    private ContentValues value = null;
    public static String Lock = "dblock";

    public DBUpdate(Context context){
        dbHelper = new DBHelper(context, "galtevel_db.db", null, 1);

    }

    /**
     * 모든 값 수정 메소드
     * 수정대상 - PID : PromotionID (SQL의 where문과 같이 특정 자료를 가져오기 위해 사용됨.)
     * @param item
     * @return
     */
    public boolean UpdateALL(PromotionItem item){
        synchronized (Lock) {
            CLog.i();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            value = new ContentValues();

            try {
                // DoNotShow is not among these values, so refreshing a promotion from the server
                // keeps its stored DoNotShow setting.
                value.put("RotateTime", item.RT);
                value.put("EndDate", item.ED);
                value.put("ImageName", item.IN);
                value.put("ImageURL", item.IU);
                value.put("ClickURL", item.PL);
                value.put("Sequence", item.S);
                String PID = String.valueOf(item.PID);
                // The count of changed rows is not checked, so a PromotionID with no row still
                // yields true, and update never inserts a row.
                db.update("galtevel_item", value, "PromotionID=?", new String[]{PID});
            }catch (Exception e){
                return false;
            }
            dbHelper.close();
            return true;
        }
    }

    /**
     * DoNotShow 값 변경을 위한 메소드.
     * @param PID
     * @param Time
     * @return
     */
    public boolean UpdateTime(int PID, String Time){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        value = new ContentValues();
        try {
            value.put("DoNotShow", Time);
            // PID is an int, so the where clause is built by concatenation with no bound
            // arguments.
            db.update("galtevel_item", value, "PromotionID="+PID, null);
        }catch (Exception e){
            return false;
        }
        dbHelper.close();
        return true;
    }
}
