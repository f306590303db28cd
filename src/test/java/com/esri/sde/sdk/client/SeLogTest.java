/*
 * Exercises logs, which hold lists of row ids for one table or layer, through the connection. Each
 * test starts from a PARCELS table made in prepare, builds logs by name, and checks stored ids,
 * their order, listing, combination, extents and the error code each refusal carries. The helpers
 * ids and values convert between long arrays and SeObjectId arrays, so expected id lists can be
 * written as literal longs. The log helper creates and fills a named log in one call. Within a
 * test, later calls depend on the logs, registrations and rows that earlier calls left on the
 * server.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Logs (named sets of row ids; combined, measured and shared) against the stand-in server,
 * and the refusals it rests on.
 */
class SeLogTest extends ServerTest
{
    /**
     * Runs before each test so every log has PARCELS to target; the SE_TABLE_NOEXIST and
     * target-info checks below rely on this table existing.
     */
    @BeforeEach
    void prepare() throws Exception
    {
        new SeTable(conn, "PARCELS").create(SeTableTest.columns());
    }

    /**
     * Wraps each long in an SeObjectId, keeping order; ids(7, 3, 9) gives three ids in that order,
     * and no arguments give an empty array.
     */
    static SeObjectId[] ids(long... values)
    {
        SeObjectId[] ids = new SeObjectId[values.length];
        for (int i = 0; i < values.length; i++)
            ids[i] = new SeObjectId(values[i]);
        return ids;
    }

    /**
     * Inverse of ids: reads each id back as a long so assertArrayEquals can compare against a
     * literal array.
     */
    static long[] values(SeObjectId[] ids)
    {
        long[] values = new long[ids.length];
        for (int i = 0; i < ids.length; i++)
            values[i] = ids[i].longValue();
        return values;
    }

    @Test
    void createFillReadListDelete() throws Exception
    {
        SeLog log = new SeLog(conn);
        log.setName("CHOSEN");
        log.setTargetAsTable("PARCELS");
        // Set before create; the handle opened by name below reads it back as persistent.
        log.setPersistence(true);
        log.create();
        assertTrue(log.getId().longValue() > 0);

        log.addIds(ids(7, 3, 9));
        log.addId(new SeObjectId(5));
        // Ids keep insertion order: after adding 7, 3, 9 and then 5, removing 9 leaves 7, 3, 5, so
        // count is 3.
        log.deleteIds(ids(9));
        assertEquals(3, log.count());
        assertArrayEquals(new long[] { 7, 3, 5 }, values(log.getRowIds(10)));
        // getRowIds takes a maximum, so 2 returns only the first two ids, 7 and 3.
        assertArrayEquals(new long[] { 7, 3 }, values(log.getRowIds(2)));
        // sort reorders the stored ids themselves, since a fresh handle opened by name then reads
        // 3, 5, 7 instead of insertion order.
        log.sort();
        assertArrayEquals(new long[] { 3, 5, 7 }, values(new SeLog(conn, "CHOSEN").getRowIds(10)));

        SeLog opened = new SeLog(conn, "CHOSEN");
        assertTrue(opened.isPersistent());
        assertEquals("PARCELS", opened.getTargetInfo().tableName);
        assertEquals(SeLog.SE_LOG_FOR_TABLE, opened.getTargetInfo().type);
        // copy makes a second stored log named SAVED with the same three ids, which is why the
        // listing below counts two logs.
        SeLog copy = opened.copy("SAVED");
        assertEquals(3, copy.count());

        // A null pattern lists every log. SAV% matches only SAVED, an empty pattern with owner
        // TestServer.USER lists both, and an unknown owner gives null rather than an empty array.
        SeLog[] logs = conn.getLogfileList(null);
        assertEquals(2, logs.length);
        assertEquals("CHOSEN", logs[0].getName());
        assertEquals(1, conn.getLogfileList("SAV%").length);
        assertEquals(2, conn.getLogfileList("", TestServer.USER).length);
        assertNull(conn.getLogfileList("", "SOMEONE"));

        // After delete, only SAVED remains listed and opening CHOSEN by name is refused with
        // SE_LOG_NOEXIST.
        log.delete();
        assertEquals(1, conn.getLogfileList(null).length);
        assertEquals(SeError.SE_LOG_NOEXIST, SeTableTest.code(() -> new SeLog(conn, "CHOSEN")));
    }

    @Test
    void overwriteAndNames() throws Exception
    {
        SeLog log = new SeLog(conn);
        // makeName gives the log a name with no fixed string; opening in create-and-write mode
        // then creates it, so a second handle by that name sees both ids.
        log.makeName();
        String name = log.getName();
        log.openLog(SeLog.SE_CREATE_AND_WRITE_MODE);
        log.addIds(ids(1, 2));
        assertEquals(2, new SeLog(conn, name).count());
        // Overwrite mode empties the existing log, so count drops from 2 to 0.
        log.openLog(SeLog.SE_OVERWRITE_MODE);
        assertEquals(0, log.count());
        SeLog other = new SeLog(conn);
        // makeName on a different log gives a different name.
        other.makeName();
        assertNotEquals(name, other.getName());
    }

    @Test
    void refusals() throws Exception
    {
        SeLog unnamed = new SeLog(conn);
        // An empty name is refused at create with SE_INVALID_LOGINFO_OBJECT.
        unnamed.setName("");
        assertEquals(SeError.SE_INVALID_LOGINFO_OBJECT, SeTableTest.code(unnamed::create));
        SeLog log = new SeLog(conn);
        log.setName("L");
        // The target is checked at create. An unknown table gives SE_TABLE_NOEXIST, and PARCELS as
        // a layer on SHAPE gives SE_LAYER_NOEXIST, because prepare made only a table.
        log.setTargetAsTable("NO_TABLE");
        assertEquals(SeError.SE_TABLE_NOEXIST, SeTableTest.code(log::create));
        log.setTargetAsLayer("PARCELS", "SHAPE");
        assertEquals(SeError.SE_LAYER_NOEXIST, SeTableTest.code(log::create));
        log.setTargetAsTable("PARCELS");
        log.create();
        // Creating a taken name, or copying to one, gives SE_LOG_EXISTS; the inner copy to L2
        // succeeds first.
        assertEquals(SeError.SE_LOG_EXISTS, SeTableTest.code(log::create));
        assertEquals(SeError.SE_LOG_EXISTS, SeTableTest.code(() -> log.copy("L2").copy("L")));

        log.openLog(SeLog.SE_READ_MODE);
        // In read mode, adding id 0 through addIds gives SE_INVALID_PARAM_VALUE, addId of the same
        // id gives SE_FID_NOEXIST, and a maximum of 0 for getRowIds is refused as well.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE, SeTableTest.code(() -> log.addIds(ids(0))));
        assertEquals(SeError.SE_FID_NOEXIST, SeTableTest.code(() -> log.addId(new SeObjectId(0))));
        assertEquals(SeError.SE_INVALID_PARAM_VALUE, SeTableTest.code(() -> log.getRowIds(0)));

        // A log that is named but never created is refused by open, delete, count and addIds alike
        // with SE_LOG_NOEXIST.
        SeLog missing = new SeLog(conn);
        missing.setName("MISSING");
        assertEquals(SeError.SE_LOG_NOEXIST, SeTableTest.code(() -> missing.openLog(SeLog.SE_READ_MODE)));
        assertEquals(SeError.SE_LOG_NOEXIST, SeTableTest.code(missing::delete));
        assertEquals(SeError.SE_LOG_NOEXIST, SeTableTest.code(missing::count));
        assertEquals(SeError.SE_LOG_NOEXIST, SeTableTest.code(() -> missing.addIds(ids(1))));

        // addIds works right up to delete; afterwards the same handle reports SE_LOG_NOTOPEN
        // rather than SE_LOG_NOEXIST.
        log.addIds(ids(1));
        log.delete();
        assertEquals(SeError.SE_LOG_NOTOPEN, SeTableTest.code(() -> log.addIds(ids(2))));
    }

    @Test
    void streamsPutTheirRowIdsIntoALog() throws Exception
    {
        // Registering ID as a user row id column makes the ID values the row ids that streams
        // write into a log.
        SeRegistration registration = new SeRegistration(conn, "PARCELS");
        registration.setRowIdColumnType(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER);
        registration.setRowIdColumnName("ID");
        registration.alter();
        SeLog inserted = new SeLog(conn);
        inserted.setName("INSERTED");
        inserted.setTargetAsTable("PARCELS");
        inserted.create();
        inserted.addIds(ids(99));
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("PARCELS", new String[] { "ID", "NAME" });
        // With false, the earlier id 99 is replaced by the ids of the rows this insert writes, 4,
        // 8 and 6, in insert order.
        insert.setLogfile(inserted, false);
        for (int id : new int[] { 4, 8, 6 })
        {
            insert.getRowToSet().setInteger(0, id);
            insert.getRowToSet().setString(1, "p" + id);
            insert.execute();
        }
        insert.close();
        assertArrayEquals(new long[] { 4, 8, 6 }, values(inserted.getRowIds(10)));

        SeLog queried = new SeLog(conn);
        queried.setName("QUERIED");
        queried.setTargetAsTable("PARCELS");
        queried.create();
        queried.addIds(ids(1));
        SeQuery query = new SeQuery(conn, new String[] { "NAME" }, new SeSqlConstruct("PARCELS", "ID > 4 ORDER BY ID"));
        query.prepareQuery();
        // The existing id 1 stays first, and the selected ids 6 and 8 follow in ORDER BY order.
        query.setLogfile(queried, true);
        query.execute();  // appending: the ids go to the log, and no rows come back
        query.close();
        assertArrayEquals(new long[] { 1, 6, 8 }, values(queried.getRowIds(10)));
        query = new SeQuery(conn, new String[] { "NAME" }, new SeSqlConstruct("PARCELS", "ID < 6"));
        query.prepareQuery();
        // Reopened for modification before it is attached again. With false, rows are still
        // fetched, and the log's contents are replaced by the single match, 4.
        queried.openLog(SeLog.SE_MODIFY_MODE);
        query.setLogfile(queried, false);
        query.execute();
        assertEquals("p4", query.fetch().getString(0));
        assertNull(query.fetch());
        query.close();
        assertArrayEquals(new long[] { 4 }, values(queried.getRowIds(10)));

        queried.getRowIds(1);  // leaves the log open for reading
        SeQuery reading = new SeQuery(conn, new String[] { "NAME" }, new SeSqlConstruct("PARCELS"));
        reading.prepareQuery();
        // Attaching a log that is open for reading is refused with SE_LOG_NOACCESS.
        assertEquals(SeError.SE_LOG_NOACCESS, SeTableTest.code(() -> reading.setLogfile(queried, true)));
    }

    /**
     * Creates a log on the given table under the given name and fills it with ids; the returned
     * handle stays usable for combine and calculateExtent.
     */
    SeLog log(String name, String table, long... ids) throws SeException
    {
        SeLog log = new SeLog(conn);
        log.setName(name);
        log.setTargetAsTable(table);
        log.create();
        log.addIds(ids(ids));
        return log;
    }

    @Test
    void combineMeasureAndGrant() throws Exception
    {
        SeLog a = log("A", "PARCELS", 1, 2, 3);
        log("B", "PARCELS", 2, 3, 4);
        // A holds 1, 2, 3 and B holds 2, 3, 4. Intersect gives 2, 3, symmetric difference gives 1,
        // 4, and difference gives A minus B, 1. Reusing BOTH as the result name is accepted a
        // second time.
        assertArrayEquals(new long[] { 2, 3 }, values(a.combine("B", "BOTH", SeLog.SE_LOG_INTERSECT).getRowIds(10)));
        assertArrayEquals(new long[] { 1, 4 }, values(a.combine("B", "BOTH", SeLog.SE_LOG_SYMDIFF).getRowIds(10)));
        assertArrayEquals(new long[] { 1 }, values(a.combine("B", "A_ONLY", SeLog.SE_LOG_DIFFERENCE).getRowIds(10)));
        // Combining with a log that does not exist gives SE_LOG_NOEXIST.
        assertEquals(SeError.SE_LOG_NOEXIST, SeTableTest.code(() -> a.combine("MISSING", "C", SeLog.SE_LOG_UNION)));

        // SeRowShapesTest is borrowed to create ROADS with a layer and insert three lines with ids
        // 1 to 3.
        SeRowShapesTest shapes = new SeRowShapesTest();
        shapes.conn = conn;
        shapes.prepare();
        shapes.insert(1, "main", shapes.line(10, 10, 20, 30));
        shapes.insert(2, "side", shapes.line(100, 100, 150, 120));
        shapes.insert(3, "back", shapes.line(500, 500, 600, 700));
        SeRegistration registration = new SeRegistration(conn, "ROADS");
        registration.setRowIdColumnType(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER);
        registration.setRowIdColumnName("ID");
        registration.alter();
        SeExtent extent = log("ROADS_LOG", "ROADS", 1, 2).calculateExtent(null);
        assertArrayEquals(new double[] { 10, 10, 150, 120 },
            new double[] { extent.getMinX(), extent.getMinY(), extent.getMaxX(), extent.getMaxY() });
        // A targets PARCELS, which has no layer, so its extent is refused with SE_LAYER_NOEXIST.
        assertEquals(SeError.SE_LAYER_NOEXIST, SeTableTest.code(() -> a.calculateExtent(null)));

        // grantAccess is static and works by log name; an unknown name gives SE_LOG_NOEXIST.
        SeLog.grantAccess(conn, "A", "bob");
        assertEquals(SeError.SE_LOG_NOEXIST, SeTableTest.code(() -> SeLog.grantAccess(conn, "MISSING", "bob")));
    }
}
