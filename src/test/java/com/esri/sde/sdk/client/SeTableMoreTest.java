/*
 * Covers SeTable features beyond basic create and delete. Each test starts from a freshly created
 * PARCELS table. Most tests act through SeTable on conn and then check the effect another way:
 * either with a raw JDBC Connection from server.server.openSql, or with a second SeConnection from
 * server.connect that plays another session. Refusals are checked through the SDE error code that
 * code pulls from the thrown SeException. Tests that open a second session close it in finally so
 * that its locks do not carry into the next test.
 */
package com.esri.sde.sdk.client;

import static com.esri.sde.sdk.client.SeTableTest.code;
import static com.esri.sde.sdk.client.SeTableTest.count;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * More of tables (UUID columns, indexes, views, grants, table and row locks, id blocks, DBMS statistics)
 * against the stand-in server, and the refusals it rests on.
 */
class SeTableMoreTest extends ServerTest
{
    /**
     * Replaced before every test by prepare; starts with the columns ID, NAME, AREA and SEEN from
     * SeTableTest.columns.
     */
    SeTable table;

    @BeforeEach
    void prepare() throws Exception
    {
        table = new SeTable(conn, "PARCELS");
        table.create(SeTableTest.columns());
    }

    @Test
    void uuidColumnsArePopulated() throws Exception
    {
        // observer talks plain SQL to the same database. It inserts rows and reads back what the
        // SeTable calls did, without going through the SDK.
        try (Connection observer = server.server.openSql())
        {
            table.addUUIDColumn("GUID");
            // GUID becomes the fifth column, index 4, and is described with type 12, the same type
            // code that TAG is given below.
            assertEquals(12, table.describe()[4].getType());
            observer.createStatement().execute("INSERT INTO PARCELS (ID, GUID) VALUES (1, 'a'), (2, 'b')");
            table.addColumn(new SeColumnDefinition("TAG", 12, 38, 0, true));
            // populateUUIDColumn fills every row, so the two rows give two distinct values. Each
            // value is upper-case hex digits and dashes, 36 characters, inside braces, and the
            // DISTINCT query shows the two values differ.
            table.populateUUIDColumn("TAG");
            ResultSet rows = observer.createStatement().executeQuery("SELECT DISTINCT TAG FROM PARCELS");
            for (int i = 0; i < 2; i++)
            {
                assertTrue(rows.next());
                assertTrue(rows.getString(1).matches("\\{[0-9A-F-]{36}\\}"));
            }
            assertFalse(rows.next());
        }
        // NAME has type 5 rather than 12, so it is refused as the wrong type; NONE is not a column
        // at all.
        assertEquals(SeError.SE_INVALID_COLUMN_TYPE, code(() -> table.populateUUIDColumn("NAME")));
        assertEquals(SeError.SE_ATTR_NOEXIST, code(() -> table.populateUUIDColumn("NONE")));
    }

    @Test
    void indexesAreCreatedDescribedAndDeleted() throws Exception
    {
        // A unique index on ID is made with createIndex. The second index goes through
        // SeTableIndexDefs, with NAME ascending and AREA descending.
        table.createIndex("PARCELS_ID", true, false, null, "ID");
        SeTable.SeTableIndexDefs byName = new SeTable.SeTableIndexDefs(conn);
        byName.setIndexName("PARCELS_NAME");
        byName.setNumColumns((short) 2);
        byName.setColumnNames(new String[] { "NAME", "AREA" });
        byName.setAscending(new boolean[] { true, false });
        table.createIndexes((short) 1, new SeTable.SeTableIndexDefs[] { byName }, "");
        // describeIndexes returns the indexes in the order they were created, and the checks on
        // positions 0 and 1 rely on that.
        SeTable.SeTableIndexDefs[] indexes = table.describeIndexes();
        assertEquals(2, indexes.length);
        assertEquals("PARCELS_ID", indexes[0].getIndexName());
        assertTrue(indexes[0].getUnique());
        assertArrayEquals(new String[] { "NAME", "AREA" }, indexes[1].getColumnNames());
        assertArrayEquals(new boolean[] { true, false }, indexes[1].getAscending());
        assertFalse(indexes[1].getUnique());

        // Reusing an index name is refused even with a different column that exists. An unknown
        // column is refused with SE_ATTR_NOEXIST.
        assertEquals(SeError.SE_INDEX_EXISTS, code(() -> table.createIndex("PARCELS_ID", false, false, null, "AREA")));
        assertEquals(SeError.SE_ATTR_NOEXIST, code(() -> table.createIndex("OTHER", false, false, null, "NONE")));
        table.deleteIndex("PARCELS_ID");
        assertEquals(1, table.describeIndexes().length);
        assertEquals(SeError.SE_INDEX_NOEXIST, code(() -> table.deleteIndex("PARCELS_ID")));
    }

    @Test
    void viewsShowTheirTables() throws Exception
    {
        try (Connection observer = server.server.openSql())
        {
            observer.createStatement().execute("INSERT INTO PARCELS (ID, NAME) VALUES (1, 'a'), (2, 'b')");
            // BIG selects ID and the qualified PARCELS.NAME where ID > 1, so of rows 1 and 2 only
            // row 2 shows. describe reports the qualified column under the bare name NAME.
            table.createView("BIG", new String[] { "ID", "PARCELS.NAME" }, new String[] { "PARCELS" },
                new SeSqlConstruct("PARCELS", "ID > 1"));
            assertEquals(1, count(observer, "BIG"));
            SeColumnDefinition[] columns = new SeTable(conn, "BIG").describe();
            assertEquals(2, columns.length);
            assertEquals("NAME", columns[1].getName());

            // The multiversion view shows both rows. A second one under another name is refused
            // with SE_VIEW_EXISTS. After deletion the view is gone from the JDBC metadata, and
            // deleting again gives SE_VIEW_NOEXIST.
            table.createMultiVersionView("PARCELS_MV");
            assertEquals(2, count(observer, "PARCELS_MV"));
            assertEquals(SeError.SE_VIEW_EXISTS, code(() -> table.createMultiVersionView("OTHER_MV")));
            table.deleteMultiVersionView();
            assertFalse(observer.getMetaData().getTables(null, null, "PARCELS_MV", null).next());
        }
        assertEquals(SeError.SE_VIEW_NOEXIST, code(table::deleteMultiVersionView));
        assertEquals(SeError.SE_VIEW_EXISTS, code(() -> table.createView("BIG", new String[] { "ID" },
            new String[] { "PARCELS" }, new SeSqlConstruct("PARCELS"))));
        assertEquals(SeError.SE_ATTR_NOEXIST, code(() -> table.createView("V", new String[] { "NONE" },
            new String[] { "PARCELS" }, new SeSqlConstruct("PARCELS"))));
    }

    @Test
    void grantsAreKeptPerUser() throws Exception
    {
        // The owner has ALL_PRIVILEGES. Granting 0x3 to bob and then revoking 0x1 from BOB leaves
        // 0x2 stored under BOB, so user names are matched in upper case.
        assertEquals(StandInTables.ALL_PRIVILEGES, table.getPermissions());
        table.grantAccess(0x3, false, "bob");
        table.revokeAccess(0x1, "BOB");
        StandInCatalogue.Table kept = server.server.catalogue.find("PARCELS");
        // The grants map is read while holding the catalogue's monitor, so the read does not
        // interleave with other code that synchronizes on the same catalogue.
        synchronized (server.server.catalogue)
        {
            assertEquals(0x2, new StandInTables(server.server.sessions.get(0)).extra(kept).grants.get("BOB"));
        }
        // Changing the owner straight in the catalogue means conn's user no longer owns PARCELS:
        // its permissions drop to 0 and granting is refused.
        kept.owner = "ALICE";
        assertEquals(0, table.getPermissions());
        assertEquals(SeError.SE_NOT_TABLE_OWNER, code(() -> table.grantAccess(1, false, "bob")));
        assertEquals(SeError.SE_TABLE_NOEXIST, code(() -> new SeTable(conn, "MISSING").getPermissions()));
    }

    @Test
    void tableAndRowLocksConflictBetweenSessions() throws Exception
    {
        SeConnection other = server.connect();
        try
        {
            SeTable theirs = new SeTable(other, "PARCELS");
            // Shared schema locks from two sessions can exist together, giving two entries. An
            // exclusive lock is refused while the other session's shared lock remains. Once that
            // lock is freed, conn gets the exclusive lock, and the other session has nothing left
            // to free.
            table.lock(SeTable.SE_TABLE_SHARED_SCHEMA_LOCK);
            theirs.lock(SeTable.SE_TABLE_SHARED_SCHEMA_LOCK);
            assertEquals(2, table.getLocks().length);
            assertEquals(SeError.SE_LOCK_CONFLICT, code(() -> table.lock(SeTable.SE_TABLE_EXCLUSIVE_SCHEMA_LOCK)));
            theirs.freeLock();
            table.lock(SeTable.SE_TABLE_EXCLUSIVE_SCHEMA_LOCK);
            assertEquals(SeTable.SE_TABLE_EXCLUSIVE_SCHEMA_LOCK, table.getLocks()[0].getLockType());
            assertEquals(SeError.SE_NO_LOCKS, code(theirs::freeLock));
            table.freeLock();
            // With no locks held, getLocks returns null, not an empty array.
            assertNull(table.getLocks());

            SeObjectId session = new SeObjectId(1);
            // conn locks rows 5 and 7. The other session's request for row 7 conflicts and adds
            // nothing, so either session still sees two locks, in the order 5 then 7, held by
            // USER. Removing row 5 leaves one lock.
            table.addRowLocks(2, new SeObjectId[] { new SeObjectId(5), new SeObjectId(7) }, session);
            SeException e = assertThrows(SeException.class,
                () -> theirs.addRowLocks(1, new SeObjectId[] { new SeObjectId(7) }, session));
            assertEquals(SeError.SE_LOCK_CONFLICT, e.getSeError().getSdeError());
            SeTable.SeTableRowLockInfo locks = theirs.getRowLocks();
            assertEquals(2, locks.getNumLocks());
            assertEquals(7, locks.getRowIds()[1].longValue());
            assertEquals(TestServer.USER, locks.getUserNames()[0]);
            assertEquals(2, table.getRowLocksByUser(TestServer.USER).getNumLocks());
            assertNull(table.getRowLocksByUser("NOBODY"));
            table.removeRowLocks(1, new SeObjectId[] { new SeObjectId(5) }, session);
            assertEquals(1, table.getRowLocks().getNumLocks());
        }
        finally
        {
            other.close();
        }
    }

    @Test
    void idBlocksAreGivenOutAndTakenBack() throws Exception
    {
        // Ids are handed out in sequence from 1: a request for 10 gets 1 to 10, and a request for
        // 5 then starts at 11.
        SeTable.SeTableIdRange first = table.getIds(10);
        assertEquals(1, first.getStartId().longValue());
        assertEquals(10, first.getIdCount());
        SeTable.SeTableIdRange second = table.getIds(5);
        assertEquals(11, second.getStartId().longValue());
        // Returning 4 ids from 3 (3 to 6) means the next request for 10 is served from that block,
        // so it gets only 4 ids starting at 3. Returning 11 to 15 makes 11 the next id given out.
        // Id 100 was never handed out, so returning it is refused.
        table.returnIds(new SeObjectId(3), 4);
        SeTable.SeTableIdRange reused = table.getIds(10);
        assertEquals(3, reused.getStartId().longValue());
        assertEquals(4, reused.getIdCount());
        table.returnIds(new SeObjectId(11), 5);
        assertEquals(11, table.getIds(1).getStartId().longValue());
        assertEquals(SeError.SE_INVALID_ID_RANGE, code(() -> table.returnIds(new SeObjectId(100), 1)));
    }

    @Test
    void dbmsStatisticsAreUpdated() throws Exception
    {
        // Only checks that the update is accepted for an existing table and refused with
        // SE_TABLE_NOEXIST for a missing one.
        table.updateDBMSStats(TestServer.USER, null, SeTable.SE_UPDATE_BUSINESS_TABLE_STATS);
        assertEquals(SeError.SE_TABLE_NOEXIST, code(() -> new SeTable(conn, "MISSING").updateDBMSStats("gis", null, 0)));
    }

    @Test
    void constraintsAreAddedAndDropped() throws Exception
    {
        try (Connection observer = server.server.openSql())
        {
            // The constraints are checked through observer inserts: a repeated ID breaks the
            // primary key, and a repeated NAME and AREA pair breaks the unique constraint. After
            // both constraints are dropped, the same duplicate row goes in, which makes two rows.
            table.createPrimaryConstraint(new String[] { "ID" }, "PARCELS_PK", null);
            table.createUniqueConstraint(new String[] { "NAME", "AREA" }, "PARCELS_UQ", "DEFAULTS");
            observer.createStatement().execute("INSERT INTO PARCELS (ID, NAME, AREA) VALUES (1, 'a', 2)");
            assertThrows(java.sql.SQLException.class,
                () -> observer.createStatement().execute("INSERT INTO PARCELS (ID, NAME) VALUES (1, 'b')"));
            assertThrows(java.sql.SQLException.class,
                () -> observer.createStatement().execute("INSERT INTO PARCELS (ID, NAME, AREA) VALUES (2, 'a', 2)"));
            table.deleteConstraint("PARCELS_UQ");
            table.deleteConstraint("PARCELS_PK");
            observer.createStatement().execute("INSERT INTO PARCELS (ID, NAME, AREA) VALUES (1, 'a', 2)");
            assertEquals(2, count(observer, "PARCELS"));
        }
        // Dropping a constraint that is already gone comes back as SE_DB_IO_ERROR.
        assertEquals(SeError.SE_DB_IO_ERROR, code(() -> table.deleteConstraint("PARCELS_PK")));
        // Reads the DBTUNE table through SeQuery; the first value fetched for keyword DEFAULTS is
        // COMMENT.
        SeQuery keywords = new SeQuery(conn);
        keywords.prepareSql("SELECT PARAMETER_NAME FROM SDE.DBTUNE WHERE KEYWORD = 'DEFAULTS'");
        keywords.execute();
        assertEquals("COMMENT", keywords.fetch().getString(0));
        keywords.close();
    }

    @Test
    void deletingAViewDropsIt() throws Exception
    {
        table.createView("BIG", new String[] { "ID" }, new String[] { "PARCELS" }, new SeSqlConstruct("PARCELS", "ID > 1"));
        // Deleting through an SeTable named after the view drops only the view. Counting PARCELS
        // still works, which shows the base table is left in place.
        new SeTable(conn, "BIG").delete();
        try (Connection observer = server.server.openSql())
        {
            assertFalse(observer.getMetaData().getTables(null, null, "BIG", null).next());
            assertEquals(0, count(observer, "PARCELS"));
        }
        assertEquals(SeError.SE_TABLE_NOEXIST, code(() -> new SeTable(conn, "BIG").describe()));
    }

    @Test
    void freeAllLocksFreesTableRowAndLayerLocks() throws Exception
    {
        // conn holds three kinds of lock at once: an exclusive table lock, a row lock and a write
        // lock on the ROADS layer. After freeAllLocks, the other session takes each of the same
        // locks without conflict.
        SeLayer layer = SeLayerTest.createLayer(conn);
        table.lock(SeTable.SE_TABLE_EXCLUSIVE_SCHEMA_LOCK);
        table.addRowLocks(1, new SeObjectId[] { new SeObjectId(5) }, new SeObjectId(1));
        layer.lock(SeLayer.SE_WRITE_LOCK);
        SeConnection other = server.connect();
        try
        {
            SeTable theirs = new SeTable(other, "PARCELS");
            SeLayer theirLayer = new SeLayer(other, "ROADS", "SHAPE");
            assertEquals(SeError.SE_LOCK_CONFLICT, code(() -> theirLayer.lock(SeLayer.SE_WRITE_LOCK)));
            conn.freeAllLocks();
            assertNull(table.getLocks());
            assertNull(layer.getLocks());
            theirs.lock(SeTable.SE_TABLE_EXCLUSIVE_SCHEMA_LOCK);
            theirs.addRowLocks(1, new SeObjectId[] { new SeObjectId(5) }, new SeObjectId(1));
            theirLayer.lock(SeLayer.SE_WRITE_LOCK);
            // Only the other session's row lock is left, so conn's lock on row 5 was released, not
            // shared.
            assertEquals(1, theirs.getRowLocks().getNumLocks());
        }
        finally
        {
            other.close();
        }
    }
}
