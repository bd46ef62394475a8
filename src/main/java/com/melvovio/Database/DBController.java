/*
 * Opens the app's SQLite database, which has one timetable table: a Weekday text column and eight
 * period columns, P1 to P8. The table has no key, so several rows for the same day can be stored.
 * InsertTimetableMaster adds one row per call, and DeleteClasstimetables removes all rows.
 */
package com.melvovio.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBController extends SQLiteOpenHelper {

    public DBController(Context context) {
        super(context, "HIFIEDUPARENT", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS TableTimetableMaster (Weekday TEXT, P1 TEXT, P2 TEXT, P3 TEXT, P4 TEXT, P5 TEXT, P6 TEXT, P7 TEXT, P8 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Each period holds "Teacher~Subject"
    public void InsertTimetableMaster(String weekday, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8) {
        String[] values = {weekday, p1, p2, p3, p4, p5, p6, p7, p8};
        ContentValues row = new ContentValues();
        row.put("Weekday", values[0]);
        // Each index names its own column: values[1], which is p1, goes to P1, and values[8],
        // which is p8, goes to P8.
        for (int i = 1; i < values.length; i++) {
            row.put("P" + i, values[i]);
        }
        getWritableDatabase().insert("TableTimetableMaster", null, row);
    }

    public void DeleteClasstimetables(int id) {
        // With a null where clause, every row of the table is removed.
        getWritableDatabase().delete("TableTimetableMaster", null, null);
    }
}
