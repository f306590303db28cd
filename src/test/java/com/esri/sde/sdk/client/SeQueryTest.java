/*
 * Exercises query, insert and update streams on ROADS beyond plain fetches. Before each test, rows
 * 1 inside, 2 far and 3 crossing are inserted as lines. Helpers build a query info for ROADS, run
 * a where clause and collect each row as "id name", and register ID as the row id column. Tests
 * chain these: a write made by one stream is checked by a fresh query through rows. Some tests set
 * the try-lock policy and make another call after a refusal, which passes only if the refusal
 * released the connection.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Rows beyond plain ones: queries by a query info, extents and statistics of the rows a query
 * selects, dynamic parameters, buffered writes, server row ids, row-id narrowing and version
 * streams, against the stand-in server, and the refusals they rest on.
 */
class SeQueryTest extends ServerTest
{
    /**
     * Column order matters: rows reads index 0 as the integer ID and index 1 as the string NAME.
     */
    static final String[] COLUMNS = { "ID", "NAME", "SHAPE" };

    /**
     * Reused for its layer and line helpers; prepare sets conn before any of them is used.
     */
    SeRowShapesTest shapes = new SeRowShapesTest();

    @BeforeEach
    void prepare() throws Exception
    {
        shapes.conn = conn;
        shapes.layer = SeLayerTest.createLayer(conn);
        shapes.insert(1, "inside", shapes.line(10, 10, 20, 30));
        shapes.insert(2, "far", shapes.line(100, 100, 150, 120, 200, 100));
        shapes.insert(3, "crossing", shapes.line(40, 40, 80, 80));
    }

    /**
     * Builds a query info over ROADS from a where clause and columns; with no columns,
     * readQueryInfo refuses it.
     */
    static SeQueryInfo info(String where, String... columns)
    {
        SeQueryInfo info = new SeQueryInfo();
        info.setColumns(columns);
        info.setConstruct(new SeSqlConstruct("ROADS", where));
        return info;
    }

    /**
     * The ids and names of the rows an executed query gives; the query is closed.
     */
    static List<String> rows(SeQuery query) throws SeException
    {
        List<String> rows = new ArrayList<>();
        // Fetches until null. The query must already be executed, with ID and NAME as its first
        // two columns.
        for (SeRow row = query.fetch(); row != null; row = query.fetch())
            rows.add(row.getInteger(0) + " " + row.getString(1));
        query.close();
        return rows;
    }

    List<String> rows(String where) throws SeException
    {
        // A fresh query with all three columns each time, so every call sees the current table.
        SeQuery query = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS", where));
        query.prepareQuery();
        query.execute();
        return rows(query);
    }

    /**
     * Makes ID the row id column with the given type: the user type keeps the ID values, while the
     * SDE type has the server assign them on insert.
     */
    void register(int rowIdType) throws SeException
    {
        SeRegistration registration = new SeRegistration(conn, "ROADS");
        registration.setRowIdColumnType(rowIdType);
        registration.setRowIdColumnName("ID");
        registration.alter();
    }

    @Test
    void queryInfo() throws Exception
    {
        SeQuery query = new SeQuery(conn);
        // readQueryInfo takes the place of prepareQuery, so execute follows directly; descending
        // order gives 3 before 2.
        query.readQueryInfo(info("ID > 1 ORDER BY ID DESC", "ID", "NAME"));
        query.execute();
        assertEquals(List.of("3 crossing", "2 far"), rows(query));
        assertEquals(SeError.SE_INVALID_PARAM_VALUE, SeTableTest.code(() -> new SeQuery(conn).readQueryInfo(info(""))));
    }

    @Test
    void extentAndStatistics() throws Exception
    {
        SeQuery query = new SeQuery(conn);
        // Rows 1 and 3 span 10,10 to 80,80; the where clause leaves out row 2.
        SeExtent extent = query.getExtent2(info("ID <> 2", COLUMNS));
        assertArrayEquals(new double[] { 10, 10, 80, 80 },
            new double[] { extent.getMinX(), extent.getMinY(), extent.getMaxX(), extent.getMaxY() }, 1e-9);

        SeLayer.SeLayerStats layer = query.getLayerStats(info("", "ID", "SHAPE"));
        assertEquals(shapes.layer.getID().longValue(), layer.getLayerId().longValue());
        assertEquals(3, layer.getTotFeatures());
        assertEquals(3, layer.getLines());
        assertEquals(200, layer.getBounds().getMaxX(), 1e-9);
        assertEquals(2, layer.getMinPoints());
        assertEquals(3, layer.getMaxPoints());
        assertEquals(Math.sqrt(500), layer.getMinLength(), 1e-6);
        assertEquals(2 * Math.sqrt(2900), layer.getMaxLength(), 1e-6);

        // Over IDs 1, 2, 3 the mean is 2, and the standard deviation is 1, the sample form sqrt((1
        // + 0 + 1) / 2). A last argument of 0 returns all three distinct values.
        SeTable.SeTableStats table = query.getTableStats("ID", SeTable.SeTableStats.SE_ALL_STATS, info("", COLUMNS), 0);
        assertArrayEquals(new double[] { 1, 3, 2, 1 },
            new double[] { table.getMin(), table.getMax(), table.getAverage(), table.getStdDev() }, 1e-9);
        assertEquals(3, table.getCount());
        assertEquals(List.of(1, 2, 3), table.getDistinctValues());
        // more distinct values than asked for: the first ones
        table = query.getTableStats("NAME", SeTable.SeTableStats.SE_DISTINCT_STATS, info("ID < 3", COLUMNS), 1);
        // Rows 1 and 2 are named inside and far; far, the alphabetically first, is the one kept.
        assertEquals(List.of("far"), table.getDistinctValues());
        query.close();

        // Minimum statistics on the string column NAME are refused with SE_INVALID_COLUMN_TYPE.
        assertEquals(SeError.SE_INVALID_COLUMN_TYPE, SeTableTest.code(() -> new SeQuery(conn).getTableStats("NAME",
            SeTable.SeTableStats.SE_MIN_STATS, info("", COLUMNS), 0)));
    }

    @Test
    void dynamicParameters() throws Exception
    {
        SeParameterInfo parameters = new SeParameterInfo();
        // Indexes follow the question marks from 0. With ID > 1 and NAME <> far, only row 3
        // matches.
        parameters.setValue(0, 1);
        parameters.setValue(1, "far");
        SeQuery query = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS", "ID > ? AND NAME <> ? ORDER BY ID"));
        // Set before prepareQuery. Changing a value in the same object and executing again reruns
        // the query without a new prepare.
        query.setDynamicParameters(parameters);
        query.prepareQuery();
        query.execute();
        assertEquals(3, query.fetch().getInteger(0).intValue());
        assertNull(query.fetch());
        // executed again with another value
        parameters.setValue(0, 0);
        // With ID > 0 and NAME <> far, rows 1 and 3 come back.
        query.execute();
        assertEquals(List.of("1 inside", "3 crossing"), rows(query));

        SeParameterInfo id = new SeParameterInfo();
        id.setValue(0, 2);
        SeUpdate update = new SeUpdate(conn);
        // The parameter fills the update's where clause, so only row 2 is renamed.
        update.toTable("ROADS", new String[] { "NAME" }, "ID = ?");
        update.setDynamicParameters(id);
        update.getRowToSet().setString(0, "renamed");
        update.execute();
        update.close();
        assertEquals(List.of("2 renamed"), rows("NAME = 'renamed'"));

        SeInsert insert = new SeInsert(conn);
        insert.intoTable("ROADS", COLUMNS);
        // An insert stream refuses dynamic parameters with SE_INVALID_STREAM_TYPE.
        assertEquals(SeError.SE_INVALID_STREAM_TYPE, SeTableTest.code(() -> insert.setDynamicParameters(id)));
        insert.close();
    }

    @Test
    void bufferedWrites() throws Exception
    {
        SeUpdate update = new SeUpdate(conn);
        update.toTable("ROADS", new String[] { "NAME" }, "ID = 1");
        // In buffered mode, execute holds the change instead of writing it.
        update.setWriteMode(true);
        // Flushing before anything is held is refused as a sequence error.
        assertEquals(SeError.SE_FUNCTION_SEQUENCE_ERROR, SeTableTest.code(update::flushBufferedWrites));
        update.getRowToSet().setString(0, "held");
        update.execute();
        // Until the flush, the table still shows the old name.
        assertEquals(List.of("1 inside"), rows("ID = 1"));
        update.flushBufferedWrites();
        assertEquals(List.of("1 held"), rows("ID = 1"));
        // a close flushes what is held
        update.getRowToSet().setString(0, "closed");
        update.execute();
        update.close();
        assertEquals(List.of("1 closed"), rows("ID = 1"));
    }

    /**
     * Under the try-lock policy a held lock refuses the next call with -111: refusals free it.
     */
    @Test
    void refusalsFreeTheConnection() throws Exception
    {
        conn.setConcurrency(SeConnection.SE_TRYLOCK_POLICY);
        SeUpdate update = new SeUpdate(conn);
        update.toTable("ROADS", new String[] { "ID" }, "ID = 1");
        update.setWriteMode(true);
        // The null ID is held by the buffered stream and fails only at flush with SE_DB_IO_ERROR;
        // row 1 stays unchanged.
        update.getRowToSet().setInteger(0, null);
        update.execute();
        assertEquals(SeError.SE_DB_IO_ERROR, SeTableTest.code(update::flushBufferedWrites));
        assertEquals(List.of("1 inside"), rows("ID = 1"));

        SeInsert insert = new SeInsert(conn);
        // A second refusal, this time on an unknown table; the getUser call after it is the check
        // that the connection is not left locked.
        assertEquals(SeError.SE_TABLE_NOEXIST, SeTableTest.code(() -> insert.intoTable("NONE", COLUMNS)));
        assertEquals(TestServer.USER, conn.getUser());
    }

    /**
     * An integer input of a spatial function may be a BigInteger; it goes out as an int and the
     * server refuses the unknown function.
     */
    @Test
    void bigIntegerFunctionInput() throws Exception
    {
        SeSSA.SeInputDesc input = new SeSSA.SeInputDesc();
        input.setType(2);
        Vector<Object> values = new Vector<>(List.of(BigInteger.ONE));
        assertEquals(SeError.SE_ERROR_LOADING_SSA, SeTableTest.code(
            () -> new SeSSA(conn, true, (short) 1, new SeSSA.SeInputDesc[] { input }, values, "other")));
        // A successful getUser after the failed construction shows the connection was not kept
        // locked.
        assertEquals(TestServer.USER, conn.getUser());
    }

    @Test
    void lastRowId() throws Exception
    {
        // Before registration, ID is an ordinary column, so getLastRowId is refused with
        // SE_TABLE_NOREGISTERED even after a successful insert.
        SeInsert plain = new SeInsert(conn);
        plain.intoTable("ROADS", new String[] { "ID", "NAME" });
        plain.getRowToSet().setInteger(0, 4);
        plain.getRowToSet().setString(1, "own id");
        plain.execute();
        assertEquals(SeError.SE_TABLE_NOREGISTERED, SeTableTest.code(plain::getLastRowId));
        plain.close();

        // With the SDE type, the two inserts receive 5 and 6, after the existing ids 1 to 4.
        register(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_SDE);
        SeInsert insert = new SeInsert(conn);
        // the server's ids go into the row id column at execute
        insert.intoTable("ROADS", new String[] { "NAME", "ID" });
        for (String name : new String[] { "first", "second" })
        {
            // Only NAME is set; index 1, ID, is filled by the server.
            insert.getRowToSet().setString(0, name);
            insert.execute();
        }
        // getLastRowId gives the id of the latest execute, 6.
        assertEquals(6, insert.getLastRowId().longValue());
        insert.close();
        assertEquals(List.of("4 own id", "5 first", "6 second"), rows("ID > 3 ORDER BY ID"));
    }

    @Test
    void rowIds() throws Exception
    {
        // Without registration there is no row id column, so selectRowId fails with
        // SE_NO_ROWID_COLUMN.
        assertEquals(SeError.SE_NO_ROWID_COLUMN,
            SeTableTest.code(() -> new SeQuery(conn).selectRowId("ROADS", new SeObjectId(1))));
        register(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER);
        SeQuery query = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS", "ID > 0 ORDER BY ID"));
        // The two calls on the same table add up: the query returns rows 1 and 3, both of which
        // also meet its where clause.
        query.registerRowIds("ROADS", new SeObjectId[] { new SeObjectId(1) });
        query.registerRowIds("ROADS", new SeObjectId[] { new SeObjectId(3) });
        query.prepareQuery();
        query.execute();
        assertEquals(List.of("1 inside", "3 crossing"), rows(query));

        query = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS", "ID > 0 ORDER BY ID"));
        query.registerRowIds("ROADS", new SeObjectId[] { new SeObjectId(1), new SeObjectId(3) });
        // selectRowId after registerRowIds leaves only id 2, so the registered 1 and 3 no longer
        // apply.
        query.selectRowId("ROADS", new SeObjectId(2));
        query.prepareQuery();
        query.execute();
        assertEquals(List.of("2 far"), rows(query));
    }

    @Test
    void versionStream() throws Exception
    {
        SeQuery query = new SeQuery(conn);
        // Binds the stream to the default version for ROADS; executing without columns or a where
        // clause succeeds, and an unknown version name is refused when it is set.
        query.setVersionName(SeVersionTest.DEFAULT, "ROADS");
        query.execute();
        query.close();
        assertEquals(SeError.SE_VERSION_NOEXIST,
            SeTableTest.code(() -> new SeQuery(conn).setVersionName("NO_SUCH_VERSION", "ROADS")));
    }
}
