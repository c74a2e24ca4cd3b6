/*
 * Keeps a SQLite database of recordings. The media table maps an auto-assigned integer id to a
 * file path, and the settings table holds three integer columns. DatabaseHelper creates this
 * schema on first open and rebuilds it when the version changes. deleteMedia, listMedia and
 * updateMedia each open the database through the helper, run one statement keyed by OutputItem's
 * id, and close it before returning, so the public database field never holds an open handle
 * between calls.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import app.model.OutputItem;

public final class MediaDatabase {
    public DatabaseHelper helper;
    public SQLiteDatabase database;

    public static final class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "recordings.db";
        private static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT makes SQLite issue ids that are never reused, even after deletes, so
            // an OutputItem id keeps naming one recording.
            db.execSQL("CREATE TABLE media (" +
                       "media_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                       "media_file_path TEXT" +
                       ");");

            db.execSQL("CREATE TABLE settings (" +
                       "auto_record INTEGER," +
                       "format INTEGER," +
                       "bitrate INTEGER" +
                       ");");
        }

        /**
         * SQLiteOpenHelper calls this when DATABASE_VERSION rises above the stored version, so
         * raising the constant erases every saved path and setting.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops every table and recreates the schema
            Log.d("App DB", "Upgrading db from version " + oldVersion + " to " + newVersion);
            Log.d("App DB", "Deleting all data!");
            db.execSQL("DROP TABLE IF EXISTS media");
            db.execSQL("DROP TABLE IF EXISTS settings");
            onCreate(db);
        }
    }

    // Initialize the database helper
    public MediaDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void deleteMedia(OutputItem item) {
        database = helper.getWritableDatabase();
        // The id is passed as a bind argument; an id with no matching row deletes nothing and
        // raises no error.
        database.delete("media", "media_id = ?", new String[]{""+item.id});
        if (database != null) {
            database.close();
        }
    }

    public ArrayList<OutputItem> listMedia() {
        ArrayList<OutputItem> list = new ArrayList<>();
        database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM media", null);

        while (cursor.moveToNext()) {
            OutputItem item = new OutputItem();

            // Because the query selects every column, these indexes follow the CREATE TABLE order:
            // media_id, then media_file_path.
            item.id = cursor.getInt(0);
            item.path = cursor.getString(1);
            list.add(item);
        }

        cursor.close();
        if (database != null) {
            database.close();
        }

        return list;
    }

    public void updateMedia(OutputItem item) {
        ContentValues values = new ContentValues();
        values.put("media_file_path", item.path);
        Log.d("db", "updating");
        database = helper.getWritableDatabase();
        // Only the path column changes; an unknown id updates zero rows without failing.
        database.update("media", values, "media_id = ?", new String[]{"" + item.id});
        if (database != null) {
            database.close();
        }
    }
}
