/*
 * Exercises SeLayer through the life of the ROADS layer on a server session and checks what
 * describe, the catalogue and the SQL tables show after each operation. createLayer and layer are
 * shared builders that the filter and instance tests also call. Rows go in directly through a
 * second SQL connection from server.server.openSql and fill only ID and the four SHAPE$ envelope
 * columns, so extent, truncate and index statistics work on envelopes without real shapes. Each
 * refusal is checked by comparing SeTableTest.code's result for the failing call with an SeError
 * constant.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Layers with coordinate references (create, describe, alter, delete, truncate, extent,
 * grants, locks, spatial index statistics) against the stand-in server, and the refusals it rests on.
 */
class SeLayerTest extends ServerTest
{
    /**
     * A table ROADS with a layer on its column SHAPE, 0..1000 in both axes.
     */
    static SeLayer createLayer(SeConnection conn) throws SeException
    {
        // The table holds only ID and NAME (NAME nullable); layer creation adds SHAPE, which
        // describe later lists as the third column.
        new SeTable(conn, "ROADS").create(new SeColumnDefinition[] {
            new SeColumnDefinition("ID", 2, 10, 0, false), new SeColumnDefinition("NAME", 5, 20, 0, true) });
        SeLayer layer = layer(conn, "ROADS", "SHAPE");
        layer.setDescription("roads");
        layer.setExtent(new SeExtent(0, 0, 1000, 1000));
        // The arguments are passed as given; the 3 comes back later as getArraySize.
        layer.create(3, 4);
        return layer;
    }

    static SeLayer layer(SeConnection conn, String table, String column) throws SeException
    {
        SeLayer layer = new SeLayer(conn);
        layer.setTableName(table);
        layer.setSpatialColumnName(column);
        SeCoordinateReference coordRef = new SeCoordinateReference();
        // The third argument comes back as getXYUnits, 1000.
        coordRef.setXY(0, 0, 1000);
        layer.setCoordRef(coordRef);
        // Only the first grid size is set, and the index statistics later report one grid.
        layer.setGridSizes(100, 0, 0);
        // Nil, point and line shapes, so isPoint and isLine hold and isPoly does not.
        layer.setShapeTypes(SeLayer.SE_NIL_TYPE_MASK | SeLayer.SE_POINT_TYPE_MASK | SeLayer.SE_LINE_TYPE_MASK);
        return layer;
    }

    @Test
    void createDescribeExtentDelete() throws Exception
    {
        SeLayer created = createLayer(conn);
        assertTrue(created.getID().longValue() > 0);

        // Read back by table and column, the layer must carry the same id and every setting that
        // createLayer stored.
        SeLayer layer = new SeLayer(conn, "ROADS", "SHAPE");
        assertEquals(created.getID().longValue(), layer.getID().longValue());
        assertEquals("roads", layer.getDescription());
        assertEquals("ROADS", layer.getTableName());
        assertEquals("SHAPE", layer.getSpatialColumn());
        assertEquals(100, layer.getGridSizes()[0]);
        assertEquals(1000, layer.getExtent().getMaxX());
        assertEquals(1000, layer.getCoordRef().getXYUnits());
        assertTrue(layer.isPoint());
        assertTrue(layer.isLine());
        assertFalse(layer.isPoly());
        assertEquals(3, layer.getArraySize());
        assertEquals(layer.getID().longValue(), new SeLayer(conn, layer.getID()).getID().longValue());
        SeColumnDefinition[] columns = new SeTable(conn, "ROADS").describe();
        assertEquals(3, columns.length);
        assertEquals("SHAPE", columns[2].getName());
        assertEquals(8, columns[2].getType());

        Vector<?> layers = conn.getLayers();
        assertEquals(1, layers.size());
        assertEquals("SHAPE", ((SeLayer) layers.get(0)).getSpatialColumn());
        assertEquals(1000, ((SeLayer) layers.get(0)).getCoordRef().getXYUnits());

        try (Connection observer = server.server.openSql())
        {
            // Only the envelopes are filled; the full extent is min x 5 (row 2), min y 20 (row 1),
            // max x 30 (row 1) and max y 60 (row 2).
            observer.createStatement().execute("INSERT INTO ROADS (ID, SHAPE$MINX, SHAPE$MINY, SHAPE$MAXX, "
                + "SHAPE$MAXY) VALUES (1, 10, 20, 30, 40), (2, 5, 25, 15, 60)");
            SeExtent extent = layer.calculateExtent(true, null);
            assertEquals(5, extent.getMinX());
            assertEquals(20, extent.getMinY());
            assertEquals(30, extent.getMaxX());
            assertEquals(60, extent.getMaxY());
            // With the where clause only row 1 counts, so min x becomes 10.
            extent = layer.calculateExtent(true, new SeSqlConstruct("ROADS", "ID = 1"));
            assertEquals(10, extent.getMinX());

            layer.delete();
            // Deleting the layer drops the SHAPE column from the table, seen here through the
            // second SQL connection, and describe is back to two columns.
            assertFalse(observer.getMetaData().getColumns(null, null, "ROADS", "SHAPE").next());
        }
        assertEquals(2, new SeTable(conn, "ROADS").describe().length);
        assertEquals(SeError.SE_LAYER_NOEXIST, SeTableTest.code(() -> new SeLayer(conn, "ROADS", "SHAPE")));
    }

    @Test
    void refusals() throws Exception
    {
        createLayer(conn);
        SeLayer twice = new SeLayer(conn, "ROADS", "SHAPE");
        // A second create on ROADS.SHAPE fails with SE_LAYER_EXISTS; a layer on the existing NAME
        // column fails with SE_COLUMN_EXISTS; once the table name is changed, the missing table is
        // what gets reported.
        assertEquals(SeError.SE_LAYER_EXISTS, SeTableTest.code(() -> twice.create(3, 4)));
        SeLayer onName = layer(conn, "ROADS", "NAME");
        assertEquals(SeError.SE_COLUMN_EXISTS, SeTableTest.code(() -> onName.create(3, 4)));
        onName.setTableName("NOWHERE");
        assertEquals(SeError.SE_TABLE_NOEXIST, SeTableTest.code(() -> onName.create(3, 4)));
        assertEquals(SeError.SE_LAYER_NOEXIST, SeTableTest.code(() -> new SeLayer(conn, new SeObjectId(99))));
        SeLayer none = new SeLayer(conn);
        // A layer with no table or column set cannot be deleted and is refused as a bad layer
        // name.
        assertEquals(SeError.SE_INVALID_LAYER_NAME, SeTableTest.code(() -> none.delete()));
    }

    /**
     * Puts rows with the given envelopes (minimum x and y, maximum x and y) and one without a shape into ROADS.
     */
    void insertEnvelopes(double[]... envelopes) throws Exception
    {
        try (Connection observer = server.server.openSql())
        {
            // IDs run from 1 in argument order; the extra row takes the next ID and leaves every
            // envelope column null, which makes it a row without a shape.
            for (int i = 0; i < envelopes.length; i++)
                observer.createStatement().execute("INSERT INTO ROADS (ID, SHAPE$MINX, SHAPE$MINY, SHAPE$MAXX, "
                    + "SHAPE$MAXY) VALUES (" + (i + 1) + ", " + envelopes[i][0] + ", " + envelopes[i][1] + ", "
                    + envelopes[i][2] + ", " + envelopes[i][3] + ")");
            observer.createStatement().execute("INSERT INTO ROADS (ID) VALUES (" + (envelopes.length + 1) + ")");
        }
    }

    /**
     * The rows of ROADS as the connection's session sees them (its changes are not yet committed).
     */
    int rows() throws Exception
    {
        // Counts through the first server session's own SQL connection rather than a new one from
        // openSql.
        java.sql.ResultSet count = server.server.sessions.get(0).sql.createStatement()
            .executeQuery("SELECT COUNT(*) FROM ROADS");
        count.next();
        return count.getInt(1);
    }

    @Test
    void aLayerNotYetLoadedClones() throws Exception
    {
        // A layer built only from setters, never read from the server, still clones; its
        // description stays null.
        SeLayer copy = (SeLayer) layer(conn, "ROADS", "SHAPE").clone();
        assertEquals("ROADS", copy.getTableName());
        assertEquals("SHAPE", copy.getSpatialColumn());
        assertNull(copy.getDescription());
    }

    @Test
    void alterKeepsTheNewSettings() throws Exception
    {
        SeLayer created = createLayer(conn);
        SeLayer layer = new SeLayer(conn, "ROADS", "SHAPE");
        // Every setting here differs from createLayer's, so each check below shows that alter
        // stored it.
        layer.setDescription("main roads");
        layer.setGridSizes(250, 0, 0);
        layer.setExtent(new SeExtent(-10, -20, 2000, 3000));
        layer.setShapeTypes(SeLayer.SE_NIL_TYPE_MASK | SeLayer.SE_AREA_TYPE_MASK);
        layer.alter();

        SeLayer read = new SeLayer(conn, "ROADS", "SHAPE");
        assertEquals(created.getID().longValue(), read.getID().longValue());
        assertEquals("main roads", read.getDescription());
        assertEquals(250, read.getGridSizes()[0]);
        assertEquals(-20, read.getExtent().getMinY());
        assertEquals(3000, read.getExtent().getMaxY());
        assertTrue(read.isPoly());
        // The coordinate reference was left alone and keeps its 1000 units.
        assertEquals(1000, read.getCoordRef().getXYUnits());

        SeLayer none = layer(conn, "ROADS", "NAME");
        // No layer exists on NAME, so there is nothing to alter.
        assertEquals(SeError.SE_LAYER_NOEXIST, SeTableTest.code(() -> none.alter()));
        // Once the catalogue gives ROADS another owner, the bare name no longer finds the table
        // for this user, and the qualified name finds it without making this user its owner.
        server.server.catalogue.find("ROADS").owner = "ALICE";
        assertEquals(SeError.SE_TABLE_NOEXIST, SeTableTest.code(() -> read.alter()));
        SeLayer theirs = layer(conn, "ALICE.ROADS", "SHAPE");
        assertEquals(SeError.SE_NOT_TABLE_OWNER, SeTableTest.code(() -> theirs.alter()));
    }

    @Test
    void truncateKeepsTheLayer() throws Exception
    {
        SeLayer layer = createLayer(conn);
        insertEnvelopes(new double[] { 10, 20, 30, 40 });
        // The one envelope row plus the shapeless row that insertEnvelopes always adds.
        assertEquals(2, rows());
        // Truncate removes the rows but keeps the layer's id and its SHAPE column.
        layer.truncate();
        assertEquals(0, rows());
        assertEquals(layer.getID().longValue(), new SeLayer(conn, "ROADS", "SHAPE").getID().longValue());
        assertEquals(3, new SeTable(conn, "ROADS").describe().length);

        SeLayer none = layer(conn, "ROADS", "NAME");
        assertEquals(SeError.SE_LAYER_NOEXIST, SeTableTest.code(() -> none.truncate()));
        SeLayer unnamed = new SeLayer(conn);
        // With no names set, truncate reports a bad parameter, whereas delete reports a bad layer
        // name.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE, SeTableTest.code(() -> unnamed.truncate()));
    }

    @Test
    void grantsAreKeptPerUser() throws Exception
    {
        SeLayer layer = createLayer(conn);
        // Grant 0x3 to bob and revoke 0x1 from BOB: the names match without regard to case and are
        // kept upper case, leaving 0x3 without 0x1, which is 0x2.
        layer.grantAccess(0x3, false, "bob");
        layer.revokeAccess(0x1, "BOB");
        StandInCatalogue.Layer kept = server.server.catalogue.layers.get(0);
        synchronized (server.server.catalogue)
        {
            assertEquals(0x2, new StandInLayers(server.server.sessions.get(0)).extra(kept).grants.get("BOB"));
        }

        // An empty user name is refused.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE, SeTableTest.code(() -> layer.grantAccess(1, true, "")));
        SeLayer none = layer(conn, "ROADS", "NAME");
        assertEquals(SeError.SE_LAYER_NOEXIST, SeTableTest.code(() -> none.revokeAccess(1, "bob")));
        kept.table.owner = "ALICE";
        // With the table owned by another user, this session may no longer revoke.
        assertEquals(SeError.SE_NOT_TABLE_OWNER, SeTableTest.code(() -> layer.revokeAccess(1, "bob")));
    }

    @Test
    void layerAndAreaLocksConflictBetweenSessions() throws Exception
    {
        SeLayer mine = createLayer(conn);
        SeConnection other = server.connect();
        try
        {
            SeLayer theirs = new SeLayer(other, "ROADS", "SHAPE");
            // Two area write locks on separate squares coexist, but a whole-layer read lock from
            // the second session conflicts with the first session's area.
            mine.lockArea(SeLayer.SE_WRITE_LOCK, new SeExtent(0, 0, 100, 100));
            theirs.lockArea(SeLayer.SE_WRITE_LOCK, new SeExtent(200, 200, 300, 300));
            assertEquals(SeError.SE_LOCK_CONFLICT, SeTableTest.code(() -> theirs.lock(SeLayer.SE_READ_LOCK)));
            // getLocks lists both sessions' locks; index 1 is the second session's, with its user,
            // type and extent.
            SeLayer.SeLayerLock[] locks = mine.getLocks();
            assertEquals(2, locks.length);
            assertEquals(TestServer.USER, locks[1].getUserName().toLowerCase());
            assertEquals(SeLayer.SE_WRITE_LOCK, locks[1].getLockType());
            assertEquals(300, locks[1].getExtent().getMaxX());

            // Turning the first lock into a read lock over part of the other session's area, or
            // over the whole layer, conflicts with that session's write lock.
            assertEquals(SeError.SE_LOCK_CONFLICT,
                SeTableTest.code(() -> mine.modifyLock(SeLayer.SE_READ_LOCK, new SeExtent(250, 250, 260, 260))));
            assertEquals(SeError.SE_LOCK_CONFLICT, SeTableTest.code(() -> mine.modifyLock(SeLayer.SE_READ_LOCK, null)));
            theirs.freeLock();
            // Once the other lock is freed, a null extent makes the lock cover the whole layer
            // (max x 1000, read below), and read locks from both sessions coexist.
            mine.modifyLock(SeLayer.SE_READ_LOCK, null);
            theirs.lock(SeLayer.SE_READ_LOCK);
            locks = mine.getLocks();
            assertEquals(SeLayer.SE_READ_LOCK, locks[0].getLockType());
            assertEquals(1000, locks[0].getExtent().getMaxX());
            // A write lock conflicts with the first session's read lock until that lock is freed.
            assertEquals(SeError.SE_LOCK_CONFLICT, SeTableTest.code(() -> theirs.lock(SeLayer.SE_WRITE_LOCK)));
            mine.freeLock();
            theirs.lock(SeLayer.SE_WRITE_LOCK);
            // The first session holds nothing now, so both freeing and modifying report
            // SE_NO_LOCKS.
            assertEquals(SeError.SE_NO_LOCKS, SeTableTest.code(() -> mine.freeLock()));
            assertEquals(SeError.SE_NO_LOCKS, SeTableTest.code(() -> mine.modifyLock(SeLayer.SE_READ_LOCK, null)));
            // lock does not take 3 as a type, and an extent whose minimum is above its maximum is
            // refused.
            assertEquals(SeError.SE_INVALID_PARAM_VALUE, SeTableTest.code(() -> mine.lock(3)));
            assertEquals(SeError.SE_INVALID_PARAM_VALUE,
                SeTableTest.code(() -> mine.lockArea(SeLayer.SE_READ_LOCK, new SeExtent(5, 5, 1, 1))));
            SeLayer none = layer(conn, "ROADS", "NAME");
            assertEquals(SeError.SE_LAYER_NOEXIST, SeTableTest.code(() -> none.getLocks()));
        }
        finally
        {
            other.close();
        }
        // Closing the connection ends its server session later, not at once; polling every 10 ms,
        // with no timeout, until one session remains ensures its lock is gone before the check.
        while (server.server.sessions.size() > 1)
            Thread.sleep(10);
        // The second session's write lock went with that session, so the first can lock the whole
        // layer again.
        assertNull(mine.getLocks());
        mine.lock(SeLayer.SE_WRITE_LOCK);
        assertEquals(1, mine.getLocks().length);
    }

    @Test
    void spatialIndexStatsComeFromTheStoredEnvelopes() throws Exception
    {
        SeLayer layer = createLayer(conn);
        // On a grid of 100: 10..30 by 20..40 takes one cell, 5..150 by 25..60 takes two (x cells 0
        // and 1), and 150..450 by 150..450 takes cells 1 to 4 on both axes, sixteen in all, which
        // gives 1 + 2 + 16 index records.
        insertEnvelopes(new double[] { 10, 20, 30, 40 }, new double[] { 5, 25, 150, 60 },
            new double[] { 150, 150, 450, 450 });
        SeLayer.SeLayerSpatialIndexStats stats = layer.getSpatialIndexStats();
        assertEquals("ROADS", stats.getTableName());
        assertEquals("SHAPE", stats.getColumnName());
        assertEquals(1, stats.getNumGrids());
        SeLayer.SeLayerGridStats grid = stats.getGrids()[0];
        assertEquals(layer.getID().longValue(), grid.getFeature().longValue());
        assertEquals(1 + 2 + 16, grid.getIndexRecords());
        // The features of 1, 2 and 16 cells are counted at indexes 0, 1 and 4.
        assertArrayEquals(new int[] { 1, 1, 0, 0, 1, 0, 0, 0 }, grid.getGroupCounts());
        // Cell 0,0 holds both the first and second envelopes and is the only cell with two
        // features.
        assertEquals(2, grid.getMaxFPG());
        // 18 distinct cells: the third envelope's 16 plus cells 0,0 and 1,0.
        assertEquals(18, grid.getGridCells());
        // Only the first envelope fits in one cell.
        assertEquals(1, grid.getFeaturesInside());
        // The shapeless row adds nothing, and the second grid, whose size is 0, has no records.
        assertEquals(0, stats.getGrids()[1].getIndexRecords());

        SeLayer none = layer(conn, "ROADS", "NAME");
        assertEquals(SeError.SE_LAYER_NOEXIST, SeTableTest.code(() -> none.getSpatialIndexStats()));
    }

    @Test
    void shapeAttributeNamesServeWhereClauses() throws Exception
    {
        SeLayer layer = createLayer(conn);
        insertEnvelopes(new double[] { 1, 1, 5, 5 }, new double[] { 10, 10, 20, 20 });
        // The name is a real column of the table and can be used in a where clause; only row 2 has
        // SHAPE$MAXX above 10.
        String maxX = layer.getShapeAttributeName(SeLayer.SE_SHAPE_ATTRIBUTE_XMAX);
        assertEquals("SHAPE$MAXX", maxX);
        SeQuery query = new SeQuery(conn, new String[] { "ID" }, new SeSqlConstruct("ROADS", maxX + " > 10"));
        query.prepareQuery();
        query.execute();
        assertEquals(2, query.fetch().getInteger(0).intValue());
        assertNull(query.fetch());
        query.close();
        // Area has no column, and the feature id has none until the registration names one.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE,
            SeTableTest.code(() -> layer.getShapeAttributeName(SeLayer.SE_SHAPE_ATTRIBUTE_AREA)));
        assertEquals(SeError.SE_INVALID_PARAM_VALUE,
            SeTableTest.code(() -> layer.getShapeAttributeName(SeLayer.SE_SHAPE_ATTRIBUTE_FID)));
        SeRegistration registration = new SeRegistration(conn, "ROADS");
        // A user row id column named ID makes the feature id resolve to that column.
        registration.setRowIdColumnType(SeRegistration.SE_REGISTRATION_ROW_ID_COLUMN_TYPE_USER);
        registration.setRowIdColumnName("ID");
        registration.alter();
        assertEquals("ID", layer.getShapeAttributeName(SeLayer.SE_SHAPE_ATTRIBUTE_FID));
    }
}
