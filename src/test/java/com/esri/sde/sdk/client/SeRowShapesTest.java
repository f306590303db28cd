/*
 * Checks that line shapes survive being written with SeInsert and SeUpdate and read back with
 * SeQuery on table ROADS, which is created with its layer before each test. Shapes are built on
 * the layer's coordinate reference, and their extents read back check the points. A separate plain
 * SQL connection counts rows on the server, so inserts and deletes are seen from outside the
 * client.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Rows with shapes: rows carry line shapes to the stand-in server and back.
 */
class SeRowShapesTest extends ServerTest
{
    static final String[] COLUMNS = { "ID", "NAME", "SHAPE" };

    /**
     * The layer made in prepare; its coordinate reference builds every shape here.
     */
    SeLayer layer;

    @BeforeEach
    void prepare() throws Exception
    {
        layer = SeLayerTest.createLayer(conn);
    }

    /**
     * Takes coordinates as x, y pairs; an odd trailing value is dropped by the integer division.
     * The shape is a single part starting at point 0.
     */
    SeShape line(double... xy) throws SeException
    {
        SDEPoint[] points = new SDEPoint[xy.length / 2];
        for (int i = 0; i < points.length; i++)
            points[i] = new SDEPoint(xy[2 * i], xy[2 * i + 1]);
        SeShape shape = new SeShape(layer.getCoordRef());
        shape.generateLine(points.length, 1, new int[] { 0 }, points);
        return shape;
    }

    void insert(int id, String name, SeShape shape) throws SeException
    {
        // A new insert for each row, closed after execute, so no stream stays open between rows.
        SeInsert insert = new SeInsert(conn);
        insert.intoTable("ROADS", COLUMNS);
        SeRow row = insert.getRowToSet();
        row.setInteger(0, id);
        row.setString(1, name);
        row.setShape(2, shape);
        insert.execute();
        insert.close();
    }

    @Test
    void insertQueryUpdateDelete() throws Exception
    {
        insert(1, "main street", line(10, 10, 20, 30));
        insert(2, "side street", line(100, 100, 150, 120, 200, 100));

        SeQuery query = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS", "ID = 2"));
        query.prepareQuery();
        query.execute();
        SeRow row = query.fetch();
        assertEquals(2, row.getInteger(0).intValue());
        assertEquals("side street", row.getString(1));
        SeShape shape = row.getShape(2);
        assertEquals(3, shape.getNumOfPoints());
        SeExtent extent = shape.getExtent();
        assertEquals(100, extent.getMinX(), 1e-9);
        assertEquals(200, extent.getMaxX(), 1e-9);
        // The minimum and maximum x come from the points at 100 and 200, and the maximum y from
        // the middle point at 120.
        assertEquals(120, extent.getMaxY(), 1e-9);
        assertNull(query.fetch());
        query.close();

        try (Connection observer = server.server.openSql())
        {
            assertEquals(2, SeTableTest.count(observer, "ROADS"));
            // The layer computes the extent only over rows matching ID = 1, whose line ends at x =
            // 20.
            assertEquals(20, layer.calculateExtent(true, new SeSqlConstruct("ROADS", "ID = 1")).getMaxX(), 1e-9);

            SeUpdate update = new SeUpdate(conn);
            update.toTable("ROADS", new String[] { "NAME", "SHAPE" }, "ID = 1");
            update.getRowToSet().setString(0, "high street");
            // Index 1 is SHAPE here, because the update names only NAME and SHAPE.
            update.getRowToSet().setShape(1, line(0, 0, 5, 5));
            update.execute();
            update.close();

            query = new SeQuery(conn, COLUMNS, new SeSqlConstruct("ROADS", "ID = 1"));
            query.prepareQuery();
            query.execute();
            row = query.fetch();
            assertEquals("high street", row.getString(1));
            // The new line from 0,0 to 5,5 replaced the old one, so the maximum x is now 5.
            assertEquals(5, row.getShape(2).getExtent().getMaxX(), 1e-9);
            query.close();

            new SeDelete(conn).fromTable("ROADS", "ID = 2");
            // The SQL connection sees the delete as soon as fromTable returns.
            assertEquals(1, SeTableTest.count(observer, "ROADS"));
        }
    }

    /**
     * In a normalized column simple lines of one part (type 4) or more (type 260) need the simple
     * line bit; the second part here starts at (30, 30).
     */
    @Test
    void simpleLinesInANormalizedColumn() throws Exception
    {
        new SeTable(conn, "PATHS").create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false) });
        SeLayer paths = new SeLayer(conn);
        paths.setTableName("PATHS");
        paths.setSpatialColumnName("SHAPE");
        paths.setCoordRef(layer.getCoordRef());
        paths.setGridSizes(100, 0, 0);
        // The layer accepts simple lines and multipart shapes and stores them normalized.
        paths.setShapeTypes(SeLayer.SE_SIMPLE_LINE_TYPE_MASK | SeLayer.SE_MULTIPART_TYPE_MASK);
        paths.setStorageTypes(SeLayer.SE_STORAGE_NORMALIZED_TYPE);
        paths.create(3, 4);
        int id = 0;
        for (int parts : new int[] { 1, 2 })
        {
            SeShape shape = new SeShape(layer.getCoordRef());
            shape.generateSimpleLine(4, parts, new int[] { 0, 2 }, new SDEPoint[] { new SDEPoint(10, 10),
                new SDEPoint(20, 20), new SDEPoint(30, 30), new SDEPoint(40, 30) });
            // One part gives a simple line and two parts a multi simple line, from the same points
            // and offsets.
            assertEquals(parts == 1 ? SeShape.TYPE_SIMPLE_LINE : SeShape.TYPE_MULTI_SIMPLE_LINE, shape.getType());
            SeInsert insert = new SeInsert(conn);
            insert.intoTable("PATHS", new String[] { "ID", "SHAPE" });
            // Ids 1 and 2 keep the two rows apart.
            insert.getRowToSet().setInteger(0, ++id);
            insert.getRowToSet().setShape(1, shape);
            insert.execute();
            insert.close();
        }
        try (Connection observer = server.server.openSql())
        {
            // Both inserts were accepted, so the normalized column took both shape types.
            assertEquals(2, SeTableTest.count(observer, "PATHS"));
        }
    }
}
