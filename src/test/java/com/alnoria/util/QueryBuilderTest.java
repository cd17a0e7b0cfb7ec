/*
 * Runs QueryBuilder against an in-memory SQLite database that setUp rebuilds for each test. Table
 * a has three rows, and table b has two rows whose n values match a's 10 and 30, so joining on n
 * yields two rows. The tests cover chained where clauses, projection and computed columns,
 * grouping with a limit, and update and delete.
 */
package com.alnoria.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryBuilderTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // A null path gives a fresh in-memory database, so rows added in one test never reach
        // another.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE a (_id INTEGER PRIMARY KEY, n INTEGER, name TEXT)");
        db.execSQL("CREATE TABLE b (_id INTEGER PRIMARY KEY, n INTEGER, label TEXT)");
        db.execSQL("INSERT INTO a (_id, n, name) VALUES (1, 10, 'x'), (2, 20, 'y'), (3, 30, 'z')");
        db.execSQL("INSERT INTO b (_id, n, label) VALUES (7, 10, 'ten'), (8, 30, 'thirty')");
    }

    @Test
    public void whereCallsAreAndedWithTheirArgumentsInOrderAndEmptyOnesAddNothing() {
        // The null and empty clauses must add neither SQL nor arguments. If "ignored" were bound,
        // three arguments would meet two placeholders. n > 10 keeps y and z, and name <> z leaves
        // y.
        QueryBuilder builder = new QueryBuilder().from("a")
                .where("n > ?", "10")
                .where(null, (String[]) null)
                .where("", "ignored")
                .where("name <> ?", "z");
        Cursor cursor = builder.query(db, new String[]{"name"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("y", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void projectedAndComputedColumnsAreMappedAndOthersPassAsTheyAre() {
        // project maps _id to b's column, so the otherwise ambiguous _id of the join resolves to
        // b's 7. double_n becomes a.n * 2, and label passes unmapped. Ordered by a.n, the first
        // row has n 10, so _id is 7, double_n is 20 and label is ten.
        Cursor cursor = new QueryBuilder().from("a JOIN b ON a.n = b.n")
                .project("_id", "b")
                .addComputedColumn("double_n", "a.n * 2")
                .query(db, new String[]{"_id", "double_n", "label"}, "a.n ASC");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("_id", cursor.getColumnName(0));
        assertEquals(7, cursor.getInt(0));
        assertEquals(20, cursor.getInt(1));
        assertEquals("ten", cursor.getString(2));
        cursor.close();
    }

    @Test
    public void groupingAndLimitReachTheQuery() {
        db.execSQL("INSERT INTO a (_id, n, name) VALUES (4, 10, 'w')");
        // The arguments are group by n, having count(*) > 0, order n DESC and limit 2. The groups
        // 30, 20 and 10 are cut to 30 and 20, so the last row has n 20.
        Cursor cursor = new QueryBuilder().from("a")
                .query(db, new String[]{"n", "count(*)"}, "n", "count(*) > 0", "n DESC", "2");
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals(20, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void updateAndDeleteTouchOnlyTheSelectedRows() {
        ContentValues values = new ContentValues();
        values.put("name", "changed");
        // n < 30 matches rows 1 and 2. Only row 2 is both changed and has n 20, so one row is
        // deleted and two of the three remain.
        assertEquals(2, new QueryBuilder().from("a").where("n < ?", "30").update(db, values));
        assertEquals(1, new QueryBuilder().from("a").where("name = ?", "changed").where("n = ?", "20").delete(db));
        assertEquals(2, new QueryBuilder().from("a").query(db, null, null).getCount());
    }
}
