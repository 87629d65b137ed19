/*
 * Keeps one SQLite table with a row per gesture id, each holding an action string and its data,
 * behind an enum singleton. init only builds the open helper; the file is created and all nine
 * rows seeded with no action on the first read or write. Reads return an ActionObject for one id,
 * writes update one id, and removeDeviceAdmin rewrites every turn-off row at once.
 */
package media.mixer.app.navigationgesture.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import media.mixer.app.navigationgesture.objects.ActionObject;

/**
 * The action stored for each of the nine gestures (ids 0 to 8). init must run once, from the
 * Application, before any other call.
 */
public enum DBManager {
    INSTANCE;

    private static final String TABLE = "gestures";
    private SQLiteOpenHelper helper;

    public void init(Context context) {
        // onCreate runs only when the database file does not exist yet, so a change to the seed
        // reaches new installs only.
        helper = new SQLiteOpenHelper(context, "navigation_gesture.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, action TEXT NOT NULL, data TEXT NOT NULL)");
                for (int id = 0; id < 9; id++) {
                    // Arguments are bound, and data is empty rather than null because the column
                    // is NOT NULL.
                    db.execSQL("INSERT INTO " + TABLE + " (id, action, data) VALUES (?, ?, ?)",
                            new Object[]{id, "com.action.ACTION_NO_ACTION", ""});
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public ActionObject getActionObject(int gestureID) {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT action, data FROM " + TABLE + " WHERE id = ?", new String[]{String.valueOf(gestureID)})) {
            // The id must be one of the seeded rows 0 to 8; the result of moveToFirst is not
            // checked, so for any other id getString has no row to read and fails.
            cursor.moveToFirst();
            return new ActionObject(cursor.getString(0), cursor.getString(1));
        }
    }

    public void updateAction(int gestureID, ActionObject actionObject) {
        ContentValues values = new ContentValues();
        values.put("action", actionObject.getAction());
        values.put("data", actionObject.getData());
        // update changes only an existing row, so for an id outside 0 to 8 nothing is written.
        helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(gestureID)});
    }

    /**
     * Turns every stored turn-off action into no action, for when device admin is not active.
     */
    public void removeDeviceAdmin() {
        ContentValues values = new ContentValues();
        values.put("action", "com.action.ACTION_NO_ACTION");
        values.put("data", "");
        helper.getWritableDatabase().update(TABLE, values, "action = ?", new String[]{"com.action.ACTION_TURN_OFF"});
    }
}
