/*
 * Checks DBHelper's upgrade of an older database and its queue queries, using the Robolectric
 * application context. The upgrade test writes an old Snapapp table by hand under versions 7 and
 * 6, then opens it through DBHelper so that the upgrade runs over a real row. The queue test calls
 * insert, lookup by uid, the retry count, selection by task and delete in one sequence, and each
 * step relies on the rows the earlier steps left.
 */
package com.lanvatro.qleversnapGSM;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void upgradeFromSevenOrOlderAddsRetryCountAndKeepsQueuedRows() {
        for (int version : new int[]{7, 6}) {
            // Deleting the file first gives each version a database that holds only the hand-made
            // table.
            context.deleteDatabase("snap.db");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("snap.db"), null);
            old.execSQL("CREATE TABLE Snapapp(id INTEGER PRIMARY KEY AUTOINCREMENT, task TEXT NOT NULL, bcontId TEXT NOT NULL, imgUrl TEXT NOT NULL,uid TEXT NOT NULL, description TEXT NULL)");
            old.execSQL("insert into Snapapp (task, bcontId, imgUrl, uid, description) values ('ticket', ' T-1 ', ' /p/IMG_1.jpg ', 'T-1-p-IMG_1.jpg ', 'simple image ')");
            old.setVersion(version);
            old.close();

            DBHelper db = new DBHelper(context);
            Cursor row = db.checkDataExist();
            assertTrue(row.moveToFirst());
            assertEquals("ticket", row.getString(1));
            // The old row must survive the upgrade with the new retry_count column at 0, and the
            // table of failed rows must start empty.
            assertEquals(0, row.getInt(row.getColumnIndex("retry_count")));
            assertEquals(0, db.duplicateTableCursor().getCount());
            db.close();
        }
    }

    @Test
    public void queueStoresPaddedValuesAndFindsRowsByPaddedUid() {
        DBHelper db = new DBHelper(context);
        db.InsertImageDetails("container", "7", "/p/IMG_1.jpg", "7-p-IMG_1.jpg", "simple image");
        db.InsertImageDetails("ticket", "T-1", "/p/IMG_2.jpg", "T-1-p-IMG_2.jpg", "simple image");
        // Values are stored with padding, so the lookup needs the trailing space after the uid.
        // The unpadded uid finds nothing.
        Cursor row = db.fetchDataForSync("7-p-IMG_1.jpg ");
        assertTrue(row.moveToFirst());
        assertEquals(" 7 ", row.getString(2));
        // The stored path has a space on each side; substring(1) and trim remove them.
        assertEquals("/p/IMG_1.jpg", row.getString(3).substring(1).trim());
        assertEquals(0, db.fetchDataForSync("7-p-IMG_1.jpg").getCount());

        // Column 0 is the row's id, which is the key for setting the retry count.
        db.inCreaseRetryColumnValue(row.getString(0), 3);
        Cursor first = db.fetchCintainerSingledata();
        assertTrue(first.moveToFirst());
        assertEquals(3, first.getInt(first.getColumnIndex("retry_count")));
        assertEquals(1, db.selected("ticket").getCount());

        // Delete matches the same padded uid as fetchDataForSync, and it leaves the ticket row in
        // place.
        db.deleteContainerSingleData("7-p-IMG_1.jpg ");
        assertEquals(1, db.queryImage().getCount());
        assertEquals("ticket", db.selected("ticket").getString(1));
    }
}
