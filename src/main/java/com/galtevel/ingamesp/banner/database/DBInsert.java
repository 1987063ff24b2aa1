/*
 * Writes one promotion's fields as a new row of the item table on a background thread. It holds
 * the shared Lock for the whole open, insert and close sequence, so writers that synchronise on
 * the same object run one at a time.
 */
package com.galtevel.ingamesp.banner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtevel.core.common.CLog;
import com.galtevel.ingamesp.banner.network.PromotionItem;

/**
 * Adds a promotion's row on its own thread; DoNotShow starts unset.
 */
public class DBInsert extends Thread {

    private DBHelper dbHelper = null;
    private PromotionItem item;
    /**
     * Static and shared by every instance; other database code has to lock on this same object to
     * stay out while a row is being written.
     */
    public static String Lock = "dblock";

    public DBInsert(Context context, PromotionItem item){
        dbHelper = new DBHelper(context, "galtevel_db.db", null, 1);
        this.item = item;
    }

    @Override
    public void run() {
        synchronized (Lock) {
            CLog.i();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("PromotionID", item.PID);
            value.put("RotateTime", item.RT);
            value.put("EndDate", item.ED);
            value.put("ImageName", item.IN);
            value.put("ImageURL", item.IU);
            value.put("ClickURL", item.PL);
            value.put("Sequence", item.S);
            // insert gives -1 rather than throwing when the PID is already there.
            db.insert("galtevel_item", null, value);
            dbHelper.close();
        }
    }
}
