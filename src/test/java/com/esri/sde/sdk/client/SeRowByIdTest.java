/*
 * Checks access by row id on table ROADS, which the SeRowsTest helpers create and fill with rows 1
 * and 2. Each test registers ID as the user row id column first, except where the step is left out
 * to trigger the refusal. Reads and writes then name a row by SeObjectId instead of a where
 * clause.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Query and update by row id: SeQuery.queryRowById reads the row of an id in the table's
 * registered row id column, SeUpdate.singleRow prepares it, and execute writes the values set on it.
 */
class SeRowByIdTest extends ServerTest
{
    /**
     * A plain instance kept for its helpers; JUnit runs none of its lifecycle, so prepare wires it
     * up by hand.
     */
    SeRowsTest rows = new SeRowsTest();

    @BeforeEach
    void prepare() throws Exception
    {
        // The helper needs this test's connection before its prepare creates the layer and table
        // ROADS.
        rows.conn = conn;
        rows.prepare();
        for (int id = 1; id <= 2; id++)
            rows.insert(id, "street " + id);
    }

    void register() throws SeException
    {
        SeRegistration registration = new SeRegistration(conn, "ROADS");
        registration.setRowIdColumnType(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER);
        registration.setRowIdColumnName("ID");
        registration.alter();
    }

    @Test
    void updateById() throws Exception
    {
        register();
        SeUpdate update = new SeUpdate(conn);
        // singleRow returns the row to fill, described by the columns asked for; nothing is
        // written until execute.
        SeRow row = update.singleRow(new SeObjectId(2), "ROADS", new String[] { "NAME" });
        assertEquals("NAME", row.getColumnDef(0).getName());
        row.setString(0, "by id");
        update.execute();
        update.close();
        assertEquals(List.of("1 street 1", "2 by id"), rows.query("ID > 0 ORDER BY ID"));
    }

    @Test
    void queryById() throws Exception
    {
        register();
        SeQuery query = new SeQuery(conn);
        SeRow row = query.queryRowById("ROADS", new SeObjectId(2), SeRowsTest.COLUMNS);
        assertEquals(2, row.getInteger(0).intValue());
        assertEquals("street 2", row.getString(1));
        // rows.insert never sets SHAPE, so it reads as null.
        assertEquals(SeRow.SE_IS_NULL_VALUE, row.getIndicator(2));
        query.close();
        // An id with no row fails at queryRowById itself.
        assertEquals(SeError.SE_ROW_NOEXIST,
            SeTableTest.code(() -> new SeQuery(conn).queryRowById("ROADS", new SeObjectId(7), SeRowsTest.COLUMNS)));
    }

    @Test
    void refusals() throws Exception
    {
        SeUpdate update = new SeUpdate(conn);
        // Without a registered row id column, singleRow is refused.
        assertEquals(SeError.SE_NO_ROWID_COLUMN,
            SeTableTest.code(() -> update.singleRow(new SeObjectId(1), "ROADS", new String[] { "NAME" })));
        update.close();

        register();
        SeUpdate missing = new SeUpdate(conn);
        // An unknown id passes singleRow, and the failure comes only at execute, as
        // SE_FID_NOEXIST.
        missing.singleRow(new SeObjectId(7), "ROADS", new String[] { "NAME" }).setString(0, "none");
        assertEquals(SeError.SE_FID_NOEXIST, SeTableTest.code(missing::execute));
        missing.close();
        // Id 0 is refused at singleRow as a bad parameter.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE,
            SeTableTest.code(() -> new SeUpdate(conn).singleRow(new SeObjectId(0), "ROADS", new String[] { "NAME" })));
        // None of the refused calls changed a row.
        assertEquals(List.of("1 street 1", "2 street 2"), rows.query("ID > 0 ORDER BY ID"));
    }

    /** A row read by id whose BLOB is empty: its LOB comes as one chunk of no bytes. */
    @Test
    void emptyBlobById() throws Exception
    {
        new SeTable(conn, "DOCS").create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false),
            new SeColumnDefinition("DATA", 6, 0, 0, true) });
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("DOCS", new String[] { "ID", "DATA" });
        insert.getRowToSet().setInteger(0, 1);
        // The BLOB is set from an empty stream.
        insert.getRowToSet().setBlob(1, new ByteArrayInputStream(new byte[0]));
        insert.execute();
        insert.close();
        SeRegistration registration = new SeRegistration(conn, "DOCS");
        registration.setRowIdColumnType(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER);
        registration.setRowIdColumnName("ID");
        registration.alter();

        SeQuery query = new SeQuery(conn);
        SeRow row = query.queryRowById("DOCS", new SeObjectId(1), new String[] { "ID", "DATA" });
        // An empty BLOB read by id comes back as null, not as an empty stream.
        assertNull(row.getBlob(1));
        query.close();
    }
}
