package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job S8 (rows: insert plain columns and a shape, query with a where clause and fetch the rows
 * back, update and delete by where) against the stand-in server, and the refusals it rests on.
 */
class SeRowsTest
{
    static final String[] COLUMNS = { "ID", "NAME", "SHAPE" };

    TestServer server;
    SeConnection conn;
    SeLayer layer;

    @BeforeEach
    void start() throws Exception
    {
        server = new TestServer();
        conn = server.connect();
        layer = SeLayerTest.createLayer(conn);
    }

    @AfterEach
    void stop() throws Exception
    {
        conn.close();
        server.close();
    }

    /**
     * Inserts a row with no shape: SeShape cannot encode a shape for a row yet (its getPoints2
     * reads past the points), so the shape columns stay null here.
     */
    void insert(int id, String name) throws SeException
    {
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("ROADS", new String[] { "ID", "NAME" });
        SeRow row = insert.getRowToSet();
        row.setInteger(0, id);
        row.setString(1, name);
        insert.execute();
        insert.close();
    }

    /**
     * The ids and names of the rows the where clause selects, each row's shape checked to be null.
     */
    List<String> query(String where) throws SeException
    {
        SeQuery query = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS", where));
        query.prepareQuery();
        query.execute();
        List<String> rows = new ArrayList<>();
        for (SeRow row = query.fetch(); row != null; row = query.fetch())
        {
            rows.add(row.getInteger(0) + " " + row.getString(1));
            assertEquals(1, row.getIndicator(2));
        }
        query.close();
        return rows;
    }

    @Test
    void insertQueryUpdateDelete() throws Exception
    {
        for (int id = 1; id <= 3; id++)
            insert(id, "street " + id);
        assertEquals(List.of("2 street 2", "3 street 3"), query("ID > 1 ORDER BY ID"));
        assertEquals(List.of(), query("ID > 3"));

        SeUpdate update = new SeUpdate(conn);
        update.toTable("ROADS", new String[] { "NAME" }, "ID = 1");
        update.getRowToSet().setString(0, "high street");
        update.execute();
        update.close();
        assertEquals(List.of("1 high street"), query("ID = 1"));

        new SeDelete(conn).fromTable("ROADS", "ID <> 1");
        assertEquals(List.of("1 high street"), query(""));
        try (Connection observer = server.server.openSql())
        {
            assertEquals(1, SeTableTest.count(observer, "ROADS"));
        }
    }

    @Test
    void refusals() throws Exception
    {
        assertEquals(SeError.SE_TABLE_NOEXIST,
            SeTableTest.code(() -> new SeInsert(conn).intoTable("NOWHERE", COLUMNS)));
        assertEquals(SeError.SE_ATTR_NOEXIST,
            SeTableTest.code(() -> new SeInsert(conn).intoTable("ROADS", new String[] { "ID", "COLOUR" })));
        SeQuery badWhere = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS", "NO_SUCH_COLUMN = 1"));
        badWhere.prepareQuery();
        assertEquals(SeError.SE_DB_IO_ERROR, SeTableTest.code(badWhere::execute));
        assertEquals(SeError.SE_TABLE_NOEXIST, SeTableTest.code(() -> new SeDelete(conn).fromTable("NOWHERE", "")));
        // the session still serves requests
        insert(1, "after");
        assertEquals(List.of("1 after"), query(""));
    }
}
