package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Job S7 (layers with coordinate references: create, describe, extent, delete) against the
 * stand-in server, and the refusals it rests on.
 */
class SeLayerTest extends ServerTest
{
    /**
     * A table ROADS with a layer on its column SHAPE, 0..1000 in both axes.
     */
    static SeLayer createLayer(SeConnection conn) throws SeException
    {
        new SeTable(conn, "ROADS").create(new SeColumnDefinition[] {
            new SeColumnDefinition("ID", 2, 10, 0, false), new SeColumnDefinition("NAME", 5, 20, 0, true) });
        SeLayer layer = layer(conn, "ROADS", "SHAPE");
        layer.setDescription("roads");
        layer.setExtent(new SeExtent(0, 0, 1000, 1000));
        layer.create(3, 4);
        return layer;
    }

    static SeLayer layer(SeConnection conn, String table, String column) throws SeException
    {
        SeLayer layer = new SeLayer(conn);
        layer.setTableName(table);
        layer.setSpatialColumnName(column);
        SeCoordinateReference coordRef = new SeCoordinateReference();
        coordRef.setXY(0, 0, 1000);
        layer.setCoordRef(coordRef);
        layer.setGridSizes(100, 0, 0);
        layer.setShapeTypes(SeLayer.SE_NIL_TYPE_MASK | SeLayer.SE_POINT_TYPE_MASK | SeLayer.SE_LINE_TYPE_MASK);
        return layer;
    }

    @Test
    void createDescribeExtentDelete() throws Exception
    {
        SeLayer created = createLayer(conn);
        assertTrue(created.getID().longValue() > 0);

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
            observer.createStatement().execute("INSERT INTO ROADS (ID, SHAPE$MINX, SHAPE$MINY, SHAPE$MAXX, "
                + "SHAPE$MAXY) VALUES (1, 10, 20, 30, 40), (2, 5, 25, 15, 60)");
            SeExtent extent = layer.calculateExtent(true, null);
            assertEquals(5, extent.getMinX());
            assertEquals(20, extent.getMinY());
            assertEquals(30, extent.getMaxX());
            assertEquals(60, extent.getMaxY());
            extent = layer.calculateExtent(true, new SeSqlConstruct("ROADS", "ID = 1"));
            assertEquals(10, extent.getMinX());

            layer.delete();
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
        assertEquals(SeError.SE_LAYER_EXISTS, SeTableTest.code(() -> twice.create(3, 4)));
        SeLayer onName = layer(conn, "ROADS", "NAME");
        assertEquals(SeError.SE_COLUMN_EXISTS, SeTableTest.code(() -> onName.create(3, 4)));
        onName.setTableName("NOWHERE");
        assertEquals(SeError.SE_TABLE_NOEXIST, SeTableTest.code(() -> onName.create(3, 4)));
        assertEquals(SeError.SE_LAYER_NOEXIST, SeTableTest.code(() -> new SeLayer(conn, new SeObjectId(99))));
        SeLayer none = new SeLayer(conn);
        assertEquals(SeError.SE_INVALID_LAYER_NAME, SeTableTest.code(() -> none.delete()));
    }
}
