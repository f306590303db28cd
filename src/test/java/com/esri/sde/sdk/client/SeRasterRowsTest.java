package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Job S16, rasters in rows: a query over a raster column gives each row's raster with its bands
 * (SeRow.getRaster), in a block of rows and in a row sent on its own; the raster's tiles.
 */
class SeRasterRowsTest extends ServerTest
{
    void sql(String statement) throws SeException
    {
        SeQuery query = new SeQuery(conn);
        query.prepareSql(statement);
        query.execute();
        query.close();
    }

    SeRow fetchFirst(SeQuery query) throws SeException
    {
        query.prepareQuery();
        query.execute();
        return query.fetch();
    }

    @Test
    void rasterInRows() throws Exception
    {
        SeRasterBandTest bands = new SeRasterBandTest();
        bands.conn = conn;
        SeObjectId column = bands.rasterColumn().getID();
        SeObjectId first = bands.band(column).create();
        SeRasterBand second = SeRasterBand.getInfoList(conn, column)[0];
        assertEquals(first.longValue(), second.getRasterId().longValue());
        second.setBandNumber(2);
        second.setBandName("green");
        second.create();
        bands.band(column).create();  // a raster of its own
        sql("INSERT INTO IMAGES (ID, RASTER) VALUES (1, " + first.longValue() + ")");
        sql("INSERT INTO IMAGES (ID) VALUES (2)");

        SeQuery query = new SeQuery(conn, new String[] { "ID", "RASTER" }, new SeSqlConstruct("IMAGES", "ID > 0 ORDER BY ID"));
        SeRow row = fetchFirst(query);
        SeRasterAttr raster = row.getRaster(1);
        assertEquals(2, raster.getNumBands());
        assertEquals(first.longValue(), raster.getRasterId().longValue());
        assertEquals("red", raster.getBands()[0].getBandName());
        assertEquals("green", raster.getBands()[1].getBandName());
        assertEquals(100, raster.getBandWidth());
        assertEquals(64, raster.getTileHeight());
        assertEquals(column.longValue(), raster.getBands()[1].getRasterColumnId().longValue());
        row = query.fetch();
        assertEquals(2, row.getInteger(0).intValue());
        assertEquals(SeRow.SE_IS_NULL_VALUE, row.getIndicator(1));
        assertNull(query.fetch());
        query.close();

        // a block too small for the row: it comes on its own
        SeConnection.SeStreamSpec spec = conn.getStreamSpec();
        spec.setMinBufSize(64);
        spec.setMaxBufSize(64);
        conn.setStreamSpec(spec);
        query = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", "ID = 1"));
        raster = fetchFirst(query).getRaster(0);
        assertEquals("green", raster.getBands()[1].getBandName());
        assertNull(query.fetch());
        query.close();
    }

    /**
     * The tiles of a raster's bands: the bands hold none, so each tile of the grid (two columns,
     * two rows) comes empty, band by band at each position. The tile query itself has no public
     * entry, so the test calls the stream's.
     */
    @Test
    void tiles() throws Exception
    {
        SeRasterBandTest bands = new SeRasterBandTest();
        bands.conn = conn;
        SeObjectId column = bands.rasterColumn().getID();
        SeObjectId first = bands.band(column).create();
        SeRasterBand second = SeRasterBand.getInfoList(conn, column)[0];
        second.setBandNumber(2);
        SeObjectId secondId = second.create();
        sql("INSERT INTO IMAGES (ID, RASTER) VALUES (1, " + first.longValue() + ")");

        SeQuery query = new SeQuery(conn, new String[] { "RASTER" }, new SeSqlConstruct("IMAGES", ""));
        SeRow row = fetchFirst(query);
        assertEquals(SeError.SE_FUNCTION_SEQUENCE_ERROR, SeTableTest.code(row::getRasterTile));
        query.handle.queryRasterTile(null);
        StringBuilder tiles = new StringBuilder();
        for (SeRasterTile tile = row.getRasterTile(); tile != null; tile = row.getRasterTile())
        {
            tiles.append(tile.getBandId().longValue() == first.longValue() ? "a" : tile.getBandId().longValue() == secondId.longValue() ? "b" : "?");
            tiles.append(tile.getRowIndex()).append(tile.getColumnIndex()).append(tile.getNumPixels()).append(' ');
        }
        assertEquals("a000 b000 a010 b010 a100 b100 a110 b110 ", tiles.toString());
        query.close();
    }

    @Test
    void refusals() throws Exception
    {
        SeRasterBandTest bands = new SeRasterBandTest();
        bands.conn = conn;
        bands.rasterColumn();
        sql("INSERT INTO IMAGES (ID, RASTER) VALUES (1, 99)");
        SeQuery query = new SeQuery(conn, new String[] { "ID", "RASTER" }, new SeSqlConstruct("IMAGES", ""));
        assertEquals(SeError.SE_INVALID_RASTER_NUMBER, SeTableTest.code(() -> fetchFirst(query)));
        query.close();
        assertEquals(SeError.SE_INVALID_COLUMN_TYPE,
            SeTableTest.code(() -> new SeInsert(conn).intoTable("IMAGES", new String[] { "ID", "RASTER" })));
    }
}
