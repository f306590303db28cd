/*
 * Runs SeTable through the life of a table on conn and checks the results both through the SDK and
 * through raw JDBC from server.server.openSql. The class also supplies the helpers columns, count,
 * columnSize and code, which other tests in the package import. code turns "this call must fail"
 * into the SDE error code, so a single assertEquals can check a refusal.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * Tables (create, describe, delete, truncate, rename; columns add, alter, drop) against the
 * stand-in server, and the refusals it rests on.
 */
class SeTableTest extends ServerTest
{
    /**
     * Returns four columns: ID of type 2, size 10, not nullable; name of type 5, size 20; AREA of
     * type 4, size 15, scale 3; and SEEN of type 7 with size 0. The lower-case name comes back as
     * NAME from describe.
     */
    static SeColumnDefinition[] columns()
    {
        return new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false),
            new SeColumnDefinition("name", 5, 20, 0, true), new SeColumnDefinition("AREA", 4, 15, 3, true),
            new SeColumnDefinition("SEEN", 7, 0, 0, true) };
    }

    @Test
    void createDescribeAlterRenameTruncateDelete() throws Exception
    {
        SeTable table = new SeTable(conn, "PARCELS");
        table.create(columns());
        SeColumnDefinition[] described = table.describe();
        assertEquals(4, described.length);
        assertEquals("NAME", described[1].getName());
        assertEquals(5, described[1].getType());
        assertEquals(20, described[1].getSize());
        assertEquals(3, described[2].getScale());
        assertFalse(described[0].allowsNulls());
        assertTrue(described[1].allowsNulls());

        // Adding OWNER and then dropping SEEN keeps the count at 4, with OWNER last at index 3.
        table.addColumn(new SeColumnDefinition("OWNER", 5, 40, 0, true));
        table.dropColumn("SEEN");
        SeRegisteredColumn[] registered = table.getColumnList();
        assertEquals(4, registered.length);
        assertEquals("OWNER", registered[3].getName());
        // The setters change only this local object. alterColumn sends the change, and a fresh
        // getColumnList shows size 80, which the JDBC metadata also reports.
        registered[3].setSize(80);
        registered[3].setDescription("who owns it");
        table.alterColumn(registered[3]);
        registered = table.getColumnList();
        assertEquals(80, registered[3].getSize());
        assertEquals("who owns it", registered[3].getDescription());

        try (Connection observer = server.server.openSql())
        {
            observer.createStatement().execute("INSERT INTO PARCELS (ID, NAME, OWNER) VALUES (1, 'a', 'b')");
            assertEquals(80, columnSize(observer, "PARCELS", "OWNER"));

            // rename also updates this SeTable's own name, so the later truncate and delete act on
            // LOTS.
            table.rename("LOTS");
            assertEquals("LOTS", table.getName());
            assertEquals(4, table.describe().length);
            assertEquals(1, count(observer, "LOTS"));
            table.truncate();
            assertEquals(0, count(observer, "LOTS"));
            table.delete();
            assertFalse(observer.getMetaData().getTables(null, null, "LOTS", null).next());
        }
        // After delete, the same object fails with SE_TABLE_NOEXIST.
        SeException e = assertThrows(SeException.class, table::describe);
        assertEquals(SeError.SE_TABLE_NOEXIST, e.getSeError().getSdeError());
    }

    /**
     * The table name is pasted into the SQL as is. A missing table makes the query throw an
     * SQLException rather than return 0.
     */
    static int count(Connection sql, String table) throws Exception
    {
        ResultSet rows = sql.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
        rows.next();
        return rows.getInt(1);
    }

    static int columnSize(Connection sql, String table, String column) throws Exception
    {
        // Asserts that the column appears in the metadata before reading its COLUMN_SIZE.
        ResultSet columns = sql.getMetaData().getColumns(null, null, table, column);
        assertTrue(columns.next());
        return columns.getInt("COLUMN_SIZE");
    }

    @Test
    void creatingTwiceIsRefused() throws Exception
    {
        new SeTable(conn, "TWICE").create(columns());
        SeException e = assertThrows(SeException.class, () -> new SeTable(conn, "TWICE").create(columns()));
        assertEquals(SeError.SE_TABLE_EXISTS, e.getSeError().getSdeError());
    }

    @Test
    void missingTablesAndColumnsAreRefused() throws Exception
    {
        SeTable missing = new SeTable(conn, "MISSING");
        assertEquals(SeError.SE_TABLE_NOEXIST, code(missing::describe));
        assertEquals(SeError.SE_TABLE_NOEXIST, code(missing::delete));
        assertEquals(SeError.SE_TABLE_NOEXIST, code(() -> missing.rename("OTHER")));

        SeTable table = new SeTable(conn, "T");
        table.create(columns(), "DEFAULTS");
        assertEquals(SeError.SE_ATTR_NOEXIST, code(() -> table.dropColumn("NONE")));
        assertEquals(SeError.SE_COLUMN_EXISTS,
            code(() -> table.addColumn(new SeColumnDefinition("ID", 2, 10, 0, true))));
    }

    @Test
    void badNamesAndDefinitionsAreRefused() throws Exception
    {
        // Refused in turn are a name containing a quote and a semicolon, a column name with a
        // space, a type 5 column with size 0, an unknown storage keyword, and the unknown type 99.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE,
            code(() -> new SeTable(conn, "T\"; DROP TABLE X").create(columns())));
        assertEquals(SeError.SE_INVALID_COLUMN_DEF, code(() -> new SeTable(conn, "T").create(
            new SeColumnDefinition[] { new SeColumnDefinition("A B", 2, 10, 0, true) })));
        assertEquals(SeError.SE_INVALID_COLUMN_DEF, code(() -> new SeTable(conn, "T").create(
            new SeColumnDefinition[] { new SeColumnDefinition("S", 5, 0, 0, true) })));
        assertEquals(SeError.SE_INVALID_PARAM_VALUE,
            code(() -> new SeTable(conn, "T").create(columns(), "NO_SUCH_KEYWORD")));
        assertEquals(SeError.SE_INVALID_COLUMN_TYPE, code(() -> new SeTable(conn, "T").create(
            new SeColumnDefinition[] { new SeColumnDefinition("S", 99, 0, 0, true) })));
        // conn.getTables reports nothing, so none of the refused creates left a table behind.
        assertEquals(0, conn.getTables(2).size());
    }

    @Test
    void aColumnWithoutDescriptionIsAltered() throws Exception
    {
        SeTable table = new SeTable(conn, "PARCELS");
        table.create(columns());
        SeRegisteredColumn[] registered = table.getColumnList();
        // A null description is accepted, and the size change is still applied.
        registered[1].setDescription(null);
        registered[1].setSize(30);
        table.alterColumn(registered[1]);
        assertEquals(30, table.getColumnList()[1].getSize());
    }

    @Test
    void qualifiedNameOnAFreshConnectionHasItsOwner() throws Exception
    {
        // The qualified name joins the owner and the table name with a dot.
        assertEquals("OWNER.X", new SeTable(conn, null, "OWNER", "X").getQualifiedName());
    }

    /**
     * Lets a test pass lambdas and method references that throw checked exceptions; code adapts it
     * to assertThrows through call::run.
     */
    interface Call
    {
        void run() throws Exception;
    }

    static int code(Call call)
    {
        // Fails the test if call returns normally or throws anything other than SeException;
        // otherwise returns the SDE error code from the exception.
        return assertThrows(SeException.class, call::run).getSeError().getSdeError();
    }
}
