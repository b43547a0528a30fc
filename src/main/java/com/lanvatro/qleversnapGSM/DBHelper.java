/*
 * Keeps a local SQLite queue of image uploads in table Snapapp, where each row is tagged by a task
 * string such as 'container', 'ticket' or 'material'. A second table for failed responses has the
 * same columns except retry_count. The constructor opens one writable handle that every method
 * reuses. Rows are added by the insert methods, read one at a time through the fetch and cursor
 * methods, and removed by uid or id. copyFirstRowAndAddToLast followed by deleteItemFromTop moves
 * the first row returned to the end. Cursors returned to callers are not closed here.
 */
package com.lanvatro.qleversnapGSM;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes Android call onUpgrade on the next open, with the stored version as
     * oldVersion.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "snap.db";
    private static final String TABLE_NAME = "Snapapp";
    public String topRowId;
    private static final String FAILED_RESPONSE_TABLE_NAME = "FAILED_RESPONSE_TABLE";


    /**
     * retry_count starts at 0 for every inserted or copied row and only changes through
     * inCreaseRetryColumnValue.
     */
    String newDb = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, task TEXT NOT NULL, bcontId TEXT NOT NULL, imgUrl TEXT NOT NULL,uid TEXT NOT NULL, description TEXT NULL,retry_count INTEGER DEFAULT 0)";
    public static final String CREATE_FAILED_RES_TABLE = "CREATE TABLE IF NOT EXISTS " + FAILED_RESPONSE_TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, task TEXT NOT NULL, bcontId TEXT NOT NULL, imgUrl TEXT NOT NULL,uid TEXT NOT NULL, description TEXT NULL)";
    public static final String DELETE_TABLE = "DROP TABLE IF EXISTS " + "Snapapp";

    public static final String DELETE_TABLE_FAILED = "DROP TABLE IF EXISTS " + "FAILED_RESPONSE_TABLE";
    SQLiteDatabase db;


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.e("DBHealper","DBHealper");
        // Opening here runs onCreate or onUpgrade on first use, before any other method touches
        // db.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("Table Create","Table Created");
        db.execSQL(newDb);
        db.execSQL(CREATE_FAILED_RES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.e("SQL", "sql version is: " + newVersion);

        // Coming from version 7 the table exists but lacks retry_count, so only the column is
        // added and queued rows survive.
        if(oldVersion == 7) {
            db.execSQL("ALTER TABLE Snapapp ADD COLUMN retry_count INTEGER DEFAULT 0;");
        }
        else if (newVersion == 8) {
            db.execSQL(newDb);
            // A Snapapp table kept from before version 7 has no retry_count yet
            Cursor columns = db.rawQuery("select * from " + TABLE_NAME + " limit 0", null);
            // getColumnIndex returns -1 for an absent column, and a zero-row query is enough to
            // read the column list.
            if (columns.getColumnIndex("retry_count") < 0) {
                db.execSQL("ALTER TABLE Snapapp ADD COLUMN retry_count INTEGER DEFAULT 0;");
            }
            columns.close();
        }
        else {
            // Dropping Snapapp discards every queued upload, and onCreate below rebuilds it empty.
            db.execSQL(DELETE_TABLE);
        }
        Log.e("Table Update","Table Updated");
        // Safe after every branch because both CREATE statements use IF NOT EXISTS, and it also
        // adds the failed-response table when it is missing.
        onCreate(db);

    }


    /**
     * Always returns 0. Creates the table first if missing. A null description is stored as the
     * text "null " because of string concatenation.
     */
    public int InsertImageDetails(String task, String bcontId, String imgUrl, String uid, String description) {
        Log.d("task===", task);

        db.execSQL(newDb);

        // bcontId and imgUrl are stored with a leading and a trailing space, the following values
        // with a trailing one; readers drop the first character of imgUrl and trim it
        String sql = "insert into " + TABLE_NAME + "  (task, bcontId, imgUrl ,uid, description ) values ( ? , ?, ?, ?, ?)";

        db.execSQL(sql, new Object[]{task, " " + bcontId + " ", " " + imgUrl + " ", uid + " ", description + " "});
        Log.e("Insert", "Inserted Sucessfully");
        return 0;

    }


    /**
     * Unlike InsertImageDetails, imgUrl gets only a trailing space here, so readers of this table
     * should not drop a first character.
     */
    public int insertImageDetailsToDuplicateTable(String task, String bcontId, String imgUrl, String uid, String description) {
        Log.d("task===", task);

        db.execSQL(CREATE_FAILED_RES_TABLE);

        // bcontId and the following values are stored padded with spaces
        String sql = "insert into " + FAILED_RESPONSE_TABLE_NAME + "  (task, bcontId, imgUrl ,uid, description ) values ( ? , ?, ?, ?, ?)";

        db.execSQL(sql, new Object[]{task, " " + bcontId + " ", imgUrl + " ", uid + " ", description + " "});
        Log.e("Insert", "Inserted Sucessfully to duplicate table");
        return 0;

    }

    /**
     * Stores retryCount as given rather than adding to it, so the caller computes the next value;
     * if no row has this id, nothing changes.
     */
    public void inCreaseRetryColumnValue(String id, int retryCount) {



        ContentValues cv = new ContentValues();
        cv.put("retry_count", retryCount);
        db.update(TABLE_NAME, cv, "id" + " = ?", new String[]{id});
    }

    /**
     * Returns at most one row of the task, with no ORDER BY, so the row returned is whichever
     * SQLite yields first; the cursor starts before that row.
     */
    public Cursor fetchCintainerSingledata() {
        String sql = "select * from " + TABLE_NAME + " where task = 'container' limit 1";
        return db.rawQuery(sql, null);
    }

    public Cursor fetchTicketSingledata() {

        String sql = "select * from " + TABLE_NAME + " where task = 'ticket' limit 1";
        return db.rawQuery(sql, null);
    }

    public Cursor fetchMaterialSingledata() {

        String sql = "select * from " + TABLE_NAME + " where task = 'material' limit 1";
        return db.rawQuery(sql, null);
    }

    /**
     * A getCount() of 0 on this cursor means the queue is empty.
     */
    public Cursor checkDataExist() {

        String sql = "select * from " + TABLE_NAME +  " limit 1";
        return db.rawQuery(sql, null);
    }

    /**
     * Creating the table first keeps the select from failing on a database that never had it.
     */
    public Cursor duplicateTableCursor() {

        db.execSQL(CREATE_FAILED_RES_TABLE);

        String sql = "select * from " + FAILED_RESPONSE_TABLE_NAME + " limit 1";
        return db.rawQuery(sql, null);
    }

    /**
     * Deletes rows of any task. uid must equal the stored text, which has a trailing space, so a
     * value read back from a row matches while the raw uid does not.
     */
    public void deleteContainerSingleData(String uid) {

        String sql = "delete from " + TABLE_NAME + " where  uid =?";
        Log.e("id contains", "deleteContainerSingleData: " + uid);
        db.execSQL(sql, new Object[]{String.valueOf(uid)});

        Log.e("Deleted sucessfully!", "Deleted");
    }

    /**
     * Same uid matching rule as deleteContainerSingleData.
     */
    public Cursor fetchDataForSync(String uid) {

        String sql = "select * from " + TABLE_NAME + " where  uid =?"+" limit 1";
        return db.rawQuery(sql, new String[]{String.valueOf(uid)});
    }


    public Cursor queryImage() {
        return db.query(TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * Counts matching rows first and deletes only when there is at least one; closes its own
     * cursor.
     */
    public void deleteIfExist(String uid) {
        String sql = "select * from " + TABLE_NAME + " where  uid =?";
        Cursor mCursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
        if (mCursor.getCount() > 0) {
            String sql2 = "delete from " + TABLE_NAME + " where  uid =?";
            db.execSQL(sql2, new Object[]{String.valueOf(uid)});
            Log.e("duplicate Delete ", "Deletedduplicate");

        }
        mCursor.close();
    }

    /**
     * Deletes by primary key, so at most one row is removed.
     */
    public void deleteTicketSingleData(String id) {

        String sql = "delete from " + TABLE_NAME + " where  id =?";
        db.execSQL(sql, new Object[]{String.valueOf(id)});

        Log.e("Deleted sucessfully!", "Deleted");
    }

    public void deleteMaterialSingleData(String id) {

        String sql = "delete from " + TABLE_NAME + " where  id =?";
        db.execSQL(sql, new Object[]{String.valueOf(id)});

        Log.e("Deleted sucessfully!", "Deleted");
    }

    /**
     * The cursor is already moved to its first row, so callers can read it at once; moveToFirst
     * just returns false on no match. The caller must close it.
     */
    public Cursor selected(String task) {


        String sql = "select * from " + TABLE_NAME + " where  task =?";
        Cursor cursdata = db.rawQuery(sql, new String[]{String.valueOf(task)});
        if (cursdata != null) {
            cursdata.moveToFirst();
        }
        Log.d("task", "task" + sql);
        return cursdata;
    }

    /**
     * The cursor only tests for a non-empty table. The copy gets a new, higher id and retry_count
     * resets to 0. E.g. rows 3 and 4 gain row 5 copied from 3, and deleteItemFromTop then removes
     * 3.
     */
    public void copyFirstRowAndAddToLast()
    {
        String sql="SELECT * FROM "+TABLE_NAME;
        Cursor cursdata = db.rawQuery(sql, null);
        if(cursdata!=null && cursdata.moveToFirst()){

            String shiftFirstRow = "insert into " + TABLE_NAME + "(task, bcontId, imgUrl ,uid, description) select task, bcontId, imgUrl ,uid, description from "+TABLE_NAME+" limit 1";
            db.execSQL(shiftFirstRow);

            Log.e("Add to last",  " Added sucessfully!");
        }
        cursdata.close();
    }

    public void findIDofFirstRow()
    {
        String sql="SELECT * FROM "+TABLE_NAME;
        Cursor cursdata = db.rawQuery(sql, null);
        if(cursdata!=null && cursdata.moveToFirst()){

            Log.e("Top Row Id",  "ID Deleted="+topRowId);

            String findIDofFirstRow = "Select id from "+TABLE_NAME+" Limit 1";
            db.execSQL(findIDofFirstRow);
        }
        cursdata.close();
    }

    /**
     * Removes the one row whose id the subquery returns first, and does nothing on an empty table.
     */
    public void deleteItemFromTop(){

        String deleteItemFromTop = "Delete from "+TABLE_NAME+" where id IN (Select id from "+TABLE_NAME+" limit 1)";
        db.execSQL(deleteItemFromTop);
        Log.e("deleteItemFromTop",  "Top ID Deleted");

    }


}
