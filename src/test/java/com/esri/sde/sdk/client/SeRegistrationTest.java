/*
 * Exercises SeRegistration on a server where every test first creates table PARCELS, which
 * registers it. Registrations are read by table name or id, changed through setters that take
 * effect only on alter, removed with delete and added again with create. SeTableTest.code turns
 * each expected failure into its SeError code. Row locking is checked from two connections: a
 * locking query on one leaves its rows locked after close, so the other is refused on those rows
 * but not on the rest.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Registrations (describe, alter, unregister and register again, row id column and its
 * allocation, row locking where it allows it) against the stand-in server, and the refusals it rests on.
 */
class SeRegistrationTest extends ServerTest
{
    @BeforeEach
    void prepare() throws Exception
    {
        // The inserts and updates below set ID with integers and NAME with strings, and the row id
        // checks depend on those column types.
        new SeTable(conn, "PARCELS").create(SeTableTest.columns());
    }

    @Test
    void describeAlterUnregisterRegister() throws Exception
    {
        Vector<?> registered = conn.getRegisteredTables();
        assertEquals(1, registered.size());
        SeRegistration registration = new SeRegistration(conn, "PARCELS");
        assertEquals("PARCELS", registration.getTableName());
        assertEquals("DEFAULTS", registration.getCreationKeyword());
        assertEquals(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_NONE, registration.getRowIdColumnType());
        assertEquals(((SeRegistration) registered.get(0)).getId().longValue(), registration.getId().longValue());

        // The setters only change this object; alter sends them all together.
        registration.setRowIdColumnType(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_SDE);
        // The lower-case name is read back as ID.
        registration.setRowIdColumnName("id");
        registration.setRowIdAllocation(SeRegistration.SE_REGISTRATION_ROW_ID_ALLOCATION_SINGLE);
        registration.setDescription("land parcels");
        registration.setMinimumId(new SeObjectId(100));
        registration.alter();

        SeRegistration read = new SeRegistration(conn, registration.getId());
        assertEquals("ID", read.getRowIdColumnName());
        assertEquals(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_SDE, read.getRowIdColumnType());
        assertEquals(SeRegistration.SE_REGISTRATION_ROW_ID_ALLOCATION_SINGLE, read.getRowIdAllocation());
        assertEquals("land parcels", read.getDescription());
        assertEquals(100, read.getMinimumId().longValue());
        // A table with no dependents answers null, not an empty vector.
        assertNull(read.getDependentTables());

        read.delete();
        assertEquals(0, conn.getRegisteredTables().size());
        // After delete the table still exists but is not registered, so a lookup by name fails
        // with SE_TABLE_NOREGISTERED rather than SE_TABLE_NOEXIST.
        assertEquals(SeError.SE_TABLE_NOREGISTERED, SeTableTest.code(() -> new SeRegistration(conn, "PARCELS")));
        SeRegistration again = new SeRegistration(conn);
        again.setTableName("PARCELS");
        again.setRowIdColumnType(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER);
        again.setRowIdColumnName("ID");
        // Registering again gives the table its earlier registration id, as the last assert
        // checks.
        again.create();
        SeRegistration now = new SeRegistration(conn, "PARCELS");
        assertEquals(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER, now.getRowIdColumnType());
        assertEquals(registration.getId().longValue(), now.getId().longValue());
    }

    @Test
    void refusals() throws Exception
    {
        assertEquals(SeError.SE_TABLE_NOEXIST, SeTableTest.code(() -> new SeRegistration(conn, "NONE")));
        assertEquals(SeError.SE_INVALID_REGISTRATION_ID,
            SeTableTest.code(() -> new SeRegistration(conn, new SeObjectId(99))));
        SeRegistration registration = new SeRegistration(conn, "PARCELS");
        // create on a table that is already registered is refused.
        assertEquals(SeError.SE_TABLE_REGISTERED, SeTableTest.code(registration::create));

        registration.setRowIdColumnType(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER);
        registration.setRowIdColumnName("NO_COLUMN");
        // A user row id column must exist and be of a suitable type: NO_COLUMN fails because it is
        // missing, and NAME fails because of its type.
        assertEquals(SeError.SE_NO_ROWID_COLUMN, SeTableTest.code(registration::alter));
        registration.setRowIdColumnName("NAME");
        assertEquals(SeError.SE_INVALID_COLUMN_TYPE, SeTableTest.code(registration::alter));
        // The allocation setter fails at once, not on alter, because the row id column type is
        // user and not SDE.
        assertEquals(SeError.SE_NO_SDE_ROWID_COLUMN, SeTableTest.code(
            () -> registration.setRowIdAllocation(SeRegistration.SE_REGISTRATION_ROW_ID_ALLOCATION_SINGLE)));
        // None of the failed alters reached the server, so a fresh read still shows no row id
        // column.
        assertEquals(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_NONE,
            new SeRegistration(conn, "PARCELS").getRowIdColumnType());

        registration.delete();
        // Once the table is unregistered, delete and alter fail the same way.
        assertEquals(SeError.SE_TABLE_NOREGISTERED, SeTableTest.code(registration::delete));
        assertEquals(SeError.SE_TABLE_NOREGISTERED, SeTableTest.code(registration::alter));
    }

    @Test
    void aTableWithALayerStaysRegistered() throws Exception
    {
        // createLayer makes table ROADS with a layer, which registers it too, so there are two
        // registrations.
        SeLayerTest.createLayer(conn);
        SeRegistration roads = new SeRegistration(conn, "ROADS");
        assertTrue(roads.hasLayer());
        // A registration that backs a layer cannot be deleted.
        assertEquals(SeError.SE_REGISTRATION_NOT_ALLOWED, SeTableTest.code(roads::delete));
        assertEquals(2, conn.getRegisteredTables().size());
    }

    /**
     * Prepared only; the locks are taken or refused when the caller executes it.
     */
    SeQuery lockingQuery(SeConnection conn, String where) throws SeException
    {
        SeQuery query = new SeQuery(conn, new String[] { "NAME" }, new SeSqlConstruct("PARCELS", where));
        query.setRowLocking(1);
        query.prepareQuery();
        return query;
    }

    @Test
    void rowLockingKeepsTheRowsAStreamReadsFromOthers() throws Exception
    {
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("PARCELS", new String[] { "ID" });
        for (int id = 1; id <= 2; id++)
        {
            // Rows 1 and 2 get only an ID, so their NAME stays null.
            insert.getRowToSet().setInteger(0, id);
            insert.execute();
        }
        insert.close();
        SeRegistration registration = new SeRegistration(conn, "PARCELS");
        registration.setRowIdColumnType(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER);
        registration.setRowIdColumnName("ID");
        registration.alter();
        // Row locking needs both a row id column and rowlocks on the registration. With only the
        // row id column, execute fails.
        assertEquals(SeError.SE_ROWLOCKING_NOT_ENABLED, SeTableTest.code(lockingQuery(conn, "ID = 1")::execute));
        registration.setRowlocks(true);
        registration.alter();
        SeQuery query = lockingQuery(conn, "ID = 1");
        query.execute();
        // The locks outlive close: the other connection is still refused below.
        query.close();

        SeConnection other = server.connect();
        try
        {
            // ID < 3 includes the locked row 1, so the whole query is refused.
            assertEquals(SeError.SE_LOCK_CONFLICT, SeTableTest.code(lockingQuery(other, "ID < 3")::execute));
            SeUpdate update = new SeUpdate(other);
            update.toTable("PARCELS", new String[] { "NAME" }, "ID = 1");
            update.getRowToSet().setString(0, "taken");
            // Updating a locked row from another connection also conflicts.
            assertEquals(SeError.SE_LOCK_CONFLICT, SeTableTest.code(update::execute));
            update.close();
            // Row 2 was outside the locking query, so the other connection may delete it.
            new SeDelete(other).fromTable("PARCELS", "ID = 2");
        }
        finally
        {
            // The connection is closed in finally, so a failed assert does not leave it open.
            other.close();
        }
    }
}
