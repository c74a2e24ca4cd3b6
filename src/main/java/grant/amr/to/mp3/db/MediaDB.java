/*
 * Stores audio file paths in a SQLite database and offers simple read, insert, update and delete
 * calls on them. DBHelper creates the media and settings tables on first open, and drops and
 * recreates both when the version rises. Each public method opens the database, runs one statement
 * and closes it again, so no connection stays open between calls and callers need no open or close
 * order. Rows are mapped to Media objects by column position, so the index constants must follow
 * the column order in the create statements.
 */
package grant.amr.to.mp3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import grant.amr.to.mp3.model.Media;

import java.util.ArrayList;

public class MediaDB {

    // database constants
    public static final String DB_NAME = "recordings.db";
    /**
     * Raising this makes DBHelper.onUpgrade run, which drops both tables and all their rows.
     */
    public static final int DB_VERSION = 1;

    // media table constants
    public static final String MEDIA_TABLE = "media";

    public static final String MEDIA_ID = "media_id";
    /**
     * These indexes match the column order in CREATE_MEDIA_TABLE, because SELECT * returns columns
     * in table order; reordering the columns means updating these constants too.
     */
    public static final int MEDIA_ID_COL = 0;

    public static final String MEDIA_FILE_PATH = "media_file_path";
    public static final int MEDIA_FILE_PATH_COL = 1;

    // create and drop table statements
    public static final String CREATE_MEDIA_TABLE =
            "CREATE TABLE " + MEDIA_TABLE + " (" +
                    MEDIA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    MEDIA_FILE_PATH + " TEXT);";

    public static final String DROP_MEDIA_TABLE =
            "DROP TABLE IF EXISTS " + MEDIA_TABLE;

    // select * from media
    public static final String QUERY_MEDIA_TABLE =
            "SELECT * FROM " + MEDIA_TABLE;

    //setting table constants
    public static final String SETTING_TABLE = "settings";

    public static final String AUTO_RECORD = "auto_record";
    /**
     * The settings columns are created with the schema, but no method here reads or writes them.
     */
    public static final int AUTO_RECORD_COL = 0;

    public static final String FORMAT = "format";
    public static final int FORMAT_COL = 1;

    public static final String BITRATE = "bitrate";
    public static final int BITRATE_COL = 2;

    // create and drop table statements
    public static final String CREATE_SETTING_TABLE =
            "CREATE TABLE " + SETTING_TABLE + " (" +
                    AUTO_RECORD + " INTEGER," +
                    FORMAT + " INTEGER," +
                    BITRATE + " INTEGER);";

    public static final String DROP_SETTING_TABLE =
            "DROP TABLE IF EXISTS " + SETTING_TABLE;

    // select * from settings
    public static final String QUERY_SETTING_TABLE =
            "SELECT * FROM " + SETTING_TABLE;

    // helper objects
    private DBHelper dbHelper;
    /**
     * Reassigned by each open helper call and closed by closeDB after every public operation.
     */
    private SQLiteDatabase db;

    public MediaDB(Context context) {
        dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
    }

    private void openReadableDB() {
        db = dbHelper.getReadableDatabase();
    }

    private void openWriteableDB() {
        db = dbHelper.getWritableDatabase();
    }

    private void closeDB() {
        // Covers the case where no open call has run yet.
        if (db != null)
            db.close();
    }


    //public methods for database operations
    public ArrayList<Media> getMedias() {
        //We will use this to hold our media entries
        ArrayList<Media> medias = new ArrayList<>();

        openReadableDB();
        Cursor cursor = db.rawQuery(QUERY_MEDIA_TABLE, null);

        // Each row becomes a new Media, so an empty table gives an empty list.
        while (cursor.moveToNext()) {
            Media media = new Media();

            media.MEDIA_ID = cursor.getInt(MEDIA_ID_COL);
            media.MEDIA_FILE_PATH = cursor.getString(MEDIA_FILE_PATH_COL);

            medias.add(media);
        }

        if (cursor != null) {
            cursor.close();
        }

        closeDB();

        return medias;
    }

    /**
     * Looks up rows whose stored path equals file_path exactly. If several rows match, the loop
     * keeps the last one; if none match, the caller gets a fresh Media with its default field
     * values.
     */
    public Media getMedia(String file_path) {
        Media media = new Media();

        openReadableDB();

        String query = "SELECT * FROM " + MEDIA_TABLE + " WHERE media_file_path=?";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(file_path) });

        while (cursor.moveToNext()) {
            media.MEDIA_ID = cursor.getInt(MEDIA_ID_COL);
            media.MEDIA_FILE_PATH = cursor.getString(MEDIA_FILE_PATH_COL);
        }

        if (cursor != null) {
            cursor.close();
        }

        closeDB();

        return media;
    }

    /**
     * Rewrites only the path of the row whose media_id equals media.MEDIA_ID. The returned value
     * is the number of rows changed, so 0 means no row had that id.
     */
    public long updateMedia(Media media){
        ContentValues cv = new ContentValues();
        cv.put(MEDIA_FILE_PATH, media.MEDIA_FILE_PATH);

        Log.d("db", "updating");

        openWriteableDB();

        // update query: table name, values to update, where clause and its arguments
        long rowID = db.update(MEDIA_TABLE, cv,
                MEDIA_ID + " = ?",
                new String[] { "" + media.MEDIA_ID });

        closeDB();

        return rowID;
    }

    /**
     * Lets SQLite assign media_id through AUTOINCREMENT and returns the new row id, or -1 if the
     * insert fails; callers use this id to refer to the row later.
     */
    public long insertMedia(Media media) {
        ContentValues cv = new ContentValues();
        cv.put(MEDIA_FILE_PATH, media.MEDIA_FILE_PATH);

        openWriteableDB();

        // insert query. The 1st argument is the table name, the second is the
        // column name for missing values, and the third is the data to insert
        long rowID = db.insert(MEDIA_TABLE, null, cv);

        closeDB();

        return rowID;
    }

    /**
     * Deletes by id and returns how many rows were removed, which is 0 or 1 because media_id is
     * the primary key.
     */
    public int deleteMedia(Media media) {
        openWriteableDB();

        int deleteResult = db.delete(MEDIA_TABLE,
                MEDIA_ID + " = ?",
                new String[] { "" + media.MEDIA_ID });

        closeDB();

        return deleteResult;
    }

    /**
     * Matches against the full stored path, not just a file name, so the argument must be the same
     * string that was inserted.
     */
    public int deleteMediaByName(String file_name) {
        openWriteableDB();

        int deleteResult = db.delete(MEDIA_TABLE,
                MEDIA_FILE_PATH + " = ?",
                new String[] { file_name });

        closeDB();

        return deleteResult;
    }

    /**
     * Supplies the schema callbacks that SQLiteOpenHelper runs when the database file is first
     * created or when its version changes.
     */
    private static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // create media table
            db.execSQL(CREATE_MEDIA_TABLE);

            // create settings table
            db.execSQL(CREATE_SETTING_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("App DB", "Upgrading db from version "
                    + oldVersion + " to " + newVersion);

            Log.d("App DB", "Deleting all data!");

            // Both tables are dropped before onCreate recreates them, so every stored path and
            // setting is lost on upgrade.
            db.execSQL(DROP_MEDIA_TABLE);

            db.execSQL(DROP_SETTING_TABLE);
            onCreate(db);
        }
    }
}
